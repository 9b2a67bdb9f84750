// Stands in for the closed SDK's UIDeviceManagementSession: the screen that lists the user's devices.
package com.ts.mobile.sdk;

import java.util.List;
import java.util.Map;

public interface UIDeviceManagementSession {

    void startSession(DeviceManagementSessionServices services, PolicyAction actionContext,
                      Map<String, Object> clientContext);

    void setSessionDevicesList(List<ManagedDevice> devices);

    void endSession();
}
