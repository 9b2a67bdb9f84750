package com.ts.sdk.ui.base.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.MultiInputStepDescription
import com.ts.sdk.ui.uihandler.MultiInputAuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.TSDStep

/**
 * Basic class not intended to be used directly by custom journey action clients.
 * Implements multi input step behavior of view model
 */
abstract class TSMultiAuthenticatorViewModel<InputType: InputResponseType, StepType: MultiInputStepDescription, Session: TSMultiAuthenticatorSession<InputType, StepType>>() :
    TSAuthenticatorViewModel<InputType, Session>(), MultiInputAuthenticatorBaseViewModel<InputType, StepType> {
    /**
     * Only this class and its subclasses write steps. Everyone else reads them through
     * stepObserver.
     */
    protected val mutableStepObserver = MutableLiveData<TSDStep<StepType>>()

    override val stepObserver: LiveData<TSDStep<StepType>>
        get() = mutableStepObserver

    open fun setNextStep(step: TSDStep<StepType>) {
        // LiveData requires this setter on the main thread. Observers get only the latest step, so
        // steps set in quick succession may skip the earlier ones.
        mutableStepObserver.value = step
    }
}
