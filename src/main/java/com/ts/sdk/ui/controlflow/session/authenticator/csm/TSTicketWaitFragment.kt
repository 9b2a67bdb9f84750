/*
 * Shows the ticket wait screen by binding the title, intro text and state from a
 * TicketWaitViewModel to the toolbar and a child container. As the state changes, it swaps in a QR
 * child fragment or a polling child fragment. Back presses cancel through the view model, and
 * lifecycle callbacks resume, pause and stop polling.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.csm

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.controlflow.session.authenticator.generic.ShowQrFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.TicketWaitViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment

open class TSTicketWaitFragment<VM : TicketWaitViewModel> : BaseSupportFragment(), TSFragment<VM> {

    override fun provideLayoutView(): Int? = R.layout.ts_session_ticket_wait

    override var screenName: DefaultUIScreen = DefaultUIScreens.TICKET_WAIT

    override lateinit var viewModel: VM

    private lateinit var vgContainer: ViewGroup

    /**
     * Lazy because vgContainer is only assigned in onViewCreated, so touching cfcm earlier would
     * hit the uninitialized lateinit and throw.
     */
    private val cfcm : ChildFragmentCommitManager by lazy {
        ChildFragmentCommitManager(this, vgContainer)
    }
    /**
     * Always returns true, consuming the back press after asking the view model to cancel.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.provideCancel()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = view.run {
        super.onViewCreated(this, savedInstanceState)
        // Assigned before the observers are registered, because a state emission calls
        // requestNewState, which reaches the container through cfcm.
        vgContainer = findViewById(R.id.ts_ticket_wait_container)
        observe(viewModel.titleObserver) { title -> toolbarView.setTitle(title) }
        observe(viewModel.introductionsObserver) { intro -> toolbarIntro.setDefaultText(intro) }
        observe(viewModel.stateObserver) { state -> requestNewState(state) }
    }

    /**
     * Any other state makes no replace call, so whichever child fragment is already shown stays in
     * place.
     */
    private fun requestNewState(state: TicketWaitViewModel.State) {
        when(state) {
            TicketWaitViewModel.State.CHALLENGE_QR -> { // show QR code fragment
                cfcm.replace(ShowQrFragment::class)
            }
            TicketWaitViewModel.State.CHALLENGE_ALPHA_NUMERIC -> { // show polling fragment while sharing code
                cfcm.replace(TSTicketWaitPollingFragment::class)
            }
            else -> { } // dont show anything
        }
    }

    /**
     * Polling resumes on every resume, is paused at onStop and is stopped once the view is
     * destroyed.
     */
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
