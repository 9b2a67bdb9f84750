package com.ts.common.api.core.collection;

import java.util.Map;

/**
 * Gathers one kind of device data into an {@link Information}.
 */
public interface Collector {

    /**
     * @return true when done, false when completion comes later through the callback.
     */
    boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams);

    /**
     * The collector's name, as enabled through {@link CollectionAPI#setEnabledCollectors}.
     */
    String getID();

    interface CollectorCallback {
        void updateDone(Collector collector);
    }
}
