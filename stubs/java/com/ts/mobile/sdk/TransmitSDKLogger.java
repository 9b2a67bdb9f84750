// Stands in for the closed SDK's TransmitSDKLogger: a log that the app gives the SDK.
package com.ts.mobile.sdk;

public interface TransmitSDKLogger {
    void log(LogLevel level, String category, String message);
}
