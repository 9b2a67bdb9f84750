/*
 * Internal set of the three row layouts that QuestionsRegisterVH.setViewHolder switches between.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

internal enum class QuestionRegistrationViewHolderType {
    EmptyItem,
    SelectedQuestion,
    PreAnsweredQuestion;
}
