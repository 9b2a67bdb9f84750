// Stands in for the closed SDK's SecurityQuestionStepDescription: a step of the security questions authenticator.
package com.ts.mobile.sdk;

import java.util.List;

/**
 * Returns the questions, the number of answers needed and the answer length limits exactly as they
 * were given to the constructor.
 */
public class SecurityQuestionStepDescription extends MultiInputStepDescription {
    private final List<SecurityQuestion> mSecurityQuestions;
    private final int mMinAnswersNeeded;
    private final int mMinAnswerLength;
    private final int mMaxAnswerLength;

    public SecurityQuestionStepDescription(List<SecurityQuestion> securityQuestions, int minAnswersNeeded,
                                           int minAnswerLength, int maxAnswerLength) {
        mSecurityQuestions = securityQuestions;
        mMinAnswersNeeded = minAnswersNeeded;
        mMinAnswerLength = minAnswerLength;
        mMaxAnswerLength = maxAnswerLength;
    }

    public List<SecurityQuestion> getSecurityQuestions() {
        return mSecurityQuestions;
    }

    public int getMinAnswersNeeded() {
        return mMinAnswersNeeded;
    }

    public int getMinAnswerLength() {
        return mMinAnswerLength;
    }

    public int getMaxAnswerLength() {
        return mMaxAnswerLength;
    }
}
