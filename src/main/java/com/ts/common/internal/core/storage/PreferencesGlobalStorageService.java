/*
 * Keeps string values in one private preferences file. Values pass through the injected encryptor
 * on write and back through it on read, while keys are stored as given. Encryption errors are
 * logged and never thrown to the caller.
 */
package com.ts.common.internal.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ts.common.api.core.encryption.Encryptor;
import com.ts.common.api.core.storage.GlobalStorageService;
import com.ts.common.internal.core.logger.Log;

import java.security.GeneralSecurityException;

import javax.inject.Inject;

/**
 * Global storage in the app's private preferences, each value sealed with the encryptor's master
 * key.
 */
public class PreferencesGlobalStorageService implements GlobalStorageService {

    private static final String TAG = Log.getLogTag(PreferencesGlobalStorageService.class);
    private static final String PREFERENCES = "ts_global_storage";

    private final SharedPreferences mPreferences;
    private final Encryptor mEncryptor;

    @Inject
    public PreferencesGlobalStorageService(Context context, Encryptor encryptor) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mEncryptor = encryptor;
    }

    /**
     * A value that cannot be sealed is not written.
     */
    @Override
    public void writeString(String key, String value) {
        try {
            // encryptString runs before the edit is applied. If it throws, nothing is committed
            // and any earlier sealed value for the key stays in place.
            mPreferences.edit().putString(key, mEncryptor.encryptString(value)).apply();
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "failed to seal value for key: " + key, e);
        }
    }

    /**
     * A value that cannot be opened reads as absent.
     */
    @Override
    public String readString(String key) {
        String sealed = mPreferences.getString(key, null);
        if (sealed == null) {
            return null;
        }
        try {
            return mEncryptor.decryptString(sealed);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "failed to open value for key: " + key, e);
            return null;
        }
    }

    @Override
    public void removeString(String key) {
        // Removal does not touch the encryptor, so it still works when the stored value can no
        // longer be opened.
        mPreferences.edit().remove(key).apply();
    }
}
