/*
 * Stores user names and passwords per user id and host in the SQLite table credentials, encrypting
 * both values through CryptoKeyManager with the user id passed alongside. Saving takes two steps.
 * saveCredentials stages an entry in a static in-memory list under an int id, and commitPending
 * with that id encrypts the entry and then inserts or updates its row. queryCredentials reads and
 * decrypts the first matching row, both for getCredentials and for commitPending's check for an
 * existing row. Removal deletes rows by user id alone or by user id and host.
 */
package com.bradarex.mobile.credentials;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvaro.sharefile.api.f.f_2;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.crypto.CryptoException;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.data.access.SFSyncMapDatabase;
import com.bradarex.mobile.data.access.SyncMapDatabaseHelper;
import com.bradarex.mobile.shared.session.SessionInfo;
import com.bradarex.mobile.shared.storage.CredentialStorage;
import com.bradarex.mobile.v3.SessionFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class SqliteCredentialStore implements CredentialStorage{

    /**
     * Supplies the readable and writable databases for every query, delete, insert and update in
     * this class.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * The list is static, so an entry staged through one instance can be committed through
     * another. An entry leaves the list only when a commit of its id succeeds.
     */
    private static ArrayList<SessionInfo> pendingCredentials = new ArrayList<SessionInfo>();

    public SqliteCredentialStore(Application application) {
        super();
        dbHelper = SyncMapDatabaseHelper.getInstance(application);
    }


    // Credentials are kept in memory until commitPending is called with the returned id
    @Override
    public int saveCredentials(String apiUrl, String email, String password, String sfUserId) {
        // The millisecond clock is cut to its low 32 bits, e.g. 4294967301 ms gives 5. Two saves
        // in the same millisecond share an id, so one commit writes both.
        final int id = (int) System.currentTimeMillis();

        SessionInfo info = new SessionInfo();
        info.user = email;
        // From here on the label field carries the password, and port carries the commit id.
        info.label = password;
        info.sfId = sfUserId;
        info.url = apiUrl;
        info.port = id;
        pendingCredentials.add(info);
        return id;
    }

    @Override
    public void removeCredentialsForUser(final String sfUserId) {
        try {
            // A failure to cancel the session is logged and the rows are deleted anyway.
            SessionFactory.cancelSession(sfUserId);
        } catch (f_2 e) {
            Log2.error("Credentials", "exception removing cookies. might be harmless", e);
        }
        // Removes the user's rows for every host.
        dbHelper.getWritableDatabase().delete("credentials", "sf_userid = ?", new String[]{sfUserId});
    }

    @Override
    public void removeCredentials(final String sfUserId, final String apiUrl) {
        // apiUrl is compared directly with the host column, so callers pass a host name. Unlike
        // the lookup, this clause has no COLLATE NOCASE.
        dbHelper.getWritableDatabase().delete("credentials", "sf_userid = ? AND host = ? ",
                new String[]{
                        sfUserId, apiUrl
                }
        );
    }

    @Override
    public SessionInfo getCredentials(String apiUrl, String sfUserId) {
        URL url;
        SessionInfo account = null;
        try {
            // Only the host of apiUrl is looked up. A malformed URL, a missing row or a row that
            // fails to decrypt all give null.
            url = new URL(apiUrl);
            account = queryCredentials(url.getHost() , sfUserId);
        } catch (MalformedURLException e) {
            Log2.errorWithThrowable("Credential: ", e);
        }
        return account;

    }

    @Override
    public void commitPending(int id) {

        // An iterator is used so that committed entries can be removed during the walk. Every
        // entry with a matching id is committed.
        Iterator<SessionInfo> iterator = pendingCredentials.iterator();
        while (iterator.hasNext()) {
            SessionInfo account = iterator.next();
            if (account.port == id) {
                try {
                    final URL url = new URL(account.url);
                    // A row that fails to decrypt comes back as null, so it is deleted and a new
                    // row is inserted rather than updated.
                    SessionInfo result = queryCredentials(url.getHost(), account.sfId);
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    // No readable row: encrypt the staged values in place and set the host. Then
                    // delete any row for this user and host, ignoring case, which includes one
                    // that failed to decrypt, and insert a fresh row.
                    if ( result == null) {
                        account.user = CryptoKeyManager.getInstance().encryptToBase64StringAndVerify(account.user, account.sfId);
                        account.label = CryptoKeyManager.getInstance().encryptToBase64StringAndVerify(account.label, account.sfId);
                        account.host = url.getHost();
                        database.delete("credentials", "sf_userid = ? AND host = ? COLLATE NOCASE", new String[]{account.sfId, account.host});
                        database.insert("credentials", null, toContentValues(account,id));

                    } else {
                        // A row exists: keep its stored host and user id, replace both values with
                        // fresh encryptions of the staged ones, and write it back with the new id
                        // as timestamp.
                        result.user = CryptoKeyManager.getInstance().encryptToBase64StringAndVerify(account.user, account.sfId);
                        result.label = CryptoKeyManager.getInstance().encryptToBase64StringAndVerify(account.label, account.sfId);
                        database.update("credentials", toContentValues(result, id),"sf_userid = ? AND host = ?",
                                new String[] {
                                        result.sfId, result.host
                                });
                    }
                    // This runs only after the database write. On a URL or crypto error the entry
                    // stays in the list.
                    iterator.remove();
                }
                catch(MalformedURLException e) {
                    Log2.error("Credentials", "URL is not correct", e);
                }
                catch (CryptoException e) {
                    Log2.error("Crypto:", "Could not decrypt or encrypt credentials", e);
                }
            }
        }
    }

    /**
     * Synchronized on the instance. If several rows match, only the first is used. A
     * CryptoException on either value discards the whole result, so callers see null as if no row
     * existed.
     */
    private synchronized SessionInfo queryCredentials(String host, String sfUserId) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor = database.query("credentials", SFSyncMapDatabase.AccountColumns.PROJECTION ,"sf_userid = ? AND host = ? COLLATE NOCASE",
                new String[] {
                        sfUserId, host
                },
                null, null, null, null);
        SessionInfo result = null;
        // A null cursor returns before the try, since there is nothing to close.
        if (cursor == null)
            return null;

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new SessionInfo();
                result.host = getColumnString("host", cursor);
                result.sfId = getColumnString("sf_userid", cursor);
                try {
                    result.user = CryptoKeyManager.getInstance().decryptToString(getColumnString("username", cursor), result.sfId);
                    result.label = CryptoKeyManager.getInstance().decryptToString(getColumnString("password", cursor), result.sfId);
                } catch (CryptoException e) {
                    Log2.errorWithThrowable("Crypto", e);
                    result = null;
                }
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * A column missing from the cursor gives "" instead of a failed lookup.
     */
    private String getColumnString(String column, Cursor cursor) {
        int index = cursor.getColumnIndex(column);
        if (index != -1) {
            return cursor.getString(index);
        }

        return "";
    }

    /**
     * priority is written as the timestamp column. host is read from account.host, so it must be
     * set beforehand, which both branches of commitPending do.
     */
    public static ContentValues toContentValues(SessionInfo account, int priority) {
        ContentValues values = new ContentValues();

        values.put("host", account.host);
        values.put("username", account.user);
        values.put("password", account.label);
        values.put("sf_userid", account.sfId);
        values.put("timestamp", priority);
        return values;
    }

}
