package com.ts.sdk.ui.uihandler

/**
 * The presentation and control entity for an information view.
 */
public interface InformationViewModel : ViewModelWithEscapeOptions {

  /**
   * The title for the button to complete information view and proceed with the TS SDK flow.
   */
  public val completeCta: String

  /**
   * Needs to be invoked from UI when button with [completeCta] is used.
   */
  public fun provideComplete()
}
