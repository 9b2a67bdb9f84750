/*
 * Records, for each permission the app's own package declares, whether it is granted right now, as
 * a boolean keyed by the permission name under "app_permissions".
 */
package com.ts.common.internal.core.collection.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.logger.Log;

import java.util.Map;

import javax.inject.Inject;

/**
 * Each permission the app asks for, and whether it is granted.
 */
public class AppPermissionsCollector implements Collector {

    private static final String TAG = Log.getLogTag(AppPermissionsCollector.class);
    private static final String ID = "app_permissions";

    private final Context mContext;
    private final PackageManager mPackageManager;

    @Inject
    public AppPermissionsCollector(Context context, PackageManager packageManager) {
        mContext = context;
        mPackageManager = packageManager;
    }

    @Override
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions, and the
            // section is then left empty.
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    // The grant is checked at run time, so a declared permission that has not been
                    // granted, or has been revoked, reports false.
                    info.put(ID, permission, mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, and the collector still reports itself done so the run
            // can complete.
            Log.w(TAG, "the app's own package was not found");
        }
        return true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
