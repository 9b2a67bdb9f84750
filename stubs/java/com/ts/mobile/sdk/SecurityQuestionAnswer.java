// Stands in for the closed SDK's SecurityQuestionAnswer: the user's answer to a security question.
package com.ts.mobile.sdk;

public class SecurityQuestionAnswer {
    private final String mAnswerText;

    private SecurityQuestionAnswer(String answerText) {
        mAnswerText = answerText;
    }

    public static SecurityQuestionAnswer createWithText(String answerText) {
        return new SecurityQuestionAnswer(answerText);
    }

    public String getAnswerText() {
        return mAnswerText;
    }
}
