// Stands in for the closed SDK's ManagedDevice: a device with what the user may do with it.
package com.ts.mobile.sdk;

import java.util.List;

public class ManagedDevice {
    private final DeviceInfo mInfo;
    private final List<DeviceManagementAction> mAvailableActions;

    public ManagedDevice(DeviceInfo info, List<DeviceManagementAction> availableActions) {
        mInfo = info;
        mAvailableActions = availableActions;
    }

    public DeviceInfo getInfo() {
        return mInfo;
    }

    public List<DeviceManagementAction> getAvailableActions() {
        return mAvailableActions;
    }
}
