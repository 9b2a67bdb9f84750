/*
 * Writes the device owner's display name from the profile card, then the name of the first account
 * that looks like an e-mail address, under "owner_details".
 */
package com.ts.common.internal.core.collection.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Patterns;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.logger.Log;

import java.util.Map;

import javax.inject.Inject;

/**
 * The device owner's name from the profile card (with the contacts permission) and the first
 * e-mail address among the accounts.
 */
public class OwnerDetailsCollector implements Collector {

    private static final String TAG = Log.getLogTag(OwnerDetailsCollector.class);
    private static final String ID = "owner_details";

    private final AccountManager mAccountManager;
    private final ContentResolver mContentResolver;

    @Inject
    public OwnerDetailsCollector(AccountManager accountManager, ContentResolver contentResolver) {
        mAccountManager = accountManager;
        mContentResolver = contentResolver;
    }

    @Override
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        try (Cursor profile = mContentResolver.query(ContactsContract.Profile.CONTENT_URI,
                new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null)) {
            // Only the first profile row is read. A null cursor or an empty profile leaves the
            // name out.
            if (profile != null && profile.moveToFirst()) {
                info.putIfNotNullOrEmpty(ID, "name", profile.getString(0));
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the owner's profile");
        }
        // Accounts are tried in the order AccountManager returns them. The break keeps only the
        // first name that matches the e-mail pattern, so a name without an at sign is skipped.
        for (Account account : mAccountManager.getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                info.put(ID, "email", account.name);
                break;
            }
        }
        return true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
