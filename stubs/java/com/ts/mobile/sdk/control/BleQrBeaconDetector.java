// Stands in for the closed SDK's BleQrBeaconDetector: finds nearby Bluetooth LE beacons that send a QR code.
package com.ts.mobile.sdk.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A beacon is a device whose advertisement carries service data: that data, read as UTF-8, is the
 * QR code, and the advertised name is its origin. Listeners are told on the main thread whenever a
 * beacon is found or sends another code.
 */
public class BleQrBeaconDetector {
    private static final String TAG = "BleQrBeaconDetector";

    public interface Listener {
        void onDetectedQrsChanged(BleQrBeaconDetector detector);
    }

    public static class BleQrBeaconInfo {
        private final String mBeaconDeviceId;
        private final String mOrigin;
        private final String mQrCode;

        BleQrBeaconInfo(String beaconDeviceId, String origin, String qrCode) {
            mBeaconDeviceId = beaconDeviceId;
            mOrigin = origin;
            mQrCode = qrCode;
        }

        /**
         * The beacon's Bluetooth address.
         */
        public String getBeaconDeviceId() {
            return mBeaconDeviceId;
        }

        public String getOrigin() {
            return mOrigin;
        }

        public String getQrCode() {
            return mQrCode;
        }
    }

    private final BluetoothAdapter mAdapter;
    private final Handler mMainHandler;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, BleQrBeaconInfo> mBeacons = new LinkedHashMap<>();

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onBeaconSeen(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onBeaconSeen(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "Scan failed: " + errorCode);
        }
    };

    public BleQrBeaconDetector(Context context, BluetoothAdapter adapter) {
        mAdapter = adapter;
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Starts scanning; without Bluetooth on, or without the permission to scan, nothing is found.
     */
    public void start() {
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.w(TAG, "Bluetooth is off, no beacon scan");
            return;
        }
        try {
            scanner.startScan(mScanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to scan for beacons", e);
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public synchronized Collection<BleQrBeaconInfo> getDetectedBeacons() {
        return new ArrayList<>(mBeacons.values());
    }

    private void onBeaconSeen(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null || record.getServiceData() == null || record.getServiceData().isEmpty()) {
            return;
        }
        String qrCode = new String(record.getServiceData().values().iterator().next(), StandardCharsets.UTF_8);
        String deviceId = result.getDevice().getAddress();
        synchronized (this) {
            BleQrBeaconInfo known = mBeacons.get(deviceId);
            if (known != null && known.getQrCode().equals(qrCode)) {
                return;
            }
            mBeacons.put(deviceId, new BleQrBeaconInfo(deviceId, record.getDeviceName(), qrCode));
        }
        mMainHandler.post(() -> {
            for (Listener listener : mListeners) {
                listener.onDetectedQrsChanged(this);
            }
        });
    }
}
