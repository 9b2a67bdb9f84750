/*
 * Keeps the registration state of security questions keyed by question text and builds the
 * response sent back to the session. setNextStep loads the limits and the questions: questions the
 * server already holds start as presented to the user, and the rest start as selectable.
 * selectQuestion and addQuestionToQuestionsToSelectFrom move a text between these two sets so it
 * is never in both. Adding, changing or removing an answer asks the registration state machine for
 * the next status, and sendRegistrationQuestions turns statuses and answers into answer or removal
 * requests.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions

import com.ts.mobile.sdk.SecurityQuestion
import com.ts.mobile.sdk.SecurityQuestionAndAnswer
import com.ts.mobile.sdk.SecurityQuestionAnswer
import com.ts.mobile.sdk.SecurityQuestionInputResponse
import com.ts.mobile.sdk.SecurityQuestionStepDescription
import com.ts.sdk.ui.base.mvvm.TSMultiAuthenticatorViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.questions.registration.QuestionRegistrationAction
import com.ts.sdk.ui.controlflow.session.authenticator.questions.registration.QuestionRegistrationStatus
import com.ts.sdk.ui.controlflow.session.authenticator.questions.registration.QuestionsRegistrationStateMachine
import com.ts.sdk.ui.controlflow.session.authenticator.questions.registration.RegistrationQuestionData
import com.ts.sdk.ui.uihandler.QuestionsAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDStep

/**
 * Base viewmodel which handles storing the questions, answers and operations on them
 */
open class TSQuestionsViewModel<Session : TSQuestionsSession> : TSMultiAuthenticatorViewModel<SecurityQuestionInputResponse, SecurityQuestionStepDescription, Session>(), QuestionsAuthenticatorViewModel {
    /**
     * Copied from the step in setNextStep; stays 0 until a step arrives.
     */
    override var minAnswersNeeded = 0

    private val stateMachine = QuestionsRegistrationStateMachine
    // map containing questions keyed by their question text
    private val questionsMap = mutableMapOf<String, RegistrationQuestionData>()
    /**
     * Both bounds stay 0 until setNextStep runs, so before then only an empty answer passes
     * isAnswerValid.
     */
    private var minAnswerLength: Int = 0
    private var maxAnswerLength: Int = 0

    // questions derived from the initial map and contains the questions that are presented to the user i.e answered / or being answered
    private val questionsPresentedToUser = mutableSetOf<String>()
    // questions derived from the initial map and contains the questions that can be answered by the user i.e not yet answered / or deleted.
    private val questionsToSelectFrom = mutableSetOf<String>()


    override val totalNumberOfQuestions: Int
        get() = questionsMap.size


    /**
     * Returns the backing set itself, so later moves between sets show up in a set a caller
     * already holds.
     */
    override fun getQuestionsPresentedToUser(): Set<String> {
        return questionsPresentedToUser
    }

    override fun getQuestionsToSelectFrom(): Set<String> {
        return questionsToSelectFrom
    }

    override fun setNextStep(step: TSDStep<SecurityQuestionStepDescription>) {
        super.setNextStep(step)
        val desc = step.description
        minAnswersNeeded = desc.minAnswersNeeded

        minAnswerLength = desc.minAnswerLength
        maxAnswerLength = desc.maxAnswerLength
        initQuestions(step.description.securityQuestions)
    }

    override fun getRegistrationQuestionData(questionText: String): RegistrationQuestionData? {
        return questionsMap[questionText]
    }

    override fun selectQuestion(questionText: String) {
        getRegistrationQuestionData(questionText)?.let {
            questionsPresentedToUser.add(questionText)

            // if the question was in selection mode then remove it from there to avoid duplication of questions.
            if (questionsToSelectFrom.contains(questionText)) {
                questionsToSelectFrom.remove(questionText)
            }
        }
    }

    override fun addAnswerToQuestion(questionText: String, newAnswer: String) {
        val questionData = getRegistrationQuestionData(questionText)
        questionData?.let {
            // Entries without a SecurityQuestion are left untouched.
            val securityQuestion = it.securityQuestion ?: return
            // The action depends on the question's answered flag from the server, not on its
            // current status: a question the server marks answered is a ModifyAnswer, any other is
            // an AddAnswer. The status is looked up before the answer is stored.
            val questionNewStatus = getQuestionNewStatus(questionText, if (securityQuestion.answered) QuestionRegistrationAction.ModifyAnswer else QuestionRegistrationAction.AddAnswer)
            questionData.answer = newAnswer
            // When the state machine gives no next status, the old status stays, but the new
            // answer is kept anyway.
            questionNewStatus?.let { status ->
                questionData.questionStatus = status
            }
        }
    }

    override fun removeAnswerToQuestion(questionText: String) {
        val questionData = getRegistrationQuestionData(questionText)
        questionData?.let {
            val questionNewStatus = getQuestionNewStatus(questionText, QuestionRegistrationAction.RemoveAnswer)
            questionData.answer = null
            questionNewStatus?.let { status ->
                questionData.questionStatus = status
            }
        }
    }

    override fun removeQuestion(questionText: String) {
        // Moves the text back to the selectable set first, then clears its answer and applies the
        // RemoveAnswer transition.
        addQuestionToQuestionsToSelectFrom(questionText)
        removeAnswerToQuestion(questionText)
    }

    override fun isAnswerValid(answer: String): Boolean {
        val answerLength = answer.length
        // Both bounds are inclusive: with limits 4 and 20, lengths 4 and 20 pass, while 3 and 21
        // fail.
        return minAnswerLength <= answerLength && maxAnswerLength + 1 > answerLength
    }

    override fun sendRegistrationQuestions() {
        // The response lists only the entries produced by getQuestionsAndAnswers, in the map's
        // insertion order.
        val questionsResponse = SecurityQuestionInputResponse.createSecurityQuestionAnswersInputResponse(getQuestionsAndAnswers())
        provideInput(questionsResponse)
    }

    private fun getQuestionsAndAnswers(): List<SecurityQuestionAndAnswer> {
        val questionsAndAnswers = mutableListOf<SecurityQuestionAndAnswer>()
        questionsMap.iterator().forEach {
            val questionData = it.value
            if (questionData.securityQuestion != null) {
                var newQuestionAndAnswer: SecurityQuestionAndAnswer? = null
                // Only AnsweredInUI and Modified entries with a non-null, valid answer become
                // answer requests, and only Removed entries become removal requests. Invalid
                // answers are dropped without notice, and UnAnswered or AnsweredInServer entries
                // send nothing.
                if (shouldCreateNewAnswerRequest(questionData.questionStatus)) {
                    if (questionData.answer != null && isAnswerValid(questionData.answer!!)) {
                        newQuestionAndAnswer = SecurityQuestionAndAnswer.createAnswerToQuestion(questionData.securityQuestion!!, SecurityQuestionAnswer.createWithText(questionData.answer!!))
                    }
                } else if (shouldCreateRemovalRequest(questionData.questionStatus)) {
                    newQuestionAndAnswer = SecurityQuestionAndAnswer.createAnswerRemovalRequest(questionData.securityQuestion!!)
                }
                newQuestionAndAnswer?.let { questionsAndAnswers.add(it) }
            }
        }
        return questionsAndAnswers
    }

    private fun shouldCreateRemovalRequest(questionStatus: QuestionRegistrationStatus?): Boolean {
        return questionStatus == QuestionRegistrationStatus.Removed
    }

    private fun shouldCreateNewAnswerRequest(questionStatus: QuestionRegistrationStatus?): Boolean {
        return questionStatus == QuestionRegistrationStatus.AnsweredInUI || questionStatus == QuestionRegistrationStatus.Modified
    }

    private fun initQuestions(questions: List<SecurityQuestion>) {
        questions.forEach {
            var defaultStatus = QuestionRegistrationStatus.UnAnswered
            var defaultAnswer: String? = null
            val questionText = it.securityQuestionText
            val registrationQuestionData = RegistrationQuestionData().apply { securityQuestion = it }
            // Entries are added without clearing earlier ones; a question whose text matches an
            // existing key replaces that entry.
            questionsMap[questionText] = registrationQuestionData
            // A question the server already holds starts as AnsweredInServer with the fixed answer
            // text "ANSWERED" and is presented at once. Any other starts UnAnswered with no answer
            // and is offered for selection.
            if (it.answered) {
                defaultStatus = QuestionRegistrationStatus.AnsweredInServer
                defaultAnswer = "ANSWERED"
                selectQuestion(questionText)
            } else {
                addQuestionToQuestionsToSelectFrom(questionText)
            }

            questionsMap[questionText]?.questionStatus = defaultStatus
            questionsMap[questionText]?.answer = defaultAnswer
        }
    }

    /**
     * Null when the text is unknown; otherwise whatever the state machine returns for the current
     * status and the given action.
     */
    private fun getQuestionNewStatus(questionText: String, action: QuestionRegistrationAction): QuestionRegistrationStatus? {
        val registrationQuestionData = getRegistrationQuestionData(questionText)
        var newStatus: QuestionRegistrationStatus? = null

        registrationQuestionData?.let {
            val currentStatus = it.questionStatus
            newStatus = stateMachine.getQuestionNextStatus(currentStatus, action)
        }
        return newStatus
    }

    private fun addQuestionToQuestionsToSelectFrom(questionText: String) {
        // Texts not in questionsMap are ignored, as in selectQuestion, so both sets hold only keys
        // of the map.
        if (questionsMap[questionText] != null) {
            questionsToSelectFrom.add(questionText)

            // if the question was in the presentation mode then remove it from there to avoid duplication
            if (questionsPresentedToUser.contains(questionText)) {
                questionsPresentedToUser.remove(questionText)
            }
        }
    }
}
