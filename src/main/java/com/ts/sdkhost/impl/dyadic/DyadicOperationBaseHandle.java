/*
 * Shared base of two-party sign-token operations that run as a request and a response with a
 * server. A subclass constructor initializes the library here, may fetch an existing token into
 * signToken, and hands the library's request to startRequest. startRequest stores the server part
 * and an opaque context. The caller sends getServerRequest() to the server and passes the reply to
 * finalize, which returns it with the stored context to the library and reports through
 * finalizeResult. A status code of 0 counts as success throughout; any other code becomes an
 * Internal AuthenticationError.
 */
package com.ts.sdkhost.impl.dyadic;

import android.content.Context;

import com.dyadicsec.mobile.DYMobile;
import com.dyadicsec.mobile.DYStatus;
import com.dyadicsec.mobile.tokens.DYProxyRequest;
import com.dyadicsec.mobile.tokens.sign.IDYSignToken;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdkhost.DyadicOperationHandle;

import org.json.JSONObject;

/**
 * A two-party key operation in two steps: the constructor builds the request for the server, and
 * finalize completes the operation with the server's response.
 */
public abstract class DyadicOperationBaseHandle implements DyadicOperationHandle {

    private static final String TAG = Log.getLogTag(DyadicOperationBaseHandle.class);

    /**
     * Set only by retrieveAndSetSignToken; null when the library holds no token for the id.
     */
    protected IDYSignToken signToken;
    private JSONObject mServerRequest;
    private Object mDyadicContext;

    protected DyadicOperationBaseHandle(Context appContext) throws AuthenticationError {
        DYStatus status = DYMobile.init(appContext);
        // A failed init aborts construction, so no handle exists to continue with.
        if (status.getCode() != 0) {
            throw createErrorFromDYStatus(TAG, "Dyadic initialization failed", status);
        }
    }

    protected void retrieveAndSetSignToken(String id) {
        signToken = DYMobile.getSignToken(id);
    }

    /**
     * The operations here take no credentials of their own.
     */
    protected byte[] generateEmptyCredentials() {
        return new byte[0];
    }

    /**
     * Returns the error without throwing it, so callers either throw it or reject a promise with
     * it; the log carries the numeric code, the error only the library's message.
     */
    protected AuthenticationErrorImpl createErrorFromDYStatus(String tag, String message, DYStatus status) {
        Log.e(tag, String.format("%s. status: %d (%s)", message, status.getCode(), status.getMessage()));
        return new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, message + ": " + status.getMessage());
    }

    /**
     * Fetches the sign token of id, failing the operation named when there is none.
     */
    protected void requireSignToken(String id, String tag, String operation) throws AuthenticationError {
        retrieveAndSetSignToken(id);
        // Checked here so that subclasses can call methods on signToken right after.
        if (signToken == null) {
            Log.e(tag, "SignToken couldn't be fetched");
            throw new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "Dyadic " + operation + " failed: SignToken couldn't be fetched");
        }
    }

    /**
     * Keeps the request's server part and context for finalize, or fails with its status.
     */
    protected void startRequest(DYProxyRequest request, String tag, String operation) throws AuthenticationError {
        // On failure nothing is stored and the exception leaves the subclass constructor.
        if (request.getStatus().getCode() != 0) {
            throw createErrorFromDYStatus(tag, "Dyadic " + operation + " failed", request.getStatus());
        }
        setServerRequest(request.getServerRequest());
        setDyadicContext(request.getContext());
    }

    protected PromiseFuture<Boolean, AuthenticationError> finalizeResult(DYStatus status, String tag, String operation) {
        // The promise comes back already settled: true on success, rejected otherwise.
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        if (status.getCode() != 0) {
            result.reject(createErrorFromDYStatus(tag, "failed to finalize Dyadic " + operation, status));
        } else {
            result.complete(true);
        }
        return result;
    }

    protected void setServerRequest(JSONObject serverRequest) {
        mServerRequest = serverRequest;
    }

    @Override
    public JSONObject getServerRequest() {
        return mServerRequest;
    }

    protected void setDyadicContext(Object dyadicContext) {
        mDyadicContext = dyadicContext;
    }

    protected Object getDyadicContext() {
        return mDyadicContext;
    }
}
