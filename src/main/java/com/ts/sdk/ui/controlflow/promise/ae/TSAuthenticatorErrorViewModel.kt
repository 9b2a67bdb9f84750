/*
 * View model for the authenticator error dialog. It reads the error from its session, then
 * completes the session with the chosen recovery, or with Fail when the user cancels.
 */
package com.ts.sdk.ui.controlflow.promise.ae

import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.uihandler.ErrorRecoveryViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticationError

internal open class TSAuthenticatorErrorViewModel<T : TSTSAuthenticatorErrorPromise> : TSViewModel<T>(),
    ErrorRecoveryViewModel {

    override val error: TSDAuthenticationError
        get() = session.error

    override fun provideInput(input: AuthenticationErrorRecovery) {
        session.complete(input)
    }

    override fun provideCancel() {
        session.complete(AuthenticationErrorRecovery.Fail)
    }

}
