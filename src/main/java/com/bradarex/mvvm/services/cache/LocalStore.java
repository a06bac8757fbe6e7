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

    String getPathFor(String userDatabase, String itemId);

    boolean isReady();

    /**
     * This returns the feed directly rather than through a ResultCallback, unlike
     * CapabilityService.loadCapabilities.
     */
    SFODataFeed<SFCapability> fetchCapabilities(AccountModel account, String url);

    void saveObject(i container, AccountModel account, SFODataObject obj);

    void saveSyncedFile(FolderItem folderItem);

    void updateTimestamp(String userName, long timestamp);

    LocalFileInfo findSyncResult(String userName, String parentId, boolean isVirtualFolder);

    WidgetRecord getFolderWidget(int appWidgetId);

    /**
     * Returns true on success, like the other save, insert and delete methods here that return
     * boolean.
     */
    boolean saveFolder(AccountModel account, SFFolder folder, String accountId);

    boolean saveLink(AccountModel account, String drive, String s);

    boolean saveItem(ItemViewModel itemViewModel);

    boolean saveFileRecord(FileRecord fileRecord);

    boolean markSynced(FolderItem folderItem, String localPath);

    boolean insertLogTime(String userName, int accountId, String remoteId, String timeStamp);

    boolean registerListener(String userName, String entityType, c_2 syncFolderStateListener);

    ArrayList<String> getChildIds(String userDatabase);

    List<AccountRecord> getPushRegistrations();

    boolean hasWidget(int appWidgetId);

    boolean isSynced(String sourcePath);

    /**
     * The table is chosen by name at the call site, so the name must match an existing table for
     * that user.
     */
    boolean removeEntry(String userName, String tableName, String remoteId);

    boolean insertUserInteraction(String userDatabase, String remoteId, String status, String message);

    boolean insertRecord(String userName, String tableName, String remoteId, String oldRemoteId, String newRemoteId);

    boolean insertFileRecord(String userName, String accountID, String providerID, String providerName, boolean isSyncFolder);

    boolean insertFolderRecord(String userName, String parentId, boolean isSyncFolder, boolean enableThumbnailCache, String vroot, String accountID, String providerID, String providerName);

    boolean deleteSyncedFile(FolderItem item);

    boolean deleteItem(ItemViewModel item);

    boolean deleteRecord( String userDatabase, String d1, String d2, String deleteIdentifier);

    boolean deleteRecordWithKey(String userDatabase, String d1, String d2, String tableName, String key);

    boolean isSyncEnabled(String userName, String remoteId);

    ArrayList<String> getChildPaths(String userDatabase);

    ArrayList<ConnectorRecord> getStandAloneConnectors(String userDatabase);

    void updateRecord(String userName, String tableName, String remoteId, String oldRemoteId, String newRemoteId);

    boolean isLinked(String userDatabase, String drivePath);

    boolean isFolderLinked(String child);

    boolean isFolderSynced(String userName, String s);

    boolean hasCapability(String userDatabase, String capabilityName);

    ArrayList<StreamRecord> getRecentItems(String userName, String tableName, int limit);

    boolean isUserInteracted(String userName, String remoteId);

    ArrayList<String> getFolderIds(String userName);

    long getLastSync(String userDatabase);

    String getSyncState(String userName, String remoteId);

    String getProviderName(String userName, String tableName);

    String getCapabilityValue(String userDatabase, String capabilityName);

    String getTitle(String userName, String remoteId);

    long getSize(String userName, String remoteId);

    String getLocalPath(String userName, String remoteId);

    String getUrl(String userDatabase, String remoteId);

    String getSyncToken(String userDatabase, String remoteId);

    boolean isVisible(String userDatabase, String remoteId);

    boolean isWritable(String userDatabase, String remoteId);

    boolean isZipped(String userDatabase, String remoteId);

    String getRemoteId(String userDatabase, String localPath);

    /**
     * This affects every entry stored for the given user.
     */
    boolean removeAllFor(String userName);

    boolean isPending(String userDatabase, String itemId);

    boolean isFavorite(String userDatabase, String remoteId);

    AccountRecord getPushRegistration(String accountId);

    String getEtag(String userDatabase, String remoteId);

    long getLogTime(String userDatabase);

    void touch(String userName, String contextPath);

    boolean hasFolderSyncState(String userID, String streamID);

    boolean removeAllFor(String userID, String streamID);

    ArrayList<String> getSyncedFolderUrls(String userId);

    boolean isSyncTracked(String accountId, String streamUrl);

    String getEtagOrNull(String accountId, String streamUrl);

    boolean removeSyncFolder(String accountId, String streamUrl, com.pelvaro.sharefile.api.g.a.c_2 parser);

    String getRemoteTag(String accountId, String streamUrl);

    boolean clearSyncData(String accountId);

    boolean saveFolderLink(FolderItem folder);

    String getDestinationUrl(String accountId, String streamUrl);

    String getLinkUrl(String userId, String streamUrl);

    String getFolderLinkUrl(String userId, String linkUrl);

    boolean saveConnector(String accountId, String folderUrl, String connectorUrl, String connectorId, String connectorName);

    boolean deleteConnector(String accountId, String connectorId);

    ArrayList<ConnectorRecord> getConnectors(String accountId);

    boolean saveWidget(String accountId, int widgetId, String folderUrl, String folderName);

    boolean updateWidgets(String accountId, String folderNewUrl, String folderUrl, String folderNewName);

    boolean clearAllAccountData();

    boolean clearAccountData(String accountId);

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
}
