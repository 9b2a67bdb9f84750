/*
 * Hosts the TOTP generation flow and fills a child container with one screen for each state the
 * view model reports. On first creation it asks the view model to start generation. It then
 * observes title, introduction text and state, sending the first two to the toolbar and the state
 * to requestNewState, which swaps the child fragment. Back from a textual or QR challenge returns
 * to the challenge list. Back from any other state asks the view model to cancel.
 */
package com.ts.sdk.ui.controlflow.session.totp

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSQrScannerFragment
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TextInputFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TotpViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment

/**
Top level generation screen
 */
open class TSTotpGenerationFragment<VM : TotpViewModel> : BaseSupportFragment(), TSFragment<VM> {
    override lateinit var viewModel: VM
    override var screenName: DefaultUIScreen = DefaultUIScreens.TOTP_GENERATION


    protected lateinit var vgContainer: ViewGroup
    /**
     * Lazy, so vgContainer is read on first use; that must come after onViewCreated assigns it, or
     * the lateinit access throws.
     */
    protected val cfcm by lazy { ChildFragmentCommitManager(this, vgContainer) }

    @LayoutRes
    override fun provideLayoutView() = R.layout.ts_session_totp_challenge

    override fun homeNavigationType() = HomeNavigationType.Cancel

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        vgContainer = view.findViewById(R.id.ts_totp_challenge_vg_root)

        // Only null on a fresh creation, so a recreated fragment, as after rotation, does not
        // restart generation.
        if (null == savedInstanceState) {
            viewModel.startGeneration()
        }

        observe(viewModel.titleObserver, Observer {
            toolbarView.setTitle(it)
        })
        observe(viewModel.introductionsObserver, Observer {
            toolbarIntro.setDefaultText(it)
        })

        // Each state emitted replaces the child screen, e.g. GENERATION_TIME shows
        // TSTotpGenerationCodeFragment.
        observe(viewModel.stateObserver, Observer {
            requestNewState(state = it)
        })
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        // For example, pressing back while on CHALLENGE_QR goes to CHALLENGE_LIST instead of
        // leaving the flow.
        when (viewModel.stateObserver.value) {
            TotpViewModel.State.CHALLENGE_TEXTUAL,
            TotpViewModel.State.CHALLENGE_QR -> {
                viewModel.requestState(TotpViewModel.State.CHALLENGE_LIST)
                return true
            }
            else -> {
                // fall through
            }
        }
        // Back is always reported as handled, so the host never pops this screen by itself;
        // leaving goes through the view model's cancel.
        viewModel.provideCancel()
        return true
    }

    /**
     * States not listed here leave the current child screen in place.
     */
    protected fun requestNewState(state: TotpViewModel.State) = when (state) {
        TotpViewModel.State.GENERATION_TIME -> cfcm.replace(TSTotpGenerationCodeFragment::class)
        TotpViewModel.State.GENERATION_UNBOUND -> cfcm.replace(TSTotpGenerationUnboundFragment::class)
        TotpViewModel.State.CHALLENGE_LIST -> cfcm.replace(TSTotpGenerationSelectChallengeFragment::class)
        TotpViewModel.State.CHALLENGE_TEXTUAL -> cfcm.replace(TextInputFragment::class)
        TotpViewModel.State.CHALLENGE_QR -> cfcm.replace(TSQrScannerFragment::class)
        else -> {
            // invalid state
        }
    }

}
