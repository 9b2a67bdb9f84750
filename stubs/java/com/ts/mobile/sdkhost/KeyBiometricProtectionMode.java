// Stands in for the SDK core's biometric protection modes of a host key.
package com.ts.mobile.sdkhost;

public enum KeyBiometricProtectionMode {
    None,
    /**
     * The private key is used only after the device's biometric check.
     */
    Biometric
}
