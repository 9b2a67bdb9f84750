// Stands in for the closed SDK's SecurityQuestionInputResponse: the user's answers to security questions.
package com.ts.mobile.sdk;

import java.util.List;

public class SecurityQuestionInputResponse implements InputResponseType {
    private final List<SecurityQuestionAndAnswer> mAnswers;

    private SecurityQuestionInputResponse(List<SecurityQuestionAndAnswer> answers) {
        mAnswers = answers;
    }

    public static SecurityQuestionInputResponse createSecurityQuestionAnswersInputResponse(
            List<SecurityQuestionAndAnswer> answers) {
        return new SecurityQuestionInputResponse(answers);
    }

    public List<SecurityQuestionAndAnswer> getAnswers() {
        return mAnswers;
    }
}
