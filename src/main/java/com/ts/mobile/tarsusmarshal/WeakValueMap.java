/*
 * Holds values weakly, with entries dropped lazily: each public method first drains the reference
 * queue, and the reverse map from reference to key tells which entry a collected value belonged
 * to. No thread clears entries between calls.
 */
package com.ts.mobile.tarsusmarshal;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A map holding its values weakly: an entry goes once its value is collected, and subclasses hear
 * of it through {@link #releaseRemovedEntry}.
 */
public class WeakValueMap<K, V> {

    private final Map<K, WeakReference<V>> mEntries = new HashMap<>();
    private final Map<Reference<? extends V>, K> mKeys = new HashMap<>();
    private final ReferenceQueue<V> mQueue = new ReferenceQueue<>();

    public synchronized V get(K key) {
        expunge();
        WeakReference<V> reference = mEntries.get(key);
        return reference == null ? null : reference.get();
    }

    public synchronized void put(K key, V value) {
        expunge();
        WeakReference<V> reference = createValueReference(value, mQueue);
        WeakReference<V> previous = mEntries.put(key, reference);
        // The replaced reference leaves the reverse map, so when it is later collected, expunge
        // finds no key for it and keeps the new entry.
        if (previous != null) {
            mKeys.remove(previous);
        }
        mKeys.put(reference, key);
    }

    public synchronized int size() {
        expunge();
        return mEntries.size();
    }

    /**
     * Subclasses may return their own reference type, but it must be registered with the given
     * queue, or its entry is never expunged.
     */
    protected WeakReference<V> createValueReference(V value, ReferenceQueue<V> queue) {
        return new WeakReference<>(value, queue);
    }

    /**
     * Called once the value of key was collected and its entry removed.
     */
    protected void releaseRemovedEntry(K key, WeakReference<V> value) {
    }

    @SuppressWarnings("unchecked")
    private void expunge() {
        Reference<? extends V> reference;
        while ((reference = mQueue.poll()) != null) {
            K key = mKeys.remove(reference);
            // The entry is removed only while it still holds this very reference.
            if (key != null && mEntries.get(key) == reference) {
                mEntries.remove(key);
            }
            releaseRemovedEntry(key, (WeakReference<V>) reference);
        }
    }
}
