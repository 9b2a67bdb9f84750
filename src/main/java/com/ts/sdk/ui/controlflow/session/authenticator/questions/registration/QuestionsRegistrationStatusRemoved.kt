/*
 * Gives the transitions allowed from Removed: only AddAnswer is accepted, and it leads to Modified
 * rather than AnsweredInUI.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

/**
 * This is a state to define the question is removed
 */
internal class QuestionsRegistrationStatusRemoved : QuestionsRegistrationStatusChanger {
    override fun getCurrentStatus(): QuestionRegistrationStatus{
        return QuestionRegistrationStatus.Removed
    }
    override fun getQuestionNextStatus(action: QuestionRegistrationAction): QuestionRegistrationStatus {
        var newStatus = getCurrentStatus()
        when (action) {
            QuestionRegistrationAction.AddAnswer -> {
               newStatus = QuestionRegistrationStatus.Modified
            }
            else->{
                wrongActionError(action)
            }
        }
        return newStatus
    }
}
