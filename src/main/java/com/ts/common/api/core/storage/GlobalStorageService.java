package com.ts.common.api.core.storage;

/**
 * Persistent string storage shared by all users of the device.
 */
public interface GlobalStorageService {

    void writeString(String key, String value);

    /**
     * @return the stored value, or null when there is none
     */
    String readString(String key);

    void removeString(String key);
}
