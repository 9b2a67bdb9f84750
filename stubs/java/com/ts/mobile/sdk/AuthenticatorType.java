// Stands in for the closed SDK's AuthenticatorType: the kinds of authenticator.
package com.ts.mobile.sdk;

public enum AuthenticatorType {
    Password,
    Pincode,
    Pattern,
    Fingerprint,
    DeviceBiometrics,
    Face,
    FaceID,
    Voice,
    Questions,
    Otp,
    Totp,
    MobileApprove,
    Fido2
}
