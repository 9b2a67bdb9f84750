// Stands in for the closed SDK's TotpInput: the user's input to the TOTP authenticator.
package com.ts.mobile.sdk;

public interface TotpInput extends InputResponseType {
}
