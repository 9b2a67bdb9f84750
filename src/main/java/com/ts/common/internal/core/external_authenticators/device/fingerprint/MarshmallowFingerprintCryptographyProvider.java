package com.ts.common.internal.core.external_authenticators.device.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.internal.core.external_authenticators.FingerprintCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.device.native_bio.BaseBiometricCryptographyProvider;
import com.ts.mobile.sdk.FingerprintPromptController;

import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Fingerprint keys checked through the fingerprint API (Android 6 to 9), which has no dialog of
 * its own: the app's prompt controller is shown while the sensor waits.
 */
@SuppressWarnings("deprecation")
public class MarshmallowFingerprintCryptographyProvider extends BaseBiometricCryptographyProvider implements FingerprintCryptographyProvider {

    private FingerprintPromptController mPromptController;

    public MarshmallowFingerprintCryptographyProvider(Context context, boolean userAuthenticationRequired, Encryptor encryptor) {
        super(context, userAuthenticationRequired, encryptor);
    }

    @Override
    public void init(Context context, Encryptor encryptor) {
        mContext = context;
        mEncryptor = encryptor;
    }

    @Override
    public void setPromptController(FingerprintPromptController promptController) {
        mPromptController = promptController;
    }

    @Override
    public boolean isSupported() {
        FingerprintManager fingerprintManager = fingerprintManager();
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    @Override
    public boolean isSystemEnrolled() {
        FingerprintManager fingerprintManager = fingerprintManager();
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    private FingerprintManager fingerprintManager() {
        return mContext.getSystemService(FingerprintManager.class);
    }

    @Override
    public void cancel(boolean silent) {
        super.cancel(silent);
        hidePrompt();
    }

    @Override
    protected void authenticate(Signature signature, Cipher cipher, CancellationSignal cancellationSignal,
                                final Operation operation, final CryptographyListener listener) {
        FingerprintManager.CryptoObject cryptoObject = signature != null
                ? new FingerprintManager.CryptoObject(signature) : new FingerprintManager.CryptoObject(cipher);
        if (mPromptController != null) {
            // Cancelling the app's prompt stops the sensor, and the listener hears of it.
            mPromptController.setListener(() -> cancel(false));
            mPromptController.show();
        }
        fingerprintManager().authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                hidePrompt();
                MarshmallowFingerprintCryptographyProvider.this.onAuthenticationSucceeded(operation, listener);
            }

            @Override
            public void onAuthenticationFailed() {
                MarshmallowFingerprintCryptographyProvider.this.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                hidePrompt();
                MarshmallowFingerprintCryptographyProvider.this.onAuthenticationError(errorCode, errString, listener);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void hidePrompt() {
        if (mPromptController != null) {
            mPromptController.hide();
        }
    }
}
