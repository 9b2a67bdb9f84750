/*
 * Lists the names of the devices bonded to the default Bluetooth adapter under "bt_accessories".
 */
package com.ts.common.internal.core.collection.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The Bluetooth accessories paired with the device (with the Bluetooth permission).
 */
public class BluetoothDevicesCollector implements Collector {

    private static final String TAG = Log.getLogTag(BluetoothDevicesCollector.class);
    private static final String ID = "bt_accessories";

    @Inject
    public BluetoothDevicesCollector() {
    }

    @Override
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, and no section is written.
        if (adapter == null) {
            return true;
        }
        List<String> devices = new ArrayList<>();
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // getName can return null, and such a null is added to the list as it is.
                devices.add(device.getName());
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to list paired Bluetooth devices");
            // Names gathered before the exception are dropped and nothing is put, but the
            // collector still reports itself done.
            return true;
        }
        info.putList(ID, devices);
        return true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
