// Stands in for the closed SDK's TotpInputCodeSubmission: the TOTP code the user typed.
package com.ts.mobile.sdk;

public class TotpInputCodeSubmission implements TotpInput {
    private final String mCode;

    private TotpInputCodeSubmission(String code) {
        mCode = code;
    }

    public static TotpInputCodeSubmission createTotpCodeSubmission(String code) {
        return new TotpInputCodeSubmission(code);
    }

    public String getCode() {
        return mCode;
    }
}
