/*
 * Connects the SDK's ticket wait session callbacks to the ticket wait screen. Ticket info and
 * polling stop are passed to a TSTicketWaitViewModel through a ViewModelInitializeListener, and
 * the SDK gets a PromiseFuture for the input or control response. Fragment and view model classes
 * default to the ticket wait screen's defaults and can be overridden.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.csm

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.TicketWaitInput
import com.ts.mobile.sdk.TicketWaitingInformation
import com.ts.mobile.sdk.UITicketWaitSession
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSSession
import com.ts.sdk.ui.base.utils.PromiseFutureDelegate
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TicketWaitViewModel

class TSTicketWaitSession(
    fragmentClass: Class<out Fragment> = DefaultUIScreens.TICKET_WAIT.defaultClass,
    viewModelClass: Class<out TicketWaitViewModel> = TSTicketWaitViewModel::class.java
) : TSSession(fragmentClass, viewModelClass), UITicketWaitSession {

    override val viewModelListener by lazy {
        ViewModelInitializeListener<TSTicketWaitViewModel<*>>(this)
    }

    /**
     * The superclass call takes the client context first, so the two arguments are passed in the
     * opposite order from this override's parameters.
     */
    override fun startSession(actionContext: PolicyAction?, clientContext: MutableMap<String, Any>?) {
        super.startSession(clientContext, actionContext)
    }

    override fun endSession() {
        super.endSession()
        // After the base session ends, polling is stopped in the view model through the listener.
        viewModelListener.runInViewModel { it.stopPolling() }
    }

    override fun setWaitingTicket(ticketWaitInfo: TicketWaitingInformation) {
        viewModelListener.runInViewModel { viewModel ->
            viewModel.setWaitingTicket(ticketWaitInfo)
        }
    }

    /**
     * Holds the most recent input future, with storage handled by PromiseFutureDelegate.
     */
    var promiseFuture : PromiseFuture<InputOrControlResponse<TicketWaitInput>, Void>? by PromiseFutureDelegate()

    /**
     * Each call makes a fresh future, stores it in promiseFuture in place of any earlier one, and
     * returns it to the SDK.
     */
    override fun promiseInput(): PromiseFuture<InputOrControlResponse<TicketWaitInput>, Void> {
        return PromiseFuture<InputOrControlResponse<TicketWaitInput>, Void>().also {
            promiseFuture = it
        }
    }
}
