// Stands in for the closed SDK's CollectorType: the kinds of device data the host may collect.
package com.ts.mobile.sdk;

public enum CollectorType {
    Accounts,
    DeviceDetails,
    Bluetooth,
    Location,
    LocationCountry,
    Contacts,
    Owner,
    Software,
    ExternalSDKDetails,
    HWAuthenticators,
    AppPermissions
}
