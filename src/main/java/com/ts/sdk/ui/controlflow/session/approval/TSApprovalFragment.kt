/*
 * Hosts the approval screen as a container that gets the details fragment when the view is
 * created. It swaps in the error fragment whenever the view model's error observer emits. Back
 * presses are logged and forwarded to the view model.
 */
package com.ts.sdk.ui.controlflow.session.approval

import com.ts.sdk.ui.base.mvvm.TSView.BackClickType
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.ApprovalViewModel
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.views.base.BaseFragment
import timber.log.Timber

/**
 * Default Fragment for Approval Journey. This fragment displays Approval Detailed View or Error View.
 *
 * @typeparam VM Type of the View Model
 *
 * @property vgContainer [ViewGroup] container for the inner fragments
 */
internal class TSApprovalFragment<VM> : BaseFragment(), TSFragment<VM>, TSView where VM : TSViewModel<*>, VM : ApprovalViewModel {
    override lateinit var viewModel: VM

    override var screenName: DefaultUIScreen = DefaultUIScreens.APPROVAL

    private lateinit var vgContainer: ViewGroup

    /**
     * Lazy because it needs vgContainer, which is set only in onViewCreated; using cfcm before
     * that would throw on the uninitialized lateinit.
     */
    private val cfcm by lazy { ChildFragmentCommitManager(this, vgContainer) }

    override fun provideLayoutView() = R.layout.ts_session_approval

    override fun onBackPressed(backClickType: BackClickType): Boolean {
        Timber.d("TSApprovalFragment: onBackPressed")
        viewModel.onBackPressed()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vgContainer = view.findViewById(R.id.ts_session_approval_container)
        // The details screen is placed first on every view creation; the error screen replaces it
        // only through the observer below.
        cfcm.replace(TSApprovalDetailsFragment::class)

        // The emitted value is ignored here. TSApprovalErrorFragment reads errorResultObserver
        // itself when its view is created, so the value must already be set when this fires.
        observe(viewModel.errorResultObserver) {
            cfcm.replace(TSApprovalErrorFragment::class)
        }
    }
}
