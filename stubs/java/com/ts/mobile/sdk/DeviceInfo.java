// Stands in for the closed SDK's DeviceInfo: one of the user's devices in the device management session.
package com.ts.mobile.sdk;

import android.location.Location;

import java.util.Calendar;

public class DeviceInfo {
    private final String mName;
    private final String mModel;
    private final String mOsType;
    private final String mOsVersion;
    private final Calendar mLastAccess;
    private final Location mLastAccessLocation;
    private final boolean mCurrent;

    public DeviceInfo(String name, String model, String osType, String osVersion, Calendar lastAccess,
                      Location lastAccessLocation, boolean current) {
        mName = name;
        mModel = model;
        mOsType = osType;
        mOsVersion = osVersion;
        mLastAccess = lastAccess;
        mLastAccessLocation = lastAccessLocation;
        mCurrent = current;
    }

    public String getName() {
        return mName;
    }

    public String getModel() {
        return mModel;
    }

    public String getOsType() {
        return mOsType;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public Calendar getLastAccess() {
        return mLastAccess;
    }

    public Location getLastAccessLocation() {
        return mLastAccessLocation;
    }

    /**
     * Whether it is the device this app runs on.
     */
    public boolean isCurrent() {
        return mCurrent;
    }
}
