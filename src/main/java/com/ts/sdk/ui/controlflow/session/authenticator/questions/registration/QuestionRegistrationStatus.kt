/*
 * Five answer states; among them, QuestionsRegisterVH checks only AnsweredInServer, to pick its
 * pre-answered layout.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

enum class QuestionRegistrationStatus {

    UnAnswered,
    AnsweredInUI,
    AnsweredInServer,
    Modified,
    Removed;

}
