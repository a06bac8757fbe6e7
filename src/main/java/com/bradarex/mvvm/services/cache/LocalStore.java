package com.bradarex.mvvm.services.cache;

import com.pelvaro.sharefile.api.g.a.c_2;
import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.storage.entity.AccountRecord;
import com.bradarex.mvvm.storage.entity.ConnectorRecord;
import com.bradarex.mvvm.storage.entity.FileRecord;
import com.bradarex.mvvm.storage.entity.StreamRecord;
import com.bradarex.mvvm.storage.entity.WidgetRecord;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.localfile.LocalFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Store used to access data
 */

public interface LocalStore {

    String getCachedFolderJson(String userDatabase, String itemId);

    /**
     * This returns the feed directly rather than through a ResultCallback, unlike
     * CapabilityService.loadCapabilities.
     */
    SFODataFeed<SFCapability> fetchCapabilities(AccountModel account, String url);

    void saveObject(i container, AccountModel account, SFODataObject obj);

    void saveFolder(FolderItem folderItem);

    WidgetRecord find(int appWidgetId);

    /**
     * Returns true on success, like the other save, insert and delete methods here that return
     * boolean.
     */
    boolean cacheFolder(AccountModel account, SFFolder folder, String accountId);

    boolean saveLink(AccountModel account, String drive, String s);

    boolean saveItem(ItemViewModel itemViewModel);

    boolean saveFileRecord(FileRecord fileRecord);

    boolean markSynced(FolderItem folderItem, String localPath);

    ArrayList<String> getCachedFiles(String userDatabase);

    boolean remove(int appWidgetId);

    /**
     * The table is chosen by name at the call site, so the name must match an existing table for
     * that user.
     */
    boolean setParentUrl(String userName, String tableName, String remoteId);

    boolean updateSyncFolder(String userDatabase, String remoteId, String status, String message);

    boolean addFileInfo(String userName, String tableName, String remoteId, String oldRemoteId, String newRemoteId);

    boolean addSyncFile(String userName, String accountID, String providerID, String providerName, boolean isSyncFolder);

    boolean addSyncFolder(String userName, String parentId, boolean isSyncFolder, boolean enableThumbnailCache, String vroot, String accountID, String providerID, String providerName);

    boolean deleteItem(ItemViewModel item);

    boolean isSyncEnabled(String userName, String remoteId);

    boolean isFileInSyncTable(String userDatabase, String drivePath);

    boolean hasFolder(String userName, String s);

    ArrayList<StreamRecord> getRecentItems(String userName, String tableName, int limit);

    ArrayList<String> getFolderIds(String userName);

    String getSyncState(String userName, String remoteId);

    String findLocalPath(String userName, String remoteId);

    String getRemoteId(String userDatabase, String localPath);

    boolean isFavorite(String userDatabase, String remoteId);

    String getFileHash(String userDatabase, String remoteId);

    boolean fileExists(String userID, String streamID);

    boolean deleteSyncFile(String userID, String streamID);

    ArrayList<String> getSyncedFolderUrls(String userId);

    boolean isFolderAvailable(String accountId, String streamUrl);

    String getSyncRoot(String accountId, String streamUrl);

    boolean deleteSyncFolder(String accountId, String streamUrl, com.pelvaro.sharefile.api.g.a.c_2 parser);

    String getRemoteTag(String accountId, String streamUrl);

    boolean clearSyncData(String accountId);

    boolean rememberFolder(FolderItem folder);

    String getOverrideUrl(String accountId, String streamUrl);

    String getLinkUrl(String userId, String streamUrl);

    String getStoredUrl(String userId, String linkUrl);

    boolean saveConnector(String accountId, String folderUrl, String connectorUrl, String connectorId, String connectorName);

    boolean deleteConnector(String accountId, String connectorId);

    ArrayList<ConnectorRecord> getConnectors(String accountId);

    boolean saveWidget(String accountId, int widgetId, String folderUrl, String folderName);

    boolean updateLocation(String accountId, String folderNewUrl, String folderUrl, String folderNewName);

    boolean clearAllAccountData();

    boolean clear(String accountId);

    boolean removeRecentItem(String accountId, String streamId);

    void incrementInteraction(String accountId, String interactionType);

    long getTotalInteractionCount(String accountId);

    long getInteractionCount(String accountId, String interactionType);

    void setNpsDisplayTime(String accountId, long scheduledTime);

    long getNpsDisplayTime(String accountId);

    LocalFileInfo getLocalFile(String accountId, String itemId, boolean isFromProvider);

    boolean deleteLocalFile(String accountId, String itemId);

    void registerAccount(String accountId, String name, String registeredID, String pushUrl, String key);

    boolean unregisterAccount(String accountId);

    AccountRecord getAccountRecord(String accountId);

    List<AccountRecord> getAccountRecords();

    String getParentUrl(String accountId, String itemId);

    boolean removeSyncFolder(String accountId, String streamUrl);

    boolean isFolderInSyncTable(String accountId, String streamUrl);

    /**
     * The other names callers look these up by.
     */
    default ArrayList<String> getSyncFolders(String accountId) {
        return getSyncedFolderUrls(accountId);
    }

    default String readItem(String accountId, String itemUrl) {
        return getCachedFolderJson(accountId, itemUrl);
    }

    default boolean hasFile(String accountId, String streamUrl) {
        return isFileInSyncTable(accountId, streamUrl);
    }

    default boolean isPendingDownload(String accountId, String streamUrl) {
        return isFileInSyncTable(accountId, streamUrl);
    }

    default boolean isFolderOpenable(String accountId, String folderUrl) {
        return isFolderAvailable(accountId, folderUrl);
    }

    default boolean isFolderRestricted(String accountId, String folderUrl) {
        return isFolderAvailable(accountId, folderUrl);
    }

    default String getLocalHash(String accountId, String streamUrl) {
        return getFileHash(accountId, streamUrl);
    }

    default boolean removeCachedFile(String accountId, String streamUrl) {
        return deleteSyncFile(accountId, streamUrl);
    }

    default boolean updateDownloadedFile(String accountId, String streamUrl, String parentUrl, String localPath, String localHash) {
        return addFileInfo(accountId, streamUrl, parentUrl, localPath, localHash);
    }

    default boolean addConnector(String accountId, String connectorId, String connectorUrl, String connectorName, String folderUrl) {
        return saveConnector(accountId, folderUrl, connectorUrl, connectorId, connectorName);
    }
}
