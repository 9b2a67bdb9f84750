// Stands in for the closed SDK's TotpChallengeInput: the challenge a TOTP code is made for.
package com.ts.mobile.sdk;

public class TotpChallengeInput implements InputResponseType {
    private final String mChallenge;

    private TotpChallengeInput(String challenge) {
        mChallenge = challenge;
    }

    public static TotpChallengeInput create(String challenge) {
        return new TotpChallengeInput(challenge);
    }

    public String getChallenge() {
        return mChallenge;
    }
}
