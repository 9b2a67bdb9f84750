// Stands in for the closed SDK's DeviceManagementAction: what the user may do with a device in the device management session.
package com.ts.mobile.sdk;

public enum DeviceManagementAction {
    Rename
}
