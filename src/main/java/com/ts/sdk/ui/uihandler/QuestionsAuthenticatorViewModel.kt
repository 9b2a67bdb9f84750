package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.SecurityQuestionInputResponse
import com.ts.mobile.sdk.SecurityQuestionStepDescription
import com.ts.sdk.ui.controlflow.session.authenticator.questions.registration.TSQuestionsRegistrationHandler

/**
 * The presentation and control entity for the set of questions authentication view.
 */
public interface QuestionsAuthenticatorViewModel :
    MultiInputAuthenticatorBaseViewModel<SecurityQuestionInputResponse, SecurityQuestionStepDescription>,
    TSQuestionsRegistrationHandler
