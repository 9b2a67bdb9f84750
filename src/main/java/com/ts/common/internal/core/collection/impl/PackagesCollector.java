/*
 * Records the package name of every installed application the PackageManager returns, as one list
 * under "installed_packages".
 */
package com.ts.common.internal.core.collection.impl;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The packages installed on the device that the app can see.
 */
public class PackagesCollector implements Collector {

    private static final String ID = "installed_packages";

    private final PackageManager mPackageManager;

    @Inject
    public PackagesCollector(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    @Override
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        List<String> packages = new ArrayList<>();
        // Flag 0 requests no extra metadata. Package visibility rules limit the list to apps this
        // app may see, and an empty result still writes an empty list.
        for (ApplicationInfo application : mPackageManager.getInstalledApplications(0)) {
            packages.add(application.packageName);
        }
        info.putList(ID, packages);
        return true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
