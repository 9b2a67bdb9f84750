/*
 * Shared base for registration rows: it finds the same views in the same item layout as
 * QuestionsRegisterVH, then applies the adapter's text styles and the button labels. Unlike
 * QuestionsRegisterVH it keeps no uiContext or row data and reads the adapter's uiContext
 * directly. Its views are internal so that subclasses can change them after calling
 * super.applyStyleBundle.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ts.sdk.ui.R
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.tintDrawable
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle

open class QuestionsRegistrationBaseVH(parent: ViewGroup) : ViewHolderWithStyleBundle<TSQuestionsRegistrationAdapter>(parent, R.layout.ts_authenticator_questions_register_item) {
    internal val questionTitle = itemView.findViewById<TextView>(R.id.ts_question_register_item_title)
    internal val answerInput = itemView.findViewById<TextInputEditText>(R.id.ts_question_register_input)
    internal val answerInputLayout = itemView.findViewById<TextInputLayout>(R.id.ts_question_register_input_layout)
    internal val deleteAnswerBtn = itemView.findViewById<Button>(R.id.ts_question_register_delete_question)
    internal val selectAnswerBtn = itemView.findViewById<Button>(R.id.ts_question_register_select_question)

    /**
     * Assigned only when styleHighlighted is non-null; being lateinit, it throws if read before
     * that.
     */
    internal lateinit var icQuestionSuccessIndication: Drawable

    override fun applyStyleBundle(adapter: TSQuestionsRegistrationAdapter) {
        adapter.styleBuilder.applyStyleToTextView(questionTitle)
        adapter.styleBuilder.applyStyleToEditText(answerInput)
        adapter.styleBuilder.styleHighlighted?.let {
            // The tinted drawable is asserted non-null here, so a null result fails during
            // styling.
            icQuestionSuccessIndication = it.tintDrawable(itemView.context, R.drawable.ts_ic_questions_success_indication)!!
        }

        //"Remove this question" button string
        deleteAnswerBtn.text = answerInput.formatString(adapter.uiContext, R.string.ts_authenticator_questions_remove_this_question_cta)
        // "Select question" button string
        selectAnswerBtn.text = answerInput.formatString(adapter.uiContext, R.string.ts_authenticator_questions_reg_select_question_cta)
    }
}
