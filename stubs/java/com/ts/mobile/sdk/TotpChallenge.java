// Stands in for the closed SDK's TotpChallenge: a challenge the user's TOTP device must answer.
package com.ts.mobile.sdk;

public class TotpChallenge {
    private final String mValue;
    private final TotpChallengeFormat mFormat;

    /**
     * @param value the challenge text, or for the QR format the base64 image of the QR code
     * @param format the form of the challenge, or null
     */
    public TotpChallenge(String value, TotpChallengeFormat format) {
        mValue = value;
        mFormat = format;
    }

    public String getValue() {
        return mValue;
    }

    public TotpChallengeFormat getFormat() {
        return mFormat;
    }
}
