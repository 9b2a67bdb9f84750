// Stands in for the closed SDK's OtpTarget: where a one-time code is sent.
package com.ts.mobile.sdk;

public class OtpTarget implements AuthenticatorTarget {
    private final String mDescription;
    private final OtpChannel mChannel;
    private final TargetDeviceDetails mDeviceDetails;

    /**
     * @param deviceDetails the device, for a push notification; else null
     */
    public OtpTarget(String description, OtpChannel channel, TargetDeviceDetails deviceDetails) {
        mDescription = description;
        mChannel = channel;
        mDeviceDetails = deviceDetails;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public OtpChannel getChannel() {
        return mChannel;
    }

    public TargetDeviceDetails getDeviceDetails() {
        return mDeviceDetails;
    }
}
