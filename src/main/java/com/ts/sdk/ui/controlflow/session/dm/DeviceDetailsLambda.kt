/*
 * Turns a tapped device row into a details request on the fragment's view model; the position is
 * ignored.
 */
package com.ts.sdk.ui.controlflow.session.dm

import com.ts.mobile.sdk.ManagedDevice

internal class DeviceDetailsLambda(private val observer: DevicesObserver)
    : ((ManagedDevice, Int) -> Unit) {
    override fun invoke(device: ManagedDevice, position: Int) = observer.fragment.viewModel.requestDetails(device)
}
