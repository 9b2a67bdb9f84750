package com.ts.sdkhost.impl;

import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdkhost.CollectionResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Hands a collection run's result to the SDK core.
 */
public class CollectionResultImpl implements CollectionResult {

    private static final String TAG = Log.getLogTag(CollectionResultImpl.class);

    private final com.ts.common.api.core.collection.CollectionResult mResult;

    public CollectionResultImpl(com.ts.common.api.core.collection.CollectionResult result) {
        mResult = result;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = copy(mResult.getAllCollectorResults());
        try {
            json.put("metadata", copy(mResult.getMetadata()));
        } catch (JSONException e) {
            Log.e(TAG, "failed to add collection metadata", e);
        }
        return json;
    }

    /**
     * Collectors may still be writing into the synchronized map, so it is copied under its lock.
     */
    private static JSONObject copy(Map<String, Object> map) {
        synchronized (map) {
            return new JSONObject(map);
        }
    }
}
