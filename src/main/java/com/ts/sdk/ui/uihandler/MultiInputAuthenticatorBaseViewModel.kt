package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData
import com.ts.mobile.sdk.InputResponseType
import com.ts.mobile.sdk.MultiInputStepDescription

/**
 * The presentation and control entity for a generic multi step authenticator.
 */
public interface MultiInputAuthenticatorBaseViewModel<InputType : InputResponseType, StepType : MultiInputStepDescription> :
    AuthenticatorBaseViewModel<InputType> {

  /**
   * The observer for the different steps which must be passed in order to proceed the authentication
   * flow.
   */
  public val stepObserver: LiveData<TSDStep<StepType>>
}
