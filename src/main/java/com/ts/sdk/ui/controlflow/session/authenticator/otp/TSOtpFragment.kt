/*
 * Hosts the OTP flow and swaps the child screen inside vgContainer whenever the view model's state
 * changes. TARGETS shows the channel tabs, NUMERIC shows code entry, QR shows a QR code, and
 * EXTERNAL throws. Error-retry events are written into the toolbar's negative text. Back presses
 * cancel or return to TARGETS, depending on the state and how many channels exist.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.otp

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.base.utils.closeKeyboard
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel.State
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel.State.EXTERNAL
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel.State.NUMERIC
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel.State.QR
import com.ts.sdk.ui.uihandler.OtpAuthenticatorViewModel.State.TARGETS

open class TSOtpFragment<VM: TSOtpViewModel<*>> : TSAuthenticatorFragment<VM>() {

    protected lateinit var vgContainer: ViewGroup

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_OTP

    /**
     * Lazy because vgContainer is only assigned in onViewCreated; using cfcm before then fails on
     * the lateinit field.
     */
    protected val cfcm: ChildFragmentCommitManager by lazy {
        ChildFragmentCommitManager(this, vgContainer)
    }

    /**
     * Falls back to TARGETS while the view model has not posted any state yet.
     */
    protected val state: State
        get() = viewModel.stateObserver.value ?: TARGETS

    override fun provideLayoutView() = R.layout.ts_authenticator_otp

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vgContainer = view.findViewById(R.id.ts_otp_vg_root)

        observe(viewModel.errorRetryObserver) {
            toolbarIntro.setNegativeText(
                "${it.title} ${it.introductions}"
            )
        }

        observe(viewModel.stateObserver) {
            requestNewState(it)
        }
    }

    /**
     * Only the TARGETS replacement asks for a back stack entry. The keyboard is closed for TARGETS
     * and QR but not for NUMERIC, where the code is typed.
     */
    protected fun requestNewState(state: State) {
        when (state) {
            TARGETS -> { // First layer: list channels
                closeKeyboard()
                cfcm.shouldAddToBackStack(true)
                    .replace(TSOtpChannelsFragment::class)
            }
            NUMERIC -> // Second layer: enter the received code
                cfcm.replace(TSOtpFragmentNumeric::class)

            QR -> { // Second layer: display QR code to scan
                closeKeyboard()
                cfcm.replace(TSOtpFragmentQR::class)
            }
            EXTERNAL -> // External format is not supported by the default UI
                throw DefaultUIHandlerUnsupportedException(
                    "OTP EXTERNAL format",
                    "Extend OTP classes, or use Numeric/QR OTP"
                )
        }
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        state.apply {
            return when {
                // Elvis binds tighter than <=, so this reads (size ?: -1) <= 1. A null map or a
                // single channel cancels: size 1 gives 1 <= 1, which is true. With two channels in
                // NUMERIC, the view model is asked for TARGETS instead. Both branches report the
                // press as handled.
                this == TARGETS || viewModel.availableTargetsMap?.size ?: -1 <= 1 -> {
                    viewModel.provideCancelOrCancelEscape()
                    true
                }
                else -> {
                    viewModel.requestState(TARGETS)
                    true
                }
            }
        }
    }

}
