// Stands in for the closed SDK's ControlRequest: a request the user makes instead of giving input.
package com.ts.mobile.sdk;

public class ControlRequest {
    private final ControlRequestType mRequestType;

    private ControlRequest(ControlRequestType requestType) {
        mRequestType = requestType;
    }

    public static ControlRequest create(ControlRequestType requestType) {
        return new ControlRequest(requestType);
    }

    public ControlRequestType getRequestType() {
        return mRequestType;
    }
}
