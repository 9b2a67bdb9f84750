/*
 * Picks the newest last-known fix across enabled location providers when fine or coarse permission
 * is granted, and writes its coordinates, accuracy and time under "location". When the name
 * "country" is also among the enabled collectors, it writes a country code under "country" as
 * well. That code is geocoded from the fix, or taken from the mobile network when geocoding gives
 * nothing. The "country" section is therefore produced here and has no collector of its own.
 */
package com.ts.common.internal.core.collection.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.ts.common.api.core.collection.CollectionAPI;
import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.logger.Log;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The device's last known location (with a location permission) and, when the "country" collector
 * is enabled too, its country.
 */
public class LocationCollector implements Collector {

    private static final String TAG = Log.getLogTag(LocationCollector.class);
    private static final String ID = "location";
    private static final String COUNTRY_ID = "country";

    private final Context mContext;

    @Inject
    public LocationCollector(Context context) {
        mContext = context;
    }

    @Override
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        Location location = lastKnownLocation();
        if (location != null) {
            info.put(ID, "latitude", location.getLatitude());
            info.put(ID, "longitude", location.getLongitude());
            info.put(ID, "accuracy", location.getAccuracy());
            // getTime is the fix's wall-clock time in milliseconds since the epoch, and it can be
            // much older than this run.
            info.put(ID, "time", location.getTime());
        }
        // This check is independent of the location result, so the country is sought even without
        // a fix, and then comes from the network.
        if (CollectionAPI.isCollectorEnabled(COUNTRY_ID)) {
            info.putIfNotNullOrEmpty(COUNTRY_ID, "country_code", country(location));
        }
        return true;
    }

    private Location lastKnownLocation() {
        // Either permission is enough. With neither, no provider is queried and null is returned.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. For example, fixes with times 1000
            // and 2000 yield the 2000 one; on equal times the first provider listed wins, because
            // the comparison is strict.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Permission can change between the check and the call. Any best fix found before the
            // exception is still returned.
            Log.w(TAG, "no permission to read the location");
        }
        return best;
    }

    /**
     * From the location where a geocoder can tell, else from the mobile network.
     */
    @SuppressWarnings("deprecation")
    private String country(Location location) {
        if (location != null && Geocoder.isPresent()) {
            try {
                // At most one address is requested. This call blocks the calling thread while it
                // resolves.
                List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // If the first address has no country code, this returns null and does not
                    // fall back to the network.
                    return addresses.get(0).getCountryCode();
                }
            } catch (Exception e) {
                // Any failure, such as an I/O error or out-of-range coordinates, falls through to
                // the network country below.
                Log.w(TAG, "geocoding failed: " + e.getMessage());
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country ISO is empty when no mobile network is registered.
        return telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
    }

    @Override
    public String getID() {
        return ID;
    }
}
