// Stands in for the closed SDK's MobileApproveTarget: a device that may approve the request.
package com.ts.mobile.sdk;

public class MobileApproveTarget implements AuthenticatorTarget {
    private final String mDescription;
    private final TargetDeviceDetails mDeviceDetails;

    public MobileApproveTarget(String description, TargetDeviceDetails deviceDetails) {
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
