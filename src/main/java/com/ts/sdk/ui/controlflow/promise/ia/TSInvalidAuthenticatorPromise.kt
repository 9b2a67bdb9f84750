package com.ts.sdk.ui.controlflow.promise.ia

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.PolicyAction
import com.ts.sdk.ui.base.mvvm.TSPromise
import com.ts.sdk.ui.base.mvvm.TSSessionRouter
import com.ts.sdk.ui.base.utils.containsAndRemove
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.InvalidatedAuthenticatorViewModel

/**
 * A promise used to handle the display of the default invalid authenticator screen
 *
 * Postconditions:
 *   - An invocation of the [complete] method shall be invoked to indicate the outcome of the promise.
 * The payload returned shall be [Boolean].
 *   - If the "ts_skip_invalidation_ui" key is supplied within the [clientContext], then this promise
 * shall not be shown and instead automatically complete with true
 *
 * @method onCreateView
 */
open class TSInvalidAuthenticatorPromise @JvmOverloads constructor(
        val description: AuthenticatorDescription,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?,
        fragmentClass: Class<out Fragment> = DefaultUIScreens.INVALID_AUTHENTICATORS.defaultClass,
        viewModelClass: Class<out InvalidatedAuthenticatorViewModel> = TSInvalidAuthenticatorViewModel::class.java
) : TSPromise<Boolean, Void>(fragmentClass, viewModelClass, actionContext, clientContext) {

    /**
     * The skip check runs before super, so a skipped promise completes without creating its
     * fragment or view model.
     */
    override fun onCreateView(routerManager: TSSessionRouter) {
        // Skipping resolves to true, the same payload the screen gives on both complete and
        // cancel, so the caller cannot tell a skipped screen from a shown one.
        if (clientContext.containsAndRemove("ts_skip_invalidation_ui")) {
            // Automatically complete this promise as we have noticed that the user has requested to skip showing
            // this promise.
            complete(true)
        } else {
            // We do not want to skip this promise, so continue as normal
            super.onCreateView(routerManager)
        }
    }
}
