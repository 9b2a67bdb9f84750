package com.ts.sdkhost.impl;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.fido.Fido;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorResponse;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.ts.mobile.sdk.AuthenticationError;
import com.ts.mobile.sdk.AuthenticationErrorCode;
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one FIDO2 operation through the pending intent of the platform's FIDO2 client and settles
 * the registered promise with the credential as JSON.
 */
public class Fido2CommActivity extends FidoCommActivity {

    private static final int REQUEST_CREDENTIAL = 2;

    @Override
    @SuppressWarnings("deprecation")
    protected void startOperation() {
        PendingIntent pendingIntent = getIntent().getParcelableExtra("CREDS_REQUEST_OPTIONS_EXTRA");
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CREDENTIAL, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            settle(null, new AuthenticationErrorImpl(AuthenticationErrorCode.Internal, "failed to start the FIDO2 client: " + e.getMessage()));
        }
    }

    @Override
    protected JSONObject readResult(int resultCode, Intent data) throws AuthenticationError, JSONException {
        if (resultCode != RESULT_OK || data == null) {
            throw new AuthenticationErrorImpl(AuthenticationErrorCode.UserCanceled, "the FIDO2 operation was canceled");
        }
        AuthenticatorErrorResponse errorResponse = null;
        if (data.hasExtra(Fido.FIDO2_KEY_ERROR_EXTRA)) {
            errorResponse = AuthenticatorErrorResponse.deserializeFromBytes(data.getByteArrayExtra(Fido.FIDO2_KEY_ERROR_EXTRA));
        } else if (data.hasExtra(Fido.FIDO2_KEY_CREDENTIAL_EXTRA)) {
            PublicKeyCredential credential = PublicKeyCredential.deserializeFromBytes(data.getByteArrayExtra(Fido.FIDO2_KEY_CREDENTIAL_EXTRA));
            AuthenticatorResponse response = credential.getResponse();
            if (!(response instanceof AuthenticatorErrorResponse)) {
                return new JSONObject(credential.toJson());
            }
            errorResponse = (AuthenticatorErrorResponse) response;
        }
        throw new AuthenticationErrorImpl(AuthenticationErrorCode.Internal,
                errorResponse == null ? "the FIDO2 client returned no credential" : errorResponse.getErrorMessage());
    }
}
