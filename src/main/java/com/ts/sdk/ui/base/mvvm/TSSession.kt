/*
 * Base for journey actions shown through UI without a promise: the caller opens the view with
 * startSession and closes it with endSession. Both contexts start as null and are replaced on each
 * startSession before the view is created through the lazily built session router. As a result,
 * code run from onCreateView can read them.
 */
package com.ts.sdk.ui.base.mvvm

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.PolicyAction
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.uihandler.BaseViewModel

import java.lang.ref.SoftReference

/**
 * Basic class not intended to be used directly by custom journey action clients.
 * Implements base logic for all UI mapped interactions (eg authenticators, actions,etc)
 */
abstract class TSSession (fragmentClass : Class<out Fragment>?, viewModelClass: Class<out BaseViewModel>?): TSJourneyAction {
    override val viewModelListener: ViewModelInitializeListener<out BaseViewModel> by lazy { ViewModelInitializeListener<TSViewModel<*>>(this) }
    override var shouldShowUI: Boolean = true
    override var fragment: SoftReference<Fragment>? = null
    override var viewModel: TSViewModel<TSJourneyAction>? = null
    override var fragmentClass: Class<out Fragment>? = fragmentClass
    override var viewModelClass: Class<out BaseViewModel>? = viewModelClass
    override var actionContext : PolicyAction? = null
    override var clientContext: MutableMap<String, Any>? = null
    override val routerManager by lazy { createSessionRouter() }

    /**
     * The contexts must be assigned before onCreateView, because that call is what uses them.
     */
    @Suppress("UNCHECKED_CAST")
    open fun startSession(clientContext: Map<String, Any?>?, actionContext: PolicyAction?) {
        this.actionContext = actionContext
        // The map is cast, not copied, so this field refers to the caller's own map; a null
        // argument leaves the field null.
        this.clientContext = clientContext as MutableMap<String, Any>?
        onCreateView(routerManager)
    }

    /**
     * Closes the view through the same router instance that startSession used.
     */
    open fun endSession() {
        onDestroyView(routerManager)
    }
}
