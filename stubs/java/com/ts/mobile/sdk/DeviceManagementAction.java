// Stands in for the closed SDK's DeviceManagementAction: what the user may do with a device.
package com.ts.mobile.sdk;

public enum DeviceManagementAction {
    Rename
}
