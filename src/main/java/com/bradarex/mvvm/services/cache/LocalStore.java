/*
 * Declares the app-wide store for locally kept account data: cached folder JSON, recent items,
 * sync state of files and folders, stand-alone connectors, widgets, interaction counters, local
 * files and push registrations. Most methods are abstract and keyed by an account or user id,
 * often together with an item URL or id. The default methods at the end are aliases that forward
 * to one abstract method each. The one exception is save, which hands a SyncItem to the file-sync
 * listener from ServiceLocator2 instead of storing anything itself.
 */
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
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Store used to access data
 */

public interface LocalStore {

    /**
     * The first parameter is named userId here, while readItem forwards an accountId into it, so
     * the two ids are passed interchangeably.
     */
    String getCachedFolderJson(String userId, String itemUrl);

    SFODataFeed<SFCapability> fetchCapabilities(AccountModel account, String linkUrl);

    void saveObject(i from, AccountModel account, SFODataObject object);

    void saveFolder(FolderItem file);

    WidgetRecord find(int widgetId);

    boolean cacheFolder(AccountModel account, SFFolder folder, String json);

    boolean saveLink(AccountModel account, String linkUrl, String capabilities);

    boolean saveItem(ItemViewModel item);

    boolean saveFileRecord(FileRecord file);

    boolean markSynced(FolderItem folder, String json);

    ArrayList<String> getCachedFiles(String userId);

    boolean remove(int widgetId);

    boolean setParentUrl(String userId, String itemId, String parentId);

    boolean updateSyncFolder(String accountId, String streamUrl, String remoteId, String remoteTag);

    boolean addFileInfo(String userID, String streamID, String parentId, String localPath, String localHash);

    boolean addSyncFile(String userID, String streamID, String parentId, String rootOfSync, boolean forceUpdateFolderSyncState);

    boolean addSyncFolder(String accountId, String streamUrl, boolean isSynced, boolean isFavorite, String rootOfSync, String parentUrl, String remoteId, String remoteTag);

    boolean deleteItem(ItemViewModel item);

    boolean isSyncEnabled(String accountId, String folderUrl);

    /**
     * hasFile and isPendingDownload both forward here with an account id.
     */
    boolean isFileInSyncTable(String userID, String linkUrl);

    boolean hasFolder(String userId, String folderItemId);

    ArrayList<StreamRecord> getRecentItems(String accountId, String excludedFolderId, int count);

    ArrayList<String> getFolderIds(String accountId);

    String getSyncState(String userID, String streamID);

    String findLocalPath(String userID, String streamID);

    String getRemoteId(String accountId, String streamUrl);

    boolean isFavorite(String accountId, String streamUrl);

    String getFileHash(String userID, String streamID);

    boolean fileExists(String userID, String streamID);

    boolean deleteSyncFile(String userID, String streamID);

    ArrayList<String> getSyncedFolderUrls(String userId);

    /**
     * Both isFolderOpenable and isFolderRestricted forward here.
     */
    boolean isFolderAvailable(String accountId, String streamUrl);

    String getSyncRoot(String accountId, String streamUrl);

    boolean deleteSyncFolder(String accountId, String streamUrl, com.pelvaro.sharefile.api.g.a.c_2 parser);

    String getRemoteTag(String accountId, String streamUrl);

    boolean clearSyncData(String accountId);

    boolean rememberFolder(FolderItem folder);

    String getOverrideUrl(String accountId, String streamUrl);

    String getLinkUrl(String userId, String streamUrl);

    String getStoredUrl(String userId, String linkUrl);

    /**
     * The parameter order differs from addConnector, which takes the connector id and URL before
     * the folder URL and reorders them when forwarding.
     */
    boolean saveConnector(String accountId, String folderUrl, String connectorUrl, String connectorId, String connectorName);

    boolean deleteConnector(String accountId, String connectorId);

    ArrayList<ConnectorRecord> getConnectors(String accountId);

    boolean saveWidget(String accountId, int widgetId, String folderUrl, String folderName);

    boolean updateLocation(String accountId, String folderNewUrl, String folderUrl, String folderNewName);

    boolean clearAllAccountData();

    boolean clear(String accountId);

    boolean removeItem(String accountId, String streamId);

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
        // Forwards unchanged to getSyncedFolderUrls.
        return getSyncedFolderUrls(accountId);
    }

    default String readItem(String accountId, String itemUrl) {
        return getCachedFolderJson(accountId, itemUrl);
    }

    /**
     * hasFile and isPendingDownload both answer with isFileInSyncTable, so for the same arguments
     * they always return the same value.
     */
    default boolean hasFile(String accountId, String streamUrl) {
        return isFileInSyncTable(accountId, streamUrl);
    }

    default boolean isPendingDownload(String accountId, String streamUrl) {
        return isFileInSyncTable(accountId, streamUrl);
    }

    /**
     * isFolderOpenable and isFolderRestricted both forward to isFolderAvailable, so they always
     * agree.
     */
    default boolean isFolderOpenable(String accountId, String folderUrl) {
        return isFolderAvailable(accountId, folderUrl);
    }

    default boolean isFolderRestricted(String accountId, String folderUrl) {
        return isFolderAvailable(accountId, folderUrl);
    }

    default String getLocalHash(String accountId, String streamUrl) {
        return getFileHash(accountId, streamUrl);
    }

    /**
     * Forwards to deleteSyncFile and returns its result.
     */
    default boolean removeCachedFile(String accountId, String streamUrl) {
        return deleteSyncFile(accountId, streamUrl);
    }

    /**
     * The recent-items history: a folder made current is added, a failed open removes the entry.
     */
    default boolean add(ItemViewModel item) {
        // Forwards to saveItem.
        return saveItem(item);
    }

    /**
     * Overloads remove(int), which takes a widget id; this form removes a recent item through
     * removeItem.
     */
    default boolean remove(String accountId, String streamId) {
        return removeItem(accountId, streamId);
    }

    /**
     * Saving a loaded item that is marked for sync hands it to the sync listener, which stores it
     * for syncing.
     */
    default void save(SyncItem item) {
        // The listener is fetched from ServiceLocator2 at call time, and it decides what happens
        // to the item.
        ServiceLocator2.getFileSyncListener().syncItem(item);
    }

    default boolean addConnector(String accountId, String connectorId, String connectorUrl, String connectorName, String folderUrl) {
        // Reorders the arguments: addConnector(a, id, url, name, folder) becomes saveConnector(a,
        // folder, url, id, name).
        return saveConnector(accountId, folderUrl, connectorUrl, connectorId, connectorName);
    }
}
