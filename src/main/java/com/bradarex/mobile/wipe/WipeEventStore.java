/*
 * Keeps a local SQLite table of file events per user and turns rows into SFDeviceLogEntry objects.
 * One shared instance is opened lazily and reference-counted. Each acquire adds a reference, each
 * release removes one, and the database closes when the count returns to zero, so every acquire
 * needs a matching release. getLogEntries wraps that cycle around a query for a set of user ids.
 */
package com.bradarex.mobile.wipe;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvaro.sharefile.api.models.SFDeviceLogEntry;
import com.pelvaro.sharefile.api.models.SFDeviceLogEntryAction;
import com.bradarex.core.log.Log2;

import java.util.ArrayList;

public class WipeEventStore {
    /**
     * The shared instance and its count are static and change only inside the synchronized acquire
     * and release.
     */
    private static WipeEventStore instance;
    public static final String TABLE_WIPEEVENTS = "wipeevents_table";

    // Table WIPEEVENTS Columns names
    public static final String KEY_ROWID = "_id";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_FILE_ID = "file_id";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ACTION = "action";
    public static final String KEY_INFO = "info";

    private static final String DATABASE_NAME = "sf_wipeevents.db";
    private static final int DATABASE_VERSION = 3;

    private static final String TAG = WipeEventStore.class.getSimpleName();

    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Counts outstanding acquire calls against the shared instance.
     */
    private static int refCount = 0;

    private WipeEventStore() {

    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. Action is stored as an integer code that
     * readEntry maps back, and info is the only text column that may be null.
     */
    public static void createTable(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_WIPEEVENTS).append(" (");
        builder.append(KEY_ROWID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append(KEY_FILENAME).append(" TEXT NOT NULL,");
        builder.append(KEY_FILE_ID).append(" TEXT NOT NULL,");
        builder.append(KEY_TIMESTAMP).append(" INTEGER,");
        builder.append(KEY_ACCOUNT_ID).append(" TEXT NOT NULL,");
        builder.append(KEY_USER_ID).append(" TEXT NOT NULL,");
        builder.append(KEY_ACTION).append(" INTEGER,");
        builder.append(KEY_INFO).append(" TEXT NULL");
        builder.append(");");
        String createCommand = builder.toString();
        database.execSQL(createCommand);
    }

    /**
     * A null context logs an error, leaves the count unchanged and returns the current instance,
     * which may be null. If opening fails, the error is logged and the count still rises.
     */
    public static synchronized WipeEventStore acquire(Context context) {
        if (context != null) {
            if (instance == null) {
                try {
                    instance = new WipeEventStore();
                    instance.open(context);
                } catch (SQLException ex) {
                    Log2.errorWithThrowable(TAG, ex);
                }
            }
            refCount++;
        } else {
            Exception ex = new Exception("DB ERROR NULL CONTEXT");
            Log2.errorWithThrowable(TAG, ex);
        }
        return instance;
    }

    public static synchronized void release(WipeEventStore instance) {
        // Passing null, or releasing after the store has already closed, leaves the count as it
        // is.
        if (WipeEventStore.instance != null && instance != null) {
            refCount--;
            if (refCount == 0) {
                WipeEventStore.instance.close();
                WipeEventStore.instance = null;
            }
        }
    }

    private WipeEventStore open(Context context) throws SQLException {
        if (context != null) {
            this.helper = new DatabaseHelper(context);
            // The first call creates the file and runs onCreate, or runs onUpgrade when the stored
            // version differs.
            this.database = this.helper.getWritableDatabase();
        } else {
            Exception ex = new Exception("DB ERROR NULL CONTEXT");
            Log2.errorWithThrowable(TAG, ex);
        }
        return this;
    }

    private void close() {
        // Reached only from release, once no references remain.
        this.helper.close();
        this.database.close();
    }


    /**
     * Builds one placeholder per id so the ids are bound as arguments rather than pasted into the
     * SQL. For three ids the clause is "user_id IN (? , ? , ?)". queryEvents calls it only with a
     * non-empty list.
     */
    private String buildUserWhereClause(ArrayList<String> userIds) {

        StringBuilder clause = new StringBuilder();
        clause.append(KEY_USER_ID);
        clause.append(" IN (");

        // one placeholder per user id, bound as selection arguments
        boolean firstTime = true;
        for (String uid : userIds) {
            if (firstTime) {
                firstTime = false;
            } else {
                clause.append(" , ");
            }
            clause.append("?");
        }
        clause.append(")");

        String clauseStr = clause.toString();
        Log2.debug(TAG, "Where clause for wipe events = " + clauseStr);
        return clauseStr;
    }

    public Cursor queryEvents(ArrayList<String> userIds) {
        Cursor cursor = null;
        // A null or empty list, or a failed query, yields a null cursor instead of an empty one.
        if (userIds != null && userIds.size() != 0) {
            try {
                Log2.debug(TAG, "getEEvents for all");
                String[] selectionArgs = new String[userIds.size()];
                for (int index = 0; index < selectionArgs.length; index++) {
                    // The argument array must line up with the placeholders: one per id, in list
                    // order.
                    selectionArgs[index] = String.valueOf(userIds.get(index));
                }
                cursor = database.query(TABLE_WIPEEVENTS, null, buildUserWhereClause(userIds), selectionArgs, null, null, null);
            } catch (SQLException sql) {
                Log2.errorWithThrowable(TAG, sql);
            }
        }
        return cursor;
    }

    /**
     * Returns null when the context is null, the store cannot be acquired, or no cursor is
     * produced, for instance for an empty id list. Otherwise it returns a list, possibly empty.
     * After a successful acquire, the store is released on both the cursor and no-cursor paths.
     */
    public static ArrayList<com.pelvaro.sharefile.api.models.SFDeviceLogEntry> getLogEntries(Context ctx, ArrayList<String> userIds) {
        if (ctx != null) {
            WipeEventStore eventStore = acquire(ctx);
            if (eventStore != null) {
                Cursor cursor = eventStore.queryEvents(userIds);
                if (cursor != null) {
                    ArrayList<com.pelvaro.sharefile.api.models.SFDeviceLogEntry> logEntries = new ArrayList<>();
                    // On an empty cursor isAfterLast is already true, so the loop body never runs
                    // and an empty list is returned.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        com.pelvaro.sharefile.api.models.SFDeviceLogEntry entry = readEntry(cursor);
                        if (entry != null) {
                            logEntries.add(entry);
                        }
                        cursor.moveToNext();
                    }

                    cursor.close();
                    WipeEventStore.release(eventStore);
                    return logEntries;
                }
                WipeEventStore.release(eventStore);
            }
        } else {
            Exception ex = new Exception("DB ERROR NULL CONTEXT");
            Log2.errorWithThrowable(TAG, ex);
        }
        return null;
    }

    private static com.pelvaro.sharefile.api.models.SFDeviceLogEntry readEntry(Cursor cursor) {
        com.pelvaro.sharefile.api.models.SFDeviceLogEntry entry = new com.pelvaro.sharefile.api.models.SFDeviceLogEntry();
        entry.setUserID(cursor.getString(cursor.getColumnIndex(WipeEventStore.KEY_USER_ID)));
        entry.setFileName(cursor.getString(cursor.getColumnIndex(WipeEventStore.KEY_FILENAME)));
        entry.setFileID(cursor.getString(cursor.getColumnIndex(WipeEventStore.KEY_FILE_ID)));
        entry.setTimestamp(cursor.getLong(cursor.getColumnIndex(WipeEventStore.KEY_TIMESTAMP)));
        entry.setAccountID(cursor.getString(cursor.getColumnIndex(WipeEventStore.KEY_ACCOUNT_ID)));

        String action = cursor.getString(cursor.getColumnIndex(WipeEventStore.KEY_ACTION));
        // Codes 0 to 3 map to OpenGeneric, OpenExternal, OpenPreview and ShareSocial; any other
        // number leaves the entry's action unset. Example: a stored 2 becomes OpenPreview.
        int actionInt = Integer.parseInt(action);
        if (actionInt == 0) {
            entry.setAction(new com.pelvaro.sharefile.api.e.b_2<>(SFDeviceLogEntryAction.OpenGeneric));
        } else if (actionInt == 1) {
            entry.setAction(new com.pelvaro.sharefile.api.e.b_2<>(SFDeviceLogEntryAction.OpenExternal));
        } else if (actionInt == 2) {
            entry.setAction(new com.pelvaro.sharefile.api.e.b_2<>(SFDeviceLogEntryAction.OpenPreview));
        } else if (actionInt == 3) {
            entry.setAction(new com.pelvaro.sharefile.api.e.b_2<>(SFDeviceLogEntryAction.ShareSocial));
        }
        entry.setAdditionalInfo(cursor.getString(cursor.getColumnIndex(WipeEventStore.KEY_INFO)));

        return entry;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log2.debug(TAG, "DatabaseHelper.onCreate()");
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every version change drops the table and recreates it empty, so stored events do not
            // survive an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIPEEVENTS);
            createTable(db);
        }

    }
}
