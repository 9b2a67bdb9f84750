// Stands in for the closed SDK's OtpInput: the user's input to the one-time code authenticator.
package com.ts.mobile.sdk;

public interface OtpInput extends InputResponseType {
}
