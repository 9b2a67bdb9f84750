/*
 * Shows a numeric one-time-code entry screen for the selected OTP target and submits the code once
 * every digit is filled. onViewCreated sizes the input view from the target's numeric format. It
 * then wires view-model observers that clear or flag the input on retry and restart, and fill it
 * from the clipboard or, for SMS targets, from an incoming code. Clipboard reading follows the
 * lifecycle: the clip listener is registered in onResume and removed in onPause, and regaining
 * window focus asks the view model to recheck the clipboard. Back moves the view model to the
 * target list state.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.otp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.ts.mobile.sdk.OtpChannel
import com.ts.mobile.sdk.OtpFormatNumeric
import com.ts.mobile.sdk.OtpInputOtpSubmission
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.delayUI
import com.ts.sdk.ui.base.utils.isResendAvailable
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSSMSCodeHandler
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.OtpInputView
import com.ts.sdk.ui.views.base.OnInputCompletedListener
import com.ts.sdk.ui.views.base.OnInputStartedListener
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToSectionSeparator

import timber.log.Timber

internal open class TSOtpFragmentNumeric : TSAuthenticatorFragment<TSOtpViewModel<*>>(), View.OnClickListener,
    OnInputCompletedListener, OnInputStartedListener {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_OTP

    /**
     * Assigned in onViewCreated, so observers and listener callbacks only reach it after the view
     * is built.
     */
    protected lateinit var inputView: OtpInputView
    /**
     * Built lazily on first access, either from the SMS branch of onViewCreated or from
     * onActivityResult, with this fragment as its host.
     */
    protected val smsHandler: TSSMSCodeHandler<*, *> by
        lazy {
            TSSMSCodeHandler<TSOtpFragmentNumeric, TSOtpViewModel<*>>(this)
        }

    @LayoutRes
    override fun provideLayoutView(): Int? = R.layout.ts_authenticator_otp_numeric

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inputView = view.findViewById(R.id.ts_otp_code_input)
        val resendLabel: TextView = view.findViewById(R.id.ts_otp_btn_resend)

        resendLabel.setOnClickListener(this)
        resendLabel.text = formatString(R.string.ts_authenticator_otp_resend)
        // Throws if no target is selected or its format is not OtpFormatNumeric, so the view model
        // must hold a numeric target before this fragment is shown.
        inputView.init(
            styleBundle,
            (viewModel.selectedTarget!!.format as OtpFormatNumeric).otpLength,
            2
        )

        // There is no need to let the user interact with the view if we don't have a target selected.
        inputView.setClickable(false)

        // On a retry error the partial code is cleared and the input is marked as errored;
        // onInputStarted clears that mark when typing resumes.
        observe(viewModel.errorRetryObserver) {
            inputView.reset()
            inputView.setError(true)
        }

        observe(viewModel.errorRetryObserver) {
            inputView.reset()
            inputView.setError(true)
        }

        observe(viewModel.authenticatorRestartObserver) {
            inputView.reset()
        }

        // Only a non-empty clipboard code replaces the input; null or empty values are ignored.
        observe(viewModel.clipboardObserver) {
            if (it?.isNotEmpty() == true) {
                inputView.setInput(it)
            }
        }

        // Listeners are attached, clicks are enabled and the length is reapplied only inside this
        // block.
        viewModel.selectedTarget?.let {

            (it.format as OtpFormatNumeric).apply {

                inputView.setClickable(true)
                inputView.setOnInputCompletedListener(this@TSOtpFragmentNumeric)
                inputView.setOnInputStartedListener(this@TSOtpFragmentNumeric)
                inputView.inputLength = otpLength

                // SMS targets also accept a code from smsCodeObserver and bind the SMS handler to
                // this fragment's lifecycle; other channels rely on typing or the clipboard.
                if (it.target.channel == OtpChannel.Sms) {
                    observe(viewModel.smsCodeObserver) { code ->
                        if (code != null) {
                            Timber.d("onViewCreated: Setting otp password from sms")
                            inputView.setInput(code)
                        }
                    }

                    smsHandler.withLifecycle(lifecycle)
                }
                // The resend label is hidden when the target does not allow resending.
                resendLabel.visibility = if (it.target.isResendAvailable()) View.VISIBLE else View.GONE
            }
        }


        val styleAttributes = UIStyleAttributes(this)
        uiContext.applyStyleToButtons(styleAttributes, resendLabel)
        uiContext.applyStyleToSectionSeparator(styleAttributes, view.findViewById<View>(R.id.ts_otp_section_separator))
        // Paired with removal in onDestroyView so the focus listener does not outlive the view.
        view.viewTreeObserver?.addOnWindowFocusChangeListener(onWindowFocusChangeListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.i("onActivityResult: called with rc $requestCode and data $data")
        // The target's format is passed along with the result; the elvis branch only logs.
        smsHandler?.onActivityResult(requestCode, resultCode, data, viewModel.selectedTarget?.format)
            ?: run {
                Timber.e("onActivityResult: smsHandler is null!")
            }
    }


    /**
     * The resend label is the only view given this click listener. The input is cleared so a stale
     * partial code is not submitted after a new one is requested.
     */
    override fun onClick(v: View?) {
        viewModel.requestResendCode()
        inputView.reset()
    }

    override fun onInputStarted() {
        inputView.setError(false)
        toolbarIntro.resetToDefaultText()
    }

    override fun onInputCompleted(input: String) {
        // Submit the entered OTP after a short UI delay
        Runnable {
            // The Runnable captures input, so the value submitted is the string present at
            // completion, even if the view changes during the delay.
            viewModel.provideTargetInput(OtpInputOtpSubmission.createOtpSubmission(input))
        }.delayUI(view)
    }

    /**
     * Returning true marks back as handled, so default navigation is skipped and the view model
     * moves to the target list instead.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.requestState(OtpAuthenticatorViewModel.State.TARGETS)
        return true
    }

    override fun onResume() {
        super.onResume()
        // Clipboard monitoring is active only while the fragment is resumed.
        viewModel.registerClipListener()
    }

    override fun onPause() {
        super.onPause()
        viewModel.unregisterClipListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.viewTreeObserver?.removeOnWindowFocusChangeListener(onWindowFocusChangeListener)
    }

    /**
     * Regaining focus, for example after the user copies a code in another app and returns,
     * triggers a fresh clipboard check.
     */
    private val onWindowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        if (hasFocus) {
            viewModel.updateClipboardCode()
        }
    }

}
