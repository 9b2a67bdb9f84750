/*
 * Shows the enrollment intro screen with its toolbar hidden; the enroll button makes the container
 * activity switch to EnrollFragment, and home navigation is shown as Cancel.
 */
package com.zalrivia.eac.enroll

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zalrivia.eac.R
import com.zalrivia.eac.frag.BaseEACFragment
import com.zalrivia.eac.frag.BaseFragment
import com.ts.sdk.ui.base.mvvm.TSView

class EnrollIntroFragment : BaseEACFragment() {
    override fun provideLayoutView(): Int {
        return R.layout.fragment_enroll_intro
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarIntro.hide()
        view.findViewById<Button>(R.id.enroll_btn).setOnClickListener { containerActivity.switchFragment(EnrollFragment()) }
    }

    override fun homeNavigationType(): BaseFragment.HomeNavigationType {
        return BaseFragment.HomeNavigationType.Cancel
    }

    /**
     * Every back press is reported as handled by this fragment.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean = true
}
