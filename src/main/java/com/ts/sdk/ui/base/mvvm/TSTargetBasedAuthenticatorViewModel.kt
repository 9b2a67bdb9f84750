/*
 * Turns user choices on a target-based authenticator screen into responses for the session. Each
 * provide method wraps its argument in a TargetBasedAuthenticatorInput, wraps that in an input
 * response and completes the session's promisePositive with it. availableTargets exposes a list
 * that subclasses fill through availableMutableTargets.
 */
package com.ts.sdk.ui.base.mvvm

import com.ts.mobile.sdk.AuthenticatorTarget
import com.ts.mobile.sdk.InputOrControlResponse
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.TargetBasedAuthenticatorInput
import com.ts.sdk.ui.uihandler.TargetBasedAuthenticatorBaseViewModel

/**
 * Basic class not intended to be used directly by custom journey action clients.
 * Implements logic of selection and sending of targets
 */
abstract class TSTargetBasedAuthenticatorViewModel<InputType: InputResponseType, TargetType: AuthenticatorTarget, Session: TSTargetsAuthenticatorSession<InputType, TargetType>>() :
    TSAuthenticatorViewModel<TargetBasedAuthenticatorInput<InputType, TargetType>, Session>(),
    TargetBasedAuthenticatorBaseViewModel<InputType, TargetType> {

    /**
     * Stays null until a subclass assigns it.
     */
    protected var availableMutableTargets: List<TargetType>? = null
    override val availableTargets: List<TargetType>?
        get() = availableMutableTargets

    override fun provideTargetInput(input: InputType) {
        // Because of ?., nothing is sent when promisePositive is null.
        session.promisePositive?.complete(InputOrControlResponse.createInputResponse(
            TargetBasedAuthenticatorInput.createAuthenticatorInput(
            input)))
    }

    /**
     * Sends a whole list as one targets-selection request, whereas provideTarget sends a single
     * target.
     */
    override fun provideTargets(targets: List<TargetType>) {
        session.promisePositive?.complete(InputOrControlResponse.createInputResponse(
            TargetBasedAuthenticatorInput.createTargetsSelectionRequest(
            targets)))
    }

    override fun provideTarget(target: TargetType) {
        session.promisePositive?.complete(InputOrControlResponse.createInputResponse(TargetBasedAuthenticatorInput.createTargetSelectionRequest(target)))
    }
}
