package com.ts.sdk.ui.controlflow.promise.ia

import android.os.Bundle
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.InvalidatedAuthenticatorViewModel
import com.ts.sdk.ui.views.base.BaseAlertDialog
import com.ts.sdk.ui.views.base.TSActionsDialogFragment

/**
 * Fragment used to display the Invalid Authenticator screen.
 *
 * Cancelling the dialog or pressing its single action completes the view model.
 *
 * @method onDialogCanceled
 * @method onCreateDialog
 */
open class TSInvalidAuthenticatorDialogFragment<VM : InvalidatedAuthenticatorViewModel> :
        TSActionsDialogFragment<VM>() {

    override var screenName: DefaultUIScreen = DefaultUIScreens.INVALID_AUTHENTICATORS

    /**
     * Cancelling does not refuse anything here: it calls the same provideComplete as the action,
     * so the promise still resolves to true.
     */
    override fun onDialogCanceled() {
        viewModel.provideComplete()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BaseAlertDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // completeCta is lateinit and is set in the view model's onStart, which must run before
        // this dialog is created.
        setActions(listOf(viewModel.completeCta)) { _, _ ->
            viewModel.provideComplete()
        }

        return dialog
    }
}
