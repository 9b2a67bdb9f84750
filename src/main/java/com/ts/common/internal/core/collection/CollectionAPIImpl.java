/*
 * Filters a fixed list of ten injected collectors down to those enabled at call time. It stamps a
 * fresh Information with the scheme version, build version and timestamp, and hands both to a
 * CollectorExecutor, which reports the filled Information to the caller's callback. Each call
 * builds its own Information, so separate runs never write into the same result.
 */
package com.ts.common.internal.core.collection;

import android.content.Context;

import com.ts.common.api.core.collection.CollectionAPI;
import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.collection.impl.CollectorExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Runs the enabled collectors together on a background task and reports one {@link Information}.
 */
public class CollectionAPIImpl extends CollectionAPI {

    private static final int COLLECTION_SCHEME_VERSION = 1;

    private final List<Collector> mCollectors;

    @Inject
    public CollectionAPIImpl(Context context, Collector deviceDetailsCollector, Collector contactsCollector, Collector accountsCollector,
                             Collector locationCollector, Collector ownerDetailsCollector, Collector packagesCollector,
                             Collector bluetoothDevicesCollector, Collector externalSDKDetailsCollector,
                             Collector hwAuthenticatorsCollector, Collector appPermissionsCollector) {
        // This order is the order in which the enabled collectors are handed to the executor.
        mCollectors = Arrays.asList(deviceDetailsCollector, contactsCollector, accountsCollector, locationCollector,
                ownerDetailsCollector, packagesCollector, bluetoothDevicesCollector, externalSDKDetailsCollector,
                hwAuthenticatorsCollector, appPermissionsCollector);
    }

    @Override
    public void collectAllData(final CollectionCallback callback, Map<String, Object> additionalParams) {
        Information info = new Information(COLLECTION_SCHEME_VERSION);
        info.setBuildVersion();
        info.setTimestamp();

        // The enabled set is read again on every call, so a setEnabledCollectors call takes effect
        // from the next run. With nothing enabled, the executor gets an empty array.
        List<Collector> enabled = new ArrayList<>();
        for (Collector collector : mCollectors) {
            if (isCollectorEnabled(collector.getID())) {
                enabled.add(collector);
            }
        }
        // The method reference evaluates callback right away, so a null callback throws
        // NullPointerException here rather than when the run completes.
        new CollectorExecutor(callback::collectionComplete, info, additionalParams).execute(enabled.toArray(new Collector[0]));
    }
}
