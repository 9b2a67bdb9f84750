package com.ts.sdk.ui.uihandler

import com.ts.mobile.sdk.OtpFormat
import com.ts.mobile.sdk.OtpInput
import com.ts.mobile.sdk.OtpTarget

/**
 * The presentation and control entity of the OTP related authenticator view.
 */
public interface OtpAuthenticatorViewModel : TargetBasedAuthenticatorBaseViewModel<OtpInput, OtpTarget>,
    BaseViewModelWithStates<OtpAuthenticatorViewModel.State> {

  /**
   * The states of the OTP authentication view.
   */
  public enum class State {

    /**
     * The state when user chooses delivery channel among multiple OTP target.
     */
    TARGETS,

    /**
     * The state to show the challenge OTP value as a numeric code.
     */
    NUMERIC,

    /**
     * The state to show the a QR code representation of the challenge OTP value.
     */
    QR,

    /**
     * The state to show the challenge OTP value received over an external channel.
     */
    EXTERNAL
  }

  /**
   * Called when user wants to receive a new OTP challenge.
   */
  public fun requestResendCode()

  /**
   * The selected OTP target which responding to as a reference.
   */
  public val selectedTarget: TSDOtpTarget<OtpFormat, OtpTarget>?
}
