/*
 * Promise for the authenticator error step: it carries the error and names the dialog fragment and
 * view model the UI shows, by default TSAuthenticatorErrorDialogFragment and
 * TSAuthenticatorErrorViewModel. The view model completes it with an AuthenticationErrorRecovery.
 */
package com.ts.sdk.ui.controlflow.promise.ae

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.PolicyAction
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.base.mvvm.TSPromise
import com.ts.sdk.ui.uihandler.ErrorRecoveryViewModel
import com.ts.sdk.ui.uihandler.TSDAuthenticationError

internal open class TSTSAuthenticatorErrorPromise @JvmOverloads constructor(
    val error: TSDAuthenticationError,
    actionContext: PolicyAction?,
    clientContext: MutableMap<String, Any>?,
    fragmentClass: Class<out Fragment> = TSAuthenticatorErrorDialogFragment::class.java,
    viewModelClass: Class<out ErrorRecoveryViewModel> = TSAuthenticatorErrorViewModel::class.java
) : TSPromise<AuthenticationErrorRecovery, Void>(fragmentClass, viewModelClass, actionContext, clientContext) {

    /**
     * Secondary form that copies the action and client contexts from an existing session.
     */
    constructor(
        error: TSDAuthenticationError,
        session: TSAuthenticatorSession<*>,
        fragmentClass: Class<out Fragment> = TSAuthenticatorErrorDialogFragment::class.java,
        viewModelClass: Class<out ErrorRecoveryViewModel> = TSAuthenticatorErrorViewModel::class.java
    ) : this(error, session.actionContext, session.clientContext, fragmentClass, viewModelClass)
}
