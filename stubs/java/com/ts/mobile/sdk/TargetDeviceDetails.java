// Stands in for the closed SDK's TargetDeviceDetails: the device an authenticator target lives on.
package com.ts.mobile.sdk;

import java.util.Calendar;

public class TargetDeviceDetails {
    private final String mModel;
    private final boolean mCurrent;
    private final Calendar mLastAccessed;

    public TargetDeviceDetails(String model, boolean current, Calendar lastAccessed) {
        mModel = model;
        mCurrent = current;
        mLastAccessed = lastAccessed;
    }

    public String getModel() {
        return mModel;
    }

    /**
     * Whether it is the device this app runs on.
     */
    public boolean isCurrent() {
        return mCurrent;
    }

    /**
     * When the device was last used, or null.
     */
    public Calendar getLastAccessed() {
        return mLastAccessed;
    }
}
