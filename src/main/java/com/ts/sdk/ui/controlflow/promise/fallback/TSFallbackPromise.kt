/*
 * Holds the data for the fallback prompt: the canceled session, the allowed fallback actions and
 * an optional fallback authenticator description. It is a TSPromise that resolves with an
 * AuthenticatorFallbackAction.
 */
package com.ts.sdk.ui.controlflow.promise.fallback

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.AuthenticatorFallbackAction
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.PolicyAction
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorSession
import com.ts.sdk.ui.base.mvvm.TSPromise
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.FallbackAuthenticatorViewModel

/**
 * By default the FALLBACK_OPTIONS screen's default fragment class is paired with
 * TSFallbackViewModel, and callers may pass other classes.
 */
open class TSFallbackPromise(
    actionContext: PolicyAction?,
    clientContext: MutableMap<String, Any>?,
    val canceledSession: TSAuthenticatorSession<InputResponseType>,
    val validOptions: List<AuthenticatorFallbackAction>,
    val fallbackDesc: AuthenticatorDescription?,
    fragmentClass: Class<out Fragment> = DefaultUIScreens.FALLBACK_OPTIONS.defaultClass,
    viewModelClass: Class<out FallbackAuthenticatorViewModel> = TSFallbackViewModel::class.java
) : TSPromise<AuthenticatorFallbackAction, Void>(
    fragmentClass,
    viewModelClass,
    actionContext,
    clientContext
)
