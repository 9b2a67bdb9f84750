// Stands in for the two-party signing library's proxy request: the status of a step, the request
// to forward to the server and the library's context for the next step.
package com.dyadicsec.mobile.tokens;

import com.dyadicsec.mobile.DYStatus;

import org.json.JSONObject;

public class DYProxyRequest {

    private final DYStatus status;
    private final JSONObject serverRequest;
    private final Object context;

    public DYProxyRequest(DYStatus status, JSONObject serverRequest, Object context) {
        this.status = status;
        this.serverRequest = serverRequest;
        this.context = context;
    }

    public DYStatus getStatus() {
        return status;
    }

    public JSONObject getServerRequest() {
        return serverRequest;
    }

    public Object getContext() {
        return context;
    }
}
