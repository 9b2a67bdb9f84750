/*
 * Manages screens where the caller supplies its own transaction listener: every request goes
 * straight to that listener, adding an activity registers lifecycle callbacks for its class, and
 * removing the screen clears all its fragments.
 */
package com.ts.sdk.ui.uihandler.inner

import androidx.appcompat.app.AppCompatActivity
import com.ts.sdk.ui.uihandler.DefaultUIHandlerFragmentTransactionListener

internal class UIHandlerFragmentsManager(
    internal val listener: DefaultUIHandlerFragmentTransactionListener
) : UIHandlerScreenManager<AppCompatActivity>() {

    override fun findFragmentTransactionListener(clientContext: Map<String, Any>): DefaultUIHandlerFragmentTransactionListener = listener

    override fun screenAdded(currentActivity: AppCompatActivity) {
        super.screenAdded(currentActivity)
        createActivityListener(currentActivity.javaClass.name)
    }

    override fun screenRemoved() {
        super.screenRemoved()
        listener.requestRemoveAllFragments()
    }
}
