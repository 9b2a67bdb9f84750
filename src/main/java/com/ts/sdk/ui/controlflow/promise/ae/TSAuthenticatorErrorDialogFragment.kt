package com.ts.sdk.ui.controlflow.promise.ae

import android.os.Bundle
import com.ts.sdk.ui.uihandler.ErrorRecoveryViewModel
import com.ts.sdk.ui.views.base.BaseAlertDialog
import com.ts.sdk.ui.views.base.TSActionsDialogFragment

/**
 * Dialog used to display an authentication error with one action per recovery the SDK offers.
 *
 * The chosen action completes the view model with its recovery; cancelling the dialog fails.
 */
internal open class TSAuthenticatorErrorDialogFragment : TSActionsDialogFragment<ErrorRecoveryViewModel>() {

    override fun onCreateDialog(savedInstanceState: Bundle?): BaseAlertDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val error = viewModel.error
        setTitle(error.title)
        setMessage(error.introductions)
        // The labels keep the order of the recoveries map, so the tapped index picks its key.
        setActions(error.recoveries.values.map { it.orEmpty() }, ErrorRecoveryInputLambda(error, this))
        return dialog
    }

    override fun onDialogCanceled() {
        viewModel.provideCancel()
    }
}
