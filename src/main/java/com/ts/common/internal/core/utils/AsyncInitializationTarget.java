package com.ts.common.internal.core.utils;

/**
 * A part that initializes asynchronously and reports back exactly once.
 */
public interface AsyncInitializationTarget {

    void initialize(Listener listener);

    interface Listener {
        void success(Class<? extends AsyncInitializationTarget> successfulClass);

        void failure(Class<? extends AsyncInitializationTarget> failedClass);
    }
}
