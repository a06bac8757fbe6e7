/*
 * Creates and upgrades the app's single SQLite file through SQLiteOpenHelper. onCreate builds the
 * sync map, sync roots, credentials, queue, users and key tables. onUpgrade first reruns
 * createTables and then applies each version step whose threshold is above the stored version.
 * Tables described by ORM classes (QueueTableDao, UserTable, UserKeyTable, SyncMapItemStore) are
 * created or altered from the SQL those classes generate. Many column-adding steps catch and log
 * their exceptions so the upgrade continues, while an OrmException raised while creating the
 * queue, key or users table is rethrown as RuntimeException.
 */
package com.bradarex.mobile.data.access;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mvvm.services.cache.CacheServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class SyncMapDatabaseHelper extends SQLiteOpenHelper
{
    public static final String SYNC_TABLE = "syncmap_table";
    public static final String SYNCROOTS_TABLE = "syncroots_table";
    public static final String CREDENTIALS_TABLE = "credentials";

    private static final String DATABASE_NAME = "sf_syncmap.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version. Each new
     * step needs its own oldVersion < N branch there, like the existing branches up to 29.
     */
    private static final int DATABASE_VERSION = 29;
    private static final String LOG_CATEGORY = "SFDatabaseHelper";

    /**
     * Created lazily without synchronization, and the helper keeps the Context passed by the first
     * caller.
     */
    private static SyncMapDatabaseHelper instance = null;

    private SyncMapDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SyncMapDatabaseHelper getInstance(final Context context) {

        if (instance == null) {
            instance = new SyncMapDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Builds the ALTER statement by concatenation: SYNC_TABLE, "favorite", "INTEGER DEFAULT 0"
     * gives "ALTER TABLE syncmap_table ADD COLUMN favorite INTEGER DEFAULT 0". SQLite rejects the
     * statement when the column exists, and that SQLException is only logged, so this can run on
     * every create or upgrade.
     */
    private void addColumn(final SQLiteDatabase db,
                           final String tableName,
                           final String colName,
                           final String colSpec) {

        Log2.debug(LOG_CATEGORY, "Adding upgrade column " + colName) ;
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + colName + " " + colSpec );
        } catch (SQLException sql) {
            Log2.debug(LOG_CATEGORY, "ADD Column failed: " + colName + " Reason: " + sql.getMessage()) ;
        }
    }

    /**
     * Adds the optional sync map columns; a column that already exists only logs a failure.
     */
    private void addSyncMapColumns(SQLiteDatabase db) {
        addColumn(db, SYNC_TABLE, "favorite", "INTEGER DEFAULT 0");
        addColumn(db, SYNC_TABLE, "shared", "INTEGER DEFAULT 0");
        addColumn(db, SYNC_TABLE, "check_autosync", "INTEGER DEFAULT 0");
        addColumn(db, SYNC_TABLE, "autosync_root", "TEXT DEFAULT ''");

        addColumn(db, SYNC_TABLE, "v3_metadata", "TEXT DEFAULT ''");
        addColumn(db, SYNC_TABLE, "progenyEditDate", "TEXT DEFAULT ''");

        addColumn(db, SYNC_TABLE, "streamId", "TEXT DEFAULT ''");
        addColumn(db, SYNC_TABLE, "v3_url", "TEXT DEFAULT ''");
        addColumn(db, SYNC_TABLE, "isCheckedOut", "INTEGER DEFAULT 0");
        addColumn(db, SYNC_TABLE, "symlink", "TEXT DEFAULT ''");
        addColumn(db, SYNC_TABLE, "migrated_file_path", "TEXT DEFAULT ''");
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS and addSyncMapColumns tolerates existing
     * columns, which lets onUpgrade call this on a populated database without losing rows. The
     * base CREATE lacks the columns that addSyncMapColumns adds, so fresh installs and upgrades
     * both get them from the same ALTER list.
     */
    private void createTables(SQLiteDatabase db) {
        final String SYNC_MAP_TABLE = "CREATE TABLE IF NOT EXISTS " + SYNC_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "details TEXT NULL,"
                + "file_id TEXT NOT NULL,"
                + "filename TEXT NOT NULL,"
                + "parent_name TEXT NULL,"
                + "parent_id TEXT NOT NULL,"
                + "user_id TEXT NOT NULL,"
                + "md5 TEXT NOT NULL,"
                + "creation_date BIGINT NULL,"
                + "creator_f_name TEXT NULL,"
                + "creator_l_name TEXT NULL,"
                + "destination_path TEXT  NULL,"
                + "size BIGINT NOT NULL,"
                + "type TEXT NOT NULL,"
                + "map_state INTEGER DEFAULT 0,"
                + "sync_state INTEGER DEFAULT 0,"
                + "tree_id BIGINT DEFAULT 0,"
                + "mark_dload INTEGER DEFAULT 0, "
                + "local_hash TEXT );";

        Log2.debug(LOG_CATEGORY, "Creating SyncMap Table");
        db.execSQL(SYNC_MAP_TABLE);
        Log2.debug(LOG_CATEGORY, "Creating Favorites Table");

        final String SYNCROOTS_TABLE = "CREATE TABLE IF NOT EXISTS " + SyncMapDatabaseHelper.SYNCROOTS_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid TEXT NOT NULL,"
                + "folderid TEXT NOT NULL"
                + ");";
        db.execSQL(SYNCROOTS_TABLE);

        createCredentialsTable(db);

        createQueueTable(db);

        addSyncMapColumns(db);
    }

    /**
     * Also run from createTables, and IF NOT EXISTS turns repeat calls into no-ops.
     */
    public void createCredentialsTable(SQLiteDatabase db) {
        final String CREDENTIALS_TABLE =
            "CREATE TABLE IF NOT EXISTS credentials ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "host VARCHAR, "
                + "username VARCHAR, "
                + "password VARCHAR, "
                + "sf_userid VARCHAR, "
                + "timestamp BIGINT"
                + ");";
        db.execSQL(CREDENTIALS_TABLE);
    }

    /**
     * An OrmException from generating the queue table SQL is rethrown unchecked, which aborts
     * onCreate or onUpgrade.
     */
    private void createQueueTable(SQLiteDatabase db) {
        /* Create the Queue Table */
        try {
            db.execSQL(QueueTableDao.getInstance().createTableSql(true));
        } catch (OrmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates the UserKeyTable schema that StoredCryptoKey queries. It runs from onCreate and, for
     * upgrades from below version 22, from addClientAuthColumn.
     */
    private void createKeyTable(SQLiteDatabase db) {
        try {
            db.execSQL(UserKeyTable.getInstance().createTableSql(true));
        } catch (OrmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * In onUpgrade, createTables has already tried to add symlink through addSyncMapColumns, so
     * this ALTER can fail. Any exception from it is only logged. An OrmException from
     * SyncMapItemStore.getInstance is outside the try and reaches onUpgrade.
     */
    private void addSymlinkColumn(SQLiteDatabase db) throws OrmException {
        Log2.debug(LOG_CATEGORY, "Add symlink columns to SyncMapItem");
        SyncMapItemStore syncMapItemStore = SyncMapItemStore.getInstance();
        try {
            db.execSQL(syncMapItemStore.addColumnSql("symlink"));
        } catch (Exception ex) {
            Log2.error(LOG_CATEGORY, "Failed to add column: symlink", ex);
        }
    }

    private void migrateToV25(SQLiteDatabase db) {
    }

    /**
     * Only onCreate calls this; onUpgrade never creates the users table, and its steps alter the
     * existing one.
     */
    private void createUsersTable(SQLiteDatabase db) throws OrmException {
        Log2.debug(LOG_CATEGORY, "Create Users Table");
        db.execSQL(UserTable.getInstance().createTableSql(true));
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log2.info(LOG_CATEGORY, "onCreate");
        createTables(db);
        try {
            createUsersTable(db);
            createKeyTable(db);
        } catch (OrmException ex) {
            throw new RuntimeException(ex);
        }

        logSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log2.info(LOG_CATEGORY, "onUpgrade OLD: " + oldVersion + " NEW: " + newVersion);
        logSchema(db);
        // Ensure all tables exist before applying the upgrade steps
        createTables(db); ;
        // Versions 14 and older abort after createTables has already run. The exception ends the
        // SQLiteOpenHelper upgrade transaction without committing it, so the stored version stays
        // unchanged.
        if(oldVersion <= 14){
            throw new RuntimeException("Upgrade not supported");
        }

        // Steps are cumulative and run in ascending order. For example, a database at version 21
        // skips the first two steps and runs every branch from oldVersion < 22 through oldVersion
        // < 29. An OrmException escaping any step ends the chain and is rethrown unchecked.
        try {
            if (oldVersion < 19) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 3.9 (v19)");
                addSymlinkColumn(db);
            }

            if (oldVersion < 20) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 4.5 (v20)");
                addClientAuthTypeColumn(db);
            }

            if (oldVersion < 22) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 4.6 (v21)");
                addClientAuthColumn(db);
            }

            if (oldVersion < 23) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 4.7 (v23)");
                addUploadSpecColumns(db);
            }

            if (oldVersion < 24) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 4.8 (v24)");
                addStreamIdColumn(db);
            }

            if (oldVersion < 25) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 4.10 (v25)");
                migrateToV25(db);
            }

            if (oldVersion < 26) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 5.2 (v26)");
                dropCapabilityTables(db);
            }
            if (oldVersion < 27) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 6.2 (v27)");
                addShareIdColumn(db);
            }
            if (oldVersion < 28) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 6.3 (v28)");
                addIsLockedColumn(db);
            }
            if (oldVersion < 29) {
                Log2.warn(LOG_CATEGORY, "Upgrade database to 6.7 (v29)");
                addPasscodeTimeoutColumns(db);
            }
        } catch (OrmException ex) {
            throw new RuntimeException(ex);
        }

        Log2.info(LOG_CATEGORY, "onUpgrade (finished):");
        logSchema(db);
    }

    /**
     * Reads the userid column of every users row; an empty table gives an empty list.
     */
    private List<String> queryUserIds(SQLiteDatabase db)
    {
       final List<String> ids = new ArrayList<>();
       final String sql = "SELECT userid FROM users";
       Cursor cursor = db.rawQuery(sql, null);
       while(cursor.moveToNext()) {
          ids.add(cursor.getString(0));
       }
       cursor.close();
       return ids;
    }

    /**
     * A failure, such as a share_id column that already exists, is logged and the upgrade
     * continues.
     */
    private void addShareIdColumn(SQLiteDatabase db){
        try {
            Log2.debug(LOG_CATEGORY, "Add SHare Id column to the Queue table");
            db.execSQL(QueueTableDao.getInstance().addColumnSql("share_id"));
        } catch (Exception ex) {
            Log2.error(LOG_CATEGORY, "Failed to add ShareId Column to DB", ex);
        }
    }

    private void addIsLockedColumn(SQLiteDatabase db){
        try{
            Log2.debug(LOG_CATEGORY, "Add isLocked column to the Accounts table");
            db.execSQL(UserTable.getInstance().addColumnSql("is_locked"));
        } catch (Exception ex) {
            Log2.error(LOG_CATEGORY, "Failed to add isLocked Column to DB", ex);
        }
    }

    /**
     * The three ALTERs run in order. If one throws, the later ones are skipped and only a log
     * entry remains.
     */
    private void addPasscodeTimeoutColumns(SQLiteDatabase db){
        try{
            Log2.debug(LOG_CATEGORY, "Add pin passcode timeout settings");
            db.execSQL(UserTable.getInstance().addColumnSql("req_passcode_after"));
            db.execSQL(UserTable.getInstance().addColumnSql("lock_after_attempts"));
            db.execSQL(UserTable.getInstance().addColumnSql("curr_failed_attempts"));
        } catch (Exception ex) {
            Log2.error(LOG_CATEGORY, "Failed to add isLocked Column to DB", ex);
        }
    }

    /**
     * Each user has a capabilities table named by CacheServiceImpl.getCapabilitiesTableName(userId). IF
     * EXISTS makes tables that are already gone harmless. The first other error stops the
     * remaining drops, but the upgrade continues.
     */
    private void dropCapabilityTables(SQLiteDatabase db) {
        try {
            Log2.debug(LOG_CATEGORY, "Drop capability data table as it gets replaced with capability json table" +
                    " capability json field to capability table");
            for(String userId : queryUserIds(db)) {
                final String tableName = CacheServiceImpl.getCapabilitiesTableName(userId);
                Log2.debug(LOG_CATEGORY, "Dropping table : " + tableName);
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        } catch (Exception ex) {
            Log2.errorWithThrowable(LOG_CATEGORY, ex);
        }
    }


    /**
     * Only an OrmException from building the last_session SQL is caught here, and an SQLException
     * from execSQL propagates out of onUpgrade. When nothing escapes, the key table is created
     * afterwards.
     */
    private void addClientAuthColumn(SQLiteDatabase db) {

        Log2.debug(LOG_CATEGORY, "Add clientauth field to user database");
        try {
            db.execSQL(UserTable.getInstance().addColumnSql("last_session"));
        } catch (OrmException ex) {
            Log2.errorWithThrowable(LOG_CATEGORY, ex);
        }


        createKeyTable(db);
    }

    /**
     * If the first ALTER throws, the second is not attempted; as in addClientAuthColumn, only
     * OrmException is caught.
     */
    private void addUploadSpecColumns(SQLiteDatabase db) {
        Log2.debug(LOG_CATEGORY, "Add UploadSpec JSon field to user database");
        try {
            db.execSQL(QueueTableDao.getInstance().addColumnSql("previous_spec_json"));
            db.execSQL(QueueTableDao.getInstance().addColumnSql("local_destination_file_name"));
        } catch (OrmException ex) {
            Log2.error(LOG_CATEGORY, "Failed to add UploadSpec Column to DB", ex);
        }
    }

    private void addStreamIdColumn(SQLiteDatabase db) {
        Log2.debug(LOG_CATEGORY, "Add stream_id field to queue table");
        try {
            db.execSQL(QueueTableDao.getInstance().addColumnSql("stream_id"));
        } catch (OrmException ex) {
            Log2.error(LOG_CATEGORY, "Failed to add stream_id to queue table", ex);
        }
    }

    /**
     * Adds client_authtype and derives it from the existing PIN flags. Every row is first set to
     * 0; rows with client_pinpad_enabled=1 then become 1 when client_simplepin=1 and 2 when it is
     * 0. A row with the pad disabled therefore stays 0. The blanket UPDATE has to run first so the
     * two filtered UPDATEs can override it. Failures inside the try are logged, while an
     * OrmException from UserTable.getInstance propagates.
     */
    private void addClientAuthTypeColumn(SQLiteDatabase db) throws OrmException {

        final UserTable table = UserTable.getInstance();

        try {
            Log2.debug(LOG_CATEGORY, "Add client_authtype field to user database");
            db.execSQL(table.addColumnSql("client_authtype"));
            Log2.debug(LOG_CATEGORY, "update client_authtype field");
            db.execSQL("UPDATE users SET client_authtype=0");
            db.execSQL("UPDATE users SET client_authtype=1 WHERE client_pinpad_enabled=1 and client_simplepin=1");
            db.execSQL("UPDATE users SET client_authtype=2 WHERE client_pinpad_enabled=1 and client_simplepin=0");
        } catch (Exception ex) {
            Log2.error(LOG_CATEGORY, "Failed to add clientauth", ex);
        }


    }

    /**
     * Logs the CREATE statement of each table from sqlite_master. It runs after onCreate and
     * before and after upgrades, and any error is only logged.
     */
    private void logSchema(SQLiteDatabase db) {
        try {
            final Cursor cursor = db.rawQuery("SELECT sql from sqlite_master where type='table'", null );
            while (cursor.moveToNext()) {
                Log2.debug(LOG_CATEGORY, cursor.getString(0));
            }
            cursor.close();
        } catch (Exception ex) {
            Log2.error(LOG_CATEGORY, "Failed to log database schema", ex);

        }

    }

}
