// Stands in for the closed SDK's DeviceManagementSessionServices: what the device management screen may ask of the SDK.
package com.ts.mobile.sdk;

import com.ts.mobile.sdk.util.PromiseFuture;

import java.util.Map;

public interface DeviceManagementSessionServices {

    UIContext getUiContext();

    void finishSession();

    /**
     * Asks the SDK to hand the session a fresh list of devices.
     */
    void requestRefreshDevices();

    PromiseFuture<Boolean, AuthenticationError> removeCurrentDeviceAndFinishSession(Map<String, Object> clientContext);

    PromiseFuture<Boolean, AuthenticationError> removeDevice(ManagedDevice device, Map<String, Object> clientContext);

    PromiseFuture<Boolean, AuthenticationError> renameDevice(ManagedDevice device, String newName,
                                                             Map<String, Object> clientContext);
}
