// Stands in for the closed SDK's MobileApproveInput: the user's input to the mobile approve authenticator.
package com.ts.mobile.sdk;

public interface MobileApproveInput extends InputResponseType {
}
