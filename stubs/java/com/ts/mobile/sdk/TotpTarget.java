// Stands in for the closed SDK's TotpTarget: a device that makes TOTP codes for the user.
package com.ts.mobile.sdk;

public class TotpTarget implements AuthenticatorTarget {
    private final String mDescription;
    private final TargetDeviceDetails mDeviceDetails;

    public TotpTarget(String description, TargetDeviceDetails deviceDetails) {
        mDescription = description;
        mDeviceDetails = deviceDetails;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public TargetDeviceDetails getDeviceDetails() {
        return mDeviceDetails;
    }
}
