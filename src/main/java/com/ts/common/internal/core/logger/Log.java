package com.ts.common.internal.core.logger;

import com.ts.common.api.TSLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log: messages at or below the current level (1 error ... 5 verbose) go to logcat and
 * to every logger added.
 */
public final class Log {

    private static volatile int sLogLevel = 2;
    private static final List<TSLog.Logger> sLoggers = new CopyOnWriteArrayList<>();

    private Log() {
    }

    public static String getLogTag(Class<?> clazz) {
        return "TS/" + clazz.getSimpleName();
    }

    /**
     * 0 silences the log.
     */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void addLogger(TSLog.Logger logger) {
        sLoggers.add(logger);
    }

    public static void e(String tag, String msg) {
        log(1, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(1, tag, msg, t);
    }

    public static void w(String tag, String msg) {
        log(2, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(3, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(4, tag, msg, null);
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        if (priority > sLogLevel) {
            return;
        }
        // logcat runs the other way: 6 is ERROR, 2 is VERBOSE.
        android.util.Log.println(7 - priority, tag, t == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(t));
        for (TSLog.Logger logger : sLoggers) {
            logger.log(priority, tag, msg, t);
        }
    }
}
