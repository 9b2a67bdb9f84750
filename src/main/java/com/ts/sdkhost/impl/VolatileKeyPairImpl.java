/*
 * Abstract base for key pairs held in memory as java.security keys; subclasses supply the
 * algorithm names, key type label, cipher transformation and key size. Its constructors either
 * wrap key specs, generate a fresh pair, parse one hex-encoded key, or parse the "public|private"
 * Base64 string that export writes. Sign, encrypt, decrypt and the wrap operations run
 * synchronously through Signature and Cipher, so on success or on a GeneralSecurityException the
 * returned PromiseFuture is already settled. Unwrapping decrypts with the private key and builds a
 * SymmetricKeyImpl or, through createFromWrappedData, a raw EC pair.
 */
package com.ts.sdkhost.impl;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.FingerprintInput;
import com.ts.mobile.sdk.UIAuthenticatorSession;
import com.ts.mobile.sdk.UIHandler;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdk.util.Util;
import com.ts.mobile.sdkhost.BiometricPromptInfo;
import com.ts.mobile.sdkhost.KeyBiometricProtectionMode;
import com.ts.mobile.sdkhost.KeyClass;
import com.ts.mobile.sdkhost.KeyPair;
import com.ts.mobile.sdkhost.SymmetricKey;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VolatileKeyPairImpl implements KeyPair
 **/

public abstract class VolatileKeyPairImpl implements KeyPair {

    private static final String TAG = Log.getLogTag(VolatileKeyPairImpl.class);

    /**
     * Either key may stay null depending on the constructor used; encrypt and wrap need publicKey,
     * while sign, decrypt and unwrap need privateKey.
     */
    protected PublicKey publicKey;
    protected PrivateKey privateKey;
    /**
     * Passed on to every key created by unwrapping, so derived keys share the same Encryptor.
     */
    private Encryptor encryptor;

    protected VolatileKeyPairImpl(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

    /**
     * A null spec leaves that half of the pair null, which allows public-only or private-only
     * instances.
     */
    protected VolatileKeyPairImpl(KeySpec privateKeySpec, KeySpec publicKeySpec, Encryptor encryptor)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        this(encryptor);

        // getKeyGenAlgorithm runs before the subclass constructor body, so subclasses must answer
        // without using their own instance fields.
        KeyFactory keyFactory = KeyFactory.getInstance(getKeyGenAlgorithm());

        privateKey = privateKeySpec != null ? keyFactory.generatePrivate(privateKeySpec) : null;
        publicKey = publicKeySpec != null ? keyFactory.generatePublic(publicKeySpec) : null;
    }

    protected VolatileKeyPairImpl(@Nullable String keyString, boolean isPublic, Encryptor encryptor)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        this(encryptor);

        // A null string generates a new pair with the generator's default parameters, since
        // initialize is never called here.
        if (keyString == null) {
            KeyPairGenerator keyPairGenerator = java.security.KeyPairGenerator.getInstance(getKeyGenAlgorithm());

            java.security.KeyPair pair = keyPairGenerator.generateKeyPair();

            privateKey = pair.getPrivate();
            publicKey = pair.getPublic();
        } else {
            KeyFactory keyFactory = KeyFactory.getInstance(getKeyGenAlgorithm());

            if (isPublic) {
                // A hex X.509 key gives a public-only instance and a hex PKCS#8 key gives a
                // private-only one; the other half stays null.
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Util.byteArrayFromHexString(keyString)));
            } else {
                privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Util.byteArrayFromHexString(keyString)));
            }
        }
    }

    /**
     * Reads the form written by export, public key first. Example: "AAA|BBB" splits into two parts
     * and loads both halves, while "AAA|" splits into one part, because split drops trailing empty
     * strings, and is rejected.
     */
    protected VolatileKeyPairImpl(String keyString, Encryptor encryptor) throws GeneralSecurityException {
        this(encryptor);

        String[] components = keyString.split("\\|");

        if (components.length != 2) {
            throw new InvalidKeySpecException("Not enough key components");
        }

        KeyFactory kf = KeyFactory.getInstance(getKeyGenAlgorithm());

        publicKey = kf.generatePublic(new X509EncodedKeySpec(Base64.decode(components[0], Base64.DEFAULT)));
        privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(components[1], Base64.DEFAULT)));
    }

    /**
     * Algorithm name passed to KeyFactory and KeyPairGenerator; it must match the encoded keys
     * these constructors read.
     */
    protected abstract String getKeyGenAlgorithm();

    /**
     * Algorithm name for Signature in internalSign.
     */
    protected abstract String getSignatureAlgorithm();

    /**
     * Label written as "type" by publicKeyToJson.
     */
    protected abstract String getKeyType();

    /**
     * Transformation string for Cipher in internalEncrypt and internalDecrypt.
     */
    protected abstract String getCipherTransformation();

    protected abstract int getKeySize();

    /**
     * Sign byte array data
     */
    protected byte[] internalSign(byte[] data) throws GeneralSecurityException {
        // A new Signature on every call keeps calls independent of each other.
        Signature signature = Signature.getInstance(getSignatureAlgorithm());

        signature.initSign(privateKey);
        signature.update(data);

        return signature.sign();
    }

    /**
     * Encrypt byte array data
     */
    protected byte[] internalEncrypt(byte[] data) throws GeneralSecurityException {
        // A new Cipher per call; encryption uses the public key.
        Cipher cipher = Cipher.getInstance(getCipherTransformation());

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        cipher.update(data);

        return cipher.doFinal();
    }

    /**
     * Decrypt byte array data
     */
    protected byte[] internalDecrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(getCipherTransformation());

        // Decryption uses the private key, so it needs an instance that holds one.
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        cipher.update(data);

        return cipher.doFinal();
    }

    @Override
    public String getTag() {
        // Every in-memory key reports this same fixed tag.
        return "<volatile>";
    }

    @Override
    public KeyBiometricProtectionMode getBioProtected() {
        // In-memory keys are never biometric-protected.
        return KeyBiometricProtectionMode.None;
    }

    @Override
    public void setBiometricPromptInfo(@NonNull BiometricPromptInfo biometricPromptInfo,
                                       @Nullable UIHandler uiHandler,
                                       @Nullable UIAuthenticatorSession<FingerprintInput> session) {
        // For volatile keys, this configuration is not needed
    }

    @Override
    public void closeKeyPair() {
        // nothing to do
    }

    @Override
    public PromiseFuture<String, AuthenticationError> signHex(@NonNull String inputHex) {
        final PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        try {
            // Example: "0a0b" is signed as the bytes {0x0a, 0x0b} and the signature bytes are
            // returned as hex.
            result.complete(Util.hexStringFromByteArray(internalSign(Util.byteArrayFromHexString(inputHex))));
        } catch (GeneralSecurityException exception) {
            final AuthenticationErrorImpl error = new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal, "Unable to sign: " + exception.getMessage());

            result.reject(error);
        }

        return result;
    }

    @Override
    public PromiseFuture<String, AuthenticationError> encrypt(@NonNull String hexPayload) {
        final PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        try {
            result.complete(Util.hexStringFromByteArray(internalEncrypt(Util.byteArrayFromHexString(hexPayload))));
        } catch (GeneralSecurityException exception) {
            final AuthenticationErrorImpl error = new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal, "Unable to encrypt: " + exception.getMessage());

            result.reject(error);
        }

        return result;
    }

    @Override
    public PromiseFuture<String, AuthenticationError> decrypt(@NonNull String hexPayload) {
        final PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        try {
            result.complete(Util.hexStringFromByteArray(internalDecrypt(Util.byteArrayFromHexString(hexPayload))));
        } catch (GeneralSecurityException exception) {
            final AuthenticationErrorImpl error = new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal, "Unable to decrypt: " + exception.getMessage());

            result.reject(error);
        }

        return result;
    }

    @Override
    public JSONObject publicKeyToJson() {
        JSONObject keyData = new JSONObject();

        try {
            // DEFAULT flags of android.util.Base64 insert line breaks into long output.
            keyData.put("key", Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT));
            keyData.put("type", getKeyType());
        } catch (JSONException e) {
            Log.e(TAG, "Error obtaining public key JSON representation", e);

            return null;
        }

        return keyData;
    }

    @Override
    public PromiseFuture<String, AuthenticationError> wrapSymmetricKey(@NonNull SymmetricKey key) {
        final PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        try {
            // Only SymmetricKeyImpl exposes its raw bytes; any other SymmetricKey is rejected with
            // its class and key class in the message.
            if (key instanceof SymmetricKeyImpl) {
                SymmetricKeyImpl impl = (SymmetricKeyImpl)key;
                byte[] symmetricKeyData = impl.getKeyData();

                // The symmetric key bytes are encrypted with the public key and returned as hex.
                result.complete(Util.hexStringFromByteArray(internalEncrypt(symmetricKeyData)));
            } else {
                final AuthenticationErrorImpl error = new AuthenticationErrorImpl(AuthenticationErrorCode.Internal,
                        "Unable to wrap symmetric key of type " + key.getClass() + " (" + key.getKeyClass() + ")");

                result.reject(error);
            }
        } catch (GeneralSecurityException exception) {
            final AuthenticationErrorImpl error = new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal, "Unable to wrap: " + exception.getMessage());

            result.reject(error);
        }

        return result;
    }

    @Override
    public PromiseFuture<SymmetricKey, AuthenticationError> unwrapSymmetricKeyHex(@NonNull String hexPayload,
                                                                                  @NonNull KeyClass keyClass) {
        final PromiseFuture<SymmetricKey, AuthenticationError> result = new PromiseFuture<>();

        try {
            // The decrypted bytes are handed to SymmetricKeyImpl along with the requested class
            // and this pair's encryptor.
            byte[] symmetricKeyData = internalDecrypt(Util.byteArrayFromHexString(hexPayload));

            result.complete(SymmetricKeyImpl.createFromWrappedData(keyClass, encryptor, symmetricKeyData));
        } catch (GeneralSecurityException exception) {
            final AuthenticationErrorImpl error = new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal, "Unable to unwrap: " + exception.getMessage());

            result.reject(error);
        }

        return result;
    }

    @Override
    public PromiseFuture<KeyPair, AuthenticationError> unwrapAsymmetricKeyPairFromPrivateKeyHex(@NonNull String hexPayload,
                                                                                                @NonNull KeyClass keyClass) {
        final PromiseFuture<KeyPair, AuthenticationError> result = new PromiseFuture<>();

        try {
            // The decrypted bytes are read as key material by createFromWrappedData, whose
            // GeneralSecurityException ends up in the catch below.
            byte[] keyData = internalDecrypt(Util.byteArrayFromHexString(hexPayload));

            result.complete(createFromWrappedData(keyClass, keyData, encryptor));
        } catch (GeneralSecurityException exception) {
            final AuthenticationErrorImpl error = new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal, "Unable to decrypt: " + exception.getMessage());

            result.reject(error);
        }

        return result;
    }

    /**
     * Reads the bytes as an unsigned big-endian integer for a raw EC key. Example: a 32-byte value
     * starting with 0x80 is copied into bytes 1 to 32, byte 0 stays zero and BigInteger reads it
     * as positive. Input longer than 33 bytes makes the copy offset negative, so arraycopy throws
     * IndexOutOfBoundsException instead of GeneralSecurityException.
     */
    public static KeyPair createFromWrappedData(KeyClass keyClass,
                                                 byte[] data,
                                                 Encryptor encryptor) throws GeneralSecurityException {
        byte[] fixedData = new byte[33];

        // left-pad the data to 33 bytes so it is read as a positive value
        System.arraycopy(data, 0, fixedData, fixedData.length - data.length, data.length);

        // Padding happens before this check, so any class other than FidoECCSigningKey still ends
        // in GeneralSecurityException.
        switch (keyClass) {
            case FidoECCSigningKey:
                return new VolatileRawEcKeyPairImpl(new BigInteger(fixedData), encryptor);
            default:
                throw new GeneralSecurityException("Cannot unwrap key of class " + keyClass);
        }
    }

    /**
     * Writes Base64 public key, "|", Base64 private key, the form the two-argument String
     * constructor reads back.
     */
    public String export() {
        return Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT) + "|" +
                Base64.encodeToString(privateKey.getEncoded(), Base64.DEFAULT);
    }
}
