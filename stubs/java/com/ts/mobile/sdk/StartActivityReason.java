// Stands in for the closed SDK's StartActivityReason: why the SDK asks the app to start an activity.
package com.ts.mobile.sdk;

public enum StartActivityReason {
    FidoAuthentication
}
