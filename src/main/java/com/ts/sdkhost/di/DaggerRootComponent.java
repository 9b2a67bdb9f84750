/*
 * Builds the SDK host's dependency graph from three modules and exposes selected objects through
 * the RootComponent accessors. The Builder collects the modules and the constructor passes them to
 * initialize, which creates one provider per binding in dependency order. Bindings wrapped in
 * DoubleCheck build their object on the first get and return that same object afterwards. The
 * plain factories build a new object on every get. The Context and Encryptor providers feed most
 * other bindings, and the ten Collector providers all flow into the single CollectionAPI.
 */
package com.ts.sdkhost.di;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ts.common.api.core.collection.CollectionAPI;
import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.api.core.storage.GlobalStorageService;
import com.ts.common.internal.core.collection.CollectionAPIImpl;
import com.ts.common.internal.core.collection.CollectionAPIImpl_Factory;
import com.ts.common.internal.core.collection.impl.AccountsCollector;
import com.ts.common.internal.core.collection.impl.AccountsCollector_Factory;
import com.ts.common.internal.core.collection.impl.AppPermissionsCollector;
import com.ts.common.internal.core.collection.impl.AppPermissionsCollector_Factory;
import com.ts.common.internal.core.collection.impl.BluetoothDevicesCollector_Factory;
import com.ts.common.internal.core.collection.impl.ContactsCollector;
import com.ts.common.internal.core.collection.impl.ContactsCollector_Factory;
import com.ts.common.internal.core.collection.impl.DeviceDetailsCollector;
import com.ts.common.internal.core.collection.impl.DeviceDetailsCollector_Factory;
import com.ts.common.internal.core.collection.impl.ExternalSDKDetailsCollector;
import com.ts.common.internal.core.collection.impl.ExternalSDKDetailsCollector_Factory;
import com.ts.common.internal.core.collection.impl.HWAuthenticatorsCollector;
import com.ts.common.internal.core.collection.impl.HWAuthenticatorsCollector_Factory;
import com.ts.common.internal.core.collection.impl.LocationCollector;
import com.ts.common.internal.core.collection.impl.LocationCollector_Factory;
import com.ts.common.internal.core.collection.impl.OwnerDetailsCollector;
import com.ts.common.internal.core.collection.impl.OwnerDetailsCollector_Factory;
import com.ts.common.internal.core.collection.impl.PackagesCollector;
import com.ts.common.internal.core.collection.impl.PackagesCollector_Factory;
import com.ts.common.internal.core.external_authenticators.AsyncAuthenticatorInitializer;
import com.ts.common.internal.core.external_authenticators.device.camera.CameraCharacteristicsProvider;
import com.ts.common.internal.core.external_authenticators.device.native_bio.BiometricCryptographyProvider;
import com.ts.common.internal.core.external_authenticators.face.cognitec.FaceServerAuthenticatorInitializer;
import com.ts.common.internal.core.external_authenticators.face.cognitec.FaceServerAuthenticatorInitializer_Factory;
import com.ts.common.internal.core.storage.PreferencesGlobalStorageService;
import com.ts.common.internal.core.storage.PreferencesGlobalStorageService_Factory;
import com.ts.common.internal.core.utils.AsyncInitializer;
import com.ts.common.internal.core.utils.AsyncInitializerImpl;
import com.ts.common.internal.core.utils.AsyncInitializerImpl_Factory;
import com.ts.common.internal.di.modules.CollectorsModule;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideAccountsCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideAppPermissionsCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideBTDevicesCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideCollectionApiFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideContactsCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideDeviceDetailsCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideExternalSDKDetailsCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideHWAuthenticatorsCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideLocationCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvideOwnerDetailsCollectorFactory;
import com.ts.common.internal.di.modules.CollectorsModule_ProvidePackagesCollectorFactory;
import com.ts.common.internal.di.modules.SystemServiceModule;
import com.ts.common.internal.di.modules.SystemServiceModule_GetPackageManagerFactory;
import com.ts.common.internal.di.modules.SystemServiceModule_ProvideAccountManagerFactory;
import com.ts.common.internal.di.modules.SystemServiceModule_ProvideConnectivityManagerFactory;
import com.ts.common.internal.di.modules.SystemServiceModule_ProvideContentResolverFactory;
import com.ts.common.internal.di.modules.SystemServiceModule_ProvideTelephonyManagerFactory;
import com.ts.common.internal.di.modules.SystemServiceModule_ProvideWifiManagerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Suppresses the unchecked warnings raised by the generic Provider fields and factory calls below.
 */
@SuppressWarnings("unchecked")
public final class DaggerRootComponent implements RootComponent {
  /**
   * Scoped provider at the root of the graph; almost every other provider below takes it as a
   * dependency, so all of them share one Context.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Scoped, so the storage service, biometric provider and device details collector all receive
   * the same Encryptor.
   */
  private Provider<Encryptor> provideEncryptorProvider;

  /**
   * Unscoped factory whose only consumer is the scoped GlobalStorageService provider, so in
   * practice it is asked for an instance once.
   */
  private Provider<PreferencesGlobalStorageService> preferencesGlobalStorageServiceProvider;

  private Provider<GlobalStorageService> provideGlobalStorageServiceProvider;

  private Provider<BiometricCryptographyProvider> provideBiometricAuthenticatorProvider;

  /**
   * The system-service providers from here to getPackageManagerProvider are unscoped, so each get
   * calls the SystemServiceModule method again rather than reusing a cached manager.
   */
  private Provider<TelephonyManager> provideTelephonyManagerProvider;

  private Provider<WifiManager> provideWifiManagerProvider;

  private Provider<ContentResolver> provideContentResolverProvider;

  private Provider<ConnectivityManager> provideConnectivityManagerProvider;

  private Provider<PackageManager> getPackageManagerProvider;

  private Provider<CameraCharacteristicsProvider> provideCameraCharacteristicsProvider;

  /**
   * The collectors come in pairs: an unscoped factory for the concrete class and a scoped
   * Collector-typed wrapper that calls that factory at most once.
   */
  private Provider<DeviceDetailsCollector> deviceDetailsCollectorProvider;

  private Provider<Collector> provideDeviceDetailsCollectorProvider;

  private Provider<ContactsCollector> contactsCollectorProvider;

  private Provider<Collector> provideContactsCollectorProvider;

  private Provider<AccountManager> provideAccountManagerProvider;

  private Provider<AccountsCollector> accountsCollectorProvider;

  private Provider<Collector> provideAccountsCollectorProvider;

  private Provider<LocationCollector> locationCollectorProvider;

  private Provider<Collector> provideLocationCollectorProvider;

  private Provider<OwnerDetailsCollector> ownerDetailsCollectorProvider;

  private Provider<Collector> provideOwnerDetailsCollectorProvider;

  private Provider<PackagesCollector> packagesCollectorProvider;

  private Provider<Collector> providePackagesCollectorProvider;

  /**
   * Has no concrete-class field because the Bluetooth collector factory takes no dependencies and
   * is created inline in initialize.
   */
  private Provider<Collector> provideBTDevicesCollectorProvider;

  private Provider<ExternalSDKDetailsCollector> externalSDKDetailsCollectorProvider;

  private Provider<Collector> provideExternalSDKDetailsCollectorProvider;

  private Provider<HWAuthenticatorsCollector> hWAuthenticatorsCollectorProvider;

  private Provider<Collector> provideHWAuthenticatorsCollectorProvider;

  private Provider<AppPermissionsCollector> appPermissionsCollectorProvider;

  private Provider<Collector> provideAppPermissionsCollectorProvider;

  private Provider<CollectionAPIImpl> collectionAPIImplProvider;

  private Provider<CollectionAPI> provideCollectionApiProvider;

  /**
   * Unscoped; it is only reached through the scoped provider below it, which the async initializer
   * depends on.
   */
  private Provider<FaceServerAuthenticatorInitializer>
      faceServerAuthenticatorInitializerProvider;

  private Provider<AsyncAuthenticatorInitializer> provideFaceServerAuthenticatorInitializerProvider;

  private Provider<AsyncInitializerImpl> asyncInitializerImplProvider;

  private Provider<AsyncInitializer> provideAsyncInitializerProvider;

  /**
   * Kept as a field because getPackageManager calls the module method directly instead of going
   * through a provider.
   */
  private final SystemServiceModule systemServiceModule;

  /**
   * Private so that instances come only from Builder.build, which has already applied the null
   * checks and module defaults.
   */
  private DaggerRootComponent(RootModule rootModuleParam, CollectorsModule collectorsModuleParam,
      SystemServiceModule systemServiceModuleParam) {
    this.systemServiceModule = systemServiceModuleParam;
    initialize(rootModuleParam, collectorsModuleParam, systemServiceModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final RootModule rootModuleParam,
                          final CollectorsModule collectorsModuleParam,
                          final SystemServiceModule systemServiceModuleParam) {
    // Assigned first because it has no dependencies and most of the following factories capture
    // it.
    this.provideContextProvider = DoubleCheck.provider(RootModule_ProvideContextFactory.create(rootModuleParam));
    // The encryptor factory captures the Context provider assigned on the line above.
    this.provideEncryptorProvider = DoubleCheck.provider(RootModule_ProvideEncryptorFactory.create(rootModuleParam, provideContextProvider));
    // Each create call captures the provider references it is given at that moment, so every field
    // passed in must already be assigned; a field still null here would be captured as null and
    // only fail later on get.
    this.preferencesGlobalStorageServiceProvider = PreferencesGlobalStorageService_Factory.create(provideContextProvider, provideEncryptorProvider);
    this.provideGlobalStorageServiceProvider = DoubleCheck.provider(RootModule_ProvideGlobalStorageServiceFactory.create(rootModuleParam, preferencesGlobalStorageServiceProvider));
    // Depends on both Context and Encryptor, which is why it comes after them; the scoped wrapper
    // makes the API-level choice in RootModule happen once.
    this.provideBiometricAuthenticatorProvider = DoubleCheck.provider(RootModule_ProvideBiometricAuthenticatorFactory.create(rootModuleParam, provideContextProvider, provideEncryptorProvider));
    this.provideTelephonyManagerProvider = SystemServiceModule_ProvideTelephonyManagerFactory.create(systemServiceModuleParam, provideContextProvider);
    this.provideWifiManagerProvider = SystemServiceModule_ProvideWifiManagerFactory.create(systemServiceModuleParam, provideContextProvider);
    this.provideContentResolverProvider = SystemServiceModule_ProvideContentResolverFactory.create(systemServiceModuleParam, provideContextProvider);
    this.provideConnectivityManagerProvider = SystemServiceModule_ProvideConnectivityManagerFactory.create(systemServiceModuleParam, provideContextProvider);
    this.getPackageManagerProvider = SystemServiceModule_GetPackageManagerFactory.create(systemServiceModuleParam, provideContextProvider);
    this.provideCameraCharacteristicsProvider = DoubleCheck.provider(RootModule_ProvideCameraCharacteristicsProviderFactory.create(rootModuleParam));
    // Takes eight providers, including the unscoped system-service ones, so the lines above must
    // stay before it; the concrete collector is built only when the scoped wrapper on the next
    // line is first asked.
    this.deviceDetailsCollectorProvider = DeviceDetailsCollector_Factory.create(provideContextProvider, provideTelephonyManagerProvider, provideWifiManagerProvider, provideContentResolverProvider, provideConnectivityManagerProvider, getPackageManagerProvider, provideEncryptorProvider, provideCameraCharacteristicsProvider);
    this.provideDeviceDetailsCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideDeviceDetailsCollectorFactory.create(collectorsModuleParam, deviceDetailsCollectorProvider));
    this.contactsCollectorProvider = ContactsCollector_Factory.create(provideContentResolverProvider);
    this.provideContactsCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideContactsCollectorFactory.create(collectorsModuleParam, contactsCollectorProvider));
    // Assigned before the accounts and owner details collectors, both of which capture it.
    this.provideAccountManagerProvider = SystemServiceModule_ProvideAccountManagerFactory.create(systemServiceModuleParam, provideContextProvider);
    this.accountsCollectorProvider = AccountsCollector_Factory.create(provideAccountManagerProvider);
    this.provideAccountsCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideAccountsCollectorFactory.create(collectorsModuleParam, accountsCollectorProvider));
    this.locationCollectorProvider = LocationCollector_Factory.create(provideContextProvider);
    this.provideLocationCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideLocationCollectorFactory.create(collectorsModuleParam, locationCollectorProvider));
    this.ownerDetailsCollectorProvider = OwnerDetailsCollector_Factory.create(provideAccountManagerProvider, provideContentResolverProvider);
    this.provideOwnerDetailsCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideOwnerDetailsCollectorFactory.create(collectorsModuleParam, ownerDetailsCollectorProvider));
    this.packagesCollectorProvider = PackagesCollector_Factory.create(getPackageManagerProvider);
    this.providePackagesCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvidePackagesCollectorFactory.create(collectorsModuleParam, packagesCollectorProvider));
    // The Bluetooth collector factory takes no providers, so it is created inline and handed
    // straight to the scoped wrapper.
    this.provideBTDevicesCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideBTDevicesCollectorFactory.create(collectorsModuleParam, BluetoothDevicesCollector_Factory.create()));
    this.externalSDKDetailsCollectorProvider = ExternalSDKDetailsCollector_Factory.create(provideContextProvider);
    this.provideExternalSDKDetailsCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideExternalSDKDetailsCollectorFactory.create(collectorsModuleParam, externalSDKDetailsCollectorProvider));
    // Uses the scoped biometric provider, so the hardware authenticators collector sees the same
    // BiometricCryptographyProvider that biometricSignatureProvider returns.
    this.hWAuthenticatorsCollectorProvider = HWAuthenticatorsCollector_Factory.create(provideBiometricAuthenticatorProvider, getPackageManagerProvider);
    this.provideHWAuthenticatorsCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideHWAuthenticatorsCollectorFactory.create(collectorsModuleParam, hWAuthenticatorsCollectorProvider));
    this.appPermissionsCollectorProvider = AppPermissionsCollector_Factory.create(provideContextProvider, getPackageManagerProvider);
    this.provideAppPermissionsCollectorProvider = DoubleCheck.provider(CollectorsModule_ProvideAppPermissionsCollectorFactory.create(collectorsModuleParam, appPermissionsCollectorProvider));
    // Receives the ten scoped Collector providers, not the concrete factories, so each collector
    // is built at most once however often it is requested; this line must therefore come after all
    // ten assignments.
    this.collectionAPIImplProvider = CollectionAPIImpl_Factory.create(provideContextProvider, provideDeviceDetailsCollectorProvider, provideContactsCollectorProvider, provideAccountsCollectorProvider, provideLocationCollectorProvider, provideOwnerDetailsCollectorProvider, providePackagesCollectorProvider, provideBTDevicesCollectorProvider, provideExternalSDKDetailsCollectorProvider, provideHWAuthenticatorsCollectorProvider, provideAppPermissionsCollectorProvider);
    // Caches the CollectionAPIImpl, so collectionAPI returns the same object on each call.
    this.provideCollectionApiProvider = DoubleCheck.provider(CollectorsModule_ProvideCollectionApiFactory.create(collectorsModuleParam, collectionAPIImplProvider));
    this.faceServerAuthenticatorInitializerProvider = FaceServerAuthenticatorInitializer_Factory.create(provideContextProvider);
    this.provideFaceServerAuthenticatorInitializerProvider = DoubleCheck.provider(RootModule_ProvideFaceServerAuthenticatorInitializerFactory.create(rootModuleParam, faceServerAuthenticatorInitializerProvider));
    // The async initializer captures the scoped face server initializer, so both accessors lead to
    // the same initializer instance.
    this.asyncInitializerImplProvider = AsyncInitializerImpl_Factory.create(provideFaceServerAuthenticatorInitializerProvider);
    this.provideAsyncInitializerProvider = DoubleCheck.provider(RootModule_ProvideAsyncInitializerFactory.create(rootModuleParam, asyncInitializerImplProvider));
  }

  @Override
  public Context context() {
    // Each accessor below except getPackageManager only calls get on a scoped provider, so
    // repeated calls return the cached object.
    return provideContextProvider.get();
  }

  @Override
  public GlobalStorageService globalStorageService() {
    return provideGlobalStorageServiceProvider.get();
  }

  @Override
  public Encryptor encryptor() {
    return provideEncryptorProvider.get();
  }

  @Override
  public BiometricCryptographyProvider biometricSignatureProvider() {
    return provideBiometricAuthenticatorProvider.get();
  }

  @Override
  public CollectionAPI collectionAPI() {
    return provideCollectionApiProvider.get();
  }

  @Override
  public AsyncAuthenticatorInitializer faceServerAuthenticatorInitializer() {
    return provideFaceServerAuthenticatorInitializerProvider.get();
  }

  @Override
  public AsyncInitializer asyncInitializer() {
    return provideAsyncInitializerProvider.get();
  }

  @Override
  public PackageManager getPackageManager() {
    // Unlike the other accessors this does not use a provider: it passes the cached Context to the
    // module method on every call, so the PackageManager is requested fresh each time.
    return SystemServiceModule_GetPackageManagerFactory.getPackageManager(systemServiceModule, provideContextProvider.get());
  }

  /**
   * Collects the module instances; only rootModule is required because it alone carries the
   * Context the graph depends on.
   */
  public static final class Builder {
    private RootModule rootModule;

    private CollectorsModule collectorsModule;

    private SystemServiceModule systemServiceModule;

    private Builder() {
    }

    public Builder rootModule(RootModule rootModule) {
      // checkNotNull throws NullPointerException at the call, so a null module is rejected before
      // build rather than left to fall back to a default.
      this.rootModule = Preconditions.checkNotNull(rootModule);
      return this;
    }

    public Builder collectorsModule(CollectorsModule collectorsModule) {
      this.collectorsModule = Preconditions.checkNotNull(collectorsModule);
      return this;
    }

    public Builder systemServiceModule(SystemServiceModule systemServiceModule) {
      this.systemServiceModule = Preconditions.checkNotNull(systemServiceModule);
      return this;
    }

    public RootComponent build() {
      // Throws IllegalStateException when rootModule was never set, since no default can supply a
      // Context.
      Preconditions.checkBuilderRequirement(rootModule, RootModule.class);
      // The two optional modules are created with their no-argument constructors when the caller
      // did not supply them.
      if (collectorsModule == null) {
        this.collectorsModule = new CollectorsModule();
      }
      if (systemServiceModule == null) {
        this.systemServiceModule = new SystemServiceModule();
      }
      // Each build call creates a new component with its own scoped providers, so cached objects
      // are not shared between components.
      return new DaggerRootComponent(rootModule, collectorsModule, systemServiceModule);
    }
  }
}
