/*
 * Gives the transitions allowed from Modified: RemoveAnswer leads to Removed, ModifyAnswer stays
 * Modified, and any other action is logged while the status stays Modified.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

/**
 * This is a state to define the question is modified
 */
internal class QuestionsRegistrationStatusModified : QuestionsRegistrationStatusChanger {
    override fun getCurrentStatus(): QuestionRegistrationStatus {
        return QuestionRegistrationStatus.Modified
    }

    override fun getQuestionNextStatus(action: QuestionRegistrationAction): QuestionRegistrationStatus {
        var newStatus = getCurrentStatus()
        when (action) {
            QuestionRegistrationAction.RemoveAnswer -> {
               newStatus = QuestionRegistrationStatus.Removed
            }
            QuestionRegistrationAction.ModifyAnswer -> {
                // Repeated modifications keep the same status, so a question can be edited any
                // number of times.
                newStatus = QuestionRegistrationStatus.Modified
            }
            else->{
                wrongActionError(action)
            }
        }
        return newStatus
    }
}
