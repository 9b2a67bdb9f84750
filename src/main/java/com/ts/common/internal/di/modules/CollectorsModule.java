/*
 * Exposes each concrete collector under the Collector type and CollectionAPIImpl under
 * CollectionAPI. Every binding is scoped with @Singleton, so the component that installs this
 * module hands out one object per binding. The providers add no logic; each one returns the object
 * Dagger gives it.
 */
package com.ts.common.internal.di.modules;

import com.ts.common.api.core.collection.CollectionAPI;
import com.ts.common.api.core.collection.Collector;
import com.ts.common.internal.core.collection.CollectionAPIImpl;
import com.ts.common.internal.core.collection.impl.AccountsCollector;
import com.ts.common.internal.core.collection.impl.AppPermissionsCollector;
import com.ts.common.internal.core.collection.impl.BluetoothDevicesCollector;
import com.ts.common.internal.core.collection.impl.ContactsCollector;
import com.ts.common.internal.core.collection.impl.DeviceDetailsCollector;
import com.ts.common.internal.core.collection.impl.ExternalSDKDetailsCollector;
import com.ts.common.internal.core.collection.impl.HWAuthenticatorsCollector;
import com.ts.common.internal.core.collection.impl.LocationCollector;
import com.ts.common.internal.core.collection.impl.OwnerDetailsCollector;
import com.ts.common.internal.core.collection.impl.PackagesCollector;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The collectors, one instance each, and the collection API that runs them.
 */
@Module
public class CollectorsModule {

    @Provides
    @Singleton
    Collector provideDeviceDetailsCollector(DeviceDetailsCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector provideContactsCollector(ContactsCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector provideAccountsCollector(AccountsCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector provideLocationCollector(LocationCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector provideOwnerDetailsCollector(OwnerDetailsCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector providePackagesCollector(PackagesCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector provideBTDevicesCollector(BluetoothDevicesCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector provideExternalSDKDetailsCollector(ExternalSDKDetailsCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector provideHWAuthenticatorsCollector(HWAuthenticatorsCollector collector) {
        return collector;
    }

    @Provides
    @Singleton
    Collector provideAppPermissionsCollector(AppPermissionsCollector collector) {
        return collector;
    }

    /**
     * CollectionAPIImpl comes from the graph the same way and is exposed through its interface, so
     * dependents can ask for CollectionAPI without naming the implementation.
     */
    @Provides
    @Singleton
    CollectionAPI provideCollectionApi(CollectionAPIImpl collectionAPI) {
        return collectionAPI;
    }
}
