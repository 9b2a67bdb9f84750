package com.ts.common.internal.core.external_authenticators.device.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.ts.common.internal.core.logger.Log;

/**
 * Camera characteristics through the camera2 API (Android 5 and up).
 */
public class LollipopCameraCharacteristicsProviderImpl implements CameraCharacteristicsProvider {

    private static final String TAG = Log.getLogTag(LollipopCameraCharacteristicsProviderImpl.class);

    @Override
    public boolean hasFrontCamera(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            Log.w(TAG, "failed to read camera characteristics: " + e.getMessage());
        }
        return false;
    }
}
