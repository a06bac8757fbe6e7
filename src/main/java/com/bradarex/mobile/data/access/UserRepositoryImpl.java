/*
 * Implements SessionStore over the users table and related tables in the SyncMapDatabaseHelper
 * database, turning account view models and API sessions into UserRecord rows. Reads go through
 * UserTable and return null on OrmException instead of throwing. Writes either save a whole
 * UserRecord filled by fillUserRecord or patch selected columns through updateUser. Tokens, the
 * passcode and the last session JSON are encrypted per user id with CryptoKeyManager.
 * updateSession checks hasKey first and writes nothing when the key is missing.
 */
package com.bradarex.mobile.data.access;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvaro.sharefile.api.b.b_2;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.crypto.CryptoException;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.data.SessionStore;
import com.bradarex.mobile.data.access.UserTable.UserRecord;
import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mobile.orm.QueryBuilder;
import com.bradarex.mobile.v3.SessionFactory;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.AccountViewModel;
import com.bradarex.mvvm.viewmodel2.BaseAccountViewModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;

import java.util.ArrayList;

public class UserRepositoryImpl implements SessionStore {

    private Context context;
    /**
     * Shared helper from SyncMapDatabaseHelper.getInstance. UserTable calls receive the helper
     * itself, while raw deletes and updates open its writable database.
     */
    private SyncMapDatabaseHelper dbHelper;

    public UserRepositoryImpl(Application application) {
        context = application;
        dbHelper = SyncMapDatabaseHelper.getInstance(context);
    }

    @Override
    public ArrayList<UserRecord> getAllUsers() {
        ArrayList<UserRecord> users = null;

        try {
            UserTable table = UserTable.getInstance();
            users =  table.findAll(dbHelper);
        } catch (OrmException ex) {
            Log2.errorWithThrowable("UserImplementation", ex);
        }

        return users;
    }

    @Override
    public UserRecord getUser(String userId) {

        UserRecord user = null;
        try {
            UserTable table = UserTable.getInstance();
            user = table.findById(dbHelper, userId);
        } catch (OrmException ex) {
            Log2.errorWithThrowable("UserImplementation", ex);
        }

        return user;

    }

    @Override
    public UserRecord findUser(AccountModel account) {
        UserRecord user = null;
        try {
            QueryBuilder builder = new QueryBuilder("users")
                .where(UserTable.SqlFunctions.lowerCall("username") + "=?",
                    account.getUserName().toLowerCase())
                .where(UserTable.SqlFunctions.lowerCall("subdomain") + "=?",
                    account.getDomain().toLowerCase())
                .where(UserTable.SqlFunctions.lowerCall("userid") + "!=?", account.getId3().toLowerCase());

            user = UserTable.getInstance().findOne(dbHelper, builder);
        } catch (OrmException ex) {
            Log2.errorWithThrowable("UserImplementation", ex);
        }

        return user;
    }

    @Deprecated
    @Override
    public boolean deleteUser(String userId) {

        boolean deleted = false;

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();

        Log2.warn("UserImplementation", "Delete user: " + userId);

        try {
            SessionFactory.cancelSession(userId);

            int deletedRows = db.delete(SyncMapDatabaseHelper.CREDENTIALS_TABLE,
                "sf_userid=?", new String[] { userId });

            Log2.warn("UserImplementation",
                "Removed " + String.valueOf(deletedRows) + " records from credentials");

            deletedRows = db.delete(SyncMapDatabaseHelper.SYNC_TABLE, "user_id=?", new String[] { userId });

            Log2.warn("UserImplementation",
                "Removed " + String.valueOf(deletedRows) + " records from syncmap");

            deletedRows =
                db.delete("upload_download_queue",
                "user_id=?", new String[] {
                    userId
                });

            Log2.warn("UserImplementation",
                "Removed " + String.valueOf(deletedRows) + " records from queue");

            final int deletedUserRecords =
                db.delete("users",
                    String.format("%s = ?", "userid"), new String[]{
                        userId
                    });

            if (deletedUserRecords != 1) {
                Log2.errorWithThrowable("UserImplementation",
                    new Exception("Failed to delete user record"));
            } else {
                Log2.warn("UserImplementation", "Removed user successfully");
                deleted = true;
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Log2.errorWithThrowable("UserImplementation", ex);
            deleted = false;
        } finally {
            db.endTransaction();
        }
        return deleted;
    }

    @Override
    public void updateSession(String userId, b_2 session) {

        if (session != null && session.a()) {
            final UserRecord user = getUser(userId);

            if (user != null) {
                if (applyCredentials(user, session)) {
                    final ContentValues updates = new ContentValues();
                    putNullable(updates, "access_token", user.accessToken);
                    putNullable(updates, "refresh_token", user.refreshToken);
                    putNullable(updates, "apicp", session.d());
                    putNullable(updates, "subdomain", session.e());
                    updateUser(userId, updates);
                }
            }
        } else {
            clearTokens(userId);
        }
    }

    /**
     * Stores an explicit NULL for a null value so the update clears that column.
     */
    private void putNullable(ContentValues values, String column, String value) {
        if(value == null) {
            values.putNull(column);
        } else {
            values.put(column, value);
        }
    }

    /**
     * Changes the passed record: it copies the session's e() and d() into subdomain and
     * apiEndpoint, then sets accessToken and refreshToken to the base64 ciphertext of b() and c(),
     * keyed by the user id. Returns false when the user has no key or encryption throws. By then
     * subdomain and apiEndpoint have already changed, and the tokens may be unchanged or partly
     * replaced.
     */
    private boolean applyCredentials(final UserRecord user, b_2 session) {

        boolean success = true;

        if (!(session != null && session.a())) {
            user.accessToken = null;
            user.refreshToken = null;
        } else {
            user.subdomain = session.e();
            user.apiEndpoint = session.d();
            try {
                final CryptoKeyManager mgr = CryptoKeyManager.getInstance();
                if (!mgr.hasKey(user.userId)) {
                    Log2.debug("UserImplementation", "No key exists for the userid (the account may not have been saved to the database yet)");
                    success = false;
                } else {
                    user.accessToken = mgr.encryptToBase64StringAndVerify(session.b(), user.userId);
                    user.refreshToken = mgr.encryptToBase64StringAndVerify(session.c(), user.userId);
                }
            } catch (CryptoException ex) {
                success = false;
                Log2.error("UserImplementation", "[CRITICAL] Failed to encrypt access token", ex);
            }
        }

        return success;
    }

    @Override
    public void clearTokens(String userId) {
        final ContentValues updates = new ContentValues();
        putNullable(updates, "access_token", null);
        putNullable(updates, "refresh_token", null);
        updateUser(userId, updates);
    }

    @Override
    public void touchAccountAccess(String userId) {
        ContentValues updates = new ContentValues();
        // Milliseconds since the epoch; getExpiredUsers measures inactivity from this value.
        updates.put("inactivity_time", System.currentTimeMillis());
        updateUser(userId, updates);
    }

    /**
     * The affected-row count is ignored, so an unknown userId changes nothing and reports nothing.
     */
    private void updateUser(String userId, ContentValues updates) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.update("users",
                updates,
                String.format("%s = ?", "userid"),
                new String[]{ userId }
        );
    }


    @Override
    public void saveAccount(AccountModel account) {
        // find an existing account record (if any)
        UserRecord existingOrNewAccount = getUser(account.getId3());

        // An update reuses the stored record, so fields the save paths do not set keep their
        // loaded values; a new record starts with only userId set.
        if (existingOrNewAccount == null) {
            existingOrNewAccount = new UserRecord();
            existingOrNewAccount.userId = account.getId3();
        }
        // The types are checked in this order, and any other model type throws RuntimeException
        // before anything is written.
        if (account instanceof StandAloneAccountViewModel) {
            saveNewUser((StandAloneAccountViewModel) account, existingOrNewAccount);
        } else if (account instanceof AccountViewModel) {
            saveAuthenticatedUser((AccountViewModel) account, existingOrNewAccount);
        } else {
            throw new RuntimeException("Account View Model not supported");
        }
    }

    /**
     * Login type 4 with no SAML data and a poison-pill interval of 0, which getExpiredUsers never
     * selects because it requires an interval above 0. Save failures are only logged.
     */
    private void saveNewUser(StandAloneAccountViewModel value, UserRecord user) {
        user.loginType = 4;
        user.samlExpiry = 0L;
        user.samlToken = null;
        user.poisonPillInterval = 0L;

        fillUserRecord(user, value);

        try {
            UserTable.getInstance().save(dbHelper, user);
        } catch (OrmException ex) {
            Log2.error("UserImplementation", "Failed to save user", ex);
        }
    }

    private void saveAuthenticatedUser(AccountViewModel value, UserRecord user) {

        BaseAccountViewModel.AccountSettings settings = value.getSettings();

        Integer poisonPill = value.getPoisonPillInterval2();

        // A missing interval becomes -1, which also keeps the account out of getExpiredUsers.
        user.poisonPillInterval = poisonPill == null ? -1L : poisonPill.longValue();

        fillUserRecord(user, value);

        // On an encryption failure lastSession keeps whatever the record held, and the save still
        // goes ahead.
        encryptSession(user, value.getPath());

        // Session settings give login type 3 and store their lastSyncTime and tenantId in the saml
        // fields; all other settings give type 5 with those fields cleared.
        if (settings instanceof SessionAccountViewModel.SessionAccountSettings) {
            final SessionAccountViewModel.SessionAccountSettings sessionSettings =
                (SessionAccountViewModel.SessionAccountSettings) settings;
            user.samlExpiry = sessionSettings.lastSyncTime;
            user.samlToken = sessionSettings.tenantId;
            user.loginType = 3;
        } else {
            user.samlExpiry = 0L;
            user.samlToken = null;
            user.loginType = 5;
        }

        try {
            UserTable.getInstance().save(dbHelper, user);
        } catch (OrmException ex) {
            Log2.error("UserImplementation", "Failed to save user", ex);
        }
    }

    /**
     * Copies view-model settings onto the record field by field. It also stamps inactivityTime
     * with the current time, so every save resets the inactivity clock used by getExpiredUsers.
     */
    private void fillUserRecord(UserRecord user, BaseAccountViewModel value) {
        // apply the settings
        final BaseAccountViewModel.AccountSettings settings = value.getSettings();
        user.accountName = settings.accountName;
        user.userName = value.getUserName();
        user.subdomain = value.getDomain();
        user.apiEndpoint = value.getSessionId();
        user.cacheFiles = settings.offlineCacheOn;
        user.cellularSyncEnabled = settings.forceLockOn;
        user.overrideSyncSettings = settings.encryptionOn ? 0 : 2;
        user.rememberLogin = settings.biometricsOn;
        user.authType = settings.authMethod.ordinal();
        user.inactivityTime = System.currentTimeMillis();
        user.isLocked = settings.requiresReauth;
        // If encryption fails, the record is not saved and the failure is thrown to the caller.
        if (!encryptPin(user, settings.passcode)) {
            throw new RuntimeException("Failed to encrypt passcode");
        }
        user.reqPasscodeAfter = settings.timeoutSeconds;
        user.lockAfterAttempts = settings.maxAttempts;
        user.failedAttempts = settings.failedAttempts;
    }

    /**
     * Null or empty JSON clears lastSession. Otherwise the JSON is encrypted with the user id's
     * key through encrypt, not the base64-and-verify call used for tokens and the passcode.
     */
    private boolean encryptSession(UserRecord user, String json) {
        boolean success = true;

        if (json == null || json.isEmpty()) {
            user.lastSession = null;
        } else {
            try {
                user.lastSession = CryptoKeyManager.getInstance().encrypt(json, user.userId);
            } catch (CryptoException cex) {
                success = false;
                Log2.error("UserImplementation", "[CRITICAL] Failed to encrypt session json", cex);
            }
        }

        return success;
    }

    /**
     * Null or empty clears the stored passcode and counts as success; only a CryptoException
     * returns false.
     */
    private boolean encryptPin(UserRecord user, String pin) {
        boolean success = true;

        if (pin == null || pin.isEmpty()) {
            user.passcode = null;
        } else {
            try {
                user.passcode = CryptoKeyManager.getInstance().encryptToBase64StringAndVerify(pin, user.userId);
            } catch (CryptoException ex) {
                success = false;
                Log2.error("UserImplementation", "[CRITICAL] Failed to encrypt pin/passcode", ex);
            }
        }

        return success;
    }

    @Override
    public ArrayList<UserRecord> getExpiredUsers() {

        QueryBuilder builder = new QueryBuilder("users");

        builder.where(String.format("%s > 0", "poisonpill_interval"), new String[0]);
        builder.where(String.format("? - %s > %s * 1000", "inactivity_time", "poisonpill_interval"),
                String.valueOf(System.currentTimeMillis()));

        ArrayList<UserRecord> users = null;

        try {
            users = UserTable.getInstance().query(dbHelper, builder);
        } catch (OrmException ex) {
            Log2.errorWithThrowable("UserImplementation", ex);
        }

        return users;
    }
}
