package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticatorDescription

/**
 * The presentation and control entity for a invalidated authenticator view.
 */
public interface InvalidatedAuthenticatorViewModel :
    BaseViewModel {

  /**
   * The reference to the invalidated authenticator.
   */
  public val authenticator: TSDAuthenticator<AuthenticatorDescription>

  /**
   * The title for the button to complete invalidated authenticator view and proceed with the TS SDK
   * flow.
   */
  public val completeCta: String

  /**
   * Provides the authentication acknowledgement back to the SDK.
   */
  public fun provideComplete()
}
