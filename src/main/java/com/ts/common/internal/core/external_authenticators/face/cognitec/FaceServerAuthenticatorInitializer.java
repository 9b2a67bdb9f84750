/*
 * Decides whether the server-matched face authenticator can be offered by checking for a camera,
 * and reports the result through the listener passed to initialize. The answer comes before
 * initialize returns, even though the class fills an asynchronous initializer role. Both outcomes
 * pass this class so the caller can tell which initializer answered.
 */
package com.ts.common.internal.core.external_authenticators.face.cognitec;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ts.common.internal.core.external_authenticators.AsyncAuthenticatorInitializer;
import com.ts.common.internal.core.logger.Log;

import javax.inject.Inject;

/**
 * Prepares the face authenticator whose matching runs on the server: the device only has to be
 * able to take the pictures.
 */
public class FaceServerAuthenticatorInitializer implements AsyncAuthenticatorInitializer {

    private static final String TAG = Log.getLogTag(FaceServerAuthenticatorInitializer.class);

    private final Context mContext;

    @Inject
    public FaceServerAuthenticatorInitializer(Context context) {
        mContext = context;
    }

    @Override
    public void initialize(Listener listener) {
        // FEATURE_CAMERA_ANY counts front, back and external cameras, so a device with only a
        // front camera still passes.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            listener.success(FaceServerAuthenticatorInitializer.class);
        } else {
            Log.w(TAG, "no camera, face authentication is not available");
            listener.failure(FaceServerAuthenticatorInitializer.class);
        }
    }
}
