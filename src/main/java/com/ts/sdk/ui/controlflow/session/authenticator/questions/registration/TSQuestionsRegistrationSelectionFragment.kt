package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import android.os.Bundle

import com.ts.sdk.ui.uihandler.QuestionsAuthenticatorViewModel
import com.ts.sdk.ui.views.base.BaseAlertDialog
import com.ts.sdk.ui.views.base.TSActionsDialogFragment

/**
 *  Dialog fragment to show the user a list of questions to choose from, when
 *  in the questions registration step
 *
 * @param <VM> the current view model
 */
internal class TSQuestionsRegistrationSelectionFragment<VM : QuestionsAuthenticatorViewModel>(val questions: ArrayList<String>) : TSActionsDialogFragment<VM>() {

    /**
     * The superclass builds the dialog first, then the title, message and question actions are set
     * on this fragment.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BaseAlertDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        setTitle("title")
        setMessage("introductions")
        setActions(questions) { _,_ -> }
        return dialog
    }
    /**
     * Dismissing the dialog cancels through the view model, not just closing the dialog.
     */
    override fun onDialogCanceled() {
        viewModel.provideCancel()
    }
}
