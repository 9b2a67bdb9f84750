// Stands in for the closed SDK's OtpPushRequestPayload: a push message that carries a one-time code.
package com.ts.mobile.sdk;

public abstract class OtpPushRequestPayload extends PushRequestPayload {

    public abstract String body();

    public abstract String userId();
}
