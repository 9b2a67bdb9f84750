package com.ts.common.internal.core.external_authenticators.device.native_bio;

import com.ts.common.api.core.encryption.CryptographyProvider;
import com.ts.mobile.sdkhost.BiometricPromptInfo;

/**
 * Key pairs whose private halves are used only after the device's biometric check.
 */
public interface BiometricCryptographyProvider extends CryptographyProvider {

    /**
     * The device has biometric hardware this provider can use.
     */
    boolean isSupported();

    /**
     * A biometric is enrolled on the device.
     */
    boolean isSystemEnrolled();

    void setInitPromptInfo(BiometricPromptInfo promptInfo);
}
