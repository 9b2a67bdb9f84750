// Stands in for the closed SDK's OtpInputOtpSubmission: the one-time code the user typed.
package com.ts.mobile.sdk;

public class OtpInputOtpSubmission implements OtpInput {
    private final String mOtp;

    private OtpInputOtpSubmission(String otp) {
        mOtp = otp;
    }

    public static OtpInputOtpSubmission createOtpSubmission(String otp) {
        return new OtpInputOtpSubmission(otp);
    }

    public String getOtp() {
        return mOtp;
    }
}
