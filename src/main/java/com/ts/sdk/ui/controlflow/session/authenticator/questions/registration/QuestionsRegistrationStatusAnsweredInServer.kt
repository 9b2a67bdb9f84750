/*
 * Gives the transitions allowed from the AnsweredInServer status: removing the answer leads to
 * Removed and modifying it leads to Modified. Any other action is logged through wrongActionError
 * and leaves the status unchanged.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

/**
 * This is a state which represents a user has answered the question and is located in server
 */
internal class QuestionsRegistrationStatusAnsweredInServer : QuestionsRegistrationStatusChanger {
    override fun getCurrentStatus(): QuestionRegistrationStatus{
        return QuestionRegistrationStatus.AnsweredInServer
    }
    override fun getQuestionNextStatus(action: QuestionRegistrationAction): QuestionRegistrationStatus {
        // Starting from the current status means an unsupported action returns AnsweredInServer,
        // not null.
        var newStatus = getCurrentStatus()
        when (action) {
            QuestionRegistrationAction.RemoveAnswer -> {
               newStatus = QuestionRegistrationStatus.Removed
            }
            QuestionRegistrationAction.ModifyAnswer -> {
                newStatus = QuestionRegistrationStatus.Modified
            }
            else->{
                wrongActionError(action)
            }
        }
        return newStatus
    }
}
