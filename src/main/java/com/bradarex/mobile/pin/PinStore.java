package com.bradarex.mobile.pin;

import android.content.ContentValues;

import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.access.SyncMapDatabaseHelper;

/**
 * The PIN or passcode of each user, kept encrypted in the client_passcode column of the users
 * table.
 */
public class PinStore {

    private static final PinStore instance = new PinStore();

    public static PinStore getInstance() {
        return instance;
    }

    /**
     * Forgets the stored PIN of the user, as saving an account with an empty PIN does.
     */
    public void clearPin(String userId) {
        ContentValues updates = new ContentValues();
        updates.putNull("client_passcode");
        SyncMapDatabaseHelper.getInstance(DataManager.getApplication()).getWritableDatabase()
                .update("users", updates, "userid = ?", new String[]{userId});
    }
}
