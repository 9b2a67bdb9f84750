package com.ts.sdk.ui.uihandler

/**
 * The presentation and control entity for a fallback selection view.
 */
public interface FallbackAuthenticatorViewModel : BaseViewModel {

  /**
   * The possible authenticators to which SDK can fallback to.
   */
  public val controlOptions: List<TSDAuthenticatorFallback>

  /**
   * Provides the selected fallback back to the SDK.
   */
  public fun provideInput(input: TSDAuthenticatorFallback)
}
