package com.ts.common.api.core.collection;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Represents information collected by collectors across the SDK.
 */
public class Information implements CollectionResult {

    /**
     * All these keys live in the metadata map, never in the content map.
     */
    private static final String KEY_BUILD_VERSION = "version";
    private static final String KEY_METADATA_API_VERSION = "scheme_version";
    private static final String KEY_METADATA_TIMESTAMP = "timestamp";
    private static final String KEY_METADATA_USER_ID = "USER_ID";
    private static final String KEY_METADATA_DEVICE_TOKEN = "DEVICE_TOKEN";

    /**
     * Hold information on the collection itself and not on the collector results.<br/>
     * Examples: API version, timestamp.
     */
    private Map<String, Object> mMetadata;
    /**
     * Hold actual collector results
     */
    private Map<String, Object> mContent;

    /**
     * Constructs an empty {@link Information} object
     */
    public Information(int apiVersion) {
        // Concurrent collectors write into the same instance, so the top-level maps are
        // synchronized. Section maps created on demand are plain HashMaps.
        mContent = Collections.synchronizedMap(new HashMap<String, Object>());
        mMetadata = Collections.synchronizedMap(new HashMap<String, Object>());

        mMetadata.put(KEY_METADATA_API_VERSION, apiVersion);
    }

    /**
     * Put information
     *
     * @param section section
     * @param key     key
     * @param value   value
     */
    public void putIfNotNullOrEmpty(String section, String key, Object value) {
        // Only null is skipped. Empty strings and empty collections are still stored.
        if (value == null) return;

        put(section, key, value);
    }

    /**
     * Put information
     *
     * @param section section
     * @param key     key
     * @param value   value
     */
    public void put(String section, String key, Object value) {
        // Creates the section on first use. Throws IllegalStateException if the name already holds
        // a non-map value, such as a list from putList.
        getCollectorSection(section).put(key, value);
    }

    /**
     * Puts list
     *
     * @param name list name
     * @param list list
     */
    public void putList(String name, List<?> list) {
        // Lists share the section namespace. A later put under the same name will throw.
        mContent.put(name, list);
    }

    /**
     * Set timestamp to now
     */
    public void setTimestamp() {
        // Stored in seconds, not milliseconds. For example, 12345678 ms is stored as 12345.
        mMetadata.put(KEY_METADATA_TIMESTAMP, System.currentTimeMillis() / 1000);
    }

    /**
     * Current API version
     *
     * @return current API version
     */
    public String getVersion() {
        Object version = mMetadata.get(KEY_METADATA_API_VERSION);
        // The version is stored as an int and returned as its decimal text, e.g. 3 becomes "3".
        return version == null ? null : String.valueOf(version);
    }

    public void setBuildVersion() {
        // Produces "6.3.1 (10153)". Locale.US keeps the digits ASCII.
        mMetadata.put(KEY_BUILD_VERSION, String.format(Locale.US, "%s (%d)", "6.3.1", 10153));
    }

    /**
     * Set user id (optional)
     *
     * @param userId user id
     */
    public void setUserId(String userId) {
        mMetadata.put(KEY_METADATA_USER_ID, userId);
    }

    /**
     * Get user id (optional)
     *
     * @return user id or null
     */
    public String getUserId() {
        // The cast throws ClassCastException if a non-String was put under this key through the
        // live metadata map.
        return (String) mMetadata.get(KEY_METADATA_USER_ID);
    }

    /**
     * Device token
     *
     * @return device token
     */
    public String getDeviceToken() {
        return (String) mMetadata.get(KEY_METADATA_DEVICE_TOKEN);
    }

    /**
     * Set device token
     *
     * @param token token
     */
    public void setDeviceToken(String token) {
        mMetadata.put(KEY_METADATA_DEVICE_TOKEN, token);
    }

    @Override
    public Object getCollectorResult(String name) {
        return mContent.get(name);
    }

    @Override
    public Map<String,Object> getAllCollectorResults() {
        // Returns the live synchronized map, not a copy. Callers iterating it must synchronize on
        // the map.
        return mContent;
    }

    @Override
    public Map<String,Object> getMetadata() {
        return mMetadata;
    }

    /**
     * Retrieves a collection section.<br/>
     * A section is a named bucket of data collected by the corresponding collector.
     *
     * @param section section name
     * @return section as map, or just map
     */
    Map<String, Object> getCollectorSection(String section) {
        Object val = mContent.get(section);
        Map<String, Object> map;
        if (val == null) {
            map = new HashMap<String, Object>();
            mContent.put(section, map);
        } else if (val instanceof Map) {
            map = (Map<String, Object>) val;
        } else {
            throw new IllegalStateException("Expected map but got " + val.toString());
        }

        return map;
    }
}
