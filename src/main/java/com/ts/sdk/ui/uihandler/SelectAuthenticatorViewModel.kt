package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticatorDescription

/**
 * The presentation and control entity for a select authenticator view.
 */
public interface SelectAuthenticatorViewModel : ViewModelWithEscapeOptions,
    BaseViewModelWithAuthenticators<TSDAuthenticator<AuthenticatorDescription>> {

  /**
   * Provides the selected authenticator back to the SDK.
   */
  public fun provideInput(input: TSDAuthenticator<AuthenticatorDescription>)
}
