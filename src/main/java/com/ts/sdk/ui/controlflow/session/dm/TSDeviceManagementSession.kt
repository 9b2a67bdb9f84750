/*
 * Bridges the device-management session callbacks to the screen's view model. startSession must
 * run first so that services is set before setSessionDevicesList. That method hands a non-empty
 * device list to the view model through viewModelListener, or logs an error and ends the session
 * through services for an empty one.
 */
package com.ts.sdk.ui.controlflow.session.dm

import androidx.fragment.app.Fragment
import com.ts.mobile.sdk.DeviceManagementSessionServices
import com.ts.mobile.sdk.ManagedDevice
import com.ts.mobile.sdk.PolicyAction
import com.ts.mobile.sdk.UIDeviceManagementSession
import com.ts.sdk.ui.base.ViewModelInitializeListener
import com.ts.sdk.ui.base.mvvm.TSSession
import com.ts.sdk.ui.uihandler.DefaultUIScreens
import com.ts.sdk.ui.uihandler.DeviceManagementViewModel
import timber.log.Timber

open class TSDeviceManagementSession(
    fragmentClass: Class<out Fragment> = DefaultUIScreens.DEVICE_MANAGEMENT.defaultClass,
    viewModelClass: Class<out DeviceManagementViewModel> = TSDeviceManagementViewModel::class.java,
) : TSSession(fragmentClass, viewModelClass), UIDeviceManagementSession {

    override val viewModelListener: ViewModelInitializeListener<TSDeviceManagementViewModel<*>> by lazy {
        ViewModelInitializeListener(this)
    }

    /**
     * Set only by startSession; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var services: DeviceManagementSessionServices
        private set

    override fun startSession(
        deviceManagementSessionServices: DeviceManagementSessionServices,
        actionContext: PolicyAction?,
        clientContext: MutableMap<String, Any>?
    ) {
        // Stored before delegating to the base start, so it is already set when later callbacks
        // use it.
        this.services = deviceManagementSessionServices
        super.startSession(clientContext = clientContext, actionContext = actionContext)
    }

    override fun setSessionDevicesList(devices: List<ManagedDevice>) {
        // For example, an empty list never reaches the view model and finishes the session, while
        // a list of one or more devices goes to setDevices.
        when (devices.isNotEmpty()) {
            true -> {
                viewModelListener.runInViewModel {
                    it.setDevices(devices)
                }
            }
            else -> {
                Timber.e("setSessionDevicesList() is empty. killing session.")
                services.finishSession()
            }
        }
    }
}
