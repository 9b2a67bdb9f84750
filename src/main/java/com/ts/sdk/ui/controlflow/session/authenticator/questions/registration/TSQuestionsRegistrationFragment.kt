/*
 * Runs the security-question registration screen. It binds a list of question rows to a questions
 * view model and keeps a local set of question texts that count as answered. When the view model
 * publishes a step, the fragment stores the answer-length bounds, rebuilds the adapter, pads it
 * with empty rows up to the required minimum and refreshes the counters. The overridden view
 * callbacks for selecting, answering and removing questions first update the view model, then
 * update the answered set. That set drives the "questions left" text and whether Continue and Add
 * are enabled.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ts.mobile.sdk.SecurityQuestionStepDescription
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.getDimen
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.uihandler.QuestionsAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDStep
import com.ts.sdk.ui.views.VerticalSpaceDecoration
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.UIStyleAttributes

internal open class TSQuestionsRegistrationFragment<VM : QuestionsAuthenticatorViewModel> :
    TSAuthenticatorFragment<VM>(), TSQuestionsRegistrationView {
    private lateinit var questionsRecyclerView: RecyclerView
    private lateinit var tvQuestionsLeft: TextView
    private lateinit var btnContinue: Button
    private lateinit var btnAddQuestion: Button
    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_QUESTIONS
    /**
     * Read from the view model on every access, so a later step's value takes effect without any
     * caching here.
     */
    private val minAnswersNeeded: Int
        get() = viewModel.minAnswersNeeded

    private val totalNumberOfQuestions: Int
        get() = viewModel.totalNumberOfQuestions

    private val questionsPresentedToUser: Set<String>
        get() = viewModel.getQuestionsPresentedToUser()

    /**
     * Set by updateFragmentUI and used only to build the range error text; whether an answer is
     * valid is decided by viewModel.isAnswerValid.
     */
    private var minAnswerLength = 0

    private var maxAnswerLength = 0
    private var questionsRegistrationAdapter: TSQuestionsRegistrationAdapter? = null
    /**
     * Keyed by question text, so reporting the same question as answered twice still counts once;
     * numberOfQuestionsAnswered is simply its size.
     */
    private val questionsAnswered = mutableSetOf<String>()
    override val numberOfQuestionsAnswered: Int
        get() = questionsAnswered.count()
    override val questionsToSelectFrom: Set<String>
        get() = viewModel.getQuestionsToSelectFrom()

    override fun provideLayoutView(): Int? {
        return R.layout.ts_authenticator_questions_register
    }

    /**
     * The views must be looked up before observers are registered, because the observer callbacks
     * write to tvQuestionsLeft and the buttons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayoutComponents(view)
        observeViewModelUpdates()
        setStyles()
    }


    private fun initLayoutComponents(view: View) {
        questionsRecyclerView = view.findViewById(R.id.ts_authenticator_questions_register_questions_rv)
        tvQuestionsLeft = view.findViewById(R.id.ts_question_tv_left)
        btnContinue = view.findViewById(R.id.ts_question_btn_submit)
        btnAddQuestion = view.findViewById(R.id.ts_question_register_add_question)

        btnContinue.setOnClickListener {
            if (checkFormValidation()) {
                sendRegistration()
            }
        }

        btnContinue.text = formatString(R.string.ts_gen_continue)
        btnAddQuestion.text = formatString(R.string.ts_authenticator_questions_add_question_cta)

        val verticalSpaceDecoration = VerticalSpaceDecoration(context.getDimen(R.dimen.ts_padding02), false, true, false)
        questionsRecyclerView.addItemDecoration(verticalSpaceDecoration)
    }

    private fun observeViewModelUpdates() {
        observe(viewModel.stepObserver) { stepDescription ->
            stepDescription ?: return@observe
            updateFragmentUI(stepDescription)
        }
        // On a retryable error, the intro shows the error text and the counters are recomputed
        // from the current answered set.
        observe(viewModel.errorRetryObserver) { error ->
            toolbarIntro.setNegativeText(error.introductions)
            updateLeftQuestionsState()
        }
    }

    private fun setStyles() {
        // Get our attributes for re-use
        val styles = UIStyleAttributes(this)

        // The view exists here because this runs from onViewCreated.
        uiContext.applyStyleToSectionSeparator(styles, view!!.findViewById<View>(R.id.ts_questions_space))
        uiContext.applyStyleToButtons(styles, btnContinue, btnAddQuestion)

        // Questions remaining
        uiContext.applyStyleToText(
            styles.copy()
                .addTag("question_summary"),
            tvQuestionsLeft
        )
    }

    private fun updateFragmentUI(stepDescription: TSDStep<SecurityQuestionStepDescription>) {

        minAnswerLength = stepDescription.description.minAnswerLength
        maxAnswerLength = stepDescription.description.maxAnswerLength

        toolbarIntro.setDefaultText(stepDescription.name?.toString() ?: "")
        // Each new step replaces the adapter, so the rows are rebuilt from the questions currently
        // presented to the user.
        initQuestionsAdapter()
        // The Add listener is attached only once a step has arrived, since addEmptyQuestion
        // dereferences the adapter.
        btnAddQuestion.setOnClickListener {
            addEmptyQuestion()
        }
        updateLeftQuestionsState()
        updateAddButtonEnablement()
    }

    private fun updateLeftQuestionsState() {
        tvQuestionsLeft.text = formatString(R.string.ts_authenticator_questions_left, numberOfQuestionsAnswered.toString())
        tvQuestionsLeft.announceForAccessibility(tvQuestionsLeft.text.toString())
        // For example, with minAnswersNeeded 3, two answered questions leave Continue disabled and
        // three enable it.
        btnContinue.isEnabled = numberOfQuestionsAnswered >= minAnswersNeeded
    }

    private fun updateAddButtonEnablement() {
        // itemCount includes empty rows, so with totalNumberOfQuestions 5 and five rows shown, Add
        // is disabled even if some rows are blank.
        btnAddQuestion.isEnabled = questionsRegistrationAdapter != null &&
            questionsRegistrationAdapter!!.itemCount < totalNumberOfQuestions
    }

    private fun initQuestionsAdapter() {
        questionsRegistrationAdapter = TSQuestionsRegistrationAdapter(
            styleBundle,
            this.questionsPresentedToUser,
            this
        )
        questionsRecyclerView.adapter = questionsRegistrationAdapter
        // Counters are also refreshed whenever focus changes on the list.
        questionsRecyclerView.setOnFocusChangeListener { _, _ -> updateLeftQuestionsState() }

        // Pads the list with blank rows until the minimum is reached, so with minimum 3 and no
        // rows it adds three. This relies on each addEmptyQuestion call raising itemCount.
        while (questionsRegistrationAdapter!!.itemCount < minAnswersNeeded) {
            addEmptyQuestion()
        }
    }

    private fun sendRegistration() {
        viewModel.sendRegistrationQuestions()
    }

    /**
     * A question counts as answered if the server already holds its answer, or if the user entered
     * or modified an answer that passes validation.
     */
    private fun isQuestionAnswered(registrationQuestion: RegistrationQuestionData): Boolean {
        return (registrationQuestion.questionStatus == QuestionRegistrationStatus.AnsweredInServer ||
            isQuestionAnsweredByUserAndValid(registrationQuestion))
    }

    private fun isQuestionAnsweredByUserAndValid(registrationQuestion: RegistrationQuestionData):
        Boolean {
        return (
            registrationQuestion.questionStatus == QuestionRegistrationStatus.Modified ||
                registrationQuestion.questionStatus == QuestionRegistrationStatus.AnsweredInUI
            ) && isAnswerValid(registrationQuestion.answer)
    }

    private fun setQuestionAnswered(questionText: String, isAnswered: Boolean) {
        if (isAnswered)
            questionsAnswered.add(questionText)
        else
            questionsAnswered.remove(questionText)
        // Both Add enablement and the counters are refreshed after every change to the set.
        updateAddButtonEnablement()
        updateLeftQuestionsState()
    }

    override fun addEmptyQuestion() {
        questionsRegistrationAdapter!!.addQuestionToAdapter()
        val layoutManager = questionsRecyclerView.layoutManager
        // Scrolls to the newly added last row.
        layoutManager?.scrollToPosition(questionsRegistrationAdapter!!.itemCount - 1)
        updateAddButtonEnablement()
    }

    /**
     * The view model is updated before the adapter row, so the row is refreshed after the
     * selection has been recorded.
     */
    override fun selectQuestion(questionText: String, position: Int) {
        viewModel.selectQuestion(questionText)
        questionsRegistrationAdapter?.updateQuestionInAdapter(questionText, position)
        updateLeftQuestionsState()
        updateAddButtonEnablement()
    }

    override fun addAnswerToQuestion(questionText: String, answer: String) {
        // An empty answer is ignored: the view model is not told and the answered state stays as
        // it was.
        if (answer.isNotEmpty()) {
            viewModel.addAnswerToQuestion(questionText, answer)
            // A non-empty but invalid answer is still passed to the view model, but it takes the
            // question out of the answered set.
            setQuestionAnswered(questionText, isAnswerValid(answer))
        }
    }

    override fun removeAnswerToQuestion(questionText: String) {
        viewModel.removeAnswerToQuestion(questionText)
        setQuestionAnswered(questionText, false)
    }

    override fun unSelectQuestion(questionText: String) {
        viewModel.removeQuestion(questionText)
        setQuestionAnswered(questionText, false)
    }

    override fun removeQuestionFromView(questionText: String?, position: Int) {
        // A null text means the row had no question selected, so only the row itself is removed.
        questionText?.let { unSelectQuestion(it) }
        questionsRegistrationAdapter!!.removeQuestionFromAdapter(position)
        updateAddButtonEnablement()
    }

    override fun getInvalidError(answer: String?): String? {
        // A null answer always yields the error. The message is filled with the stored bounds, for
        // example "3" and "20".
        return if (answer != null && viewModel.isAnswerValid(answer)) {
            null
        } else {
            btnAddQuestion.formatString(uiContext,
                R.string.ts_authenticator_questions_error_answer_range,
                minAnswerLength.toString(), maxAnswerLength.toString())
        }
    }

    /**
     * An answer is valid exactly when getInvalidError returns no message.
     */
    override fun isAnswerValid(answer: String?): Boolean {
        return getInvalidError(answer) == null
    }

    /**
     * No additional form check is done before sending the registration;
     * answers are validated one by one as they are entered.
     */
    private fun checkFormValidation(): Boolean {
        return true
    }

    override fun getRegistrationQuestionData(questionText: String): RegistrationQuestionData? {
        // As a side effect, this lookup syncs the answered set with the stored status, so
        // questions already answered on the server are counted as their data is fetched.
        return viewModel.getRegistrationQuestionData(questionText)?.also {
            setQuestionAnswered(questionText, isQuestionAnswered(it))
        }
    }
}
