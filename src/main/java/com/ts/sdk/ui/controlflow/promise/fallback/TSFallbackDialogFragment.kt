/*
 * Lists the fallback options as actions in the alert dialog built by the base class. Each entry's
 * title comes from the view model's controlOptions, and a tap passes the option at the same index
 * to provideInput. Canceling the dialog calls provideCancel instead.
 */
package com.ts.sdk.ui.controlflow.promise.fallback

import android.os.Bundle
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.FallbackAuthenticatorViewModel
import com.ts.sdk.ui.views.base.BaseAlertDialog
import com.ts.sdk.ui.views.base.TSActionsDialogFragment

open class TSFallbackDialogFragment : TSActionsDialogFragment<FallbackAuthenticatorViewModel>() {

    override var screenName: DefaultUIScreen = DefaultUIScreens.FALLBACK_OPTIONS

    override fun onCreateDialog(savedInstanceState: Bundle?): BaseAlertDialog {
        val alertDialog = super.onCreateDialog(savedInstanceState)
        val fallbackOptions = viewModel.controlOptions

        // Titles are mapped in list order, so `which` indexes straight back into fallbackOptions.
        setActions(fallbackOptions.map { it.title }) { _, which ->
            viewModel.provideInput(fallbackOptions[which])
        }

        return alertDialog
    }

    override fun onDialogCanceled() {
        viewModel.provideCancel()
    }
}
