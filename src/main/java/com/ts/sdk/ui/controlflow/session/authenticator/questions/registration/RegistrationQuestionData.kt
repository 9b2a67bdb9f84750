package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import com.ts.mobile.sdk.SecurityQuestion

/**
 * holds data of question
 */
data class RegistrationQuestionData(var securityQuestion: SecurityQuestion? = null) {
    // This is the possible answer the user has typed for this question. It is null if the user has
    // not supplied one yet.
    var answer: String? = null

    // This is the status of the question in the registration process, according to the type of activity performed by the user
    var questionStatus: QuestionRegistrationStatus? = null
}
