package com.ts.sdk.ui.uihandler

import androidx.lifecycle.LiveData

import com.ts.mobile.sdk.ManagedDevice

/**
 * Device Management can have a few requests to call
 */
interface DeviceManagementViewModel : BaseViewModel, BaseViewModelWithRefresh {
    /**
     * Observe to find about [ManagedDevice] details
     */
    val deviceDetailsObserver: LiveData<ManagedDevice?>

    /**
     * Observe to find about [ManagedDevice] list
     */
    val devicesObserver: LiveData<out List<ManagedDevice>>

    /**
     * Observe to find about [ManagedDevice] remove
     */
    val removeResultObserver: LiveData<TSDCompletion<ManagedDevice>?>

    /**
     * Observe to find about currently used [ManagedDevice] being removed
     */
    val currentDeviceRemovedResultObserver: LiveData<TSDCompletion<ManagedDevice>?>

    /**
     * Observe to find about [ManagedDevice] rename
     */
    val renameResultObserver: LiveData<TSDCompletion<ManagedDevice>?>

    /**
     * Start request to obtain [ManagedDevice] details
     */
    fun requestDetails(device: ManagedDevice)

    /**
     * Start request to remove [ManagedDevice]
     */
    fun requestRemove(device: ManagedDevice)

    /**
     * Start request to remove _current_ used [ManagedDevice]
     */
    fun requestRemoveCurrentDevice(device: ManagedDevice)

    /**
     * Start request to rename [ManagedDevice]
     *
     * @param newName to replace existing one
     */
    fun requestRename(newName: String, device: ManagedDevice)
}
