/*
 * Shows the device list screen: after the base fragment creates the view, it binds the
 * RecyclerView, sets the toolbar title and intro text, and observes the view model's device list.
 * viewModel must be set before onViewCreated, because it is read there, and rvList is only usable
 * after that point.
 */
package com.ts.sdk.ui.controlflow.session.dm

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.DeviceManagementViewModel
import com.ts.sdk.ui.views.addVerticalDecoration
import com.ts.sdk.ui.views.base.BaseSupportFragment

open class TSDevicesListFragment<VM : DeviceManagementViewModel> : BaseSupportFragment(), TSFragment<VM> {
    override lateinit var viewModel: VM
    override var screenName: DefaultUIScreen = DefaultUIScreens.DEVICE_MANAGEMENT
    protected lateinit var rvList: RecyclerView

    override fun provideLayoutView(): Int = R.layout.ts_session_dm_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvList = view.findViewById(R.id.ts_session_dm_rv)

        rvList.addVerticalDecoration()

        toolbarView.setTitle(R.string.ts_session_dm_title)
        toolbarIntro.setDefaultText(R.string.ts_session_dm_intro)
        // DevicesObserver gets this fragment so that row actions can reach its view model.
        observe(viewModel.devicesObserver, DevicesObserver(this))
    }

    override fun homeNavigationType(): BaseSupportFragment.HomeNavigationType = BaseSupportFragment.HomeNavigationType.Back
}
