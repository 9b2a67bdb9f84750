package com.ts.sdk.ui.base.mvvm

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.UIHandler
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.uihandler.inner.ScreensBuilder

import java.lang.ref.SoftReference

import timber.log.Timber

interface TSJourneyAction {

    /**
     * stores policy action
     */
    var actionContext: PolicyAction?

    /**
     * stores client context.
     */
    var clientContext: MutableMap<String, Any>?

    var shouldShowUI: Boolean

    /**
     * provide appropriate TSSessionRouter to UI handler.
     */
    val routerManager: TSSessionRouter

    /**
     * The policy action's context wins; the client-context fallback can be null once its soft
     * reference is cleared.
     */
    val uiContext: UIContext?
        get() = actionContext?.uiContext ?: clientContext.findUIContext()

    /**
     * returns stored viewModel.
     */
    var viewModel: TSViewModel<TSJourneyAction>?

    /**
     * returns ViewModel class based on operation.
     */
    val viewModelClass: Class<out BaseViewModel>?

    /**
     * returns fragment class based on operation.
     */
    val fragmentClass: Class<out Fragment>?

    var fragment: SoftReference<Fragment>?

    /**
     * ViewModel initializer listener. places where we require view Model to passed in view (always).
     */
    val viewModelListener: ViewModelInitializeListener<*>

    /**
     * return viewModel of type ViewModel.
     */
    fun <ViewModel : TSViewModel<*>> viewModel(): ViewModel = viewModel as ViewModel

    /**
     * Called by UI Handler when fragment is first created. don't override This function.
     *
     * @param routerManager to perform operation for UI. i.e. create fragment, loading screen. don't manage.
     */
    fun onCreateView(routerManager: TSSessionRouter) {
        // Stored before the fragment is built so the UI can later resolve uiContext from
        // clientContext alone.
        clientContext addUIContext actionContext?.uiContext
        // With no UI, nothing is created or registered; onDestroyView checks the same flag, so it
        // must not change between the two calls.
        if (shouldShowUI) {
            Timber.i("onCreateView() created fragment $fragmentClass")
            ScreensBuilder.initFragment(this)
            routerManager.addWithSession(this)
        } else {
            Timber.i("onCreateView() skipped. No UI.")
        }
    }

    fun onDestroyView(routerManager: TSSessionRouter) {
        if (shouldShowUI) {
            Timber.i("onDestroyView() destroying fragment $fragmentClass")
            // Teardown reverses creation: unregister from the router, then release the view model.
            routerManager.removeWithSession(this)
            ScreensBuilder.deinitViewModel(this)
        } else {
            Timber.i("onDestroyView() skipped. No UI.")
        }
    }


    /**
     * Only a router that is also a UIHandler can show the indicator; otherwise this does nothing.
     */
    fun startActivityIndicator() {
        (routerManager as? UIHandler)?.startActivityIndicator(actionContext, clientContext)
    }
}
