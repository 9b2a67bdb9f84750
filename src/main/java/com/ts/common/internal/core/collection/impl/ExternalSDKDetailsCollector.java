/*
 * Records the host app's package name, the SDK's version label, and the host app's version name
 * and code under "external_sdk_details".
 */
package com.ts.common.internal.core.collection.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.logger.Log;

import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * The app that embeds the SDK, and the SDK's own version.
 */
public class ExternalSDKDetailsCollector implements Collector {

    private static final String TAG = Log.getLogTag(ExternalSDKDetailsCollector.class);
    private static final String ID = "external_sdk_details";

    private final Context mContext;

    @Inject
    public ExternalSDKDetailsCollector(Context context) {
        mContext = context;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        info.put(ID, "app_id", mContext.getPackageName());
        // Locale.US keeps the build number in ASCII digits whatever the device locale is. The
        // result is the version name followed by the build number in parentheses.
        info.put(ID, "sdk_version", String.format(Locale.US, "%s (%d)", "6.3.1", 10153));
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            info.putIfNotNullOrEmpty(ID, "app_version", packageInfo.versionName);
            // versionCode is the deprecated int form, and the long version code is not read.
            info.put(ID, "app_version_code", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // app_id and sdk_version have already been written at this point, so only the two app
            // version entries are lost.
            Log.w(TAG, "the app's own package was not found");
        }
        return true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
