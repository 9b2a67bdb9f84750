/*
 * Base for journey actions that are answered through a promise. Their UI session opens when the
 * first listener subscribes and closes when the promise is first completed. addListener calls
 * startSession, which opens the view through the lazily created promise router. complete calls
 * endSession to close the view before it passes the value to the superclass's complete. Two
 * volatile flags make each of these transitions run once, so later listeners or repeated complete
 * calls neither reopen nor reclose the view.
 */
package com.ts.sdk.ui.base.mvvm

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.uihandler.BaseViewModel

import java.lang.ref.SoftReference

import timber.log.Timber

/**
 * Basic class not intended to be used directly by custom journey action clients.
 * Implements base logic for all json mapped interactions with server, (eg authenticators, actions,etc)
 */
abstract class TSPromise<V, E> (fragmentClass : Class<out Fragment>, viewModelClass: Class<out BaseViewModel>, actionContext : PolicyAction?, clientContext: Map<String, Any?>? = null): PromiseFuture<V, E>(),
    TSJourneyAction {

    /**
     * Stays true until the first complete call; every later complete call is then ignored.
     */
    @Volatile
    private var isCompletePending = true

    /**
     * Cleared by the first addListener call, so only that call starts the session.
     */
    @Volatile
    private var awaitsFirstListener = true

    override val viewModelListener by lazy { ViewModelInitializeListener<TSViewModel<TSJourneyAction>>(this) }
    override var shouldShowUI: Boolean = true
    override var fragment: SoftReference<Fragment>? = null
    override var viewModel: TSViewModel<TSJourneyAction>? = null
    override var fragmentClass: Class<out Fragment> = fragmentClass
    override var viewModelClass: Class<out BaseViewModel> = viewModelClass
    override var actionContext: PolicyAction?  = actionContext
    /**
     * A cast never copies, so this field refers to the caller's map, or is null when no map was
     * given.
     */
    @Suppress("UNCHECKED_CAST")
    override var clientContext: MutableMap<String, Any>? = clientContext as MutableMap<String, Any>?
    override val routerManager by lazy { createPromiseRouter() }
    override fun addListener(who: ObservableFuture.Listener<V, E>?) {
        super.addListener(who)
        // The listener is registered before the check, so even the first listener is added before
        // the view opens.
        if (!awaitsFirstListener) return
        awaitsFirstListener = false
        startSession()
    }

    protected open fun startSession() {
        onCreateView(routerManager)
    }

    protected open fun endSession() {
        onDestroyView(routerManager)
    }

    /**
     * A second completion neither ends the session again nor reaches the superclass, so only the
     * first value is delivered.
     */
    override fun complete(value: V) {
        if (isCompletePending) {
            isCompletePending = false
            endSession()
            Timber.d("complete() finished promise of %s.", javaClass.simpleName);
            super.complete(value)
        }
    }
}
