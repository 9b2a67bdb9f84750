/*
 * Screen shown after a successful login. It fills the shared success layout with login-specific
 * title, icon, message and button text. Pressing Continue replaces it with BoundUserFragment
 * through the container activity. Back presses are reported as handled without any action, so they
 * do not leave this screen.
 */
package com.zalrivia.eac.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.zalrivia.eac.R
import com.zalrivia.eac.bound.BoundUserFragment
import com.zalrivia.eac.frag.BaseEACFragment
import com.zalrivia.eac.frag.BaseFragment
import com.ts.sdk.ui.base.mvvm.TSView

class LoginSuccessFragment : BaseEACFragment() {
    override fun provideLayoutView(): Int {
        return R.layout.success_screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        toolbarView.setTitle(getString(R.string.login_success_toolbar_title))
        toolbarView.setNavigationIcon(R.drawable.login_appbar)
        // The intro strip under the toolbar is hidden because the message text view carries the
        // content.
        toolbarIntro.hide()

        view.findViewById<TextView>(R.id.tv_success_message).setText(R.string.login_success_login_succefull)
        view.findViewById<Button>(R.id.btn_success_continue).setText(R.string.bind_scuccess_continue)

        view.findViewById<ImageView>(R.id.iv_success_icon).setImageResource(R.drawable.login_success_scr)

        // The same button is looked up again by id; it is the one whose label was set above.
        view.findViewById<Button>(R.id.btn_success_continue).setOnClickListener {
            onContinuePressed()
        }
    }

    override fun homeNavigationType(): BaseFragment.HomeNavigationType {
        return BaseFragment.HomeNavigationType.Cancel
    }

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        return true
    }
    private fun onContinuePressed() {
        containerActivity.switchFragment(BoundUserFragment());
    }
}
