package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.TargetBasedAuthenticatorInput

/**
 * Ties the input and target types together, so provideTarget, provideTargets, provideTargetInput
 * and availableTargets all use the same TargetType and InputType as the
 * TargetBasedAuthenticatorInput declared through AuthenticatorBaseViewModel.
 */
interface TargetBasedAuthenticatorBaseViewModel<InputType : InputResponseType,
        TargetType : AuthenticatorTarget> :
    AuthenticatorBaseViewModel<TargetBasedAuthenticatorInput<InputType, TargetType>> {

    /**
     * Provide the [TargetType] that you wish for the user to authenticate themselves with.
     *
     * @param target [TargetType] that you wish for the user to authenticate themselves with
     */
    fun provideTarget(target: TargetType)

    /**
     * Provide the [InputResponseType] that has been retrieved from the user, to authenticate
     * themselves with their target reference.
     *
     * @param input [InputResponseType] that has been retrieved from the user, to authenticate
     * themselves with their target reference
     */
    fun provideTargetInput(input: InputType)

    /**
     * Provide the [List]<[TargetType]> from which the user will select a target that they wish to authenticate
     * themselves with.
     *
     * @param targets [List]<[TargetType]> from which the user will select a target that they wish to authenticate
     * themselves with
     */
    fun provideTargets(targets: List<TargetType>)

    /**
     * Returns the [List]<[TargetType]> from which the user will select a target that they wish to authenticate
     * themselves with.
     *
     * @return [List]<[TargetType]> from which the user will select a target that they wish to authenticate
     * themselves with
     */
    val availableTargets: List<TargetType>?
}
