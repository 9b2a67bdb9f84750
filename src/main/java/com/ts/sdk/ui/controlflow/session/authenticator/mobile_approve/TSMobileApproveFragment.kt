/*
 * Shows the mobile-approve authenticator screen. Its body is a child fragment that is swapped to
 * match the view model's state. onViewCreated binds the container and observes two things: retry
 * info, which updates the toolbar's negative text, and the state, which goes to requestNewState,
 * where cfcm replaces the child fragment. Back presses either ask the SDK to retry the
 * authenticator or cancel. Polling follows the lifecycle: it resumes in onResume, pauses in onStop
 * and stops in onDestroyView.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.ts.mobile.sdk.ControlRequestType
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSShowBasicQrFragment
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSShowCodeFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.MobileApproveAuthenticatorViewModel

class TSMobileApproveFragment<VM : MobileApproveAuthenticatorViewModel> :
    TSAuthenticatorFragment<VM>() {

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_MOBILE_APPROVE
    override fun provideLayoutView(): Int? = R.layout.ts_authenticator_mobile_approve

    protected lateinit var vgContainer: ViewGroup
    /**
     * Lazy, because vgContainer is only assigned in onViewCreated. Touching cfcm before then
     * throws UninitializedPropertyAccessException.
     */
    protected val cfcm: ChildFragmentCommitManager by lazy {
        ChildFragmentCommitManager(this, vgContainer)
    }

    /**
     * Set the first time the TARGETS state is shown and never cleared here. onBackPressed uses it
     * to decide between retry and cancel.
     */
    protected var hadTargets = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vgContainer = view.findViewById(R.id.ts_container)

        observe(viewModel.errorRetryObserver, Observer {
            toolbarIntro.setNegativeText(it.introductions)
        })

        observe(viewModel.stateObserver, Observer {
            requestNewState(it)
        })
    }

    /**
     * When called with no argument, it uses the current state and falls back to TARGETS if that is
     * null. Any state not listed leaves the current child fragment in place.
     */
    private fun requestNewState(state: MobileApproveAuthenticatorViewModel.State = viewModel.stateObserver.value ?: MobileApproveAuthenticatorViewModel.State.TARGETS) = when (state) {
        MobileApproveAuthenticatorViewModel.State.TARGETS -> {
            hadTargets = true
            cfcm.replace(TSMultiTargetsSelectionFragment::class)
        }
        MobileApproveAuthenticatorViewModel.State.CHALLENGE_QR ->
            cfcm.replace(TSShowBasicQrFragment::class)
        MobileApproveAuthenticatorViewModel.State.CHALLENGE_TEXTUAL ->
            cfcm.replace(TSShowCodeFragment::class)
        MobileApproveAuthenticatorViewModel.State.POLLING ->
            cfcm.replace(TSShowPollingFragment::class)
        else -> {
            // do nothing
        }
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        // A null state counts as TARGETS, matching the default in requestNewState.
        val state: MobileApproveAuthenticatorViewModel.State = viewModel.stateObserver.value ?: MobileApproveAuthenticatorViewModel.State.TARGETS
        // Example: states go TARGETS then POLLING, so back stops polling and asks for
        // RetryAuthenticator to return to target selection. If targets were never shown, or
        // TARGETS is still showing, back cancels instead.
        if (hadTargets && state != MobileApproveAuthenticatorViewModel.State.TARGETS) {
            viewModel.stopPolling()
            viewModel.provideControlRequest(ControlRequestType.RetryAuthenticator)
        }
        else {
            viewModel.provideCancelOrCancelEscape()
        }

        // Returns true in every case, so the back press is consumed here.
        return true
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumePolling()
    }

    override fun onStop() {
        super.onStop()
        viewModel.pausePolling()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stopPolling()
    }
}
