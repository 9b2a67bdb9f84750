package com.ts.mobile.tarsusmarshal;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Ids of the Java objects handed to JS, so that an id coming back finds its object again. Objects
 * are held weakly.
 */
public class MarshalledObjectIdRegistry {

    private final Map<Object, String> mIds = new WeakHashMap<>();
    private final Map<String, WeakReference<Object>> mObjects = new HashMap<>();

    public synchronized String registerObject(Object object) {
        String id = mIds.get(object);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mIds.put(object, id);
            mObjects.put(id, new WeakReference<>(object));
        }
        return id;
    }

    /**
     * @return the object, or null when the id is unknown or its object is gone
     */
    public synchronized Object lookupObjectId(String id) {
        WeakReference<Object> reference = mObjects.get(id);
        return reference == null ? null : reference.get();
    }
}
