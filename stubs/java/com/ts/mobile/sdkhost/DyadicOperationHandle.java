// Stands in for the SDK core's handle of a two-party key operation: the request the host built
// for the server, finished with the server's response.
package com.ts.mobile.sdkhost;

import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

public interface DyadicOperationHandle {

    JSONObject getServerRequest();

    PromiseFuture<Boolean, AuthenticationError> finalize(JSONObject response);
}
