// Stands in for the closed SDK's SecurityQuestion: one question of the security questions authenticator.
package com.ts.mobile.sdk;

public class SecurityQuestion {
    private final String mSecurityQuestionId;
    private final String mSecurityQuestionText;
    private final boolean mAnswered;

    /**
     * @param answered whether the user has already registered an answer to it
     */
    public SecurityQuestion(String securityQuestionId, String securityQuestionText, boolean answered) {
        mSecurityQuestionId = securityQuestionId;
        mSecurityQuestionText = securityQuestionText;
        mAnswered = answered;
    }

    public String getSecurityQuestionId() {
        return mSecurityQuestionId;
    }

    public String getSecurityQuestionText() {
        return mSecurityQuestionText;
    }

    public boolean getAnswered() {
        return mAnswered;
    }
}
