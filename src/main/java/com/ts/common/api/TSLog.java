package com.ts.common.api;

/**
 * Logging hooks of the SDK. Priorities run from 1 (error) through 2 (warning), 3 (info) and
 * 4 (debug) to 5 (verbose).
 */
public final class TSLog {

    /**
     * Receives every message that passes the SDK's log level.
     */
    public interface Logger {
        void log(int priority, String tag, String msg, Throwable t);
    }

    private TSLog() {
    }
}
