/*
 * Turns each security-question input step into a TSDStep that carries a formatted intro text and
 * the step numbers, and hands it to the question view model, whose setNextStep rebuilds its
 * question state from the step's description.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.ts.mobile.sdk.SecurityQuestionStepDescription
import com.ts.mobile.sdk.SecurityQuestionInputResponse
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSMultiAuthenticatorSession
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.QuestionsAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDStep
import com.ts.sdk.ui.uihandler.formatString

/**
 * Security questions authenticator session that will present the UI and propagate the responses
 */
open class TSQuestionsSession(
        fragmentClass: Class<out Fragment> = DefaultUIScreens.AUTHENTICATOR_QUESTIONS.defaultClass,
        viewModelClass: Class<out QuestionsAuthenticatorViewModel> = TSQuestionsViewModel::class.java
) : TSMultiAuthenticatorSession<SecurityQuestionInputResponse, SecurityQuestionStepDescription>(fragmentClass, viewModelClass) {

    override fun setInputStep(stepNumber: Int, maxStepNumber: Int, stepDescription: SecurityQuestionStepDescription) {
        // The format arguments are, in order: answers needed, number of offered questions, and
        // minimum and maximum answer length. For example, 3 needed of 8 questions with lengths 4
        // to 20 gives "3", "8", "4", "20".
        val regText = formatString(R.string.ts_authenticator_questions_intro_reg,
                stepDescription.minAnswersNeeded.toString(), stepDescription.securityQuestions.size.toString(),
                stepDescription.minAnswerLength.toString(), stepDescription.maxAnswerLength.toString())
        val step = TSDStep(regText, stepNumber, maxStepNumber, stepDescription)
        viewModelListener.runInViewModel { vm ->
            vm.setNextStep(step)
        }
    }
}
