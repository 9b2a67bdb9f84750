package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.PinInput

/**
 * The presentation and control entity for the PIN code authentication view.
 */
public interface PincodeAuthenticatorViewModel : AuthenticatorBaseViewModel<PinInput> {

  /**
   * The expected length for the entire pin code provided by users.
   */
  public val codeLength: Int
}
