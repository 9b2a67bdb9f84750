package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData
import com.ts.mobile.sdk.FingerprintInput
import com.ts.mobile.sdk.FingerprintPromptController

/**
 * The presentation and control entity for a fingerprint authenticator view.
 */
public interface FingerprintAuthenticatorViewModel : AuthenticatorBaseViewModel<FingerprintInput> {

  /**
   * The fingerprint prompt controller observer.
   */
  public val promptControllerObserver: LiveData<FingerprintPromptController?>
}
