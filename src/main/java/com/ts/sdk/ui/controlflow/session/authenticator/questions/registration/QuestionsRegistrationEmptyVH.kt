/*
 * Row with no question: after the base styling it disables and blanks the answer input, clears the
 * title, and makes the delete button ask the adapter to remove this row.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import android.annotation.SuppressLint
import android.view.ViewGroup

@SuppressLint("ClickableViewAccessibility")
class QuestionsRegistrationEmptyVH(parent: ViewGroup) : QuestionsRegistrationBaseVH(parent) {
    override fun applyStyleBundle(adapter: TSQuestionsRegistrationAdapter) {
        super.applyStyleBundle(adapter)

        answerInput.apply {
            isEnabled = false
            hint = ""
        }

        questionTitle.text = ""

        deleteAnswerBtn.setOnClickListener {
            // The position is read at click time, not at styling time, so it follows the row if it
            // moves.
            adapter.removeQuestionFromAdapter(this.position)
        }
    }
}
