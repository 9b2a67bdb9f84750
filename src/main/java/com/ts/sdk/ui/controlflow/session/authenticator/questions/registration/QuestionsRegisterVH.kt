/*
 * Binds one row of a security-question registration list and reports the user's answer to the
 * registration view. applyStyleBundle has to run before binding, because it stores the uiContext
 * and the tinted success icon that later binding reads. setRegistrationQuestion picks one of three
 * layouts from the row's data, and setViewHolder resets the row before filling it. When the row
 * has question text, a TextWatcher sends each trimmed answer to the registration view as an add or
 * a remove and toggles the success icon. Focus changes show the keyboard and set or clear an
 * inline error.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.utils.getRunningActivity
import com.ts.sdk.ui.base.utils.showKeyboard
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.tintDrawable
import com.ts.sdk.ui.views.styles.ViewHolderWithStyleBundle

/**
 * registrationView validates answers and records them per question text; the adapter with the
 * styles arrives separately through applyStyleBundle.
 */
class QuestionsRegisterVH(parent: ViewGroup, private val registrationView: TSQuestionsRegistrationView) :
    ViewHolderWithStyleBundle<TSQuestionsRegistrationAdapter>(parent,R.layout.ts_authenticator_questions_register_item) {
    private val questionTitle = itemView.findViewById<TextView>(R.id.ts_question_register_item_title)
    internal val answerInput = itemView.findViewById<TextInputEditText>(R.id.ts_question_register_input)
    private val answerInputLayout = itemView.findViewById<TextInputLayout>(R.id.ts_question_register_input_layout)
    internal val deleteAnswerBtn = itemView.findViewById<Button>(R.id.ts_question_register_delete_question)
    internal val selectAnswerBtn = itemView.findViewById<Button>(R.id.ts_question_register_select_question)
    /**
     * Replaced on every bind; onFocusChange validates this object's answer rather than the field's
     * current text.
     */
    private lateinit var registrationQuestion: RegistrationQuestionData
    /**
     * The watcher from the last bind, kept so clearViewHolder can detach it; without that a
     * recycled row would keep old watchers reporting edits against earlier questions.
     */
    private var textWatcher: TextWatcher? = null
    /**
     * Null until applyStyleBundle copies it from the adapter; the empty layout dereferences it
     * with !!.
     */
    private var uiContext: UIContext? = null
    /**
     * Assigned only when the style has a highlighted color; setAnswerIcon reads it whenever an
     * answer is valid.
     */
    private lateinit var icQuestionSuccessIndication: Drawable

    override fun applyStyleBundle(adapter: TSQuestionsRegistrationAdapter) {
        adapter.styleBuilder.applyStyleToTextView(questionTitle)
        adapter.styleBuilder.applyStyleToEditText(answerInput)
        adapter.styleBuilder.styleHighlighted?.let {
            icQuestionSuccessIndication = it.tintDrawable(itemView.context, R.drawable.ts_ic_questions_success_indication)!!
        }
        uiContext = adapter.uiContext
        //"Remove this question" button string
        deleteAnswerBtn.text = answerInput.formatString(uiContext, R.string.ts_authenticator_questions_remove_this_question_cta)
        // "Select question" button string
        selectAnswerBtn.text = answerInput.formatString(uiContext, R.string.ts_authenticator_questions_reg_select_question_cta)
    }


    /**
     * Branch order matters: a missing question wins over any status, so a null question whose
     * status is AnsweredInServer still gets the empty layout. UnAnswered, AnsweredInUI, Modified
     * and Removed with a question all get SelectedQuestion.
     */
    fun setRegistrationQuestion(registrationQuestionData: RegistrationQuestionData) {
        registrationQuestion = registrationQuestionData
        when {
             //  No question is selected
            registrationQuestion.securityQuestion == null -> {
                setViewHolder(QuestionRegistrationViewHolderType.EmptyItem)
            }

            // Question was answered prior to registration
            registrationQuestion.questionStatus == QuestionRegistrationStatus.AnsweredInServer -> {
                setViewHolder(QuestionRegistrationViewHolderType.PreAnsweredQuestion)
            }

            // Item which holds a selected question by user
            else -> {
                setViewHolder(QuestionRegistrationViewHolderType.SelectedQuestion)
            }
        }
    }

    /**
     * The reset comes first so no title, error, icon, hint or watcher from the previous binding
     * survives. For EmptyItem the question is null, so its text is null and that row gets no
     * watcher.
     */
    private fun setViewHolder(holderType: QuestionRegistrationViewHolderType) {
        clearViewHolder()

        val securityQuestionText = registrationQuestion.securityQuestion?.securityQuestionText

        when(holderType) {
            QuestionRegistrationViewHolderType.EmptyItem -> {
                // Set question hint and lock the answer input
                setQuestionTextToTitle(itemView.formatString(uiContext!!, R.string.ts_authenticator_questions_reg_select_question))
                answerInput.isEnabled = false
                // The old watcher is already detached and no new one exists yet, so clearing the
                // field reports nothing.
                answerInput.setText(null)
            }

            QuestionRegistrationViewHolderType.SelectedQuestion -> {
                setQuestionTextToTitle(securityQuestionText)
                // Display user's answer
                answerInput.setText(registrationQuestion.answer)
            }

            QuestionRegistrationViewHolderType.PreAnsweredQuestion -> {
                setQuestionTextToTitle(securityQuestionText)
                // Hide "select question" button
                selectAnswerBtn.visibility = View.GONE
                // The placeholder hint is set after setQuestionTextToTitle, which would otherwise
                // leave it blank.
                answerInput.setText(null)
                // Set the default answer placeholder
                answerInput.hint = answerInput.formatString(uiContext, R.string.ts_authenticator_questions_reg_default_answer_placeholder)
            }

            // Default: show the select-question title
            else ->  setQuestionTextToTitle(itemView.formatString(uiContext!!, R.string.ts_authenticator_questions_reg_select_question))
        }

        // Add text watcher only if question is valid
        securityQuestionText?.let {
            // The watcher captures this question text, so every edit is recorded against the
            // question bound now.
            textWatcher = onInputChange(it)
            // Keep the text watcher as the input's tag
            answerInput.tag = textWatcher
            // Add the text watcher as a listener to the text input
            answerInput.addTextChangedListener(textWatcher)
        }

        // Set focus behavior
        answerInput.setOnFocusChangeListener { _, hasFocus -> onFocusChange(hasFocus) }
    }

    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 2 is the right-hand icon; it
     * is only replaced when the valid state flips.
     */
    private fun setAnswerIcon(answerValid: Boolean) {
        if (answerValid) {
            if (answerInput.compoundDrawables[2] == null) {
                answerInput.setCompoundDrawablesWithIntrinsicBounds(null, null, icQuestionSuccessIndication, null)
            }
        } else {
            if (answerInput.compoundDrawables[2] != null) {
                answerInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
    }

    /**
     * Undoes every change a layout can make. The hint uses uiContext only when it is already set,
     * so a bind before styling leaves the hint alone.
     */
    private fun clearViewHolder() {
        answerInput.isEnabled = true
        uiContext?.let {
            answerInput.hint = answerInput.formatString(it, R.string.ts_authenticator_questions_reg_select_question)
        }
        answerInput.isActivated = true
        textWatcher?.let {
            answerInput.removeTextChangedListener(it)
        }
        questionTitle.text = null
        answerInputLayout.error = null
        answerInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        selectAnswerBtn.visibility = View.VISIBLE
    }

    /**
     * Every layout that shows a title passes through here, which blanks the hint and forces plain
     * single-line text input.
     */
    private fun setQuestionTextToTitle(questionText: String?) {
        questionTitle.text = questionText
        answerInput.hint = ""
        answerInput.inputType = InputType.TYPE_CLASS_TEXT
        answerInput.isSingleLine = true
    }

    private fun showKeyboard() {
        answerInput.getRunningActivity()?.let { activity ->
            activity.showKeyboard()
        }
    }

    /**
     * Spaces are trimmed before anything is recorded: "  Rex " is sent as "Rex", and a field
     * holding only spaces trims to empty and removes the answer. A non-empty answer is recorded
     * even when invalid; only the icon reflects validity.
     */
    private fun onInputChange(questionText: String) = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val answerInput = s.trim().toString()
            val answerValid = registrationView.isAnswerValid(answerInput)
            if (answerInput.isEmpty()) {
                registrationView.removeAnswerToQuestion(questionText)
            } else {
                registrationView.addAnswerToQuestion(questionText, answerInput)
            }
            setAnswerIcon(answerValid)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Runs both on gaining and on losing focus. The error shows only when the field is left with a
     * non-empty answer that fails isAnswerValid; gaining focus or an empty answer clears it.
     */
    private fun onFocusChange(isFocused: Boolean) {
        if (isFocused) {
            showKeyboard()
        }
        // Check the validity of the answer
        val answerInput = registrationQuestion.answer
        val answerValid = registrationView.isAnswerValid(answerInput)
        // Show an error for a non-empty invalid answer once focus is lost
        if (!isFocused && !answerValid && !answerInput.isNullOrEmpty()) {
            answerInputLayout.error = registrationView.getInvalidError(answerInput)
        } else {
            answerInputLayout.error = null
        }
    }
}
