package com.ts.common.internal.core.utils;

/**
 * Runs the SDK's asynchronous initialization once and tells listeners how it went.
 */
public interface AsyncInitializer {

    void addListener(InitializationListener listener);

    void removeListener(InitializationListener listener);

    /**
     * @param startIfNeeded start the initialization when it has not run yet
     * @return whether the initialization has completed successfully
     */
    boolean wasInitialized(boolean startIfNeeded);

    interface InitializationListener {
        void initialized();

        void failedToInitialize(int reason);
    }
}
