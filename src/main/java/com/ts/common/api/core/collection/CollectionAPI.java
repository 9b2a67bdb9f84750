package com.ts.common.api.core.collection;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the enabled collectors and reports what they gathered.
 */
public abstract class CollectionAPI {

    private static volatile Set<String> sEnabledCollectors = Collections.emptySet();

    /**
     * Replaces the names of the collectors that later runs use; none are enabled until this is
     * called.
     */
    public static void setEnabledCollectors(String[] collectors) {
        sEnabledCollectors = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(collectors)));
    }

    public static boolean isCollectorEnabled(String collector) {
        return sEnabledCollectors.contains(collector);
    }

    public abstract void collectAllData(CollectionCallback callback, Map<String, Object> additionalParams);

    public interface CollectionCallback {
        void collectionComplete(CollectionResult collectionResult);
    }
}
