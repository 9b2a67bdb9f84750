/*
 * Shows the approval error screen. When the view is created, it reads the view model's last
 * failure action once and picks either the approve-failed or the deny-failed title and message
 * strings. It fills the message with the title of the last pending approval and wires the close
 * button to the view model's cancel. It then styles the texts, the footer separator and the
 * button.
 */
package com.ts.sdk.ui.controlflow.session.approval

import com.ts.sdk.ui.base.mvvm.TSView.BackClickType
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.uihandler.ApprovalViewModel
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.base.BaseFragment
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToBodyText
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator

/**
 * Default Error Fragment for Approval Journey. Displays information about the failure and allows
 * to cancel.
 *
 * @param VM Type of the ViewModel associated with the View.
 *
 * @property tvTitle [TextView] Title for the error message
 * @property tvMessage [TextView] Instance of Message TextView
 * @property btnClose [Button] Instance of Close Screen Button
 */
internal class TSApprovalErrorFragment<VM> : BaseFragment(), TSFragment<VM>, TSView where VM : TSViewModel<*>, VM : ApprovalViewModel {
    override lateinit var viewModel: VM

    override var screenName: DefaultUIScreen = DefaultUIScreens.APPROVAL

    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var btnClose: Button

    override fun provideLayoutView() = R.layout.ts_session_approval_error

    /**
     * Returns true and does nothing else, unlike TSApprovalFragment, which also forwards the press
     * to the view model.
     */
    override fun onBackPressed(backClickType: BackClickType): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The value is read once here and not observed, so a later failure does not update this
        // screen. A null value, or any action other than APPROVE, selects the deny strings below.
        val action = viewModel.errorResultObserver.value
        tvTitle = view.findViewById<TextView>(R.id.ts_approval_error_title).apply {
            text = viewModel.formatString(getTitleResId(action))
        }

        tvMessage = view.findViewById<TextView>(R.id.ts_approval_error_message).apply {
            // The approval title comes from the last pending approval. If that observer value, its
            // approval or its title is null, an empty string is passed as the format argument.
            text = viewModel.formatString(getMessageResId(action), viewModel.lastPendingApprovalObserver.value?.approval?.title.orEmpty())
        }

        btnClose = view.findViewById<Button>(R.id.ts_session_approval_error_btn_close).apply {
            text = viewModel.formatString(R.string.ts_session_approval_approve_failed_cta)
            // Closing only calls provideCancel on the view model; this fragment does not remove
            // itself.
            setOnClickListener { viewModel.provideCancel() }
        }

        // Styling runs after all three views are bound, because the lateinit fields are read here.
        // The footer separator is looked up only for styling and is not kept.
        val styleAttributes = UIStyleAttributes(this)
        uiContext.applyStyleToBodyText(styleAttributes, *arrayOf(tvTitle, tvMessage))
        uiContext.applyStyleToSectionSeparator(styleAttributes, *arrayOf(view.findViewById(R.id.ts_approval_footer_separator)))
        uiContext.applyStyleToButtons(styleAttributes, *arrayOf(btnClose))
    }

    /**
     * For example, APPROVE gives the approve-failed title, while null or any other action gives
     * the deny-failed title; getMessageResId makes the same split for the message.
     */
    private fun getTitleResId(action: ApprovalViewModel.FailureAction?) = if (action == ApprovalViewModel.FailureAction.APPROVE) {
        R.string.ts_session_approval_approve_failed_title
    } else {
        R.string.ts_session_approval_deny_failed_title
    }

    private fun getMessageResId(action: ApprovalViewModel.FailureAction?) = if (action == ApprovalViewModel.FailureAction.APPROVE) {
        R.string.ts_session_approval_approve_failed
    } else {
        R.string.ts_session_approval_deny_failed
    }
}
