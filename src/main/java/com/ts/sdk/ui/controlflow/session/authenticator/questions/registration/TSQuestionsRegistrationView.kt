package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

/**
 * Contract for a view that lets the user pick security questions and answer them during
 * registration.
 */
interface TSQuestionsRegistrationView {

    /**
     * returns the set of questions to select from
     */
    val questionsToSelectFrom: Set<String>

    /**
     * @return true if valid false otherwise
     */
    fun isAnswerValid(answer: String?) : Boolean

    /**
     * @return null if it is valid or specific answer to the invalid if exists
     */
    fun getInvalidError(answer: String?) : String?

    /**
     * marks the question as selected at the given position
     */
    fun selectQuestion(questionText: String, position: Int)

    /**
     * Counterpart of selectQuestion, keyed only by question text and not by position.
     */
    fun unSelectQuestion(questionText: String)

    /**
     * removes the question at the given position from the view
     */
    fun removeQuestionFromView(questionText: String?, position: Int)

    /**
     * adds empty item in list, should be selected as "non selected"
     */
    fun addEmptyQuestion()

    /**
     * The answer should be added to the question
     */
    fun addAnswerToQuestion(questionText: String, answer: String)

    /**
     * The answer should be removed from the question
     */
    fun removeAnswerToQuestion(questionText: String)

    /**
     * gets the number of answered questions
     */
    val numberOfQuestionsAnswered: Int

    /**
     * The return type is nullable, so callers must handle a question that has no registration
     * data.
     */
    fun getRegistrationQuestionData(questionText: String): RegistrationQuestionData?
}
