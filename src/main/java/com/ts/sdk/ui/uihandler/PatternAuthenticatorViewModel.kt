package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.PatternInput

/**
 * The presentation and control entity for the pattern authentication view.
 */
public interface PatternAuthenticatorViewModel : AuthenticatorBaseViewModel<PatternInput> {

  /**
   * The height of the pattern grid.
   */
  public val patternHeight: Int

  /**
   * The width of the pattern grid.
   */
  public val patternWidth: Int
}
