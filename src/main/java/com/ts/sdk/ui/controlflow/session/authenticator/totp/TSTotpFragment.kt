/*
 * Shows a TOTP authenticator screen whose content is a child fragment, chosen by the view model's
 * state: target selection, code input, or a QR or text challenge. Each state from stateObserver
 * goes to requestNewState, which replaces the child in ts_container through a lazily built commit
 * manager. Error retries only change the toolbar's negative text. The fragment remembers whether
 * targets were shown and which challenge state came last, and onBackPressed uses these to ask the
 * view model for an earlier state instead of cancelling.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.totp

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSAuthenticatorFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.controlflow.session.authenticator.generic.IShowQrViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ITextInputViewModel
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ShowQrFragment
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ShowTextFragment
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TextInputFragment
import com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve.TSMultiTargetsSelectionFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TSDAuthenticationError
import com.ts.sdk.ui.uihandler.TotpAuthenticatorViewModel

class TSTotpFragment<VM> : TSAuthenticatorFragment<VM>() where VM : IShowQrViewModel, VM : ITextInputViewModel, VM : TotpAuthenticatorViewModel {

    /**
     * keep if it had targets
     */
    protected var hadTargets : Boolean = false

    /**
     * keep if it has challenge
     */
    protected var hadChallenge : TotpAuthenticatorViewModel.State? = null

    override var screenName: DefaultUIScreen = DefaultUIScreens.AUTHENTICATOR_TOTP

    /**
     * container for totp
     */
    protected lateinit var vgContainer : ViewGroup

    /**
     * cfcm for the main container
     */
    protected val cfcm: ChildFragmentCommitManager by lazy {
        // The lazy manager reads vgContainer, so cfcm must not be used before onViewCreated
        // assigns the container, or the lateinit access throws.
        ChildFragmentCommitManager(this@TSTotpFragment, vgContainer)
    }

    override fun provideLayoutView(): Int? = R.layout.ts_view_authenticator_totp

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before the observers are registered, so the container exists before any state
        // callback first builds cfcm.
        vgContainer = view.findViewById(R.id.ts_container)

        observe(viewModel.errorRetryObserver, Observer<TSDAuthenticationError> { totpException ->
            toolbarIntro.setNegativeText(totpException.introductions)
        })

        observe(viewModel.stateObserver, Observer<TotpAuthenticatorViewModel.State> {
            requestNewState(it)
        })
    }


    /**
     * shows the child fragment matching the given state
     */
    protected fun requestNewState(nextState: TotpAuthenticatorViewModel.State = viewModel.stateObserver.value ?: TotpAuthenticatorViewModel.State.TARGETS) {
        when (nextState) {
            TotpAuthenticatorViewModel.State.TARGETS -> {
                //request to select targets
                hadTargets = true
                // Only target selection is added to the back stack; the other states replace the
                // child without it.
                cfcm.shouldAddToBackStack(true).replace(TSMultiTargetsSelectionFragment::class)
            }

            TotpAuthenticatorViewModel.State.INPUT -> {
                //totp input
                cfcm.replace(TextInputFragment::class)
            }

            TotpAuthenticatorViewModel.State.INPUT_CHALLENGE_QR -> {
                // Remembered so that a back press from INPUT returns to this challenge screen
                // rather than to targets.
                hadChallenge = nextState
                cfcm.replace(ShowQrFragment::class)
            }

            TotpAuthenticatorViewModel.State.INPUT_CHALLENGE_TEXTUAL -> {
                hadChallenge = nextState
                cfcm.replace(ShowTextFragment::class)
            }

            else -> {
                //NOOP
            }
        }
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        // A missing state counts as TARGETS, the same default that requestNewState uses.
        val state = viewModel.stateObserver.value ?: TotpAuthenticatorViewModel.State.TARGETS
        val challenge = hadChallenge

        // Example: after INPUT_CHALLENGE_QR and then INPUT, back requests the QR state. From the
        // QR screen with hadTargets true, back requests TARGETS. From TARGETS, or when no targets
        // were ever shown, it cancels.
        if (state == TotpAuthenticatorViewModel.State.INPUT && challenge != null) {
            // back from the input to the challenge
            viewModel.requestState(challenge)
        } else if (hadTargets && state != TotpAuthenticatorViewModel.State.TARGETS) {
            // back to targets selection
            viewModel.requestState(TotpAuthenticatorViewModel.State.TARGETS)
        } else {
            viewModel.provideCancelOrCancelEscape()
        }

        // Returns true in every branch, so this fragment handles each back press itself.
        return true
    }
}
