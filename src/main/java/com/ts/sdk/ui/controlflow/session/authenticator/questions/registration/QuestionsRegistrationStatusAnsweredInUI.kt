/*
 * Gives the transitions allowed from AnsweredInUI: removing the answer returns the question to
 * UnAnswered, while modifying it keeps AnsweredInUI. Other actions are only logged and leave the
 * status unchanged.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

/**
 * This is a state which represents a user has answered the question and is located in UI
 */
internal class QuestionsRegistrationStatusAnsweredInUI : QuestionsRegistrationStatusChanger {
    override fun getCurrentStatus(): QuestionRegistrationStatus{
        return QuestionRegistrationStatus.AnsweredInUI
    }
    override fun getQuestionNextStatus(action: QuestionRegistrationAction): QuestionRegistrationStatus {
        var newStatus = getCurrentStatus()
        when (action) {
            QuestionRegistrationAction.RemoveAnswer -> {
               // Unlike the server-side status, removal here goes back to UnAnswered rather than
               // Removed.
               newStatus = QuestionRegistrationStatus.UnAnswered
            }
            QuestionRegistrationAction.ModifyAnswer -> {
                newStatus = QuestionRegistrationStatus.AnsweredInUI
            }
            else->{
                wrongActionError(action)
            }
        }
        return newStatus
    }
}
