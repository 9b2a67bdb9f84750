package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import java.util.EnumMap

import timber.log.Timber

/**
 * This is the single state machine based on an enum for Question Controller
 */
object QuestionsRegistrationStateMachine {


    /**
     * Maps every question registration status to the changer which knows its allowed transitions
     */
    private val questionsStatusChangers =
        EnumMap<QuestionRegistrationStatus, QuestionsRegistrationStatusChanger>(QuestionRegistrationStatus::class.java)

    /**
     * Every status value needs a changer registered here. A status left out makes
     * getQuestionNextStatus log an error and return null.
     */
    init {
        // Register a status changer for each possible question status
        questionsStatusChangers[QuestionRegistrationStatus.UnAnswered] =
            QuestionsRegistrationStatusUnAnswered()
        questionsStatusChangers[QuestionRegistrationStatus.AnsweredInUI] =
            QuestionsRegistrationStatusAnsweredInUI()
        questionsStatusChangers[QuestionRegistrationStatus.AnsweredInServer] =
            QuestionsRegistrationStatusAnsweredInServer()
        questionsStatusChangers[QuestionRegistrationStatus.Modified] =
            QuestionsRegistrationStatusModified()
        questionsStatusChangers[QuestionRegistrationStatus.Removed] =
            QuestionsRegistrationStatusRemoved()

    }

    /**
     * A getter for the next question registration status, according to current one and the action on it.
     * @param currentStatus - current status of the question
     * @param action - Action which needs to be done on the question.
     * @return - New status
     */
    fun getQuestionNextStatus(
        currentStatus: QuestionRegistrationStatus?,
        action: QuestionRegistrationAction
    ): QuestionRegistrationStatus? {
        // A null currentStatus finds no entry in the EnumMap, so it also falls through to the log
        // and returns null. The changers never return null themselves.
        return questionsStatusChangers[currentStatus]?.getQuestionNextStatus(action)
            ?: run {
                Timber.e("QuestionRegistrationStateMachine: There is no status changer for current status $currentStatus")
                null
            }
    }
}
