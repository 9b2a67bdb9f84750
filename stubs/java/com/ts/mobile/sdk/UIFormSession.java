// Stands in for the closed SDK's UIFormSession: the screen of a form a policy sends.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

import java.util.Map;

public interface UIFormSession {

    void startSession(Map<String, Object> clientContext, PolicyAction actionContext);

    void endSession();

    PromiseFuture<FormInput, Void> promiseFormInput();

    /**
     * The submitted input was taken; the payload, or null, tells the form what follows.
     */
    void onContinue(JSONObject payload);

    /**
     * The submitted input was refused; the payload, or null, tells why.
     */
    void onError(JSONObject payload);
}
