package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import timber.log.Timber

/***
 * This class implements all possible statuses of registration of questions.
 * every status holds what actions can be taken on it,
 */
interface QuestionsRegistrationStatusChanger {

    //Returns the current status for QuestionRegistrationAction status.
    fun getCurrentStatus(): QuestionRegistrationStatus

    /**
     * A getter for the next question registration status, according to current one and the action on it.
     * @param action - Action which needs to be done on the question.
     * @return - New status
     */
    fun getQuestionNextStatus(action: QuestionRegistrationAction): QuestionRegistrationStatus

    /**
     * Prints to the log a specific error handling message
     */
    fun wrongActionError(action: QuestionRegistrationAction){
        // This only logs. Every changer then returns its own current status, so a wrong action
        // never throws and leaves the question's status as it was.
        Timber.e("QuestionRegistrationStatusChanger: Wrong action -Trying to $action from status: ${getCurrentStatus()}")
    }

}
