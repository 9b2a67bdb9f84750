package com.ts.sdk.ui.controlflow.session.authenticator.generic

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.mobile.sdk.OtpChannel

/**
 * A view model that lists targets for [TSTargetsSelectionFragment], all of them or those of one
 * channel, and takes the one the user picks.
 */
interface ITargetsSelectionViewModel<TargetType : AuthenticatorTarget> {

    /**
     * Every target the user may pick from.
     */
    val targets: List<TargetType>

    /**
     * The targets reached through [channel].
     */
    fun targetsFromChannel(channel: OtpChannel): List<TargetType>

    /**
     * The user picked [target].
     */
    fun provideTarget(target: TargetType)
}
