/*
 * Records whether the biometric provider reports support and enrollment, and which biometric
 * sensors the system declares as features. All of them are stored as booleans under
 * "hw_authenticators".
 */
package com.ts.common.internal.core.collection.impl;

import android.content.pm.PackageManager;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.external_authenticators.device.native_bio.BiometricCryptographyProvider;

import java.util.Map;

import javax.inject.Inject;

/**
 * The device's biometric sensors and whether a biometric is enrolled.
 */
public class HWAuthenticatorsCollector implements Collector {

    private static final String ID = "hw_authenticators";

    private final BiometricCryptographyProvider mBiometricCryptographyProvider;
    private final PackageManager mPackageManager;

    @Inject
    public HWAuthenticatorsCollector(BiometricCryptographyProvider biometricCryptographyProvider, PackageManager packageManager) {
        mBiometricCryptographyProvider = biometricCryptographyProvider;
        mPackageManager = packageManager;
    }

    @Override
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        // The first two values come from the biometric provider's own checks. The three feature
        // flags only show what hardware the system declares, not whether anything of that kind is
        // enrolled.
        info.put(ID, "biometrics_supported", mBiometricCryptographyProvider.isSupported());
        info.put(ID, "biometrics_enrolled", mBiometricCryptographyProvider.isSystemEnrolled());
        info.put(ID, "fingerprint", mPackageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT));
        info.put(ID, "face", mPackageManager.hasSystemFeature(PackageManager.FEATURE_FACE));
        // A device can declare several sensors, so more than one of the three flags may be true.
        info.put(ID, "iris", mPackageManager.hasSystemFeature(PackageManager.FEATURE_IRIS));
        return true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
