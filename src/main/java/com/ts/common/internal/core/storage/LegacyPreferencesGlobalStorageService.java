package com.ts.common.internal.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The global preferences of older SDK versions, read once to migrate their users.
 */
public class LegacyPreferencesGlobalStorageService {

    private static final String PREFERENCES = "ts_legacy_global";
    private static final String KNOWN_USERNAMES = "known_usernames";

    private final SharedPreferences mPreferences;

    public LegacyPreferencesGlobalStorageService(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A copy, so usernames can be removed while iterating it.
     */
    public Iterable<String> getKnownUsernames() {
        return new ArrayList<>(mPreferences.getStringSet(KNOWN_USERNAMES, new HashSet<String>()));
    }

    public void removeKnownUsername(String username) {
        Set<String> usernames = new HashSet<>(mPreferences.getStringSet(KNOWN_USERNAMES, new HashSet<String>()));
        usernames.remove(username);
        mPreferences.edit().putStringSet(KNOWN_USERNAMES, usernames).apply();
    }
}
