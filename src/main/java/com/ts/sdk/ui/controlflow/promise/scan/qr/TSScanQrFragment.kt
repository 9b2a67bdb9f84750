/*
 * Hosts the QR-scan screen. It inflates its own layout, shows the view model's introductions as
 * the toolbar title, and places a scanner child fragment of the same view model type in its
 * container. Back presses, and the Cancel home button, route to the view model's cancel or escape.
 */
package com.ts.sdk.ui.controlflow.promise.scan.qr

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.controlflow.session.authenticator.generic.TSQrScannerFragment
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.ScanQRActionViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment

open class TSScanQrFragment<VM : ScanQRActionViewModel> : BaseSupportFragment(), TSFragment<VM> {
    override var screenName: DefaultUIScreen =DefaultUIScreens.SCAN_QR

    override fun provideLayoutView(): Int? {
        return R.layout.ts_promise_scan_qr
    }

    override fun homeNavigationType(): HomeNavigationType {
        return HomeNavigationType.Cancel
    }

    /**
     * Returning true marks the press as handled, so the view model's cancel or escape request
     * replaces the default back behaviour.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.provideCancelOrCancelEscape()
        return true
    }

    override lateinit var viewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observe(viewModel.introductionsObserver) { toolbarView.setTitle(it) }
        // The introduction text is already shown as the toolbar title, so the separate intro view
        // is hidden.
        toolbarIntro.hide()

        // replace puts a new scanner fragment into the session container, in place of whatever
        // child was there.
        ChildFragmentCommitManager(
            parentFragment = this,
            rootId = R.id.ts_session_vg_container
        ).replace(
            TSQrScannerFragment<VM>()
        )
    }
}
