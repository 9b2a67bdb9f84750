/*
 * Supplies the root bindings: the Context given at construction, an Encryptor, a
 * BiometricCryptographyProvider, a CameraCharacteristicsProvider, and bindings that expose
 * concrete classes under their interfaces. The implementation choices depend on
 * Build.VERSION.SDK_INT at the time of the call. Every provider method is marked Singleton, so
 * each choice is made at most once per component.
 */
package com.ts.sdkhost.di;

import android.content.Context;
import android.os.Build;

import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.api.core.storage.GlobalStorageService;
import com.ts.common.internal.core.encryption.post18.Post18EncryptorImpl;
import com.ts.common.internal.core.encryption.post23.Post23KeyStoreEncryptor;
import com.ts.common.internal.core.external_authenticators.AsyncAuthenticatorInitializer;
import com.ts.common.internal.core.external_authenticators.FingerprintCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.device.camera.CameraCharacteristicsProvider;
import com.ts.common.internal.core.external_authenticators.device.camera.CameraCharacteristicsProviderImpl;
import com.ts.common.internal.core.external_authenticators.device.camera.LollipopCameraCharacteristicsProviderImpl;
import com.ts.common.internal.core.external_authenticators.device.fingerprint.MarshmallowFingerprintCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.device.native_bio.BiometricCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.device.native_bio.DeadBiometricCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.device.native_bio.QBiometricPromptCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.face.cognitec.FaceServerAuthenticatorInitializer;
import com.ts.common.internal.core.logger.Log;
import com.ts.common.internal.core.storage.PreferencesGlobalStorageService;
import com.ts.common.internal.core.utils.AsyncInitializer;
import com.ts.common.internal.core.utils.AsyncInitializerImpl;

import dagger.Provides;

import java.security.Security;
import java.util.Iterator;
import java.util.ServiceLoader;

import javax.inject.Named;
import javax.inject.Singleton;

@dagger.Module
public class RootModule {

    private static final String TAG = Log.getLogTag(RootModule.class);

    /**
     * Returned unchanged by provideContext and so shared by every binding that asks for a Context.
     */
    private final Context mContext;

    public RootModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return mContext;
    }

    @Provides
    @Singleton
    Encryptor provideEncryptor(Context context) {
        // Below API 23, or where the platform key store is absent (a JVM test run), the
        // pre-keystore encryptor is used; from API 23 on, the keystore-backed one is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Security.getProvider("AndroidKeyStore") == null) {
            Log.d(TAG, "Creating instance of Post18EncryptorImpl");
            return new Post18EncryptorImpl(context);
        } else {
            Log.d(TAG, "Creating instance of Post23EncryptorImpl");
            return new Post23KeyStoreEncryptor(context);
        }
    }

    @Provides
    @Singleton
    BiometricCryptographyProvider provideBiometricAuthenticator(Context context, Encryptor encryptor) {
        // Starts as null so that devices below API 23, which match neither branch, go straight to
        // the fallback below.
        BiometricCryptographyProvider provider = null;
        // For example API 29 gives the BiometricPrompt-based provider, API 26 gives the
        // fingerprint provider, and API 21 leaves provider null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            provider = new QBiometricPromptCryptographyProvider(context,
                    true, encryptor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "Android >= 6 detected, creating fingerprint authenticator with key user authentication protection");
            provider = new MarshmallowFingerprintCryptographyProvider(context, true, encryptor);
        }

        // The fallback also runs when an API-level provider was created but reports isSupported
        // false, so a newer device without support still reaches the service lookup.
        if (provider == null || !provider.isSupported()) {
            Log.d(TAG, "Android < 6 detected, creating Samsung fingerprint authenticator");
            // ServiceLoader scans the classpath registrations and only the first implementation
            // found is used; the cast requires that class to implement
            // BiometricCryptographyProvider as well.
            Iterator<FingerprintCryptographyProvider> loader = ServiceLoader.load(FingerprintCryptographyProvider.class).iterator();
            if (loader.hasNext()) {
                provider = (BiometricCryptographyProvider) loader.next();
                ((FingerprintCryptographyProvider) provider).init(context, encryptor);
            } else {
                Log.w(TAG, "Failed to create Samsung fingerprint authenticator");
                // Ensures the method never returns null: callers always get a provider object,
                // even when no implementation is available.
                provider = new DeadBiometricCryptographyProvider();
            }
        }

        return provider;
    }

    @Provides
    @Singleton
    CameraCharacteristicsProvider provideCameraCharacteristicsProvider() {
        // API 21 and above use the Lollipop implementation; older levels use the other one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopCameraCharacteristicsProviderImpl();
        } else {
            return new CameraCharacteristicsProviderImpl();
        }
    }

    @Provides
    @Singleton
    AsyncInitializer provideAsyncInitializer(AsyncInitializerImpl asyncInitializer) {
        return asyncInitializer;
    }

    /**
     * The qualifier means this initializer is injected only where the FACE_SERVER name is
     * requested.
     */
    @Named("FACE_SERVER")
    @Provides
    @Singleton
    AsyncAuthenticatorInitializer provideFaceServerAuthenticatorInitializer(FaceServerAuthenticatorInitializer authenticatorInitializer) {
        return authenticatorInitializer;
    }

    @Provides
    @Singleton
    GlobalStorageService provideGlobalStorageService (PreferencesGlobalStorageService globalStorageService){
        return globalStorageService;
    }
}
