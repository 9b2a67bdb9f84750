/*
 * Shows a security question, collects a typed answer and passes it to the view model as input.
 * onViewCreated finds and styles the views, then subscribes to the view model. Each step from
 * stepObserver rebinds the question label, the submit and keyboard actions, and a list of answers
 * given so far. An error from errorRetryObserver is only stored, and the next step shows it in the
 * toolbar and starts a new answer list. Submitting is enabled only while the field has text, and
 * onResume brings up the keyboard on the answer field.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.ts.mobile.sdk.SecurityQuestionAndAnswer
import com.ts.mobile.sdk.SecurityQuestionAnswer
import com.ts.mobile.sdk.SecurityQuestionInputResponse
import com.ts.mobile.sdk.SecurityQuestionStepDescription
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.getDimen
import com.ts.sdk.ui.base.utils.showKeyboard
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.QuestionsAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDStep
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.VerticalSpaceDecoration
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.getStyleBuilder
import timber.log.Timber

open class TSQuestionsAuthenticateFragment<VM : QuestionsAuthenticatorViewModel> : TSAuthenticatorFragment<VM>() {
    lateinit var rvAnsweredQuestions: RecyclerView
    lateinit var etQuestion: TextInputEditText
    lateinit var btnSend: Button
    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_QUESTIONS
    /**
     * Set by errorRetryObserver and read by the next step, which shows it once and then sets it
     * back to null.
     */
    var errorMessage: String? = null
    /**
     * Answers submitted in this flow, listed in rvAnsweredQuestions; each submit appends one, and
     * a step that follows an error replaces the list with an empty one.
     */
    var lastAnswer: MutableList<SecurityQuestionAndAnswer> = mutableListOf()

    override fun provideLayoutView(): Int? {
        return R.layout.ts_authenticator_questions_authenticate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvLabel = view.findViewById<TextView>(R.id.ts_question_authenticate_hint)
        etQuestion = view.findViewById<TextInputEditText>(R.id.ts_question_register_input).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            isSingleLine = true
        }.also { editText ->
            editText.isActivated = true
        }
        btnSend = view.findViewById<Button>(R.id.ts_question_btn_submit)
        rvAnsweredQuestions =
            view.findViewById<RecyclerView>(R.id.ts_authenticator_questions_register_questions_rv)
        // Rows get space below them but none above.
        rvAnsweredQuestions.addItemDecoration(
            VerticalSpaceDecoration(
                context.getDimen(R.dimen.ts_padding02),
                true,
                shouldAddBottomSpace = true,
                shouldAddTopSpace = false
            )
        )
        btnSend.text = this.formatString(R.string.ts_gen_continue)
        // The flags are set before build(), and the label and field are styled after it, using the
        // screen tag from styleBundle.
        uiContext.getStyleBuilder().apply {
            hasIcon = true
            isRow = true
            screenName = styleBundle.screenName.tag
            build()
            applyStyleToTextView(tvLabel)
            applyStyleToEditText(etQuestion)
        }

        etQuestion.addTextChangedListener(object : TextWatcher {
            // Any text puts a changed toolbar message back to its default and enables submit; an
            // empty field disables it, which also blocks the keyboard actions below.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    if (!toolbarIntro.isDefaultText) {
                        toolbarIntro.resetToDefaultText()
                    }
                    btnSend.isEnabled = true
                } else {
                    btnSend.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // The error is not shown here; it waits for the next step so it can replace that step's
        // default toolbar text.
        observe(viewModel.errorRetryObserver) {
            errorMessage = it.introductions
        }

        viewModel.run {
            // Introduction updates only change the toolbar's default text when the view model
            // turns this on.
            if (observeIntroductionsChanges) {
                observe(introductionsObserver) { intro ->
                    toolbarIntro.setDefaultText(intro)
                }
            }

            // A null step is ignored, so the current bindings stay in place.
            observe(stepObserver) { step: TSDStep<SecurityQuestionStepDescription>? ->
                step ?: return@observe
                // A pending error is shown once, and the answer list starts empty again; otherwise
                // the toolbar goes back to its default text.
                if (errorMessage != null) {
                    toolbarIntro.setNegativeText(errorMessage!!)
                    lastAnswer = mutableListOf()
                    errorMessage = null
                } else {
                    toolbarIntro.resetToDefaultText()
                }

                // Each pass overwrites the adapter, listeners and label, so the last question in
                // the list stays bound; with questions A then B, the label shows B and submit
                // answers B.
                for ((index, question) in step.description.securityQuestions.withIndex()) {
                    Timber.d("Question index $index with question " + question.securityQuestionText)
                    // The adapter is rebuilt from lastAnswer as it stands when the step arrives,
                    // so it lists earlier answers and not the one about to be typed.
                    rvAnsweredQuestions.adapter = QuestionsAuthenticateAdapter(lastAnswer, StyleBundle(uiContext, screenName))

                    val onClick = View.OnClickListener {
                        val responseText = etQuestion.text.toString()
                        // An empty answer shows an error message and sends nothing.
                        if (responseText.isEmpty()) {
                            toolbarIntro.setNegativeText(R.string.ts_authenticator_questions_error_answer_empty)
                        } else {
                            // Clearing the field before sending makes the watcher disable submit
                            // until new text is typed.
                            etQuestion.setText(null)
                            val answer = SecurityQuestionAndAnswer.createAnswerToQuestion(
                                question,
                                SecurityQuestionAnswer.createWithText(responseText)
                            )
                            lastAnswer.add(answer)
                            // Only the new answer is sent, as a list of one; lastAnswer keeps all
                            // answers for display.
                            viewModel.provideInput(
                                SecurityQuestionInputResponse.createSecurityQuestionAnswersInputResponse(mutableListOf(answer))
                            )
                        }
                    }

                    btnSend.setOnClickListener(onClick)
                    // Send, Next and Done act like the submit button only while it is enabled, and
                    // they consume the action even when nothing is sent; other actions return
                    // false and get their default handling.
                    etQuestion.setOnEditorActionListener { v, actionId, event ->
                        when (actionId) {
                            EditorInfo.IME_ACTION_SEND,
                            EditorInfo.IME_ACTION_NEXT,
                            EditorInfo.IME_ACTION_DONE -> {
                                if (btnSend.isEnabled) {
                                    onClick.onClick(v)
                                    v.requestFocus()
                                }
                                true
                            }

                            else -> {
                                false
                            }
                        }
                    }

                    tvLabel.text = question.securityQuestionText
                    // Skip only clears the field; no input goes to the view model.
                    view.findViewById<TextView>(R.id.ts_question_btn_skip).apply {
                        text = formatString(R.string.ts_gen_skip)
                        setOnClickListener {
                            etQuestion.setText(null)
                        }
                    }
                }
            }
        }

        val attributes = UIStyleAttributes(this)
        uiContext.applyStyleToSectionSeparator(attributes, view.findViewById<View>(R.id.ts_questions_space))
        uiContext.applyStyleToButtons(attributes, btnSend)
    }

    /**
     * The keyboard is requested only while the fragment is attached to an activity.
     */
    override fun onResume() {
        super.onResume()
        activity?.also { activity ->
            activity.showKeyboard(etQuestion)
        }
    }
}
