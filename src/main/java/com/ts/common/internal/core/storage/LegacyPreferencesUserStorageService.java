/*
 * Each username opens its own preferences file, named by the prefix plus the username. The getters
 * return null or false for absent keys. Per-method keys join the lowercased enum name with a
 * suffix, so PIN reads "pin.enc_alias" and "pin.salt". Once clearAll has run, isEmpty reads true.
 */
package com.ts.common.internal.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ts.common.internal.core.web.data.controlflow.authentication.AuthenticationMethodType;

import java.util.Locale;

/**
 * One user's preferences as older SDK versions kept them, read once to migrate them.
 */
public class LegacyPreferencesUserStorageService {

    private static final String PREFERENCES_PREFIX = "ts_legacy_user.";
    private static final String DEVICE_BOUND = "device_bound";
    private static final String DEVICE_ID = "device_id";
    private static final String FINGERPRINT_SIGNATURE_ALIAS = "fingerprint_signature_alias";
    private static final String ENC_ALIAS = ".enc_alias";
    private static final String SALT = ".salt";

    private final SharedPreferences mPreferences;

    public LegacyPreferencesUserStorageService(Context context, String username) {
        mPreferences = context.getSharedPreferences(PREFERENCES_PREFIX + username, Context.MODE_PRIVATE);
    }

    public boolean isBound() {
        return mPreferences.getBoolean(DEVICE_BOUND, false);
    }

    public boolean isEmpty() {
        return mPreferences.getAll().isEmpty();
    }

    public String getDeviceId() {
        return mPreferences.getString(DEVICE_ID, null);
    }

    public String getFingerprintSignatureAlias() {
        return mPreferences.getString(FINGERPRINT_SIGNATURE_ALIAS, null);
    }

    /**
     * True when the method was registered, which left its encrypted key alias behind.
     */
    public boolean hasAuthData(AuthenticationMethodType type) {
        // Only the presence of the key is checked, so an alias stored with any value counts as
        // registered data.
        return mPreferences.contains(prefix(type) + ENC_ALIAS);
    }

    public String getEncAlias(AuthenticationMethodType type) {
        return mPreferences.getString(prefix(type) + ENC_ALIAS, null);
    }

    public byte[] getStoredSalt(AuthenticationMethodType type) {
        String salt = mPreferences.getString(prefix(type) + SALT, null);
        // The salt is stored as unwrapped Base64. A missing key gives null, not an empty array,
        // and malformed text makes Base64.decode throw IllegalArgumentException.
        return salt == null ? null : Base64.decode(salt, Base64.NO_WRAP);
    }

    public void clearAll() {
        // apply clears the in-memory copy at once and writes the file later, so isEmpty called
        // right after already returns true.
        mPreferences.edit().clear().apply();
    }

    private static String prefix(AuthenticationMethodType type) {
        // Locale.US keeps the lowercasing the same on every device locale; PATTERN becomes
        // "pattern" even where "I" would lower to a dotless i.
        return type.name().toLowerCase(Locale.US);
    }
}
