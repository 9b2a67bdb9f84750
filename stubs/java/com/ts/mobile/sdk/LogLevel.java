// Stands in for the closed SDK's LogLevel: the levels of the SDK's log.
package com.ts.mobile.sdk;

public enum LogLevel {
    Off,
    Critical,
    Error,
    Warning,
    Info,
    Debug
}
