package com.ts.sdk.ui.uihandler

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.uihandler.inner.UIHandlerScreenManager

/**
 * Implemented by the host that shows the default UI's fragments, e.g. an activity; see
 * [DefaultUIHandlerHostingContext.modifyClientContextForPresentingFragments].
 */
interface DefaultUIHandlerFragmentTransactionListener {

    fun requestActivityIndicator(showActivityIndicator: Boolean, uiContext: UIContext?)

    fun requestAddDialogFragment(dialogFragment: DialogFragment)

    fun requestRemoveDialogFragment(dialogFragment: DialogFragment)

    fun requestReplaceFragment(fragment: Fragment)

    fun requestAddFragment(fragment: Fragment)

    fun requestRemoveFragment(fragment: Fragment)

    fun requestRemoveAllFragments()
}

/**
 * The listener of the screen manager that [DefaultUIHandlerHostingContext] put in this client
 * context. Throws when there is none.
 */
fun Map<String, Any>?.findFragmentTransactionListener(): DefaultUIHandlerFragmentTransactionListener {
    val screenManager = this?.get("ts_screen_listener") as? UIHandlerScreenManager<*>
        ?: throw DefaultUIHandlerUnsupportedException(
            "a client context without a screen listener",
            "Use DefaultUIHandlerHostingContext to create the client context."
        )
    return screenManager.findFragmentTransactionListener(this.orEmpty())
}
