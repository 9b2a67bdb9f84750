package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.TicketWaitingInformation

/**
 * The states cover only how the challenge is shown, alphanumeric or QR. Polling is tracked
 * separately through pollingStarted and the pause, resume and stop methods, so the state does not
 * change with polling.
 */
interface TicketWaitViewModel : BaseViewModel,
    BaseViewModelWithStates<TicketWaitViewModel.State> {

    /**
     * Different States that the [TicketWaitViewModel] can be in
     * @see [BaseViewModelWithStates]
     */
    enum class State {

        /**
         * The [TicketWaitViewModel] is in a state where it is presenting
         * alpha numeric challenge to verify the waiting
         */
        CHALLENGE_ALPHA_NUMERIC,

        /**
         * The [TicketWaitViewModel] is in a state where it is presenting
         * QR code challenge to verify the waiting
         */
        CHALLENGE_QR
    }

    /**
     * Manages whether polling for the ticket status has started
     */
    var pollingStarted: Boolean

    /**
     * Returns the [TicketWaitingInformation] that the [TicketWaitViewModel]
     * should display the waiting information of the ticket from
     * @see [TicketWaitingInformation]
     */
    val ticketWaitInfo: TicketWaitingInformation?

    /**
     * Pause the polling
     */
    fun pausePolling()

    /**
     * Stop the polling
     */
    fun stopPolling()

    /**
     * Resume the polling
     */
    fun resumePolling()
}
