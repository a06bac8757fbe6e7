/*
 * Keeps one hex-encoded wrapped key in a local SQLite table and hands back its bytes. The database
 * is opened by a shared instance that acquire and release count. The first acquire opens it, and
 * the release that brings the count to zero closes it and clears the instance. On first creation
 * the table is seeded with a freshly generated key, wrapped and hex-encoded. getRawKey reads the
 * first row and decodes the hex, with no unwrapping here.
 */
package com.bradarex.mobile.shared;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.crypto.CryptoUtil;

import java.security.SecureRandom;

//Class used to access persisted data.
public class RawKeyStore {
    private static RawKeyStore instance;
    /**
     * Number of acquire calls with a non-null context not yet matched by a release; the database
     * stays open while it is above zero.
     */
    private static int refCount = 0;

    //database and its helper object
    private SQLiteDatabase database;
    private StoreDbHelper helper;
    private Context appContext;

    //---opens the database---
    public static synchronized RawKeyStore acquire(Context context) {
        // A null context neither opens the database nor counts, and the current instance, possibly
        // null, is returned.
        if (context != null) {
            if (instance == null) {
                try {
                    instance = new RawKeyStore();
                    instance.open(context);
                } catch (SQLException ex) {
                    Log2.errorWithThrowable("CRYPT", ex);
                }
            }

            ++refCount;
        }

        return instance;
    }

    public static synchronized void release(RawKeyStore keyStore) {
        // The argument is only checked for null, so any non-null reference decrements the shared
        // count.
        if (instance != null && keyStore != null) {
            --refCount;
            if (refCount == 0) {
                instance.closeResources();
                instance = null;
            }
        }
    }

    private RawKeyStore open(Context context) throws SQLException {
        if (context != null) {
            helper = new StoreDbHelper(context);
            database = helper.getWritableDatabase();
            this.appContext = context;
        }

        return this;
    }

    //---closes the database---
    private void closeResources() {
        helper.close();
        database.close();
    }

    private static ContentValues buildDefaultValues() {
        ContentValues rawkey = new ContentValues();
        byte[] key;

        try {
            key = CryptoUtil.generateKey();
        } catch (Exception e) {
            Log2.errorWithThrowable("CRYPT", e);

            // fall back to a random 128-bit key
            key = new byte[16];
            new SecureRandom().nextBytes(key);
        }

        // The stored value is the key passed through wrapKeys, then hex-encoded for the TEXT
        // column.
        String key2 = CryptoUtil.bytesToHex(CryptoUtil.wrapKeys(key));
        rawkey.put("rawkey", key2);

        return rawkey;
    }

    //---get a String column value given the column name---
    private String getStringColumn(String columnName, Cursor c) {
        int column = c.getColumnIndex(columnName);
        // A missing column yields the empty string rather than an error.
        if (column != -1) return c.getString(column);
        else return "";
    }

    //---retrieves all the records---
    public Cursor queryCommonTable() {
        // Returns every row of common_table; the caller must close the returned cursor.
        return database.query("common_table", null, null, null, null, null, null);
    }

    public static byte[] getRawKey(Context context) {
        String key2 = "";
        if (context != null) {
            RawKeyStore keyStore = acquire(context);
            Cursor cur = keyStore.queryCommonTable();
            // If the table is empty the key string stays empty. Either way, release is paired with
            // the acquire above, so the database closes when no other holder remains.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                key2 = keyStore.getStringColumn("rawkey", cur);
                cur.close();
            }
            release(keyStore);
        }
        else
        {
        Log2.debug("CRYPT", "DB ERROR NULL CONTEXT");
        }

        return CryptoUtil.hexToBytes(key2);
    }

    private static class StoreDbHelper extends SQLiteOpenHelper {

        private Context context = null;

        public StoreDbHelper(Context context) {
            super(context, "sf_common.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createCommonTable(db);

            if (this.context == null) {
                Log2.errorWithThrowable("CRYPT", new Exception("NULL CONTEXT. Cant copy from old settings"));
            }
            else
            {
                //seed the table with a new wrapped key
                ContentValues rawkey = buildDefaultValues();
                db.insert("common_table", null, rawkey);
            }

        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {

            Log2.debug("CRYPT", "DB OLD: " + oldVersion + " NEW: " + newVersion);

            if(newVersion > oldVersion)
            {
                // IF NOT EXISTS lets this run on an upgrade without failing when the table is
                // already there.
                this.createCommonTable(db);
            }

        }

        public void createCommonTable(SQLiteDatabase db) {
            Log2.debug("CRYPT", "Creating Common Table");
            String DATABASE_CREATECMN = "CREATE TABLE IF NOT EXISTS common_table (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "rawkey TEXT);";
            db.execSQL(DATABASE_CREATECMN);
            this.createTables(db);
        }

        //hook for creating further tables; currently empty
        private void createTables(SQLiteDatabase db)
        {
        }

    }
}
