/*
 * Defines per-user table accessors, each returning a generic DAO for one record type, or null when
 * it cannot be made, plus default helpers built only on those accessors. The helpers cover
 * stand-alone connectors, cached folder and file lookups, push registrations and dropping a user's
 * tables. Each helper first checks for a null DAO or id, then catches DaoException, logs it and
 * returns null, false or an empty list, except deleteAccountTables, which lets the exception
 * through. clearCaches lets an implementation forget the accessors it holds for one user database,
 * and deleteAccountTables calls it last.
 */
package com.bradarex.mvvm.services.cache;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.database.DaoException;
import com.bradarex.mvvm.database.QueryBuilder;
import com.bradarex.mvvm.storage.entity.ColumnNames;
import com.bradarex.mvvm.storage.entity.AccountRecord;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Store used to managing caches of the data
 */

public interface DataAccess {
    /**
     * Each per-user accessor takes the user database name that scopes its table. A null result
     * means the DAO or its table could not be set up, and every helper below checks for it.
     */
    com.bradarex.mvvm.database.DataAccess<StreamRecord> recentItems(String userName);

    com.bradarex.mvvm.database.DataAccess<ItemRecord> folders(String userName);

    com.bradarex.mvvm.database.DataAccess<ProviderInfoRecord> capabilities(String userName);

    com.bradarex.mvvm.database.DataAccess<LocalStreamRecord> syncedFiles(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<SyncFolderRecord> folderSyncStates(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<FolderLinkRecord> folderLinks(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<ConnectorRecord> standAloneConnectors(String userDatabase);

    /**
     * Widgets and push registrations take no user name; they live in shared tables.
     */
    com.bradarex.mvvm.database.DataAccess<WidgetRecord> folderWidgets();

    com.bradarex.mvvm.database.DataAccess<InteractionRecord> userInteractions(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<LogRecord> logTimes(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<FileRecord> providers(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<AccountRecord> pushRegistrations();

    /**
     * Lets an implementation drop the accessors it keeps for one user, so later calls build them
     * again for tables that may have been dropped.
     */
    void clearCaches(String userDatabase);

    /**
     * The table accessors under the names the app calls them by; each takes the account id as
     * the user database name.
     */
    default com.bradarex.mvvm.database.DataAccess<ItemRecord> getItemAccess(String accountId) {
        // Each alias only forwards; the accessor it calls decides the table and any caching.
        return folders(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<StreamRecord> getStreamAccess(String accountId) {
        return recentItems(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<ProviderInfoRecord> getProviderInfoAccess(String accountId) {
        return capabilities(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<LocalStreamRecord> getLocalStreamAccess(String accountId) {
        return syncedFiles(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<SyncFolderRecord> getSyncFolderAccess(String accountId) {
        return folderSyncStates(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<FolderLinkRecord> getFolderLinkAccess(String accountId) {
        return folderLinks(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<ConnectorRecord> getConnectorAccess(String accountId) {
        return standAloneConnectors(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<WidgetRecord> getWidgetAccess() {
        return folderWidgets();
    }

    default com.bradarex.mvvm.database.DataAccess<InteractionRecord> getInteractionAccess(String accountId) {
        return userInteractions(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<LogRecord> getLogAccess(String accountId) {
        return logTimes(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<FileRecord> getFileAccess(String accountId) {
        return providers(accountId);
    }

    default com.bradarex.mvvm.database.DataAccess<AccountRecord> getAccountAccess() {
        return pushRegistrations();
    }

    /**
     * The stored name of one stand-alone connector of the user, looked up by its id; null when
     * no record is stored or the table cannot be read.
     */
    default String findConnectorName(String userDatabase, String connectorId) {
        com.bradarex.mvvm.database.DataAccess<ConnectorRecord> dao = standAloneConnectors(userDatabase);
        if (dao == null || connectorId == null) {
            return null;
        }
        try {
            ConnectorRecord record = dao.findById(connectorId);
            // A stored record whose name is null also yields null, so a caller cannot tell it from
            // a missing record.
            return record == null ? null : record.connectorName;
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return null;
        }
    }

    /**
     * Stores one stand-alone connector of the user under its id, with its URL, name and type
     * ("sharepointconnectors" or "networkshareconnectors").
     */
    default boolean insertConnector(String userDatabase, String connectorId, String connectorUrl, String connectorName, String type) {
        com.bradarex.mvvm.database.DataAccess<ConnectorRecord> dao = standAloneConnectors(userDatabase);
        if (dao == null || connectorId == null) {
            return false;
        }
        // Only connectorId is required; a null URL, name or type is stored as given.
        ConnectorRecord record = new ConnectorRecord();
        record.connectorId = connectorId;
        record.connectorUrl = connectorUrl;
        record.connectorName = connectorName;
        record.type = type;
        try {
            return dao.save(record);
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return false;
        }
    }

    /**
     * Every stand-alone connector stored for the user; null when the table cannot be read.
     */
    default ArrayList<ConnectorRecord> getConnectors(String userDatabase) {
        com.bradarex.mvvm.database.DataAccess<ConnectorRecord> dao = standAloneConnectors(userDatabase);
        if (dao == null) {
            return null;
        }
        try {
            // The table name is built with the same base name DataAccessImpl gives this accessor,
            // so the two must stay in step. Unlike getPushRegistrations, this returns null rather
            // than an empty list on failure, so callers must check.
            return dao.query(new QueryBuilder(ColumnNames.userTableName("StandAloneConnector", userDatabase)), 0);
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return null;
        }
    }

    default boolean removeConnector(String userDatabase, String connectorId) {
        com.bradarex.mvvm.database.DataAccess<ConnectorRecord> dao = standAloneConnectors(userDatabase);
        if (dao == null || connectorId == null) {
            return false;
        }
        try {
            ConnectorRecord record = dao.findById(connectorId);
            // delete takes a record, so the record is fetched first. The result is false when no
            // record has that id or when delete reports failure.
            return record != null && dao.delete(record);
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return false;
        }
    }

    /**
     * True when the folder's JSON is stored in the user's folder table.
     */
    default boolean isFolderCached(String userDatabase, String folderUrl) {
        com.bradarex.mvvm.database.DataAccess<ItemRecord> dao = folders(userDatabase);
        if (dao == null || folderUrl == null) {
            return false;
        }
        try {
            // A lookup error is reported as "not cached", the same as a missing row.
            return dao.findById(folderUrl) != null;
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return false;
        }
    }

    /**
     * True when the file is recorded in the user's synced-files table.
     */
    default boolean isFileCached(String userDatabase, String streamUrl) {
        com.bradarex.mvvm.database.DataAccess<LocalStreamRecord> dao = syncedFiles(userDatabase);
        if (dao == null || streamUrl == null) {
            return false;
        }
        try {
            return dao.findById(streamUrl) != null;
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return false;
        }
    }

    /**
     * Search results count as available when the file, or the folder, is stored for the user.
     */
    default boolean isAllowedFor(String userDatabase, String streamUrl) {
        // Only the synced-files table is consulted; folders are checked separately by
        // isAllowedForFolder.
        return isFileCached(userDatabase, streamUrl);
    }

    default boolean isAllowedForFolder(String userDatabase, String folderUrl) {
        return isFolderCached(userDatabase, folderUrl);
    }

    /**
     * Drops the user's interaction, log-time and provider tables, then forgets the user's DAOs.
     */
    default void deleteAccountTables(String userDatabase) throws DaoException {
        // A null accessor just skips its table. A DaoException from any drop skips the remaining
        // drops and clearCaches and reaches the caller. In DataAccessImpl, fetching an accessor
        // may first create the table, so a table that never existed is created and then dropped.
        com.bradarex.mvvm.database.DataAccess<InteractionRecord> interactions = userInteractions(userDatabase);
        if (interactions != null) {
            interactions.dropTableIfExists();
        }
        com.bradarex.mvvm.database.DataAccess<LogRecord> logs = logTimes(userDatabase);
        if (logs != null) {
            logs.dropTableIfExists();
        }
        com.bradarex.mvvm.database.DataAccess<FileRecord> files = providers(userDatabase);
        if (files != null) {
            files.dropTableIfExists();
        }
        clearCaches(userDatabase);
    }

    /* PUSH REGISTRATIONS */

    default AccountRecord findPushRegistration(String accountId) {
        com.bradarex.mvvm.database.DataAccess<AccountRecord> dao = pushRegistrations();
        if (dao == null || accountId == null) {
            return null;
        }
        try {
            // Registrations are keyed by account id.
            return dao.findById(accountId);
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return null;
        }
    }

    /**
     * Stores (or replaces) the registration of one account with the control plane it was made
     * on and the messaging token it was made with.
     */
    default boolean savePushRegistration(String userId, String accountId, String subdomain, String domain, String fcmToken) {
        com.bradarex.mvvm.database.DataAccess<AccountRecord> dao = pushRegistrations();
        if (dao == null || accountId == null) {
            return false;
        }
        AccountRecord record = new AccountRecord();
        record.accountId = accountId;
        // Only accountId is required; any other null field is stored as an empty string, so the
        // record carries no nulls.
        record.userId = userId == null ? "" : userId;
        record.subdomain = subdomain == null ? "" : subdomain;
        record.domain = domain == null ? "" : domain;
        record.fcmToken = fcmToken == null ? "" : fcmToken;
        try {
            return dao.save(record);
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return false;
        }
    }

    /**
     * Removes every registration stored for the user.
     */
    default boolean deletePushRegistration(String userId) {
        com.bradarex.mvvm.database.DataAccess<AccountRecord> dao = pushRegistrations();
        if (dao == null || userId == null) {
            return false;
        }
        try {
            // The table name is spelled out and must match the one DataAccessImpl gives
            // pushRegistrations.
            QueryBuilder qb = new QueryBuilder("push_notification_registration");
            qb.where("user_id=?", userId);
            boolean deleted = false;
            // The |= keeps the loop going after a failed delete, so every match is tried. For
            // example, with two rows where the first delete fails and the second succeeds, the
            // result is true; with no matching rows it is false.
            for (AccountRecord record : dao.query(qb, 0)) {
                deleted |= dao.delete(record);
            }
            return deleted;
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return false;
        }
    }

    default List<AccountRecord> getPushRegistrations() {
        com.bradarex.mvvm.database.DataAccess<AccountRecord> dao = pushRegistrations();
        if (dao == null) {
            // A missing DAO or a DaoException yields a new empty list rather than null, so callers
            // can iterate at once.
            return new ArrayList<>();
        }
        try {
            return dao.query(new QueryBuilder("push_notification_registration"), 0);
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return new ArrayList<>();
        }
    }
}
