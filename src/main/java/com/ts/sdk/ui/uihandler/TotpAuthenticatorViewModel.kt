package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.TotpChallenge
import com.ts.mobile.sdk.TotpInput
import com.ts.mobile.sdk.TotpTarget

/**
 * Fixes the target-based flow to TotpInput and TotpTarget. availableTargets holds plain
 * TotpTargets, while selectedTargets holds TSDTotpTarget wrappers, so only selected targets carry
 * a display title.
 */
interface TotpAuthenticatorViewModel :
    TargetBasedAuthenticatorBaseViewModel<TotpInput, TotpTarget>,
    BaseViewModelWithStates<TotpAuthenticatorViewModel.State> {

    /**
     * Different States that the [TotpAuthenticatorViewModel] can be in
     * @see [BaseViewModelWithStates]
     */
    enum class State {

        /**
         * The [TotpAuthenticatorViewModel] in a state where it is displaying
         * the choice of [TSDTotpTarget]s from which to select from
         */
        TARGETS,

        /**
         * The [TotpAuthenticatorViewModel] in a state where the input
         * is being used to authenticate.
         */
        INPUT,

        /**
         * The [TotpAuthenticatorViewModel] in a state where the [TotpAuthenticatorViewModel]
         * can animate in the challenge text
         */
        INPUT_CHALLENGE_TEXTUAL,

        /**
         * The [TotpAuthenticatorViewModel] in a state where the [TotpAuthenticatorViewModel]
         * can animate in the challenge as a QR code
         */
        INPUT_CHALLENGE_QR
    }

    /**
     * Returns the [List] of selected [TSDTotpTarget]s.
     * The [TSDTotpTarget]s are used as they hold on to the
     * [TotpTarget] as a field but also specify their
     * title as displayed at the top of a challenge screen.
     * @see [availableTargets]
     */
    val selectedTargets: List<TSDTotpTarget>?

    /**
     * Returns the [TotpChallenge] that must be displayed
     * to the user.
     * @see [TotpChallenge]
     */
    val challenge: TotpChallenge?
}
