/*
 * Displays an offline TOTP code. Generation is started only on a fresh creation, and each code the
 * view model emits is written into the code text view. Back presses cancel through the view model
 * and are reported as handled.
 */
package com.zalrivia.eac.login

import android.os.Bundle
import android.view.View

import com.zalrivia.eac.R
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.controlflow.session.totp.TSTotpGenerationCodeFragment
import com.ts.sdk.ui.uihandler.TotpViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment

open class OfflineTotpFragment : TSTotpGenerationCodeFragment<TotpViewModel>() {
    override fun provideLayoutView(): Int {
        return R.layout.offline_totp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView.setTitle(getString(R.string.offline_totp_title))
        toolbarIntro.setDefaultText(R.string.offline_totp_sub_title)
        // After a state restore the start call is skipped, so generation is not started a second
        // time.
        if (savedInstanceState == null) {
            viewModel.startGeneration()
        }
        observe(viewModel.codeObserver) {
            // The subtitle is reset on every new code, which replaces any other text set on the
            // intro in the meantime.
            toolbarIntro.setDefaultText(R.string.offline_totp_sub_title)
            tvCode.text = it.code
            ivCode.invalidate()
        }
    }

    override fun homeNavigationType(): BaseSupportFragment.HomeNavigationType {
        return BaseSupportFragment.HomeNavigationType.Cancel
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        viewModel.provideCancel()
        return true
    }

}
