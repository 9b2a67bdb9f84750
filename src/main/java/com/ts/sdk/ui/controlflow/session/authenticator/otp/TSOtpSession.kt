/*
 * Hands OTP target lists and generated-OTP details to the OTP view model through
 * viewModelListener.runInViewModel. Targets given at construction are forwarded at once by the
 * init block.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.otp

import com.ts.mobile.sdk.OtpInput
import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.OtpFormat
import com.ts.mobile.sdk.OtpTarget
import com.ts.mobile.sdk.UIAuthenticatorSessionOtp
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSTargetsAuthenticatorSession
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel

/**
 * This class is the default implementation of [UIAuthenticatorSessionOtp].
 *
 * This session manages the OTP authentication: it forwards the available targets and the
 * generated OTP to the [TSOtpViewModel] once it is initialized.
 */
open class TSOtpSession(
    possibleTargets: List<OtpTarget>,
    val autoExecutedTarget: OtpTarget?,
    fragmentClass: Class<out Fragment> = DefaultUIScreens.AUTHENTICATOR_OTP.defaultClass,
    viewModelClass: Class<out OtpAuthenticatorViewModel> = TSOtpViewModel::class.java
) : TSTargetsAuthenticatorSession<OtpInput, OtpTarget>(fragmentClass, viewModelClass), UIAuthenticatorSessionOtp {

    /**
     * Declared above the init block on purpose: Kotlin runs initializers in order, so the init
     * call to setAvailableTargets needs this listener to exist already.
     */
    override val viewModelListener: ViewModelInitializeListener<TSOtpViewModel<*>> = ViewModelInitializeListener(this)

    init {
        setAvailableTargets(possibleTargets)
    }

    /**
     * Format and target are passed on unchanged, nulls included, to setTargetSelected.
     */
    override fun setGeneratedOtp(otpFormat: OtpFormat?, target: OtpTarget?) {
        viewModelListener.runInViewModel { viewModel -> viewModel.setTargetSelected(otpFormat, target) }
    }

    override fun setAvailableTargets(availableTargets: List<OtpTarget>?) {
        // A null list is skipped, leaving the view model's targets as they were; an empty list is
        // still forwarded.
        availableTargets?.let {
            viewModelListener.runInViewModel { viewModel -> viewModel.setTargets(it) }
        }
    }
}
