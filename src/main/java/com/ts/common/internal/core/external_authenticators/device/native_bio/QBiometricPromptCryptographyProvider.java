package com.ts.common.internal.core.external_authenticators.device.native_bio;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.ts.common.api.core.encryption.Encryptor;

import java.security.Signature;

import javax.crypto.Cipher;

/**
 * Biometric keys checked through the system biometric prompt (Android 10 and up), which shows its
 * own dialog with the texts of the prompt info.
 */
public class QBiometricPromptCryptographyProvider extends BaseBiometricCryptographyProvider {

    public QBiometricPromptCryptographyProvider(Context context, boolean userAuthenticationRequired, Encryptor encryptor) {
        super(context, userAuthenticationRequired, encryptor);
    }

    @Override
    public boolean isSupported() {
        int status = canAuthenticate();
        return status != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE && status != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    }

    @Override
    public boolean isSystemEnrolled() {
        return canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    @SuppressWarnings("deprecation")
    private int canAuthenticate() {
        BiometricManager biometricManager = mContext.getSystemService(BiometricManager.class);
        return biometricManager == null ? BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE : biometricManager.canAuthenticate();
    }

    @Override
    protected void authenticate(Signature signature, Cipher cipher, CancellationSignal cancellationSignal,
                                final Operation operation, final CryptographyListener listener) {
        CharSequence title = mPromptInfo != null && mPromptInfo.getTitle() != null
                ? mPromptInfo.getTitle() : mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());
        CharSequence cancelText = mPromptInfo != null && mPromptInfo.getCancelButtonText() != null
                ? mPromptInfo.getCancelButtonText() : mContext.getString(android.R.string.cancel);
        BiometricPrompt prompt = new BiometricPrompt.Builder(mContext)
                .setTitle(title)
                .setSubtitle(mPromptInfo != null ? mPromptInfo.getSubtitle() : null)
                .setNegativeButton(cancelText, mContext.getMainExecutor(), (dialog, which) -> listener.cryptographyCancel(cancelText.toString()))
                .build();
        BiometricPrompt.CryptoObject cryptoObject = signature != null
                ? new BiometricPrompt.CryptoObject(signature) : new BiometricPrompt.CryptoObject(cipher);
        prompt.authenticate(cryptoObject, cancellationSignal, mContext.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                QBiometricPromptCryptographyProvider.this.onAuthenticationSucceeded(operation, listener);
            }

            @Override
            public void onAuthenticationFailed() {
                QBiometricPromptCryptographyProvider.this.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                QBiometricPromptCryptographyProvider.this.onAuthenticationError(errorCode, errString, listener);
            }
        });
    }
}
