/*
 * Drives a TOTP authenticator screen through four states: choosing targets, showing a QR or text
 * challenge, and entering the code. Every state change goes through requestState, which updates
 * the introduction text and publishes the new state on stateMutableObserver. The flow is
 * setAvailableTargets to TARGETS, then setSelectedTargets to changeToInput, which reads the
 * session's current challenge to choose between showing it and going straight to code entry. The
 * QR and text "complete" callbacks move the screen to INPUT, and provideInput submits the typed
 * code. setError also signals the view to clear the entry field while it is in INPUT.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.totp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorRecovery
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.TotpChallenge
import com.ts.mobile.sdk.TotpChallengeFormatQr
import com.ts.mobile.sdk.TotpInput
import com.ts.mobile.sdk.TotpInputCodeSubmission
import com.ts.mobile.sdk.TotpTarget
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSTargetBasedAuthenticatorViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.generic.IShowQrViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.generic.IShowTextViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ITextInputViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.IMultiTargetsSelectionViewModel
import com.ts.sdk.ui.uihandler.TSDTotpTarget
import com.ts.sdk.ui.uihandler.TotpAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.formatString

import timber.log.Timber

open class TSTotpViewModel<Session : TSTotpSession> : TSTargetBasedAuthenticatorViewModel<TotpInput, TotpTarget, Session>(),
    TotpAuthenticatorViewModel,
    ITextInputViewModel,
    IShowQrViewModel,
    IShowTextViewModel,
    IMultiTargetsSelectionViewModel<TotpTarget> {
    //region Fields

    protected var selectedMutableTargets: List<TSDTotpTarget>? = null
    /**
     * Holds the current state and stays null until the first request; requestState compares
     * against it to drop repeated requests.
     */
    protected val stateMutableObserver = MutableLiveData<TotpAuthenticatorViewModel.State>()
    /**
     * Works as a one-shot signal: setError assigns a value, and observers react to that
     * notification rather than to the content.
     */
    protected var clearInputMutableObserver = MutableLiveData<Unit>()

    //endregion

    //region Accessors

    override val challenge: TotpChallenge?
        get() = session.currentChallenge

    override val stateObserver: LiveData<TotpAuthenticatorViewModel.State>
        get() = stateMutableObserver

    override val selectedTargets: List<TSDTotpTarget>?
        get() = selectedMutableTargets

    override val clearInputObserver: LiveData<Unit>
        get() = clearInputMutableObserver

    /**
     * Expects availableTargets to be set already, as setAvailableTargets does, before this is
     * read.
     */
    override val targets: List<TotpTarget>
        get() = availableTargets!!

    //endregion

    //region Lifecycle

    override fun onStart() {
        super.onStart()

        // Goes to input only when no targets have been selected. When targets are selected,
        // setSelectedTargets has already called changeToInput.
        if (selectedMutableTargets.isNullOrEmpty()) {
            changeToInput()
        }
    }

    //endregion

    //region Methods

    fun setAvailableTargets(targets: List<TotpTarget>) {
        // Keeps a mutable copy in the base class field, then switches the screen to target
        // selection.
        availableMutableTargets = targets.toMutableList()
        requestState(TotpAuthenticatorViewModel.State.TARGETS)
    }

    fun setSelectedTargets(targets: List<TotpTarget>) {
        // Pairs each target with its description as the label.
        selectedMutableTargets = targets.map { target -> TSDTotpTarget(target.description, target) }
        changeToInput()
    }

    fun changeToInput() {
        // If there is no challenge format, the screen goes straight to code entry. Otherwise the
        // challenge is shown first, unless the screen is already in INPUT. For example, with a QR
        // challenge and the state already INPUT, requestState(INPUT) returns early, so the user is
        // not sent back to the QR code.
        when (this.challenge?.format) {
            null -> {
                requestState(TotpAuthenticatorViewModel.State.INPUT)
            }
            is TotpChallengeFormatQr -> {
                if (stateMutableObserver.value == TotpAuthenticatorViewModel.State.INPUT) {
                    requestState(TotpAuthenticatorViewModel.State.INPUT)
                } else {
                    requestState(TotpAuthenticatorViewModel.State.INPUT_CHALLENGE_QR)
                }
            }
            else -> {
                if (stateMutableObserver.value == TotpAuthenticatorViewModel.State.INPUT) {
                    requestState(TotpAuthenticatorViewModel.State.INPUT)
                } else {
                    requestState(TotpAuthenticatorViewModel.State.INPUT_CHALLENGE_TEXTUAL)
                }
            }
        }
    }

    override fun requestState(state: TotpAuthenticatorViewModel.State) {
        // The early return keeps the intro text and observers from being updated again for a state
        // that is already showing.
        if (state == stateMutableObserver.value) {
            Timber.d("requestState: requested state for ${state.name} although already present.")
            return
        }
        Timber.d("requestState: changing from ${stateMutableObserver.value?.name ?: "none"} to ${state.name}")
        when (state) {
            TotpAuthenticatorViewModel.State.TARGETS -> {
                introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_authenticator_totp_targets_intro))
                // Dropping the previous selection makes the user choose the targets again.
                this.selectedMutableTargets = null
                stateMutableObserver.value = state
            }
            TotpAuthenticatorViewModel.State.INPUT_CHALLENGE_QR -> {
                introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_authenticator_totp_input_with_qr_challenge_intro))
                stateMutableObserver.value = state
            }
            TotpAuthenticatorViewModel.State.INPUT_CHALLENGE_TEXTUAL -> {
                introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_authenticator_totp_input_with_challenge_intro))
                stateMutableObserver.value = state
            }
            TotpAuthenticatorViewModel.State.INPUT -> {
                introductionsMutableObserver.setUpdateValue(formatString(R.string.ts_authenticator_totp_input_intro))
                stateMutableObserver.value = state
            }
            else -> {
                // Do nothing
            }
        }
    }

    //endregion

    //region Overrides

    override fun provideInput(input: String) {
        // Wraps the raw code string in a submission object and passes it to the base class's
        // target input path.
        provideTargetInput(TotpInputCodeSubmission.createTotpCodeSubmission(input))
    }

    override fun setError(
        error: AuthenticationError,
        validRecoveries: List<AuthenticationErrorRecovery>,
        defaultRecovery: AuthenticationErrorRecovery
    ): PromiseFuture<AuthenticationErrorRecovery, Void?> {
        // Lets the base class handle the error first. The clear signal is sent only in INPUT,
        // because only that state has an entry field.
        val promise = super.setError(error, validRecoveries, defaultRecovery)
        if (stateMutableObserver.value == TotpAuthenticatorViewModel.State.INPUT) {
            clearInputMutableObserver.value = null
        }
        return promise
    }

    override val shownText: String
        get() = challenge!!.value

    override fun provideShowTextComplete() {
        // Once the challenge has been seen, the user moves on to entering the code; later calls to
        // changeToInput keep the screen in INPUT.
        requestState(TotpAuthenticatorViewModel.State.INPUT)
    }

    override fun provideQrComplete() {
        requestState(TotpAuthenticatorViewModel.State.INPUT)
    }

    /**
     * The challenge value is used directly as the base64-encoded QR image.
     */
    override fun base64EncodedImage(): String = challenge!!.value
    //endregion

}
