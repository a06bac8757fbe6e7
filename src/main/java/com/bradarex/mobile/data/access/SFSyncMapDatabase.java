/*
 * Gives static entry points that each obtain the sync map SQLite database, run one update or
 * delete, and release it again. One shared instance is created on the first obtainDatabase call
 * that has a context, and it is opened writable from the application context. Obtain and release
 * move a reference count up and down. The operations reset a user's sync state in syncmap_table,
 * delete a user's rows from syncmap_table and syncroots_table, and set
 * client_override_sync_settings in users. The class also holds an account column projection, a
 * small data holder and a date formatter.
 */
package com.bradarex.mobile.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradarex.core.log.Log2;
import com.bradarex.core.model.LocationType;
import com.bradarex.mobile.dataobjects.SFGenericDataType;
import com.bradarex.mobile.shared.NullContextError;
import com.bradarex.mobile.v3.TimestampFormat;

import java.util.Date;

/*
 * Deals with the SQLite version of the Sync Map Database
 */

public class SFSyncMapDatabase {

    public static final String ALL_SHARED_NAME = LocationType.ALLSHARED.toString();

    private static SFSyncMapDatabase instance = null;
    /**
     * Number of obtained references that have not yet been released.
     */
    private static int openCount = 0;

    private Context appContext = null;
    SQLiteDatabase database = null;

    private SyncMapDatabaseHelper helper = null;

    /**
     * Synchronized so that creating, opening and counting the shared instance happen on one thread
     * at a time.
     */
    static synchronized SFSyncMapDatabase obtainDatabase(Context context) {

        SFSyncMapDatabase instance = null;
        try {
            if (SFSyncMapDatabase.instance == null) {
                SFSyncMapDatabase.instance = new SFSyncMapDatabase();
                // With no context, the new instance is left unopened, and this call returns null
                // without counting.
                if (context == null) {
                    Log2.error("SFSyncMapDatabase", "obtainDatabase", new NullContextError("", context));
                    return instance;
                } else {
                    SFSyncMapDatabase.instance.open(context);
                }
            }
        } catch (SQLException ex) {
            Log2.error("SFSyncMapDatabase", "obtainDatabase: ", ex);
            // An SQLException while opening drops the instance, so this call returns null and the
            // next call creates and opens it again.
            SFSyncMapDatabase.instance = null;
        }
        if (SFSyncMapDatabase.instance != null) {
            openCount++;
            instance = SFSyncMapDatabase.instance;
        }

        return instance;
    }

    static synchronized void releaseDatabase(SFSyncMapDatabase instance) {

        if (instance != null) {
            if (SFSyncMapDatabase.instance == null) {
                Log2.error("SFSyncMapDatabase", "", new Exception("trying to release an instance after has already been deallocated"));
            } else {
                // Only lowers the count; the database is not closed here. A null argument does
                // nothing.
                openCount--;
            }
        }

    }

    /**
     * Opens the database using the application context
     *
     * @param context
     */
    private SFSyncMapDatabase open(Context context) throws SQLException {
        if (context != null) {
            // The application context is kept instead of the caller's, so a short-lived context
            // such as an activity is not held.
            appContext = context.getApplicationContext();
            helper = SyncMapDatabaseHelper.getInstance(appContext);
            database = helper.getWritableDatabase();
        }
        return this;
    }

    private int clearSyncState(String session) {
        ContentValues cv = new ContentValues();
        // Marks every row of the user as not synced and drops its local hash. The user match is
        // case-sensitive, unlike deleteForUser.
        cv.put("sync_state", false);
        cv.putNull("local_hash");
        return database.update("syncmap_table", cv,
                "user_id=? ", new String[]{session});
    }

    private int deleteForUser(String session) {
        Log2.debug("SFSyncMapDatabase", "Deleting ");
        // Sync roots are deleted first, but only the syncmap_table count is returned, e.g. 2 roots
        // and 5 map rows give 5.
        database.delete("syncroots_table",
                "userid=? COLLATE NOCASE ",
                new String[]{session});
        return database.delete("syncmap_table",
                "user_id=? COLLATE NOCASE ",
                new String[]{session});
    }

    /**
     * Resets the sync state for a specific user
     *
     * @param context application context
     * @param session session identifier
     * @return the number of rows affected by this operation
     */
    public static int resetSyncState(Context context, String session) {
        int rowsAffected = 0;
        // A null context or a failed open gives 0 without touching the database.
        if (context != null) {
            SFSyncMapDatabase instance = obtainDatabase(context);
            if (instance != null) {
                rowsAffected = instance.clearSyncState(session);
                Log2.debug("SFSyncMapDatabase", "Deleted: " + rowsAffected);
                releaseDatabase(instance);
            }
        }
        return rowsAffected;
    }

    /**
     * Deletes all the user data
     *
     * @param context application context
     * @param session session identifier
     * @return the number of rows affected by this operation
     */
    public static int deleteUserData(Context context, String session) {
        int rowsAffected = 0;
        if (context != null) {
            SFSyncMapDatabase instance = obtainDatabase(context);
            if (instance != null) {
                rowsAffected = instance.deleteForUser(session);
                Log2.debug("SFSyncMapDatabase", "Deleted: " + rowsAffected);
                releaseDatabase(instance);
            }
        }
        return rowsAffected;
    }

    /**
     * Records that the user's local files are kept encrypted: client_override_sync_settings 0,
     * the value saving an account with encryption on writes.
     */
    public static int markAccountEncrypted(Context context, String userId) {
        return setOverrideSyncSettings(context, userId, 0);
    }

    /**
     * Records that the user's local files are kept decrypted: client_override_sync_settings 2.
     */
    public static int markAccountDecrypted(Context context, String userId) {
        return setOverrideSyncSettings(context, userId, 2);
    }

    /**
     * Updates the users row matching the exact user id and returns the number of rows changed. It
     * returns 0 for a null context, a failed open or no match.
     */
    private static int setOverrideSyncSettings(Context context, String userId, int value) {
        int rowsAffected = 0;
        if (context != null) {
            SFSyncMapDatabase instance = obtainDatabase(context);
            if (instance != null) {
                ContentValues cv = new ContentValues();
                cv.put("client_override_sync_settings", value);
                rowsAffected = instance.database.update("users", cv, "userid=?", new String[]{userId});
                releaseDatabase(instance);
            }
        }
        return rowsAffected;
    }

    /**
     * Columns of the account projection
     */
    public static final class AccountColumns {
        /**
         * The column order matches the index comments, so a cursor built on this projection reads
         * the host at index 1 and sf_userid at index 4.
         */
        public static final String[] PROJECTION = new String[]{"_id", // 0
                "host", // 1
                "username", // 2
                "password", // 3
                "sf_userid" // 4
        };
    }

    /**
     * Holder of a value string, a flag and a label, with empty and false defaults.
     */
    public static class SFSyncMapData extends SFGenericDataType {
        public String value = "";
        public boolean flag = false;
        public String label = "";


        public SFSyncMapData() {
        }

        public SFSyncMapData(Parcel in) {
            super();
            Log2.error("SFSyncMapDatabase", "Guessed wrong", new Exception("Guessed wrong"));
        }

        public static final Parcelable.Creator<SFSyncMapData> CREATOR = new Parcelable.Creator<SFSyncMapData>() {
            @Override
            public SFSyncMapData createFromParcel(Parcel source) {
                SFSyncMapData ti = new SFSyncMapData(source);
                return ti;
            }

            @Override
            public SFSyncMapData[] newArray(int size) {
                return new SFSyncMapData[size];
            }
        };

    }

    // Formats web service dates with the timestamp format; a missing date becomes now.
    public static String formatDate(Date date) {
        if (date == null) {
            Log2.warn("SFSyncMapDatabase", "NULL date returned by server");
            date = new Date();
        }
        return TimestampFormat.timestampFormat.format(date);
    }
}
