package com.ts.common.internal.core.external_authenticators;

import android.content.Context;

import com.ts.common.api.core.encryption.CryptographyProvider;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.mobile.sdk.FingerprintPromptController;
import com.ts.mobile.sdkhost.BiometricPromptInfo;

/**
 * A fingerprint-protected key provider whose prompt is drawn by the app, through the prompt
 * controller it is given.
 */
public interface FingerprintCryptographyProvider extends CryptographyProvider {

    /**
     * Prepares a provider found through {@link java.util.ServiceLoader}.
     */
    void init(Context context, Encryptor encryptor);

    void setPromptController(FingerprintPromptController promptController);

    void setInitPromptInfo(BiometricPromptInfo promptInfo);

    /**
     * Stops a pending fingerprint check.
     *
     * @param silent the pending operation's listener is not told of the cancellation
     */
    void cancel(boolean silent);
}
