package com.ts.common.api.core.encryption;

import com.ts.common.api.core.Error;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's key keeper: tagged key pairs, a master key that seals stored data, and key
 * derivation.
 */
public interface Encryptor extends CryptographyProvider {

    void generateMasterKeyIfNeeded();

    /**
     * Seals text with the master key.
     */
    String encryptString(String plainText) throws GeneralSecurityException;

    /**
     * Opens text sealed by {@link #encryptString}.
     */
    String decryptString(String encryptedText) throws GeneralSecurityException;

    /**
     * PBKDF2 with HMAC-SHA1.
     */
    SecretKey generateKey(char[] password, byte[] salt, Integer rounds, int keyLengthBits);

    /**
     * @throws GeneralSecurityException when no key pair has this tag
     */
    PublicKey getPublicKey(String tag) throws GeneralSecurityException;

    boolean isSignatureInvalidated(String tag);

    /**
     * @throws GeneralSecurityException when no key pair has this tag
     */
    void clearKey(String tag) throws GeneralSecurityException;

    /**
     * Decrypts Base64 AES data: CBC with the 16-byte IV in front when ivPrefixed, else ECB.
     */
    byte[] decryptAES(String data, SecretKeySpec key, boolean ivPrefixed) throws GeneralSecurityException;

    /**
     * A signature ready to sign with the private key of tag.
     */
    Signature initSignature(String tag) throws GeneralSecurityException;

    /**
     * A cipher ready to decrypt with the private key of tag.
     */
    Cipher initDecryptCipher(String tag) throws GeneralSecurityException;

    /**
     * A public key as Base64 of its X.509 encoding, with its algorithm.
     */
    class PublicKeyData {
        private final String mData;
        private final String mType;

        public PublicKeyData(String data, String type) {
            mData = data;
            mType = type;
        }

        public String getData() {
            return mData;
        }

        public String getType() {
            return mType;
        }
    }

    interface GenerateKeysListener {
        void onKeyGenerated(PublicKeyData publicKeyData);

        void onKeyGenerationFailure(Error error);
    }
}
