package com.ts.common.internal.core.external_authenticators.device.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Camera characteristics through the original camera API, for Android 4.
 */
@SuppressWarnings("deprecation")
public class CameraCharacteristicsProviderImpl implements CameraCharacteristicsProvider {

    @Override
    public boolean hasFrontCamera(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
