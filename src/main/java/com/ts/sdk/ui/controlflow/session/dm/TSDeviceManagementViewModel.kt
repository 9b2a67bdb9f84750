/*
 * Holds the device-management screen state as LiveData and turns user actions into session service
 * calls. Each mutable observer is exposed read-only through an overridden getter, and setDevices
 * orders the list for display. Remove, remove-current and rename each push the session's next
 * view, then call a service with the session's client context. When the future settles, the
 * listener replaces that view and posts a TSDCompletion with a formatted message, plus the error
 * on rejection. A removal aimed at the wrong kind of device posts an error completion at once,
 * with no view push and no service call.
 */
package com.ts.sdk.ui.controlflow.session.dm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ts.mobile.sdk.AuthenticationError
import com.ts.mobile.sdk.AuthenticationErrorCode
import com.ts.mobile.sdk.ManagedDevice
import com.ts.mobile.sdk.UIContext
import com.ts.mobile.sdk.impl.AuthenticationErrorImpl
import com.ts.mobile.sdk.util.ObservableFuture
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSViewModel
import com.ts.sdk.ui.base.utils.modify
import com.ts.sdk.ui.base.utils.pushNextView
import com.ts.sdk.ui.base.utils.replaceNextView
import com.ts.sdk.ui.uihandler.DeviceManagementViewModel
import com.ts.sdk.ui.uihandler.TSDCompletion
import com.ts.sdk.ui.uihandler.formatString
import timber.log.Timber
import java.util.Collections

open class TSDeviceManagementViewModel<Session : TSDeviceManagementSession> : TSViewModel<Session>(), DeviceManagementViewModel {
    /**
     * Declared with an out projection so the public getter can expose it; writes go through the
     * cast in setDevices.
     */
    protected val devicesMutableObserver: MutableLiveData<out List<ManagedDevice>> = MutableLiveData<List<ManagedDevice>>()
    override val devicesObserver: LiveData<out List<ManagedDevice>>
        get() = devicesMutableObserver

    protected val deviceDetailsMutableObserver = MutableLiveData<ManagedDevice?>()
    override val deviceDetailsObserver: LiveData<ManagedDevice?>
        get() = deviceDetailsMutableObserver

    protected val removeResultMutableObserver = MutableLiveData<TSDCompletion<ManagedDevice>?>()
    override val removeResultObserver: LiveData<TSDCompletion<ManagedDevice>?>
        get() = removeResultMutableObserver

    protected val renameResultMutableObserver = MutableLiveData<TSDCompletion<ManagedDevice>?>()
    override val renameResultObserver: LiveData<TSDCompletion<ManagedDevice>?>
        get() = renameResultMutableObserver

    protected val currentDeviceRemovedResultMutableObserver = MutableLiveData<TSDCompletion<ManagedDevice>?>()
    override val currentDeviceRemovedResultObserver: LiveData<TSDCompletion<ManagedDevice>?>
        get() = currentDeviceRemovedResultMutableObserver

    override val uiContext: UIContext
        get() = session.services.uiContext

    /**
     * Sorts the given list in place, so the caller's list must be mutable, then publishes a
     * reordered copy; for lastAccess 5, 9, 7 with 7 current, the sort gives 9, 7, 5 and the result
     * is 7, 9, 5.
     */
    fun setDevices(list: List<ManagedDevice>) {
        // Most recently accessed first, then the current device moved to the top
        Collections.sort<ManagedDevice>(list, Comparator { device, device2 ->
            compareValues(device2.info.lastAccess, device.info.lastAccess)
        })

        val listNew = mutableListOf<ManagedDevice>()
        list.forEach {
            // Each current device is inserted at the front, while the others keep their sorted
            // order.
            if (it.info.isCurrent!!)
                listNew.add(0, it)
            else
                listNew.add(it)
        }

        // The cast undoes the out projection so that a list can be assigned.
        @Suppress("UNCHECKED_CAST")
        (devicesMutableObserver as MutableLiveData<List<ManagedDevice>>).value = listNew
    }

    override fun requestDetails(device: ManagedDevice) {
        // Publishes the device on deviceDetailsObserver only; no service call is made.
        deviceDetailsMutableObserver.value = device
    }

    override fun requestRefresh() {
        session.services.requestRefreshDevices()
    }

    override fun provideCancel() {
        session.services.finishSession()
    }

    override fun requestRemoveCurrentDevice(device: ManagedDevice) {
        // Only the current device may take this path; any other device gets an immediate error
        // completion below.
        if (device.info.isCurrent) {
            preRequest(device)
            // The client context is modified with this key before it is passed to the removal
            // call.
            session.clientContext.modify("ts_device_removed")
            session.services.removeCurrentDeviceAndFinishSession(session.clientContext).addListener(
                postRequest(currentDeviceRemovedResultMutableObserver, device,
                    R.string.ts_session_dm_item_action_remove_result_positive,
                    R.string.ts_session_dm_item_action_remove_result_negative)
            )
        } else {
            // Empty content and an AppImplementation error; no view was pushed, so nothing is
            // replaced.
            currentDeviceRemovedResultMutableObserver.value =
                TSDCompletion(
                    device,
                    "",
                    AuthenticationErrorImpl(AuthenticationErrorCode.AppImplementation, "Can only remove current device")
                )
        }
    }

    override fun requestRemove(device: ManagedDevice) {
        // The reverse check of requestRemoveCurrentDevice: the current device is refused, and any
        // other device is removed through the service.
        if (device.info.isCurrent)
            removeResultMutableObserver.value = TSDCompletion(device,
            "", AuthenticationErrorImpl(AuthenticationErrorCode.AppImplementation, "Can't remove current device"))
        else {
            preRequest(device)
            session.services.removeDevice(device, session.clientContext)
                .addListener(postRequest(removeResultMutableObserver, device,
                    R.string.ts_session_dm_item_action_remove_result_positive,
                    R.string.ts_session_dm_item_action_remove_result_negative))
        }
    }

    override fun requestRename(newName: String, device: ManagedDevice) {
        preRequest(device)
        Timber.i("requestRename: dm old name: ${device.info.name}")
        // The rename message gets the new name first and the old name second, matching the newName
        // branch in the listener.
        session.services.renameDevice(device, newName, session.clientContext)
            .addListener(postRequest(renameResultMutableObserver, device,
                R.string.ts_session_dm_item_action_rename_result_positive,
                R.string.ts_session_dm_item_action_rename_result_negative, newName))
    }

    private fun preRequest(device: ManagedDevice) {
        // Pushes the session's next view before the service call; the listener's replaceNextView
        // runs once the future settles.
        session.pushNextView()
    }

    /**
     * Builds one listener per request; positive and negative are string resource ids, and a
     * non-null newName selects the rename argument order.
     */
    private fun postRequest(
        observer: MutableLiveData<TSDCompletion<ManagedDevice>?>,
        device: ManagedDevice,
        positive: Int,
        negative: Int,
        newName: String? = null
    ): ObservableFuture.Listener<Boolean, AuthenticationError> = object : ObservableFuture.Listener<Boolean, AuthenticationError> {
        override fun onComplete(t: Boolean) {
            // The Boolean result is not inspected, so any completion is reported with the positive
            // message.
            postRequest(
                content = if (newName != null) formatString(positive, newName, device.info.name)
                else formatString(positive, device.info.name))
        }

        override fun onReject(error: AuthenticationError) {
            postRequest(
                content = if (newName != null) formatString(negative, device.info.name, newName, error.message.orEmpty())
                else formatString(negative, device.info.name, error.message.orEmpty()), error = error)
        }

        private fun postRequest(error: AuthenticationError? = null, content: String) {
            // Replaces the view pushed in preRequest, then posts the completion to the observer
            // passed in for this request.
            session.replaceNextView()
            observer.setValueAndNull(TSDCompletion(device,
                content, error))
        }
    }
}
