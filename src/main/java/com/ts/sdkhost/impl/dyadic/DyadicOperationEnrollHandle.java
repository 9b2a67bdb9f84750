/*
 * Creates a new sign token under identifier. No token exists yet, so the request comes straight
 * from DYMobile with the caller's arguments and empty credentials, and signToken stays unset.
 */
package com.ts.sdkhost.impl.dyadic;

import android.content.Context;

import com.dyadicsec.mobile.DYMobile;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONObject;

/**
 * A handle to the enrollment of a new sign token under an identifier.
 */
public class DyadicOperationEnrollHandle extends DyadicOperationBaseHandle {
    private final static String TAG = Log.getLogTag(DyadicOperationEnrollHandle.class);

    public DyadicOperationEnrollHandle(Context appContext, String identifier, JSONObject arguments) throws AuthenticationError {
        super(appContext);
        startRequest(DYMobile.createSignTokenEnrollRequest(identifier, arguments, generateEmptyCredentials()), TAG, "enroll");
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> finalize(JSONObject response) {
        // Finalizes through DYMobile with the stored context rather than through a token, so it
        // works while signToken is null.
        return finalizeResult(DYMobile.finalizeSignTokenEnrollRequest(response, getDyadicContext()), TAG, "enroll");
    }
}
