package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.AuthenticationErrorRecovery

/**
 * The presentation and control entity for an error recovery page.
 */
public interface ErrorRecoveryViewModel : BaseViewModel {

  /**
   * The information about an error which needs to be displayed and recovered.
   */
  public val error: TSDAuthenticationError

  /**
   * Provides the selected error recovery method back to the SDK.
   */
  public fun provideInput(input: AuthenticationErrorRecovery)
}
