/*
 * Hosts the device-management screen and swaps a child fragment in its container between a devices
 * list and one device's details. The view model's two observers drive each swap, and isList
 * records which child is showing, so back either asks the view model to cancel or returns to the
 * list.
 */
package com.ts.sdk.ui.controlflow.session.dm

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.ChildFragmentCommitManager
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.base.mvvm.TSView
import com.ts.sdk.ui.base.mvvm.observe
import com.ts.sdk.ui.uihandler.DefaultUIScreen
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.DeviceManagementViewModel
import com.ts.sdk.ui.views.base.BaseSupportFragment

open class TSDeviceManagementFragment : BaseSupportFragment(),
    TSFragment<DeviceManagementViewModel> {

    override lateinit var viewModel: DeviceManagementViewModel
    override var screenName: DefaultUIScreen = DefaultUIScreens.DEVICE_MANAGEMENT
    override fun provideLayoutView() = R.layout.ts_session_dm

    protected lateinit var vgContainer: ViewGroup
    protected var isList: Boolean = false

    /**
     * Lazy so it is built only after onViewCreated assigns vgContainer; touching it earlier throws
     * because that lateinit is still unset.
     */
    protected val cfcm: ChildFragmentCommitManager by lazy {
        ChildFragmentCommitManager(this, vgContainer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vgContainer = view.findViewById(R.id.ts_session_dm_container)

        // On a restore the fragment manager already holds the previous child, so the list is only
        // added on a fresh start.
        if (savedInstanceState == null) {
            showList()
        }

        observe(
            viewModel.devicesObserver,
            Observer {
                showList()
            }
        )

        observe(
            viewModel.deviceDetailsObserver,
            Observer {
                showDetails()
            }
        )
    }

    protected fun showList() {
        isList = true
        cfcm.replace(TSDevicesListFragment::class)
    }

    protected fun showDetails() {
        isList = false
        cfcm.replace(TSDeviceDetailsFragment::class)
    }

    override fun homeNavigationType() = HomeNavigationType.Back

    /**
     * Always reports the press as handled: from the list it asks the view model to cancel, from
     * details it goes back to the list.
     */
    override fun onBackPressed(backClickType: TSView.BackClickType): Boolean {
        if (isList) {
            viewModel.provideCancel()
        } else {
            showList()
        }
        return true
    }
}
