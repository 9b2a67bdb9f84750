package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.MobileApproveInput
import com.ts.mobile.sdk.MobileApproveOtp
import com.ts.mobile.sdk.MobileApproveTarget

/**
 * The presentation and control entity for a mobile approve authenticator view.
 */
public interface MobileApproveAuthenticatorViewModel :
    TargetBasedAuthenticatorBaseViewModel<MobileApproveInput, MobileApproveTarget>,
    BaseViewModelWithStates<MobileApproveAuthenticatorViewModel.State> {

  /**
   * There are four main states of the mobile approve authentication process.
   */
  public enum class State {

    /**
     * The state when user chooses a target among multiple mobile approve target.
     */
    TARGETS,

    /**
     * The state to show the mobile approve challenge as a QR code.
     */
    CHALLENGE_QR,

    /**
     * The state to show the mobile approve challenge OTP textual representation.
     */
    CHALLENGE_TEXTUAL,

    /**
     * The state after user has acknowledged the prompt to the push phase initial register and
     * waits for an authentication request to arrive.
     */
    POLLING
  }

  /**
   * The polling should happen during the initial registration phase on the POLLING state.
   * This property marks if the polling started already and SDK should not restart it again.
   */
  public var pollingStarted: Boolean

  /**
   * The OTP value, if one is available.
   */
  public val otp: MobileApproveOtp?

  /**
   * Called by UI to stop the polling loop. All resources are freed and [State.POLLING] state finished
   * up unsuccessfully.
   */
  public fun stopPolling()

  /**
   * Called by UI to pause/stop the polling loop.
   * The polling can be resumed by [resumePolling] call.
   */
  public fun pausePolling()

  /**
   * Called by UI to resume the polling loop.
   * All the data from paused session is used. No new call to server is performed.
   */
  public fun resumePolling()
}
