/*
 * Implements DataAccess over the single SQLite helper returned by
 * SyncMapDatabaseHelper.getInstance. For each per-user table, a HashMap keyed by user database
 * name holds the DAO once made. On a miss the accessor builds a DAO for the name from
 * ColumnNames.userTableName, runs its create-table SQL on the writable database, and caches the
 * DAO only after that succeeds. The widget and push-registration accessors keep no map and rebuild
 * and rerun their SQL on every call. clearCaches removes one user from every map, so the next call
 * rebuilds each DAO.
 */
package com.bradarex.mvvm.services.cache;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.access.SyncMapDatabaseHelper;
import com.bradarex.mvvm.database.DataAccessObject;
import com.bradarex.mvvm.database.DaoException;
import com.bradarex.mvvm.storage.entity.AccountRecord;
import com.bradarex.mvvm.storage.entity.ColumnNames;
import com.bradarex.mvvm.storage.entity.ConnectorRecord;
import com.bradarex.mvvm.storage.entity.FileRecord;
import com.bradarex.mvvm.storage.entity.FolderLinkRecord;
import com.bradarex.mvvm.storage.entity.InteractionRecord;
import com.bradarex.mvvm.storage.entity.ItemRecord;
import com.bradarex.mvvm.storage.entity.LocalStreamRecord;
import com.bradarex.mvvm.storage.entity.LogRecord;
import com.bradarex.mvvm.storage.entity.ProviderInfoRecord;
import com.bradarex.mvvm.storage.entity.StreamRecord;
import com.bradarex.mvvm.storage.entity.SyncFolderRecord;
import com.bradarex.mvvm.storage.entity.WidgetRecord;

import java.util.HashMap;

/**
 * Implementation used to access local data
 */

public class DataAccessImpl implements DataAccess {

    /**
     * Shared by every DAO; the accessors also use it directly to run create-table SQL.
     */
    private final SQLiteOpenHelper database;
    /**
     * One of ten maps, one per per-user table, each from user database name to DAO. An entry is
     * added only after its table creation succeeded and is removed only by clearCaches.
     */
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> folderCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> capabilityCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> syncedFileCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> folderSyncStateCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> folderLinkCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> standAloneConnectorCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> recentItemCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> userInteractionCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> logTimeCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();
    private final HashMap<String, com.bradarex.mvvm.database.DataAccess> providerCache
            = new HashMap<String, com.bradarex.mvvm.database.DataAccess>();

    public DataAccessImpl(Context context)
    {
        this.database = SyncMapDatabaseHelper.getInstance(context);
    }

    /**
     * Pattern shared by every per-user accessor: a cache hit returns without touching the
     * database. For example, the first call for "u1" creates the table and caches the DAO, a
     * second call for "u1" returns that same DAO, and a call for "u2" builds another. On
     * DaoException the error is logged, null is returned and nothing is cached, so the next call
     * tries again.
     */
    @Override
    public com.bradarex.mvvm.database.DataAccess<StreamRecord> recentItems(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<StreamRecord> dao = recentItemCache.get(userDatabase);
        if (dao == null) {
            try {
                dao = new DataAccessObject<StreamRecord>(ColumnNames.userTableName("recent_items", userDatabase), StreamRecord.class, database);
                // Runs on every rebuild, including after clearCaches, when the table may still
                // exist.
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                // Caching after the SQL means a failed creation leaves no entry behind.
                recentItemCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;
    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<ItemRecord> folders(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<ItemRecord> dao = folderCache.get(userDatabase);
        if( dao == null) {
            try {
                // DataAccess.isFolderCached looks folders up in this table by URL.
                dao = new DataAccessObject<ItemRecord>(ColumnNames.userTableName("folders", userDatabase), ItemRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                folderCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;
    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<ProviderInfoRecord> capabilities(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<ProviderInfoRecord> dao = capabilityCache.get(userDatabase);
        if( dao == null) {
            try {
                // Backs the capabilities accessor and its getProviderInfoAccess alias.
                dao = new DataAccessObject<ProviderInfoRecord>(ColumnNames.userTableName("capabilities_json", userDatabase), ProviderInfoRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                capabilityCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;
    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<LocalStreamRecord> syncedFiles(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<LocalStreamRecord> dao = syncedFileCache.get(userDatabase);
        if( dao == null ){
            try {
                // DataAccess.isFileCached and isAllowedFor look streams up in this table by URL.
                dao = new DataAccessObject<LocalStreamRecord>(ColumnNames.userTableName("synced_files", userDatabase), LocalStreamRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                syncedFileCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;
    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<SyncFolderRecord> folderSyncStates(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<SyncFolderRecord> dao = folderSyncStateCache.get(userDatabase);
        if( dao == null ){
            try {
                // Backs folderSyncStates and its getSyncFolderAccess alias.
                dao = new DataAccessObject<SyncFolderRecord>(ColumnNames.userTableName("folder_sync_state", userDatabase), SyncFolderRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                folderSyncStateCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;

    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<FolderLinkRecord> folderLinks(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<FolderLinkRecord> dao = folderLinkCache.get(userDatabase);
        if( dao == null ){
            try {
                // Backs folderLinks and its getFolderLinkAccess alias.
                dao = new DataAccessObject<FolderLinkRecord>(ColumnNames.userTableName("folder_link", userDatabase), FolderLinkRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                folderLinkCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;

    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<ConnectorRecord> standAloneConnectors(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<ConnectorRecord> dao = standAloneConnectorCache.get(userDatabase);
        if( dao == null ){
            try {
                // The base name must match the one DataAccess.getConnectors passes to its
                // QueryBuilder.
                dao = new DataAccessObject<ConnectorRecord>(ColumnNames.userTableName("StandAloneConnector", userDatabase), ConnectorRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                standAloneConnectorCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;

    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<WidgetRecord> folderWidgets() {
        // No map: a new DAO is built and the create-table SQL rerun on every call, for the one
        // shared "folder_widget" table.
        com.bradarex.mvvm.database.DataAccess<WidgetRecord> dao = null;
        try {
            dao = new DataAccessObject<WidgetRecord>("folder_widget", WidgetRecord.class, database);
            this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            dao = null;
        }
        return dao;
    }
    @Override
    public com.bradarex.mvvm.database.DataAccess<InteractionRecord> userInteractions(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<InteractionRecord> dao = userInteractionCache.get(userDatabase);
        if( dao == null) {
            try {
                // Dropped by deleteAccountTables, which then calls clearCaches so that the next
                // call creates the table again.
                dao = new DataAccessObject<InteractionRecord>(ColumnNames.userTableName("user_interaction", userDatabase), InteractionRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                userInteractionCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;
    }
    @Override
    public com.bradarex.mvvm.database.DataAccess<LogRecord> logTimes(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<LogRecord> dao = logTimeCache.get(userDatabase);
        if( dao == null) {
            try {
                // Also dropped by deleteAccountTables; its map entry goes with clearCaches.
                dao = new DataAccessObject<LogRecord>(ColumnNames.userTableName("log_time", userDatabase), LogRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                logTimeCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;
    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<FileRecord> providers(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<FileRecord> dao = providerCache.get(userDatabase);
        if(dao == null) {
            try {
                // The third table dropped by deleteAccountTables.
                dao = new DataAccessObject<FileRecord>(ColumnNames.userTableName("provider", userDatabase), FileRecord.class, database);
                this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
                providerCache.put(userDatabase, dao);
            } catch (DaoException e) {
                Log2.errorWithThrowable("DataAccessService", e);
                dao = null;
            }
        }
        return dao;
    }

    @Override
    public com.bradarex.mvvm.database.DataAccess<AccountRecord> pushRegistrations() {
        com.bradarex.mvvm.database.DataAccess<AccountRecord> dao = null;
        try {
            // Built fresh on every call. The table name must match the literal used by the
            // push-registration queries in DataAccess.
            dao = new DataAccessObject<AccountRecord>("push_notification_registration", AccountRecord.class, database);
            this.database.getWritableDatabase().execSQL(dao.createTableSql(true));
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            dao = null;
        }
        return dao;
    }

    @Override
    public void clearCaches(String userDatabase){
        folderCache.remove(userDatabase);
        capabilityCache.remove(userDatabase);
        folderLinkCache.remove(userDatabase);
        folderSyncStateCache.remove(userDatabase);
        syncedFileCache.remove(userDatabase);
        standAloneConnectorCache.remove(userDatabase);
        recentItemCache.remove(userDatabase);
        userInteractionCache.remove(userDatabase);
        logTimeCache.remove(userDatabase);
        providerCache.remove(userDatabase);
    }
}
