package com.ts.sdk.ui.controlflow.session.authenticator.csm

import android.os.Handler
import android.os.Looper

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.ActionEscapeOption
import com.ts.mobile.sdk.ControlRequest
import com.ts.mobile.sdk.ControlRequestType
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.TicketIdFormat
import com.ts.mobile.sdk.TicketWaitInput
import com.ts.mobile.sdk.TicketWaitingInformation
import com.ts.sdk.ui.base.mvvm.TSViewModelWithEscapeOptions
import com.ts.sdk.ui.base.utils.containsAndRemove
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.controlflow.session.authenticator.generic.IShowQrViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.IShowPollingViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.TicketWaitViewModel

import org.json.JSONObject

import timber.log.Timber

/**
 *
 * This view model (VM) handles displaying a QR code and alphanumeric code as part of the CSM flow, accompanied
 * by a manual polling mechanism.
 *
 * Initially, it presents the user with a QR code, alphanumeric code, and instructions.
 * An automatic polling is then started, intended to detect a change in the underlying
 * polling state, which indicates that the approval has been given on the approval device.
 *
 * See uihandler for more details.
 */
class TSTicketWaitViewModel<TSession : TSTicketWaitSession>: TSViewModelWithEscapeOptions<TSession>(), TicketWaitViewModel, IShowQrViewModel,
    IShowPollingViewModel {
  /**
   * Saved ticket wait information, provided by the Session/SDK
   */
  override var ticketWaitInfo: TicketWaitingInformation? = null
    private set

  /**
   * Flag to track the status of polling
   */
  override var pollingStarted = false

  /**
   * To drive the UI, we will return either of the possible "screens"
   */
  private val stateMutableObserver = MutableLiveData<TicketWaitViewModel.State>()
  override val stateObserver: LiveData<TicketWaitViewModel.State>
    get() = stateMutableObserver

  /**
   * For this session we'll need to do polling. We will use a handler that is bound to the main thread.
   */
  val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Set the ticket wait information from the Session/SDK
   */
  fun setTicketWaitInfo(ticketWaitInfo: TicketWaitingInformation?)
  {
    this.ticketWaitInfo = ticketWaitInfo
  }

  /**
   * Set the ticket to present to the user, they might have different formats, hence we calculate underlying state.
   */
  @UiThread
  fun setWaitingTicket(ticketWaitInfo: TicketWaitingInformation) {
    this.setTicketWaitInfo(ticketWaitInfo)

    val ticketIdFormat: TicketIdFormat? = ticketWaitInfo.ticketId?.format

    // Only TicketIdFormat.Qr yields the QR screen; a missing ticket id, a null format or any other
    // format falls back to the alphanumeric screen.
    val state: TicketWaitViewModel.State = if (ticketIdFormat != null) {
      when (ticketIdFormat) {
        TicketIdFormat.Qr -> TicketWaitViewModel.State.CHALLENGE_QR
        TicketIdFormat.Alphanumeric -> TicketWaitViewModel.State.CHALLENGE_ALPHA_NUMERIC
        else -> TicketWaitViewModel.State.CHALLENGE_ALPHA_NUMERIC
      }
    }
    else {
      TicketWaitViewModel.State.CHALLENGE_ALPHA_NUMERIC
    }

    // requestState also starts polling, so setting a ticket begins the poll loop.
    requestState(state)
  }

  /**
   * Request the next state to be displayed.
   */
  @UiThread
  override fun requestState(state: TicketWaitViewModel.State) {
    // First request the common title
    titleMutableObserver.setUpdateValue(ticketWaitInfo?.title)

    // and common "text"
    introductionsMutableObserver.setUpdateValue(ticketWaitInfo?.text)

    // And then set our state, which will trigger UI change in the handler.
    stateMutableObserver.value = state

    // Start polling for the ticket status.
    startPolling()
  }

  /**
   * Handler queries this method to get the QR code "bitmap" to display to the user.
   */
  @UiThread
  override fun base64EncodedImage(): String {
    // Return the ticket id value from the ticketWaitInfo.
    return this.ticketWaitInfo?.ticketId?.value!!
  }

  /**
   * Start polling, meaning starting resetting timer to post the polling callback.
   */
  @UiThread
  private fun startPolling() {
    pollingStarted = true

    // A session needs to be hinted that UI is not to be shown again. This is done by modifying the
    // client context.
    this.clientContext.modify("ts_skip_ui", true)

    // Start polling, so post the callback runnable.
    Timber.d("startPolling, pollingStarted = $pollingStarted")

    // The first poll is posted with no delay, so it runs on the next main-loop pass; only later
    // polls wait ARG_DEFAULT_DELAY_LONG.
    resumePolling()
  }

  /**
   * Stop polling, meaning no longer posting the polling callback and resetting the context.
   */
  @UiThread
  override fun stopPolling() {
    Timber.d("stopPolling, pollingStarted = $pollingStarted")
    pollingStarted = false

    // Undoes the ts_skip_ui hint added in startPolling, so the session may show UI again once
    // polling has fully stopped.
    this.clientContext.containsAndRemove("ts_skip_ui")

    // Remove any pending callbacks we have on the handler.
    mainHandler.removeCallbacksAndMessages(null)
  }

  /**
   * Standard lifecycle callback of VM, we will need to stop polling.
   */
  @UiThread
  override fun onCleared() {
    super.onCleared()

    // The main handler holds the polling runnable, which refers to this view model; clearing it
    // here ends the loop once the view model is gone.
    stopPolling()
  }

  /**
   * Pause polling by removing pending callbacks; the polling flag stays set so polling can be resumed.
   */
  @UiThread
  override fun pausePolling() {
    // Unlike stopPolling, pollingStarted and the ts_skip_ui hint are left as they are, so
    // resumePolling can restart the loop.
    Timber.d("pausePolling, pollingStarted = $pollingStarted")

    // Clean up all the pending callbacks
    mainHandler.removeCallbacksAndMessages(null)
  }

  /**
   * Resume posting the polling callback if polling was started.
   */
  @UiThread
  override fun resumePolling() {
    Timber.d("resumePolling, pollingStarted = $pollingStarted")

    // Resume polling only if it was started
    if (pollingStarted) {
      // A loop already posted is removed first, so only one poll loop runs.
      mainHandler.removeCallbacksAndMessages(null)
      // Poll, then post again after the default long delay
      mainHandler.post(object : Runnable {
        @UiThread
        override fun run() {
          Timber.d("polling..")

          // Session is polling
          session.promiseFuture?.complete(InputOrControlResponse.createInputResponse<TicketWaitInput>(
              TicketWaitInput.createPollRequest()
          ))

          // Each run re-posts this same runnable, so polling continues until
          // removeCallbacksAndMessages(null) clears the handler. Each tick completes the session's
          // pending promise with a poll request; when promiseFuture is null the tick does nothing
          // but reschedule.
          mainHandler.postDelayed(this, DefaultUIHandlerHostingContext.ARG_DEFAULT_DELAY_LONG)
        }
      })
    }
  }

  /**
   * Provide cancel action for session in promise.
   */
  @UiThread
  override fun provideCancel() {
    // Has no effect when no promise is pending.
    session.promiseFuture?.complete(
        InputOrControlResponse.createControlResponse<TicketWaitInput>(
            ControlRequest.create(ControlRequestType.CancelAuthenticator)
        )
    )
  }

  /**
   * Provide escape action for session in promise.
   */
  @UiThread
  override fun provideEscapeOption(opt: ActionEscapeOption) {
    session.promiseFuture?.complete(
        InputOrControlResponse.createEscapeResponse<TicketWaitInput>(opt, JSONObject())
    )
  }

  override fun provideQrComplete() {
    // No-op in default ticket wait VM.
  }
}
