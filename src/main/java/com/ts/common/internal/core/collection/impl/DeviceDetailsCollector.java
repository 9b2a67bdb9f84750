/*
 * Fills the "device_details" section in one synchronous pass from build constants, system
 * settings, display metrics and the injected system services, then reports itself done. Telephony
 * and Wi-Fi entries are added only when their managers were injected as non-null. connectionType
 * reduces the active network to one of four labels.
 */
package com.ts.common.internal.core.collection.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.internal.core.external_authenticators.device.camera.CameraCharacteristicsProvider;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * The device, its system and its connection.
 */
public class DeviceDetailsCollector implements Collector {

    private static final String ID = "device_details";

    private final Context mContext;
    private final TelephonyManager mTelephonyManager;
    private final WifiManager mWifiManager;
    private final ContentResolver mContentResolver;
    private final ConnectivityManager mConnectivityManager;
    private final PackageManager mPackageManager;
    private final CameraCharacteristicsProvider mCameraCharacteristicsProvider;

    @Inject
    public DeviceDetailsCollector(Context context, TelephonyManager telephonyManager, WifiManager wifiManager,
                                  ContentResolver contentResolver, ConnectivityManager connectivityManager,
                                  PackageManager packageManager, Encryptor encryptor,
                                  CameraCharacteristicsProvider cameraCharacteristicsProvider) {
        mContext = context;
        mTelephonyManager = telephonyManager;
        mWifiManager = wifiManager;
        mContentResolver = contentResolver;
        mConnectivityManager = connectivityManager;
        mPackageManager = packageManager;
        mCameraCharacteristicsProvider = cameraCharacteristicsProvider;
    }

    @Override
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        // os_type is a fixed label. The version entries come from build constants, which don't
        // change while the app runs.
        info.put(ID, "os_type", "android");
        info.put(ID, "os_version", Build.VERSION.RELEASE);
        info.put(ID, "sdk_version", Build.VERSION.SDK_INT);
        info.putIfNotNullOrEmpty(ID, "manufacturer", Build.MANUFACTURER);
        info.putIfNotNullOrEmpty(ID, "model", Build.MODEL);
        info.putIfNotNullOrEmpty(ID, "device_name", Settings.Global.getString(mContentResolver, Settings.Global.DEVICE_NAME));
        // The Android ID is read from secure settings, which needs no runtime permission.
        info.putIfNotNullOrEmpty(ID, "device_id", Settings.Secure.getString(mContentResolver, Settings.Secure.ANDROID_ID));
        info.put(ID, "locale", Locale.getDefault().toString());
        info.put(ID, "timezone", TimeZone.getDefault().getID());

        // The app's resource metrics follow the current configuration, so width and height swap
        // when the screen rotates. densityDpi is the density bucket, e.g. 480.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        info.put(ID, "screen_width", metrics.widthPixels);
        info.put(ID, "screen_height", metrics.heightPixels);
        info.put(ID, "screen_density", metrics.densityDpi);

        // This is a system feature flag, so it is written even when the TelephonyManager below is
        // null.
        info.put(ID, "has_telephony", mPackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
        // The injected managers may be null on devices without that service, and their entries are
        // then left out.
        if (mTelephonyManager != null) {
            info.putIfNotNullOrEmpty(ID, "carrier", mTelephonyManager.getNetworkOperatorName());
            info.putIfNotNullOrEmpty(ID, "network_country", mTelephonyManager.getNetworkCountryIso());
        }
        if (mWifiManager != null) {
            info.put(ID, "wifi_enabled", mWifiManager.isWifiEnabled());
        }
        info.put(ID, "connection", connectionType());
        info.put(ID, "has_front_camera", mCameraCharacteristicsProvider.hasFrontCamera(mContext));
        return true;
    }

    /**
     * Maps the active network to "none" (no manager, no active network, or not connected), "wifi",
     * "cellular", or "other" for any other transport such as Ethernet.
     */
    @SuppressWarnings("deprecation")
    private String connectionType() {
        NetworkInfo network = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return "none";
        } else if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "cellular";
        }
        return "other";
    }

    @Override
    public String getID() {
        return ID;
    }
}
