// Stands in for the closed SDK's MobileApproval: a request the user may approve or deny.
package com.ts.mobile.sdk;

import android.location.Location;

import java.util.Calendar;

/**
 * Keeps each value handed to the constructor as it is given, without checks or copies, and returns
 * it unchanged from its getter; the nested OriginDevice holds the requesting device's details the
 * same way, and nothing here derives or changes a value.
 */
public class MobileApproval {
    private final String mApprovalId;
    private final String mTitle;
    private final String mSource;
    private final String mDetails;
    private final MobileApprovalStatus mStatus;
    private final Calendar mCreationTime;
    private final Calendar mExpiresAt;
    private final Location mLocation;
    private final OriginDevice mOriginDevice;

    /**
     * @param location where the request came from, or null
     * @param originDevice the device the request came from, or null
     */
    public MobileApproval(String approvalId, String title, String source, String details, MobileApprovalStatus status,
                          Calendar creationTime, Calendar expiresAt, Location location, OriginDevice originDevice) {
        mApprovalId = approvalId;
        mTitle = title;
        mSource = source;
        mDetails = details;
        mStatus = status;
        mCreationTime = creationTime;
        mExpiresAt = expiresAt;
        mLocation = location;
        mOriginDevice = originDevice;
    }

    public String getApprovalId() {
        return mApprovalId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSource() {
        return mSource;
    }

    public String getDetails() {
        return mDetails;
    }

    public MobileApprovalStatus getStatus() {
        return mStatus;
    }

    public Calendar getCreationTime() {
        return mCreationTime;
    }

    public Calendar getExpiresAt() {
        return mExpiresAt;
    }

    public Location getLocation() {
        return mLocation;
    }

    public OriginDevice getOriginDevice() {
        return mOriginDevice;
    }

    /**
     * The device a request came from. Each value may be null.
     */
    public static class OriginDevice {
        private final String mAlias;
        private final String mOsType;
        private final String mOsVersion;
        private final Calendar mLastAccessed;

        public OriginDevice(String alias, String osType, String osVersion, Calendar lastAccessed) {
            mAlias = alias;
            mOsType = osType;
            mOsVersion = osVersion;
            mLastAccessed = lastAccessed;
        }

        public String getAlias() {
            return mAlias;
        }

        public String getOsType() {
            return mOsType;
        }

        public String getOsVersion() {
            return mOsVersion;
        }

        public Calendar getLastAccessed() {
            return mLastAccessed;
        }
    }
}
