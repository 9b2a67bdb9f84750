/*
 * Merges TSView and DefaultUIFragment by choosing one parent's default for each member both
 * declare. Toolbar navigation and back handling come from TSView, and uiContext comes from
 * DefaultUIFragment. Companion extensions give any Fragment quick access to its AppCompatActivity
 * host, that host's action bar and the Application.
 */
package com.ts.sdk.ui.base.mvvm

import android.app.Application

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.ts.mobile.sdk.UIContext
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIFragment

interface TSFragment<ViewModel : BaseViewModel> : TSView, DefaultUIFragment<ViewModel> {

    override fun addToolbarNavigationListener(toolbarView: Toolbar) {
        super<TSView>.addToolbarNavigationListener(toolbarView)
    }

    override val uiContext: UIContext
        get() = super<DefaultUIFragment>.uiContext

    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        return super<TSView>.onBackPressed(backClickType)
    }

    companion object {
        val Fragment.supportActionBar get() = appActivity.supportActionBar

        /**
         * The cast throws if the fragment is detached or hosted by an activity that is not an
         * AppCompatActivity.
         */
        val Fragment.appActivity get() = activity as AppCompatActivity

        val Fragment.application get() = requireActivity().applicationContext as Application
    }
}
