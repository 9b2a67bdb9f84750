/*
 * Deletes an existing sign token in two steps: the constructor fetches the token by id and builds
 * its delete request with empty credentials, and finalize hands the server's reply and the stored
 * context back to that token.
 */
package com.ts.sdkhost.impl.dyadic;

import android.content.Context;

import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

/**
 * A handle to the deletion of a sign token on both sides.
 */
public class DyadicOperationDeleteHandle extends DyadicOperationBaseHandle {
    private final static String TAG = Log.getLogTag(DyadicOperationDeleteHandle.class);

    public DyadicOperationDeleteHandle(String id, Context appContext) throws AuthenticationError {
        super(appContext);
        requireSignToken(id, TAG, "delete");
        startRequest(signToken.createDeleteRequest(generateEmptyCredentials()), TAG, "delete");
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> finalize(JSONObject response) {
        // Overloads Object.finalize rather than overriding it, so it runs only when called.
        return finalizeResult(signToken.finalizeDeleteRequest(response, getDyadicContext()), TAG, "delete");
    }
}
