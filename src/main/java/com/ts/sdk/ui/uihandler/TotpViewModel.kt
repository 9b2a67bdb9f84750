package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

/**
 * A [BaseViewModel] for Totp screens.
 */
interface TotpViewModel : BaseViewModel, BaseViewModelWithStates<TotpViewModel.State>,
    BaseViewModelWithAuthenticators<TSDChallenge> {
    /**
     * Describes a state of the authenticator screen.
     */
    enum class State {
        /**
         * Means that the authenticator is currently generating TOTP code.
         * In this state the UI shall display a progress bar and the
         * countdown timer.
         */
        GENERATION_TIME,

        /**
         * Means that the authenticator isn't time-bound after generating TOTP code.
         * In this state the UI doesn't need to display a progress bar and the countdown
         * timer.
         */
        GENERATION_UNBOUND,

        /**
         * Means that the authenticator is waiting for a challenge to come from the
         * server. In this state the UI doesn't need to display any challenge-related
         * view elements.
         */
        CHALLENGE_LIST,

        /**
         * Means that the authenticator is currently asks for a text response.
         * In this state the UI shall display a text field and a way to provide
         * a response.
         */
        CHALLENGE_TEXTUAL,

        /**
         * Means that the authenticator is currently asks for a QR code to scan
         * and provide a response.
         */
        CHALLENGE_QR
    }

    /**
     * Starts generation of TOTP codes if the server or the cm doesn't bring any.
     * In this case the UI must call this method after [setViewModelReady] or
     * [observeViewModelReady] call. After calling this method the UI can subscribe
     * to [newCanonicalMessageObserver]. The UI doesn't need to call this method
     * if the user comes over deep link.
     */
    fun startGeneration()

    /**
     * Provide a response to the current challenge request.
     * The UI must provide the response for the challenge request received via
     * [newCanonicalMessageObserver] callback. The response must not be empty, i.e. "" or " ".
     *
     * @param input - the result from the textual or QR-based challenge response requires.
     */
    fun provideChallengeInput(input: String)

    /**
     * Provides [LiveData] for generated TOTP code observing.
     */
    val codeObserver: LiveData<TSDTotpCode>

    /**
     * Provides [LiveData] for new requests acquisition.
     *
     * The UI must subscribe to this callback _explicitly_ after sending [startGeneration]
     * request.
     */
    val newCanonicalMessageObserver: LiveData<String>
}
