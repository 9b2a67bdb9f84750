package com.ts.sdkhost.di;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ts.common.api.core.collection.CollectionAPI;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.api.core.storage.GlobalStorageService;
import com.ts.common.internal.core.external_authenticators.AsyncAuthenticatorInitializer;
import com.ts.common.internal.core.external_authenticators.device.native_bio.BiometricCryptographyProvider;
import com.ts.common.internal.core.utils.AsyncInitializer;

/**
 * The host's object graph, as {@link DaggerRootComponent} wires it from {@link RootModule} and
 * the common modules.
 */
public interface RootComponent {

    Context context();

    GlobalStorageService globalStorageService();

    Encryptor encryptor();

    BiometricCryptographyProvider biometricSignatureProvider();

    CollectionAPI collectionAPI();

    AsyncAuthenticatorInitializer faceServerAuthenticatorInitializer();

    AsyncInitializer asyncInitializer();

    PackageManager getPackageManager();
}
