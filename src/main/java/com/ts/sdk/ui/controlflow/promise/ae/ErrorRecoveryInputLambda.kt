/*
 * Turns a chosen position into the recovery key at that place in the error's recoveries and passes
 * it to the dialog's view model. The response string is ignored.
 */
package com.ts.sdk.ui.controlflow.promise.ae

import com.ts.sdk.ui.uihandler.ErrorRecoveryViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticationError

internal class ErrorRecoveryInputLambda(
    private val error: TSDAuthenticationError,
    private val fragment: TSAuthenticatorErrorDialogFragment
) : Function2<String, Int, Unit> {
    override fun invoke(response: String, index: Int) {
        (fragment.viewModel as ErrorRecoveryViewModel)
            .provideInput(error.recoveries.keys.elementAt(index))
    }
}
