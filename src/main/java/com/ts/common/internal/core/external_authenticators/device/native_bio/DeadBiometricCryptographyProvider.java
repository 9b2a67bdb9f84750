package com.ts.common.internal.core.external_authenticators.device.native_bio;

import com.ts.common.api.core.Error;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.mobile.sdkhost.BiometricPromptInfo;

/**
 * The provider of a device without usable biometrics: every key operation fails.
 */
public class DeadBiometricCryptographyProvider implements BiometricCryptographyProvider {

    private static final String NOT_SUPPORTED = "biometrics are not supported on this device";

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isSystemEnrolled() {
        return false;
    }

    @Override
    public void setInitPromptInfo(BiometricPromptInfo promptInfo) {
    }

    @Override
    public void generateKeys(String tag, Encryptor.GenerateKeysListener listener, boolean requiresBio, boolean forEncryption) {
        listener.onKeyGenerationFailure(new Error(Error.BIOMETRIC_NOT_ENROLLED, NOT_SUPPORTED));
    }

    @Override
    public void signWithKeyForTag(String tag, byte[] data, CryptographyListener listener) {
        listener.cryptographyError(new Error(Error.BIOMETRIC_NOT_ENROLLED, NOT_SUPPORTED));
    }

    @Override
    public void encryptWithKeyForTag(String tag, byte[] data, CryptographyListener listener) {
        listener.cryptographyError(new Error(Error.BIOMETRIC_NOT_ENROLLED, NOT_SUPPORTED));
    }

    @Override
    public void decryptWithKeyForTag(String tag, byte[] data, CryptographyListener listener) {
        listener.cryptographyError(new Error(Error.BIOMETRIC_NOT_ENROLLED, NOT_SUPPORTED));
    }
}
