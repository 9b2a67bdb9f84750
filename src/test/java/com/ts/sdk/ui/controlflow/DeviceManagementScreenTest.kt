/*
 * Drives the handler's device-management session. One test lists two devices, opens the
 * non-current one and removes it only after confirming in a dialog. The other test hands over an
 * empty list and expects the session to finish. The services fake records each removeDevice call
 * and counts finishSession calls, while its other calls return promises that never complete.
 */
package com.ts.sdk.ui.controlflow

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.DeviceInfo
import com.ts.mobile.sdk.DeviceManagementAction
import com.ts.mobile.sdk.DeviceManagementSessionServices
import com.ts.mobile.sdk.ManagedDevice
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.UIHandlerScreenTest
import com.ts.sdk.ui.controlflow.session.dm.TSDeviceDetailsFragment
import com.ts.sdk.ui.controlflow.session.dm.TSDevicesListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

class DeviceManagementScreenTest : UIHandlerScreenTest() {

    private val removed = mutableListOf<ManagedDevice>()
    private var finished = 0

    private val services = object : DeviceManagementSessionServices {
        override fun getUiContext() = this@DeviceManagementScreenTest.uiContext
        override fun finishSession() {
            finished++
        }

        override fun requestRefreshDevices() {}
        override fun removeCurrentDeviceAndFinishSession(clientContext: Map<String, Any>?) = PromiseFuture<Boolean, AuthenticationError>()
        // Records the device at the moment of the call, so removed shows exactly when the screen
        // asked for a removal.
        override fun removeDevice(device: ManagedDevice, clientContext: Map<String, Any>?) =
            PromiseFuture<Boolean, AuthenticationError>().also { removed += device }

        override fun renameDevice(device: ManagedDevice, newName: String, clientContext: Map<String, Any>?) =
            PromiseFuture<Boolean, AuthenticationError>()
    }

    /**
     * The last-use date is today minus daysAgo days, so 30 gives a date thirty days back. Every
     * device offers only Rename.
     */
    private fun device(name: String, current: Boolean, daysAgo: Int) = ManagedDevice(
        DeviceInfo(name, "Pixel", "Android", "15", Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }, null, current),
        listOf(DeviceManagementAction.Rename)
    )

    @Test
    fun listsTheDevicesAndRemovesOneAfterConfirmation() {
        val mine = device("My phone", true, 0)
        val old = device("Old tablet", false, 30)
        val session = handler.createDeviceManagementSession("alice")
        session.startSession(services, action, clientContext)
        // The current device is passed second.
        session.setSessionDevicesList(mutableListOf(old, mine))

        val rows = shown<TSDevicesListFragment<*>>().view<RecyclerView>(R.id.ts_session_dm_rv)
        assertEquals(2, rows.adapter!!.itemCount)
        // the current device comes first
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.ts_dm_item_vg_device).performClick()

        val details = shown<TSDeviceDetailsFragment<*>>()
        assertEquals("Old tablet", details.view<TextView>(R.id.ts_dd_tv_name).text.toString())
        // Remove first opens a confirmation dialog, and the assertion below expects no removal
        // call before it is confirmed.
        details.view<TextView>(R.id.ts_dd_btn_remove).performClick()
        idle()
        assertTrue(removed.isEmpty())
        // The dialog's second button confirms the removal.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.ts_view_btn_second_cta).performClick()
        assertEquals(listOf(old), removed)
    }

    @Test
    fun anEmptyListFinishesTheSession() {
        val session = handler.createDeviceManagementSession("alice")
        session.startSession(services, action, clientContext)
        session.setSessionDevicesList(mutableListOf())
        // Checked without idle, so the finish must happen within setSessionDevicesList itself.
        assertEquals(1, finished)
    }
}
