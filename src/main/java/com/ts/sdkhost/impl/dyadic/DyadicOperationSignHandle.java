/*
 * Turns a digest into a two-step SHA-256 signing exchange with a server. The constructor looks up
 * the sign token for the given id and asks it for a sign request over the digest. It adds a
 * proxyPayload holding the token's public key and the digest, both in Base64, to that request's
 * server JSON. It then stores the server JSON and the request context in the base handle. finalize
 * later passes the server's response and that stored context back to the token, so it can only run
 * after the constructor succeeds.
 */
package com.ts.sdkhost.impl.dyadic;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dyadicsec.mobile.DYMobileUtils;
import com.dyadicsec.mobile.DYStatus;
import com.dyadicsec.mobile.tokens.DYProxyRequest;
import com.dyadicsec.mobile.tokens.sign.IDYSignToken;
import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handle to a sign operation based on dyadic.
 */
public class DyadicOperationSignHandle extends DyadicOperationBaseHandle {
    private final static String TAG = Log.getLogTag(DyadicOperationSignHandle.class);

    /**
     * The constructor throws on each failure: no token, a non-zero status, or a JSON error. So a
     * handle that is built always has its server request and context set.
     */
    public DyadicOperationSignHandle(String id, Context appContext, byte[] digest) throws AuthenticationError {
        super(appContext);

        retrieveAndSetSignToken(id);

        // finalize uses signToken directly, so construction has to stop here when the lookup gave
        // no token.
        if (signToken == null) {
            Log.e(TAG, "DyadicOperationSignHandle SignToken couldn't be fetched");
            throw new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal,
                    "Dyadic sign failed: SignToken couldn't be fetched"
            );
        }

        DYProxyRequest request = signToken.createSignRequest(digest, generateEmptyCredentials(), IDYSignToken.HASH_ALGORITHM.SHA256);

        DYStatus status = request.getStatus();
        // A status code of 0 means success; any other code is turned into an AuthenticationError
        // carrying the status.
        if (status.getCode() != 0) {
            throw createErrorFromDYStatus(TAG, "Dyadic sign failed", status);
        }

        JSONObject proxyPayload = new JSONObject();
        try {
            proxyPayload.put("publicKey", DYMobileUtils.BytesToBase64(signToken.getPublicKey().getEncoded()));
            proxyPayload.put("originalData", DYMobileUtils.BytesToBase64(digest));

            // The payload goes inside the request JSON the token produced, so the server gets the
            // key and data together with the sign request.
            request.getServerRequest().put("proxyPayload", proxyPayload);
        } catch (JSONException e) {
            Log.e(TAG, String.format("Payload json failed. reason: %s.", e.getMessage()), e);
            throw new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal,
                    "Dyadic sign failed: " + e.getMessage()
            );
        }

        setServerRequest(request.getServerRequest());
        setDyadicContext(request.getContext());
    }

    @Override
    public PromiseFuture<Boolean, AuthenticationError> finalize(@NonNull JSONObject response) {
        PromiseFuture<Boolean, AuthenticationError> signResult = new PromiseFuture<>();

        // The update status is checked first, and finalizeSignRequest runs only when it is 0. A
        // false result from finalizeSignRequest rejects with Internal.
        DYStatus status = signToken.updateSignRequest(response, generateEmptyCredentials(), getDyadicContext()).getStatus();
        if (status.getCode() != 0) {
            signResult.reject(createErrorFromDYStatus(TAG, "failed to finalize Dyadic Sign", status));
        } else if (signToken.finalizeSignRequest(getDyadicContext())) {
            signResult.complete(true);
        } else {
            signResult.reject(new AuthenticationErrorImpl(
                    AuthenticationErrorCode.Internal,
                    "Failed to finalize dyadic sign"
            ));
        }
        // Every branch above settles the promise before it is returned, so callers get an already
        // completed or rejected future.
        return signResult;
    }
}
