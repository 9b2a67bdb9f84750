/*
 * Counts the rows of the contacts provider and stores the number under "contacts" / "count".
 */
package com.ts.common.internal.core.collection.impl;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ts.common.api.core.collection.Collector;
import com.ts.common.api.core.collection.Information;
import com.ts.common.internal.core.logger.Log;

import java.util.Map;

import javax.inject.Inject;

/**
 * How many contacts the device holds (with the contacts permission).
 */
public class ContactsCollector implements Collector {

    private static final String TAG = Log.getLogTag(ContactsCollector.class);
    private static final String ID = "contacts";

    private final ContentResolver mContentResolver;

    @Inject
    public ContactsCollector(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    @Override
    public boolean update(Information info, CollectorCallback callback, Map<String, Object> additionalParams) {
        // Only the _ID column is requested because only the row count is used. Try-with-resources
        // closes the cursor on every path.
        try (Cursor contacts = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, null, null, null)) {
            // query returns null when the provider can't be reached. No count is written then,
            // which a reader must tell apart from a count of zero.
            if (contacts != null) {
                info.put(ID, "count", contacts.getCount());
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read contacts");
        }
        return true;
    }

    @Override
    public String getID() {
        return ID;
    }
}
