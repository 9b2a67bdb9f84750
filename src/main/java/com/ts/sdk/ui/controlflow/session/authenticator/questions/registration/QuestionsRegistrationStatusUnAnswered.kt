package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

/**
 * This is a state which represents a question that has not been answered yet
 */
internal class QuestionsRegistrationStatusUnAnswered: QuestionsRegistrationStatusChanger {
    override fun getCurrentStatus(): QuestionRegistrationStatus{
        return QuestionRegistrationStatus.UnAnswered
    }
    override fun getQuestionNextStatus(action: QuestionRegistrationAction): QuestionRegistrationStatus {
        var newStatus = getCurrentStatus()
        // AddAnswer is the only way out of UnAnswered. Any other action is logged and returns
        // UnAnswered unchanged.
        if (action == QuestionRegistrationAction.AddAnswer)
            newStatus = QuestionRegistrationStatus.AnsweredInUI
        else{
            wrongActionError(action)
        }
        return newStatus
    }
}
