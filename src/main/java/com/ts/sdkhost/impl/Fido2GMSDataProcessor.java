package com.ts.sdkhost.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.fido.Fido;
import com.google.android.gms.fido.fido2.Fido2ApiClient;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity;
import com.google.android.gms.tasks.Task;
import com.ts.common.internal.core.encryption.pre18.Base64;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;
import com.ts.mobile.sdk.util.PromiseFuture;
import com.ts.mobile.sdkhost.Fido2CredentialsOpType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the platform's FIDO2 client: turns WebAuthn options (JSON, binary values in base64url)
 * into its requests.
 */
public final class Fido2GMSDataProcessor {

    private Fido2GMSDataProcessor() {
    }

    /**
     * The platform FIDO2 client needs Android 7.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static PromiseFuture<Boolean, AuthenticationError> isUserVerifyingPlatformAuthenticatorAvailable(Context context) {
        PromiseFuture<Boolean, AuthenticationError> result = new PromiseFuture<>();
        try {
            settle(Fido.getFido2ApiClient(context).isUserVerifyingPlatformAuthenticatorAvailable(), result);
        } catch (RuntimeException e) {
            result.reject(internalError(e));
        }
        return result;
    }

    public static PromiseFuture<PendingIntent, AuthenticationError> createPendingIntent(Context context, Fido2CredentialsOpType opType, JSONObject requestOptions) {
        PromiseFuture<PendingIntent, AuthenticationError> result = new PromiseFuture<>();
        try {
            Fido2ApiClient client = Fido.getFido2ApiClient(context);
            settle(opType == Fido2CredentialsOpType.Create
                    ? client.getRegisterPendingIntent(creationOptions(requestOptions))
                    : client.getSignPendingIntent(requestOptions(requestOptions)), result);
        } catch (JSONException | RuntimeException e) {
            result.reject(internalError(e));
        }
        return result;
    }

    private static PublicKeyCredentialCreationOptions creationOptions(JSONObject options) throws JSONException {
        JSONObject rp = options.getJSONObject("rp");
        JSONObject user = options.getJSONObject("user");
        List<PublicKeyCredentialParameters> parameters = new ArrayList<>();
        JSONArray params = options.getJSONArray("pubKeyCredParams");
        for (int i = 0; i < params.length(); i++) {
            parameters.add(new PublicKeyCredentialParameters(params.getJSONObject(i).getString("type"), params.getJSONObject(i).getInt("alg")));
        }
        return new PublicKeyCredentialCreationOptions.Builder()
                .setRp(new PublicKeyCredentialRpEntity(rp.getString("id"), rp.getString("name"), null))
                .setUser(new PublicKeyCredentialUserEntity(decode(user.getString("id")), user.getString("name"), null, user.optString("displayName")))
                .setChallenge(decode(options.getString("challenge")))
                .setParameters(parameters)
                .setTimeoutSeconds(timeoutSeconds(options))
                .setExcludeList(descriptors(options.optJSONArray("excludeCredentials")))
                .build();
    }

    private static PublicKeyCredentialRequestOptions requestOptions(JSONObject options) throws JSONException {
        return new PublicKeyCredentialRequestOptions.Builder()
                .setChallenge(decode(options.getString("challenge")))
                .setRpId(options.getString("rpId"))
                .setAllowList(descriptors(options.optJSONArray("allowCredentials")))
                .setTimeoutSeconds(timeoutSeconds(options))
                .build();
    }

    private static List<PublicKeyCredentialDescriptor> descriptors(JSONArray credentials) throws JSONException {
        List<PublicKeyCredentialDescriptor> descriptors = new ArrayList<>();
        for (int i = 0; credentials != null && i < credentials.length(); i++) {
            JSONObject credential = credentials.getJSONObject(i);
            descriptors.add(new PublicKeyCredentialDescriptor(credential.getString("type"), decode(credential.getString("id")), null));
        }
        return descriptors;
    }

    /**
     * WebAuthn gives milliseconds.
     */
    private static Double timeoutSeconds(JSONObject options) {
        return options.has("timeout") ? options.optDouble("timeout") / 1000 : null;
    }

    private static byte[] decode(String base64Url) {
        return Base64.decode(base64Url, Base64.URL_SAFE);
    }

    private static <T> void settle(Task<T> task, PromiseFuture<T, AuthenticationError> result) {
        task.addOnSuccessListener(result::complete).addOnFailureListener(e -> result.reject(internalError(e)));
    }

    private static AuthenticationError internalError(Exception e) {
        return new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "FIDO2 client failed: " + e.getMessage());
    }
}
