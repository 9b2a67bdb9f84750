/*
 * Wraps a key that a CryptographyProvider stores under a tag and exposes it through KeyPair as
 * promise-based operations on hex strings. At construction the exported public key becomes a JSON
 * object with "key" and "type", and FIDO EC keys are re-encoded as a raw EC point. Signing and
 * decryption first prepare a biometric prompt from the handler, session and info saved by
 * setBiometricPromptInfo. They then call the provider with the tag, turn its Base64 result into
 * hex and map provider errors through hostErrorToAuthenticationError. closeKeyPair cancels or
 * hides whichever prompt those calls set up, and unwrapping an asymmetric key decrypts here and
 * then builds a VolatileKeyPairImpl.
 */
package com.ts.sdkhost.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ts.common.api.core.encryption.CryptographyProvider;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.internal.core.encryption.pre18.Base64;
import com.ts.common.internal.core.external_authenticators.FingerprintCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.device.native_bio.BiometricCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.device.native_bio.QBiometricPromptCryptographyProvider;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.FingerprintInput;
import com.ts.mobile.sdk.FingerprintPromptController;
import com.ts.mobile.sdk.UIAuthenticatorSession;
import com.ts.mobile.sdk.UIHandler;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.ObservableFuture;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdk.util.Util;
import com.ts.mobile.sdkhost.BiometricPromptInfo;
import com.ts.mobile.sdkhost.Consts;
import com.ts.mobile.sdkhost.KeyBiometricProtectionMode;
import com.ts.mobile.sdkhost.KeyClass;
import com.ts.mobile.sdkhost.KeyPair;
import com.ts.mobile.sdkhost.SymmetricKey;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KeyPairImpl implements KeyPair
 * When KeyPairImpl is constructed, it converts the input public key data to a JSONObject(mKeyData).
 **/

public class KeyPairImpl implements KeyPair {
    private static final String TAG = Log.getLogTag(KeyPairImpl.class);
    /**
     * Selects the FIDO handling in loadKeyData and in signing, and decides whether encrypt is
     * allowed at all.
     */
    private KeyClass mKeyClass;
    /**
     * Name the provider uses to find the stored key for every sign, encrypt and decrypt call.
     */
    private String mTag;
    private KeyBiometricProtectionMode mBioProtectionMode;
    private CryptographyProvider mCryptographyProvider;
    private Encryptor mEncryptor;
    /**
     * Set to true when sign or decrypt configures a BiometricCryptographyProvider; closeKeyPair
     * reads it to decide whether to cancel a Q biometric prompt, then clears it.
     */
    private boolean mBiometricPromptControllerInvoked;
    /**
     * These three stay null until setBiometricPromptInfo is called; with uiHandler null no
     * fingerprint prompt controller can be created.
     */
    private BiometricPromptInfo promptInfo;
    private UIHandler uiHandler;
    private UIAuthenticatorSession<FingerprintInput> session;

    /**
     * Computed once in the constructor and handed out as is; null when loadKeyData failed.
     */
    private JSONObject mKeyData = null;
    /**
     * Created lazily by the first sign or decrypt that uses a fingerprint provider, then reused by
     * later calls, which only show it again.
     */
    private FingerprintPromptController mPromptController = null;

    public KeyPairImpl(@NonNull String tag,
                       @NonNull KeyClass keyClass,
                       KeyBiometricProtectionMode bioProtectionMode,
                       CryptographyProvider cryptographyProvider,
                       Encryptor.PublicKeyData publicKey,
                       Encryptor encryptor) {
        mKeyClass = keyClass;
        mTag = tag;
        mBioProtectionMode = bioProtectionMode;
        mCryptographyProvider = cryptographyProvider;
        mEncryptor = encryptor;
        // loadKeyData uses only its arguments, so the order of this call among the field
        // assignments does not matter.
        mKeyData = loadKeyData(keyClass, publicKey);
        mBiometricPromptControllerInvoked = false;
    }

    /**
     * Builds the JSON form of the public key: FIDO EC keys are decoded from Base64 X.509 and
     * re-exported in raw form as type "ecraw", and every other class copies the provider's data
     * and type unchanged. JSON, algorithm or key-spec failures are logged and give null, so
     * publicKeyToJson then returns null.
     */
    private JSONObject loadKeyData(KeyClass keyClass, Encryptor.PublicKeyData data) {
        JSONObject keyData = new JSONObject();
        try {
            switch (keyClass) {
                case FidoECCSigningKey:
                    final KeyFactory keyFactory = KeyFactory.getInstance("EC");
                    // FIDO keys are exported as the raw EC public key instead of the X.509 encoding
                    final ECPublicKey decodedPublicKey = (ECPublicKey)keyFactory.generatePublic(new X509EncodedKeySpec(
                            Base64.decode(data.getData(), Base64.DEFAULT)));

                    // The raw point is Base64-encoded again, so "key" stays a Base64 string for
                    // every key class.
                    keyData.put("key", Base64.encodeToString(VolatileRawEcKeyPairImpl.rawPublicKeyRepresentation(decodedPublicKey),
                            Base64.DEFAULT));
                    keyData.put("type", "ecraw");
                    break;
                default:
                    // Non-FIDO keys keep whatever encoding and type label the provider's
                    // PublicKeyData carries.
                    keyData.put("key", data.getData());
                    keyData.put("type", data.getType());
                    break;
            }
        } catch (JSONException | NoSuchAlgorithmException | InvalidKeySpecException e) {
            Log.e(TAG, "Failed to get key data", e);
            return null;
        }

        return keyData;
    }

    @Override
    public KeyClass getKeyClass() {
        return mKeyClass;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public KeyBiometricProtectionMode getBioProtected() {
        return mBioProtectionMode;
    }

    @Override
    public void setBiometricPromptInfo(@NonNull BiometricPromptInfo biometricPromptInfo,
                                       @Nullable UIHandler uiHandler,
                                       @Nullable UIAuthenticatorSession<FingerprintInput> session) {
        this.promptInfo = biometricPromptInfo;
        this.uiHandler = uiHandler;
        this.session = session;
    }

    @Override
    public void closeKeyPair() {
        if (mPromptController != null) {
            if (mCryptographyProvider instanceof FingerprintCryptographyProvider) {
                ((FingerprintCryptographyProvider) mCryptographyProvider)
                        .cancel(true);
            } else {
                mPromptController.hide();
            }
        } else {
            if (mCryptographyProvider instanceof QBiometricPromptCryptographyProvider
                    && mBiometricPromptControllerInvoked) {
                ((QBiometricPromptCryptographyProvider) mCryptographyProvider)
                        .cancel(true);
                // Cleared so a second close does not cancel a prompt that was never shown again.
                mBiometricPromptControllerInvoked = false;
            }
        }
    }

    @Override
    public JSONObject publicKeyToJson() {
        // The same stored object is returned on every call, so changes a caller makes to it show
        // up in later calls.
        return mKeyData;
    }
    /*
     * Signs data using the specified key. Both the input and the output are in hex format.
     */
    @Override
    public PromiseFuture<String, AuthenticationError> signHex(@NonNull String inputHex) {
        // Example: inputHex "0a0b" is signed as the bytes {0x0a, 0x0b}, and the Base64 signature
        // from signInternal is decoded and re-encoded as lowercase or uppercase hex by Util,
        // whichever it produces.
        final PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        // signInternal returns the signature in Base64 encoding, which is converted to hex here
        signInternal(Util.byteArrayFromHexString(inputHex))
                .addListener(new ObservableFuture.Listener<String, AuthenticationError>() {
                    @Override
                    public void onComplete(String value) {
                        byte[] binarySignature = Base64.decode(value, Base64.DEFAULT);
                        result.complete(Util.hexStringFromByteArray(binarySignature));
                    }

                    @Override
                    public void onReject(AuthenticationError error) {
                        // Errors from signInternal are already AuthenticationErrors and pass
                        // through unchanged.
                        result.reject(error);
                    }
                });

        return result;
    }

    /**
     * Maps six known host error codes to an Internal AuthenticationError carrying "internal_error"
     * (the Consts code) and "num_failures" (the host's underlying failure count); any other code
     * is wrapped directly by AuthenticationErrorImpl. Sign, encrypt and decrypt all route provider
     * errors through here.
     */
    public static AuthenticationError hostErrorToAuthenticationError(@NonNull com.ts.common.api.core.Error hostError) {
        // Kept as a nullable Integer so that null can mean no mapping was found.
        Integer internalError = null;
        switch (hostError.getErrorCode()) {
            case com.ts.common.api.core.Error.KEY_INVALIDATED:
                /* The biometric key was invalidated. */
                internalError = Consts.InternalErrorBiometricInvalidated;
                break;
            // A keystore failure has no description of its own; it maps to the keystore internal
            // code like the others.
            case com.ts.common.api.core.Error.KEYSTORE_ERROR:
                internalError = Consts.InternalErrorBiometricKeyStoreError;
                break;
            case com.ts.common.api.core.Error.BIOMETRIC_NOT_ENROLLED:
                /* No biometrics are configured on the device. */
                internalError = Consts.InternalErrorBiometricNotConfigured;
                break;
            case com.ts.common.api.core.Error.BIOMETRIC_LOCKOUT_PERMANENT:
                /* Biometrics are permanently locked out by the OS. */
                internalError = Consts.InternalErrorBiometricOsLockPermanent;
                break;
            case com.ts.common.api.core.Error.BIOMETRIC_LOCKOUT:
                /* Biometrics are temporarily locked out by the OS. */
                internalError = Consts.InternalErrorBiometricOsLockTemporary;
                break;
            case com.ts.common.api.core.Error.BIOMETRIC_NOT_RECOGNIZED:
                /* The biometric did not match. */
                internalError = Consts.InternalErrorWrongBiometric;
                break;
        }

        final AuthenticationErrorImpl internalFailure;

        if (internalError != null) {
            // The host's message is kept as the error message; the mapped code travels in the
            // error data.
            internalFailure = new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, hostError.getMessage());

            internalFailure.addErrorData("internal_error", internalError);
            internalFailure.addErrorData("num_failures", hostError.getUnderlyingFailureCount());
        } else {
            // Unmapped codes keep the host error's own details instead of an internal code.
            internalFailure = new AuthenticationErrorImpl(hostError);
        }

        return internalFailure;
    }

    /**
     *  An internal implementation of signHex that accepts a byte array and returns the signature in Base64 encoding
     */

    private PromiseFuture<String, AuthenticationError> signInternal(@NonNull byte[] data) {
        final PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        try {
            // With a fingerprint provider, the first call asks uiHandler for a controller and
            // hands it, together with promptInfo, to the provider; later calls only show it again.
            // If uiHandler is null or returns null, the controller stays null, signing goes ahead
            // without it and the next call tries again.
            if (mCryptographyProvider instanceof FingerprintCryptographyProvider) {
                if (mPromptController == null) {
                    if (uiHandler != null) {
                        mPromptController = uiHandler.createFingerprintPromptController(session);
                        if (mPromptController != null) {

                            ((FingerprintCryptographyProvider) mCryptographyProvider)
                                    .setPromptController(mPromptController);
                            ((FingerprintCryptographyProvider) mCryptographyProvider)
                                    .setInitPromptInfo(promptInfo);
                        }
                    }
                } else {
                    mPromptController.show();
                }
            } else if (mCryptographyProvider instanceof BiometricCryptographyProvider) {
                // Recorded so closeKeyPair knows a biometric prompt may be open.
                mBiometricPromptControllerInvoked = true;
                ((BiometricCryptographyProvider) mCryptographyProvider)
                        .setInitPromptInfo(promptInfo);
            }

            // The provider finds the key by tag and reports through exactly one of the three
            // listener methods, which settles the result.
            mCryptographyProvider.signWithKeyForTag(getTag(), data, new CryptographyProvider.CryptographyListener() {
                @Override
                public void cryptographySuccess(String output) {
                    /**
                     * FIDO keys use raw EC signatures, so the DER-encoded signature is converted.
                     */
                    if (mKeyClass == KeyClass.FidoECCSigningKey) {
                        // Example: a DER signature decoded from Base64 is converted to the raw r
                        // and s form, then Base64-encoded again so the caller always receives
                        // Base64.
                        final byte[] rawSignature = VolatileRawEcKeyPairImpl.
                                convertDEREcSignatureToRawEcSignature(Base64.decode(output, Base64.DEFAULT));

                        result.complete(Base64.encodeToString(rawSignature, Base64.DEFAULT));
                    } else {
                        // Every other key class returns the provider's Base64 signature unchanged.
                        result.complete(output);
                    }
                }

                @Override
                public void cryptographyError(com.ts.common.api.core.Error error) {
                    Log.e(TAG, "failed to sign data: " + error);
                    result.reject(hostErrorToAuthenticationError(error));
                }

                @Override
                public void cryptographyCancel(String msg) {
                    // A cancelled prompt is reported as UserCanceled, not as an internal error.
                    result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.UserCanceled, msg));
                }
            });
        } catch (Exception e) {
            // Any exception thrown while preparing the prompt or starting the provider call
            // rejects the future as Internal, so the caller never sees a thrown exception.
            Log.e(TAG, "failed to sign data", e);
            result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, e.getMessage()));
        }

        return result;
    }

    @Override
    public PromiseFuture<String, AuthenticationError> encrypt(@NonNull String hexPayload) {
        final PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        // Only StdEncryptionKey passes; any other class is rejected at once, before the provider
        // is called.
        if (mKeyClass != KeyClass.StdEncryptionKey) {
            // only standard encryption keys support encryption
            result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal,
                    "key doesn't support encryption: " + mTag));
        } else {
            // encrypt data with the key for this tag
            mCryptographyProvider.encryptWithKeyForTag(mTag, Util.byteArrayFromHexString(hexPayload),
                    new CryptographyProvider.CryptographyListener() {
                        @Override
                        public void cryptographySuccess(String base64Encrypted) {
                            // Example: the Base64 ciphertext is decoded with NO_WRAP and returned
                            // as hex, so the caller works only with hex.
                            final byte[] ciphertext = Base64.decode(base64Encrypted, Base64.NO_WRAP);

                            result.complete(Util.hexStringFromByteArray(ciphertext));
                        }

                        @Override
                        public void cryptographyError(com.ts.common.api.core.Error error) {
                            result.reject(hostErrorToAuthenticationError(error));
                        }

                        @Override
                        public void cryptographyCancel(String message) {
                            result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.UserCanceled, message));
                        }
                    });
        }

        return result;
    }

    @Override
    public PromiseFuture<String, AuthenticationError> decrypt(@NonNull String hexPayload) {
        // Follows the same prompt preparation and error mapping as signInternal, but the plaintext
        // comes back as hex instead of Base64.
        final PromiseFuture<String, AuthenticationError> result = new PromiseFuture<>();

        try {
            if (mCryptographyProvider instanceof FingerprintCryptographyProvider) {
                if (mPromptController == null) {
                    if (uiHandler != null) {
                        mPromptController = uiHandler.createFingerprintPromptController(session);
                        if (mPromptController != null) {

                            ((FingerprintCryptographyProvider) mCryptographyProvider)
                                    .setPromptController(mPromptController);
                            ((FingerprintCryptographyProvider) mCryptographyProvider)
                                    .setInitPromptInfo(promptInfo);
                        }
                    }
                } else {
                    mPromptController.show();
                }

            } else if (mCryptographyProvider instanceof BiometricCryptographyProvider) {
                mBiometricPromptControllerInvoked = true;
                ((BiometricCryptographyProvider) mCryptographyProvider)
                        .setInitPromptInfo(promptInfo);
            }

            // The hex payload is turned into bytes before the call, and the provider's Base64
            // plaintext is turned back into hex on success.
            mCryptographyProvider.decryptWithKeyForTag(getTag(), Util.byteArrayFromHexString(hexPayload),
                    new CryptographyProvider.CryptographyListener() {
                        @Override
                        public void cryptographySuccess(String base64Decrypted) {
                            final byte[] plaintext = Base64.decode(base64Decrypted, Base64.NO_WRAP);

                            result.complete(Util.hexStringFromByteArray(plaintext));
                        }

                        @Override
                        public void cryptographyError(com.ts.common.api.core.Error error) {
                            Log.e(TAG, "failed to decrypt data: " + error);
                            result.reject(hostErrorToAuthenticationError(error));
                        }

                        @Override
                        public void cryptographyCancel(String msg) {
                            // A cancelled prompt during decryption is likewise reported as
                            // UserCanceled.
                            result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.UserCanceled, msg));
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "failed to decrypt data", e);
            result.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, e.getMessage()));
        }

        return result;
    }

    @Override
    public PromiseFuture<String, AuthenticationError> wrapSymmetricKey(@NonNull SymmetricKey key) {
        final PromiseFuture<String, AuthenticationError> promise = new PromiseFuture<>();
        // Provider-held key pairs cannot wrap symmetric keys; the future is rejected before it is
        // returned.
        promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal,
                "Unsupported operation 'wrapSymmetricKey' for KeyPair"));
        return promise;
    }

    @Override
    public PromiseFuture<SymmetricKey, AuthenticationError> unwrapSymmetricKeyHex(@NonNull String hexPayload,
                                                                                  @NonNull KeyClass keyClass) {
        final PromiseFuture<SymmetricKey, AuthenticationError> promise = new PromiseFuture<>();
        // Unwrapping symmetric keys is likewise always rejected for this type.
        promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal,
                "Unsupported operation 'unwrapSymmetricKeyHex' for KeyPair"));
        return promise;
    }

    @Override
    public PromiseFuture<KeyPair, AuthenticationError> unwrapAsymmetricKeyPairFromPrivateKeyHex(@NonNull String hexPayload,
                                                                                                @NonNull KeyClass keyClass) {
        // Decrypts the payload with the stored key (prompting if needed), then builds an in-memory
        // key pair from the plaintext bytes. Decrypt errors are forwarded unchanged, and the
        // GeneralSecurityException thrown by createFromWrappedData for any class other than
        // FidoECCSigningKey becomes Internal.
        final PromiseFuture<KeyPair, AuthenticationError> promise = new PromiseFuture<>();

        decrypt(hexPayload).addListener(new ObservableFuture.Listener<String, AuthenticationError>() {
            @Override
            public void onComplete(String value) {
                try {
                    // decrypt produced hex, so it is converted back to bytes before being read as
                    // key material.
                    promise.complete(VolatileKeyPairImpl.createFromWrappedData(keyClass,
                            Util.byteArrayFromHexString(value), mEncryptor));
                } catch (GeneralSecurityException e) {
                    promise.reject(new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, e.getMessage()));
                }
            }

            @Override
            public void onReject(AuthenticationError error) {
                promise.reject(error);
            }
        });

        return promise;
    }
}
