package com.bradarex.mvvm.services.cache;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.database.DaoException;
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

/**
 * Store used to managing caches of the data
 */

public interface DataAccess {
    /**
     * Each per-user accessor returns a DAO for that user's table, or null when it cannot be
     * created. userName and userDatabase are used as the same key.
     */
    com.bradarex.mvvm.database.DataAccess<StreamRecord> recentItems(String userName);

    com.bradarex.mvvm.database.DataAccess<ItemRecord> folders(String userName);

    com.bradarex.mvvm.database.DataAccess<ProviderInfoRecord> capabilities(String userName);

    com.bradarex.mvvm.database.DataAccess<LocalStreamRecord> syncedFiles(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<SyncFolderRecord> folderSyncStates(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<FolderLinkRecord> folderLinks(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<ConnectorRecord> standAloneConnectors(String userDatabase);

    /**
     * These two accessors take no user, and their tables are shared by every user.
     */
    com.bradarex.mvvm.database.DataAccess<WidgetRecord> folderWidgets();

    com.bradarex.mvvm.database.DataAccess<InteractionRecord> userInteractions(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<LogRecord> logTimes(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<FileRecord> providers(String userDatabase);

    com.bradarex.mvvm.database.DataAccess<AccountRecord> pushRegistrations();

    /**
     * This drops the cached DAOs for one user so they are rebuilt on next access. Stored data is
     * kept.
     */
    void clearCaches(String userDatabase);

    /**
     * The table accessors under the names the app calls them by; each takes the account id as
     * the user database name.
     */
    default com.bradarex.mvvm.database.DataAccess<ItemRecord> getItemAccess(String accountId) {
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
            return record == null ? null : record.connectorName;
        } catch (DaoException e) {
            Log2.errorWithThrowable("DataAccessService", e);
            return null;
        }
    }
}
