/*
 * Refreshes an existing sign token with the server: the constructor fetches the token by id,
 * failing when there is none, and asks it for a refresh request with empty credentials; finalize
 * gives the server's reply and the stored context back to that token.
 */
package com.ts.sdkhost.impl.dyadic;

import android.content.Context;

import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

/**
 * A handle to the refresh of a sign token's shares with the server.
 */
public class DyadicOperationRefreshTokenHandle extends DyadicOperationBaseHandle {
    private final static String TAG = Log.getLogTag(DyadicOperationRefreshTokenHandle.class);

    public DyadicOperationRefreshTokenHandle(Context appContext, String id) throws AuthenticationError {
        super(appContext);
        requireSignToken(id, TAG, "refresh");
        startRequest(signToken.createRefreshRequest(generateEmptyCredentials()), TAG, "refresh");
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> finalize(JSONObject response) {
        return finalizeResult(signToken.finalizeRefreshRequest(response, getDyadicContext()), TAG, "refresh");
    }
}
