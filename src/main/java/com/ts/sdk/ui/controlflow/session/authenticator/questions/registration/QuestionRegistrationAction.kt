/*
 * Enumerates three answer actions, AddAnswer, ModifyAnswer and RemoveAnswer, with no data or
 * behavior.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

enum class QuestionRegistrationAction {
    AddAnswer,

    ModifyAnswer,

    RemoveAnswer;
}
