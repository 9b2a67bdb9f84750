package com.ts.common.internal.core.external_authenticators.device.native_bio;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import com.ts.common.api.core.Error;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdkhost.BiometricPromptInfo;

import java.security.GeneralSecurityException;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Biometric key pairs kept in the encryptor's key store. Each use of a private key waits for the
 * biometric check that a subclass runs; public-key encryption needs none.
 */
public abstract class BaseBiometricCryptographyProvider implements BiometricCryptographyProvider {

    private static final String TAG = Log.getLogTag(BaseBiometricCryptographyProvider.class);

    protected Context mContext;
    protected Encryptor mEncryptor;
    protected BiometricPromptInfo mPromptInfo;
    private final boolean mUserAuthenticationRequired;

    private CancellationSignal mCancellationSignal;
    private boolean mSilentCancel;
    private int mFailures;

    /**
     * @param userAuthenticationRequired keys generated here need the biometric check
     */
    protected BaseBiometricCryptographyProvider(Context context, boolean userAuthenticationRequired, Encryptor encryptor) {
        mContext = context;
        mUserAuthenticationRequired = userAuthenticationRequired;
        mEncryptor = encryptor;
    }

    /**
     * Starts the biometric check unlocking signature or cipher (one of them is null), reporting
     * to the callbacks below.
     */
    protected abstract void authenticate(Signature signature, Cipher cipher, CancellationSignal cancellationSignal, Operation operation, CryptographyListener listener);

    /**
     * The key operation that the biometric check unlocks.
     */
    protected interface Operation {
        byte[] run() throws GeneralSecurityException;
    }

    @Override
    public void setInitPromptInfo(BiometricPromptInfo promptInfo) {
        mPromptInfo = promptInfo;
    }

    @Override
    public void generateKeys(String tag, Encryptor.GenerateKeysListener listener, boolean requiresBio, boolean forEncryption) {
        mEncryptor.generateKeys(tag, listener, mUserAuthenticationRequired, forEncryption);
    }

    @Override
    public void encryptWithKeyForTag(String tag, byte[] data, CryptographyListener listener) {
        mEncryptor.encryptWithKeyForTag(tag, data, listener);
    }

    @Override
    public void signWithKeyForTag(String tag, final byte[] data, CryptographyListener listener) {
        final Signature signature;
        try {
            signature = mEncryptor.initSignature(tag);
        } catch (GeneralSecurityException e) {
            listener.cryptographyError(keyError(tag, e));
            return;
        }
        start(signature, null, () -> {
            signature.update(data);
            return signature.sign();
        }, listener);
    }

    @Override
    public void decryptWithKeyForTag(String tag, final byte[] data, CryptographyListener listener) {
        final Cipher cipher;
        try {
            cipher = mEncryptor.initDecryptCipher(tag);
        } catch (GeneralSecurityException e) {
            listener.cryptographyError(keyError(tag, e));
            return;
        }
        start(null, cipher, () -> cipher.doFinal(data), listener);
    }

    /**
     * Stops a pending check.
     *
     * @param silent the pending operation's listener is not told of the cancellation
     */
    public void cancel(boolean silent) {
        mSilentCancel = silent;
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
    }

    private void start(Signature signature, Cipher cipher, Operation operation, CryptographyListener listener) {
        mCancellationSignal = new CancellationSignal();
        mSilentCancel = false;
        mFailures = 0;
        authenticate(signature, cipher, mCancellationSignal, operation, listener);
    }

    protected void onAuthenticationSucceeded(Operation operation, CryptographyListener listener) {
        byte[] output;
        try {
            output = operation.run();
        } catch (GeneralSecurityException e) {
            listener.cryptographyError(keyError("", e));
            return;
        }
        listener.cryptographySuccess(Base64.encodeToString(output, Base64.NO_WRAP));
    }

    /**
     * A biometric that did not match; the check goes on.
     */
    protected void onAuthenticationFailed() {
        mFailures++;
    }

    /**
     * The check ended without success. The codes are shared by the fingerprint and the biometric
     * prompt APIs.
     */
    protected void onAuthenticationError(int errorCode, CharSequence message, CryptographyListener listener) {
        String text = String.valueOf(message);
        switch (errorCode) {
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                if (!mSilentCancel) {
                    listener.cryptographyCancel(text);
                }
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
                listener.cryptographyError(new Error(Error.BIOMETRIC_LOCKOUT, text, mFailures));
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                listener.cryptographyError(new Error(Error.BIOMETRIC_LOCKOUT_PERMANENT, text, mFailures));
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                listener.cryptographyError(new Error(Error.BIOMETRIC_NOT_ENROLLED, text, mFailures));
                break;
            default:
                listener.cryptographyError(new Error(mFailures > 0 ? Error.BIOMETRIC_NOT_RECOGNIZED : Error.KEYSTORE_ERROR, text, mFailures));
        }
    }

    private static Error keyError(String tag, GeneralSecurityException e) {
        Log.e(TAG, "biometric key operation failed for tag: " + tag, e);
        if (e instanceof KeyPermanentlyInvalidatedException) {
            return new Error(Error.KEY_INVALIDATED, "the key was invalidated by a biometric change");
        }
        return new Error(Error.KEYSTORE_ERROR, e.getMessage());
    }
}
