package com.ts.sdk.ui.controlflow.promise.sa

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.AuthenticationOption
import com.ts.mobile.sdk.AuthenticatorSelectionResult
import com.ts.mobile.sdk.PolicyAction
import com.ts.sdk.ui.base.mvvm.TSPromise
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.SelectAuthenticatorViewModel

/**
 * A promise used to manage the select authenticator screen.
 *
 * Postconditions:
 *   - An invocation of the [complete] method shall indicate the outcome of the promise.
 * The promise shall return an [AuthenticatorSelectionResult].
 *
 */
open class TSSelectAuthenticatorPromise constructor(
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?,
        val options: List<AuthenticationOption>,
        fragmentClass: Class<out Fragment> = DefaultUIScreens.SELECT_AUTHENTICATOR.defaultClass,
        viewModelClass: Class<out SelectAuthenticatorViewModel> = TSSelectAuthenticatorViewModel::class.java
) : TSPromise<AuthenticatorSelectionResult, Void>(fragmentClass, viewModelClass, actionContext, clientContext)
