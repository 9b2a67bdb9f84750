/*
 * Drives the mobile-approve authenticator screen: it publishes which step to show (target list,
 * textual or QR code, or a plain polling wait) through a LiveData state, and repeatedly polls the
 * SDK on the main thread while approval is pending. Target selection feeds setSelectedTargets,
 * which stores the OTP and calls changeToInput; that starts polling and picks the state from the
 * OTP format. Polling and the "ts_skip_ui" client-context entry are set together in startPolling
 * and cleared together in stopPolling. Errors and clearing the view model both stop the loop.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import com.ts.sdk.ui.uihandler.MobileApproveAuthenticatorViewModel.State
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.MobileApproveInput
import com.ts.mobile.sdk.MobileApproveInputRequestPolling
import com.ts.mobile.sdk.MobileApproveOtp
import com.ts.mobile.sdk.MobileApproveTarget
import com.ts.mobile.sdk.OtpFormatNumeric
import com.ts.mobile.sdk.OtpFormatQr
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSTargetBasedAuthenticatorViewModel
import com.ts.sdk.ui.base.utils.containsAndRemove
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.base.utils.parseError
import com.ts.sdk.ui.controlflow.session.authenticator.generic.IShowBasicQrViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.generic.IShowCodeViewModel
import com.ts.sdk.ui.uihandler.DefaultUIHandlerHostingContext
import com.ts.sdk.ui.uihandler.MobileApproveAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.TSDRecoverableAuthenticationError

import timber.log.Timber

open class TSMobileApproveViewModel<Session : TSMobileApproveSession> :
        TSTargetBasedAuthenticatorViewModel<MobileApproveInput, MobileApproveTarget, Session>(),
        MobileApproveAuthenticatorViewModel,
        IShowCodeViewModel,
        IShowBasicQrViewModel,
        IShowPollingViewModel,
        IMultiTargetsSelectionViewModel<MobileApproveTarget> {

    /**
     * Set only when targets are selected, cleared when the selection is reset to null; its format
     * decides the challenge state and its value feeds both code displays.
     */
    override var otp: MobileApproveOtp? = null
    override var pollingStarted: Boolean = false
    /**
     * Bound to the main looper, so every poll and its re-post run on the UI thread; all of its
     * callbacks are removed at once to stop or pause the loop.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The textual and QR views both read the same OTP value; only the chosen state decides how it
     * is rendered.
     */
    override val code: String?
        get() = this.otp?.value

    override val base64EncodedImage: String?
        get() = otp?.value

    override val targets: List<MobileApproveTarget>
        get() = availableTargets!!

    protected val stateMutableObserver = MutableLiveData<State>()
    override val stateObserver: LiveData<State>
        get() = stateMutableObserver

    /**
     * An empty list replaces the stored targets but requests no state, so the screen stays on its
     * current step.
     */
    fun setAvailableTargets(targets: List<MobileApproveTarget>) {
        availableMutableTargets = targets.toMutableList()
        if (targets.isNotEmpty()) {
            this.requestState(State.TARGETS)
        }
    }

    /**
     * A null selection resets the OTP and the polling flag and returns to the target list when
     * targets exist; a non-null selection normally proceeds to input with the given OTP.
     */
    fun setSelectedTargets(targets: List<MobileApproveTarget>?, otp: MobileApproveOtp?) {
        if (targets == null) {
            this.otp = null
            this.pollingStarted = false
            if (this.availableTargets?.isNotEmpty() == true) {
                this.requestState(State.TARGETS)
            }
        } else {
            // An existing but empty list of available targets goes straight to the input step
            if (this.availableTargets?.isEmpty() != true && targets.isEmpty()) {
                this.requestState(State.TARGETS)
            } else {
                this.otp = otp
                changeToInput()
            }
        }
    }

    /**
     * Polling starts before the state is chosen, so it runs for every format. For example, an
     * OtpFormatQr OTP gives CHALLENGE_QR, and a null OTP gives POLLING; any other format requests
     * no state.
     */
    fun changeToInput() {
        startPolling()

        when (val otpFormat = otp?.format) {
            is OtpFormatNumeric -> this.requestState(State.CHALLENGE_TEXTUAL)
            is OtpFormatQr -> this.requestState(State.CHALLENGE_QR)
            null -> this.requestState(State.POLLING)
        }
    }

    /**
     * The target list gets a fixed intro string from resources; every other state shows the
     * session's instructions.
     */
    override fun requestState(state: State) {
        stateMutableObserver.value = state
        if (state == State.TARGETS) {
            introductionsMutableObserver.setUpdateValue(app.getString(R.string.ts_authenticator_mobile_approve_targets_intro))
        } else {
            introductionsMutableObserver.setUpdateValue(session.instructions)
            stateMutableObserver.value = state
        }
    }

    /**
     * Polling stops before any error is shown, so no poll runs while the user picks a recovery.
     */
    override fun setError(error: AuthenticationError, validRecoveries: List<AuthenticationErrorRecovery>, defaultRecovery: AuthenticationErrorRecovery)
            : PromiseFuture<AuthenticationErrorRecovery, Void?> {
        stopPolling()

        // Denied or expired approvals drop RetryAuthenticator from the offered choices:
        // [RetryAuthenticator, Fail] becomes [Fail]. Internal errors keep the full list; all other
        // codes go to the base class.
        if (error.errorCode == AuthenticationErrorCode.ApprovalDenied || error.errorCode == AuthenticationErrorCode.ApprovalExpired) {
            val mutableRecoveries = validRecoveries.toMutableList()
            mutableRecoveries.remove(AuthenticationErrorRecovery.RetryAuthenticator)
            return setSpecificError(error, mutableRecoveries)
        } else if (error.errorCode == AuthenticationErrorCode.Internal) {
            return setSpecificError(error, validRecoveries)
        }

        return super.setError(error, validRecoveries, defaultRecovery)
    }

    /**
     * The future is stored in errorPromise and returned unresolved; the error is published with
     * this view model attached, and the list passed in becomes the set of recoveries offered.
     */
    private fun setSpecificError(error: AuthenticationError, validRecoveries: List<AuthenticationErrorRecovery>):
            PromiseFuture<AuthenticationErrorRecovery, Void?> {
        val future = PromiseFuture<AuthenticationErrorRecovery, Void?>()
        errorPromise = future
        val errorData = parseError(error, validRecoveries)
        errorRecoveryMutableObserver.value = TSDRecoverableAuthenticationError(errorData, this)
        return future
    }

    /**
     * Stops the handler loop so it does not keep posting polls after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        stopPolling()
    }

    /**
     * The flag is set first because resumePolling posts nothing while pollingStarted is false.
     */
    private fun startPolling() {
        pollingStarted = true
        clientContext.modify("ts_skip_ui", true)
        Timber.d("startPolling, pollingStarted = $pollingStarted")
        resumePolling()
    }

    /**
     * Unlike pausePolling, this clears the flag and the context entry, so a later resumePolling
     * does nothing until startPolling runs again.
     */
    override fun stopPolling() {
        Timber.d("stopPolling, pollingStarted = $pollingStarted")
        pollingStarted = false;
        clientContext.containsAndRemove("ts_skip_ui")
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Keeps pollingStarted true, so resumePolling can restart the loop, for example when the view
     * returns.
     */
    override fun pausePolling() {
        Timber.d("pausePolling, pollingStarted = $pollingStarted")
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun resumePolling() {
        Timber.d("resumePolling, pollingStarted = $pollingStarted")
        // A loop already posted is removed first, so only one poll loop runs.
        if (pollingStarted) {
            mainHandler.removeCallbacksAndMessages(null)
            // Re-posts itself until the handler's callbacks are removed
            mainHandler.post(object : Runnable {
                override fun run() {
                    Timber.d("polling..")
                    // Each tick sends a polling request rather than user input, then schedules the
                    // next tick after ARG_DEFAULT_DELAY_LONG.
                    provideTargetInput(MobileApproveInputRequestPolling.createRequestPollingInput())
                    mainHandler.postDelayed(this, DefaultUIHandlerHostingContext.ARG_DEFAULT_DELAY_LONG)
                }
            })
        }
    }

}
