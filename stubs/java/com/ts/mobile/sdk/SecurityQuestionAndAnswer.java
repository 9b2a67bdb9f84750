// Stands in for the closed SDK's SecurityQuestionAndAnswer: a question with the user's answer to it.
package com.ts.mobile.sdk;

public class SecurityQuestionAndAnswer {
    private final SecurityQuestion mQuestion;
    private final SecurityQuestionAnswer mAnswer;

    private SecurityQuestionAndAnswer(SecurityQuestion question, SecurityQuestionAnswer answer) {
        mQuestion = question;
        mAnswer = answer;
    }

    public static SecurityQuestionAndAnswer createAnswerToQuestion(SecurityQuestion question, SecurityQuestionAnswer answer) {
        return new SecurityQuestionAndAnswer(question, answer);
    }

    /**
     * Asks for the registered answer to the question to be removed: the answer is null.
     */
    public static SecurityQuestionAndAnswer createAnswerRemovalRequest(SecurityQuestion question) {
        return new SecurityQuestionAndAnswer(question, null);
    }

    public SecurityQuestion getQuestion() {
        return mQuestion;
    }

    public SecurityQuestionAnswer getAnswer() {
        return mAnswer;
    }
}
