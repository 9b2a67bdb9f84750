// Stands in for the closed SDK's PushRequestPayload: a push message meant for the SDK.
package com.ts.mobile.sdk;

public abstract class PushRequestPayload {

    /**
     * The title to show, or null.
     */
    public abstract String title();
}
