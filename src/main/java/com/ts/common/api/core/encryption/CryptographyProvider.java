package com.ts.common.api.core.encryption;

import com.ts.common.api.core.Error;

/**
 * Key pairs kept under a tag: generated once, then used for signing and encryption without their
 * private halves leaving the provider.
 */
public interface CryptographyProvider {

    /**
     * @param requiresBio   the private key may only be used after a biometric check
     * @param forEncryption the key pair also encrypts and decrypts, not only signs
     */
    void generateKeys(String tag, Encryptor.GenerateKeysListener listener, boolean requiresBio, boolean forEncryption);

    void signWithKeyForTag(String tag, byte[] data, CryptographyListener listener);

    void encryptWithKeyForTag(String tag, byte[] data, CryptographyListener listener);

    void decryptWithKeyForTag(String tag, byte[] data, CryptographyListener listener);

    /**
     * Receives the outcome of a key operation; output is Base64 without line breaks.
     */
    interface CryptographyListener {
        void cryptographySuccess(String output);

        void cryptographyError(Error error);

        void cryptographyCancel(String message);
    }
}
