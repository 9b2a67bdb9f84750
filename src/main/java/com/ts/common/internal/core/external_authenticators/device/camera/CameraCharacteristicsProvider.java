package com.ts.common.internal.core.external_authenticators.device.camera;

import android.content.Context;

/**
 * What the device's cameras can do for camera-based authenticators.
 */
public interface CameraCharacteristicsProvider {

    boolean hasFrontCamera(Context context);
}
