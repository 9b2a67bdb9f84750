package com.ts.sdk.ui.controlflow.session.dm

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.ManagedDevice
import com.ts.sdk.ui.R

/**
 * Fills the devices list of [fragment] with each new list; a tap on a row opens its details.
 */
internal class DevicesObserver(val fragment: TSDevicesListFragment<*>) : Observer<List<ManagedDevice>> {

    override fun onChanged(devices: List<ManagedDevice>?) {
        val rvList = fragment.view?.findViewById<RecyclerView>(R.id.ts_session_dm_rv) ?: return
        rvList.adapter = DeviceManagementRecyclerAdapter(fragment.styleBundle, devices.orEmpty(), DeviceDetailsLambda(this))
    }
}
