package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import com.ts.mobile.sdk.AuthenticatorTarget

/**
 * A view model that lists targets for [TSMultiTargetsSelectionFragment] and takes those the user
 * checks, or all of them.
 */
interface IMultiTargetsSelectionViewModel<TargetType : AuthenticatorTarget> {

    /**
     * Every target the user may check.
     */
    val targets: List<TargetType>

    /**
     * The user sent the challenge to [targets].
     */
    fun provideTargets(targets: List<TargetType>)
}
