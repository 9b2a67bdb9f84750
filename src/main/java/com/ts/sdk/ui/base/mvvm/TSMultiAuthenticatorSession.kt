/*
 * Connects the SDK's multi-input step callback to the UI. It turns the nullable step arguments
 * into the session's typed form and wraps them in a TSDStep. It then passes the step to the view
 * model through viewModelListener, which calls setNextStep on it. The listener is typed to
 * TSMultiAuthenticatorViewModel so that setNextStep can be called.
 */
package com.ts.sdk.ui.base.mvvm

import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.MultiInputStepDescription
import com.ts.mobile.sdk.UIMultiInputAuthenticationSession
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.uihandler.MultiInputAuthenticatorBaseViewModel
import com.ts.sdk.ui.uihandler.TSDStep

/**
 * Basic class not intended to be used directly by custom journey action clients.
 * Implements base logic for all multi step required interactions
 */
abstract class TSMultiAuthenticatorSession<InputType: InputResponseType, StepType: MultiInputStepDescription>(
    fragmentClass: Class<out Fragment>,
    viewModelClass: Class<out MultiInputAuthenticatorBaseViewModel<InputType, StepType>>
) : TSAuthenticatorSession<InputType>(fragmentClass, viewModelClass), UIMultiInputAuthenticationSession<InputType, StepType> {
    override val viewModelListener by lazy { ViewModelInitializeListener<TSMultiAuthenticatorViewModel<InputType, StepType, *>>(this) }

    override fun setInputStep(stepNumber: Int?, maxStepNumber: Int?, description: MultiInputStepDescription?) {
        // Both numbers must be non-null, because the !! operators throw NullPointerException
        // otherwise.
        setInputStep(stepNumber!!, maxStepNumber!!, description as StepType)
    }

    /**
     * This overridable typed entry point wraps its arguments as they are. For example, step 2 of 3
     * becomes TSDStep(2, 3, stepDescription) and is handed to the view model's setNextStep.
     */
    open fun setInputStep(stepNumber: Int, maxStepNumber: Int, stepDescription: StepType) {
        val step = TSDStep(stepNumber, maxStepNumber, stepDescription)
        viewModelListener.runInViewModel({ viewModel ->
            viewModel.setNextStep(step)
        })
    }
}
