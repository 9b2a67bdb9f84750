// Stands in for the SDK core's host information keys (the spelling of the two acquisition keys is
// the core's).
package com.ts.mobile.sdkhost;

public enum HostInformationKey {
    Version,
    Platform,
    FingerprintSupported,
    DeviceBiometricsSupported,
    DeviceBiometricsFPContinuation,
    DeviceBiometricsUsesSign,
    ImageAcquitisionSupported,
    AudioAcquitisionSupported,
    PersistentKeysSupported,
    FaceIdKeyBioProtectionSupported,
    HostProvidedFeatures,
    FidoClientPresent,
    Fido2ClientPresent,
    DyadicPresent,
    StdSigningKeyIsHardwareProtectedSignAndEncryptKey
}
