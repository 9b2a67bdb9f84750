package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticatorDescription
import com.ts.mobile.sdk.PromotionControlRequest

/**
 * The presentation and control entity for a promotion view.
 */
public interface PromotionViewModel : ViewModelWithEscapeOptions,
    BaseViewModelWithAuthenticators<TSDAuthenticator<AuthenticatorDescription>> {

  /**
   * The title for the button to reject the promotion and proceed with the TS SDK flow.
   */
  public val rejectCta: String

  /**
   * Needs to be invoked from UI when button with [rejectCta] is used.
   */
  public fun provideControlRequest(type: PromotionControlRequest)

  /**
   * Using this method promoted authenticator will be registered.
   */
  public fun requestRegister(authenticator: TSDAuthenticator<AuthenticatorDescription>)
}
