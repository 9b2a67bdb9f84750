/*
 * Hosts a QR scanner as a child fragment for an OTP flow, with a resend button and back navigation
 * to target selection. The view model must implement both OtpAuthenticatorViewModel and
 * ScanQRViewModel, and the same type parameter is given to the TSQrScannerFragment placed in the
 * container. On error recovery, the current child is told to hide its QR format view if it is a
 * scanner.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.otp

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.isResendAvailable
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSQrScannerFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel
import com.ts.sdk.ui.uihandler.ScanQRViewModel
import com.ts.sdk.ui.uihandler.formatString

internal open class TSOtpFragmentQR<VM> : TSAuthenticatorFragment<VM>(), View.OnClickListener
        where VM : OtpAuthenticatorViewModel, VM : ScanQRViewModel {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_OTP
    // Manages the child fragment in ts_otp_qr_container; it is first built when onViewCreated
    // installs the scanner.
    private val cfcm by lazy {
        ChildFragmentCommitManager(
            this, R.id.ts_otp_qr_container
        )
    }

    override fun provideLayoutView(): Int? = R.layout.ts_authenticator_otp_qr

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val resendLabel: Button = view.findViewById(R.id.ts_otp_btn_resend)

        resendLabel.text = formatString(R.string.ts_authenticator_otp_resend)
        resendLabel.setOnClickListener(this)

        // Visibility is only adjusted when findChannel is non-null; otherwise the layout's default
        // stays.
        viewModel.findChannel?.let {
            resendLabel.visibility = if (it.isResendAvailable()) View.VISIBLE else View.GONE
        }

        observe(viewModel.errorRecoveryObserver) {
            (cfcm.currentChild as? TSQrScannerFragment<*>)?.showQRFormatView(false)
        }

        // Runs on every onViewCreated, so a rebuilt view gets a fresh scanner child.
        cfcm.replace(TSQrScannerFragment<VM>())
    }

    override fun onClick(v: View?) {
        // Unlike the numeric screen, there is no typed input to reset, so resend only notifies the
        // view model.
        viewModel.requestResendCode()
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.requestState(OtpAuthenticatorViewModel.State.TARGETS)
        return true
    }
}
