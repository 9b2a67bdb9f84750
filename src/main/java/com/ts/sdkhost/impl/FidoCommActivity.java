/*
 * Hands one FIDO UAF message to whatever activity on the device handles the UAF action and MIME
 * type, then settles a promise with the answer. A caller first registers its promise and gets a
 * random id. It then starts this activity with that id in the "completionPromise" extra and the
 * message in the "fidoBundle" extra. onCreate forwards the bundle's extras to the FIDO client, and
 * onActivityResult turns the client's result into JSON or an error. settle looks the promise up by
 * id, settles it and finishes. The static map is the only state shared between the registering
 * caller and the activity instance.
 */
package com.ts.sdkhost.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ts.common.internal.core.logger.Log;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.PromiseFuture;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries one FIDO UAF message to the device's FIDO client and settles the registered promise
 * with the client's answer: every extra of its result, as JSON.
 */
public class FidoCommActivity extends Activity {

    private static final String TAG = Log.getLogTag(FidoCommActivity.class);

    private static final String UAF_ACTION = "org.fidoalliance.intent.FIDO_OPERATION";
    private static final String UAF_TYPE = "application/fido.uaf_client+json";
    private static final int REQUEST_OPERATION = 1;

    /**
     * Shared by all instances and threads; each entry lives from registration until settle removes
     * it.
     */
    private static final Map<String, PromiseFuture<JSONObject, AuthenticationError>> sPromises = new ConcurrentHashMap<>();

    public static boolean isFidoClientPresent(Context context) {
        // True when at least one activity resolves for the same action and type that
        // startOperation launches, so a caller can check before starting this activity.
        return !context.getPackageManager().queryIntentActivities(uafIntent(), 0).isEmpty();
    }

    /**
     * @return the id to put into the activity's "completionPromise" extra
     */
    public static String registerPromiseForResultCompletion(PromiseFuture<JSONObject, AuthenticationError> promise) {
        // A random UUID keeps the ids of concurrent operations apart.
        String id = UUID.randomUUID().toString();
        sPromises.put(id, promise);
        return id;
    }

    private static Intent uafIntent() {
        return new Intent(UAF_ACTION).setType(UAF_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the operation is already under way.
        if (savedInstanceState == null) {
            startOperation();
        }
    }

    protected void startOperation() {
        try {
            // Copies the extras of the "fidoBundle" bundle onto the UAF intent; the client's
            // answer comes back through onActivityResult.
            startActivityForResult(uafIntent().putExtras(getIntent().getBundleExtra("fidoBundle")), REQUEST_OPERATION);
        } catch (ActivityNotFoundException e) {
            // settle rejects the promise with an Internal error and finishes, so the activity does
            // not stay open without a client.
            settle(null, new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "no FIDO client on this device"));
        }
    }

    /**
     * @throws AuthenticationError when the operation did not succeed
     */
    protected JSONObject readResult(int resultCode, Intent data) throws AuthenticationError, JSONException {
        // Any result code other than RESULT_OK, and a result with no intent or no extras, all
        // count as a cancellation.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            throw new AuthenticationErrorImpl(AuthenticationErrorCode.UserCanceled, "the FIDO operation was canceled");
        }
        JSONObject result = new JSONObject();
        Bundle extras = data.getExtras();
        for (String key : extras.keySet()) {
            // Each extra becomes one JSON entry under the same key; a value JSONObject.wrap cannot
            // convert comes back null, and put then leaves that key out.
            result.put(key, JSONObject.wrap(extras.get(key)));
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            settle(readResult(resultCode, data), null);
        } catch (AuthenticationError e) {
            settle(null, e);
        } catch (JSONException e) {
            // A JSON failure rejects the promise as Internal, carrying the exception's message.
            settle(null, new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, e.getMessage()));
        }
    }

    /**
     * Completes or rejects the registered promise, once, and closes.
     */
    protected void settle(JSONObject result, AuthenticationError error) {
        // String.valueOf turns a missing extra into "null", which no UUID string equals, so the
        // lookup finds nothing rather than handing ConcurrentHashMap a null key; remove makes a
        // second settle for the same id find nothing.
        PromiseFuture<JSONObject, AuthenticationError> promise = sPromises.remove(String.valueOf(getIntent().getStringExtra("completionPromise")));
        if (promise == null) {
            Log.w(TAG, "no promise waits for this result");
        } else if (error != null) {
            promise.reject(error);
        } else {
            promise.complete(result);
        }
        // Finishes in every branch, including when no promise waits.
        finish();
    }
}
