/*
 * Builds the list row that shows one security question with its answer. It inflates the row
 * layout, and when the base holder calls applyStyleBundle it colors the background shape and both
 * texts from the adapter's row, title and description styles.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.getDrawableCompat
import com.ts.sdk.ui.base.utils.setDrawableTintList
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle
import com.ts.sdk.ui.views.styles.tintColorHex

class AuthenticateQuestionsVH(parent: ViewGroup) :
    ViewHolderWithStyleBundle<QuestionsAuthenticateAdapter>(
        parent,
        R.layout.ts_authenticator_questions_authenticate_item
    ) {

    var tvAnswer: TextView = itemView.findViewById(R.id.ts_answer_tv)
    var tvQuestion: TextView = itemView.findViewById(R.id.ts_question_tv)
    val vgBg: View = itemView.findViewById<View>(R.id.ts_question_bg)

    override fun applyStyleBundle(adapter: QuestionsAuthenticateAdapter) {

        // If the drawable can't be loaded, the background view keeps the layout's own background,
        // but the text colors are still applied.
        val background = getDrawableCompat(R.drawable.ts_ic_questions_primary_rounded)
        if (background != null) {
            // Tint with the row background color, falling back to black
            background.setDrawableTintList(adapter.rowStyle.backgroundColor?.hexValue?.let { Color.parseColor(it) } ?: Color.BLACK)
            vgBg.background = background
        }

        // These styles are resolved lazily by the adapter, so every row styled by the same adapter
        // gets the same colors.
        tvAnswer.setTextColor(adapter.titleStyle.tintColorHex)
        tvQuestion.setTextColor(adapter.descriptionStyle.tintColorHex)
    }

}
