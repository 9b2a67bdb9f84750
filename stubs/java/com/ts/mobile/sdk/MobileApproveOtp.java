// Stands in for the closed SDK's MobileApproveOtp: the code that ties an approval to this screen.
package com.ts.mobile.sdk;

public class MobileApproveOtp {
    private final String mValue;
    private final OtpFormat mFormat;

    /**
     * @param value the code, or for the QR format the base64 image of the QR code
     * @param format the form of the code, or null
     */
    public MobileApproveOtp(String value, OtpFormat format) {
        mValue = value;
        mFormat = format;
    }

    public String getValue() {
        return mValue;
    }

    public OtpFormat getFormat() {
        return mFormat;
    }
}
