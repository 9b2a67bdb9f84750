/*
 * Supplies a fixed list of security question-and-answer pairs to a RecyclerView. It creates
 * AuthenticateQuestionsVH rows and fills their two texts by position, and exposes three named row
 * styles that each holder reads when it is styled.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions

import android.view.ViewGroup
import com.ts.mobile.sdk.SecurityQuestionAndAnswer
import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle

class QuestionsAuthenticateAdapter(
    val list: List<SecurityQuestionAndAnswer>,
    styleBundle: StyleBundle
) :
    AdapterWithStyleBundle<AuthenticateQuestionsVH>(styleBundle) {

    /**
     * Looked up once on first access, then shared by every row.
     */
    val rowStyle by lazy { getRowStyle("answered") }
    val titleStyle by lazy { getRowStyle("title") }
    val descriptionStyle by lazy { getRowStyle("description") }


    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): AuthenticateQuestionsVH {
        return AuthenticateQuestionsVH(parent)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(h: AuthenticateQuestionsVH, position: Int) {
        val item = list[position]
        h.tvAnswer.text = item.question.securityQuestionText
        h.tvQuestion.text = item.answer.answerText
    }

    /**
     * Returning the position gives each row its own view type, so holders are not reused between
     * different positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
