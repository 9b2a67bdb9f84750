/*
 * Defines the operations on security-question registration state: selecting and removing questions
 * by text, attaching and validating answers, fetching per-question data, submitting, and exposing
 * the question sets and required counts.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

interface TSQuestionsRegistrationHandler {
    fun selectQuestion(questionText: String)
    fun addAnswerToQuestion(questionText: String, newAnswer: String)
    fun removeAnswerToQuestion(questionText: String)
    fun removeQuestion(questionText: String)
    fun isAnswerValid(answer: String): Boolean
    fun getRegistrationQuestionData(questionText: String): RegistrationQuestionData?
    fun sendRegistrationQuestions()
    fun getQuestionsToSelectFrom(): Set<String>
    fun getQuestionsPresentedToUser():Set<String>
    val minAnswersNeeded: Int
    val totalNumberOfQuestions: Int
}
