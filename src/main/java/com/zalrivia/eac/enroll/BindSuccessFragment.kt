/*
 * Shows the screen that confirms a user was bound. It sets the toolbar title and icon, hides the
 * intro bar, and fills in the message and button labels. Pressing continue makes the container
 * activity switch to BoundUserIntroFragment. Back presses are consumed, and home navigation is set
 * to Cancel.
 */
package com.zalrivia.eac.enroll

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalrivia.eac.R
import com.zalrivia.eac.bound.BoundUserIntroFragment
import com.zalrivia.eac.frag.BaseEACFragment
import com.zalrivia.eac.frag.BaseFragment
import com.ts.sdk.ui.base.mvvm.TSView

class BindSuccessFragment: BaseEACFragment() {
    override fun provideLayoutView(): Int = R.layout.success_screen

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarView.title = getString(R.string.bind_scuccess_onboarding_completed)
        toolbarView.setNavigationIcon(R.drawable.congrats_icon_appbar)
        toolbarIntro.hide()
        requireView().findViewById<TextView>(R.id.tv_success_message).text = getString(R.string.bind_scuccess_user_bound)
        requireView().findViewById<Button>(R.id.btn_success_continue).text = getString(R.string.bind_scuccess_continue)
        requireView().findViewById<Button>(R.id.btn_success_continue).setOnClickListener {
            onContinuePressed()
        }
    }

    override fun homeNavigationType(): BaseFragment.HomeNavigationType = BaseFragment.HomeNavigationType.Cancel

    private fun onContinuePressed() {
        containerActivity.switchFragment(BoundUserIntroFragment())
    }
    /**
     * Returning true reports the back press as handled, so this screen is left only through the
     * continue button or the Cancel home action.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        return true
    }
}
