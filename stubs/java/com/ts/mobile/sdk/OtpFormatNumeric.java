// Stands in for the closed SDK's OtpFormatNumeric: a one-time code of digits.
package com.ts.mobile.sdk;

public class OtpFormatNumeric extends OtpFormat {
    private final int mOtpLength;

    public OtpFormatNumeric(int otpLength) {
        mOtpLength = otpLength;
    }

    public int getOtpLength() {
        return mOtpLength;
    }
}
