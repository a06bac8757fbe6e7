package com.bradarex.mobile.data;

import com.bradarex.mobile.data.access.SyncMapItem;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;

import java.util.ArrayList;

/**
 * Stores offline files and tracks the state of those files during uploads and file syncs
 */
public interface SyncStore {

    /**
     * An implementation is one of the four arguments DataManager.init requires to be non-null.
     */
    void markSynced(String filePath, String md5);

    void complete(QueueItem queueItem);

    void delete(QueueItem queueItem);

    SyncMapItem findSyncItem(String userId, String fileName);

    void update(QueueItem queueItem);

    ArrayList<SyncMapItem> getChildSyncItems(String parentId);

    /**
     * Returns the concrete ArrayList type, so callers receive a list they can modify.
     */
    ArrayList<QueueItem> getQueueItems(AccountModel account, boolean pending);

    ArrayList<SyncMapItem> getAllSyncItems();

    void clear();

    void remove(QueueItem queueItem);

    /** Forgets the user's offline files. */
    void deleteAccount(String userId);

    SyncMapItem getSyncItem(String accountId, String id);

    ArrayList<SyncMapItem> getSyncItems(String folderId);

    /**
     * The three-argument form narrows by user, destination and version, while the one-argument
     * form takes only a folder id.
     */
    ArrayList<SyncMapItem> getSyncItems(String userId, String destination, int version);

    QueueItem queueDownload(String accountId, String fileId);

    QueueItem addUpload(String accountId, UploadInfo uploadInfo);

    /**
     * Same as the two-argument addUpload with an added target id.
     */
    QueueItem addUpload(String accountId, UploadInfo uploadInfo, String targetId);

    QueueItem addFileQueueItem(FileViewContract fileItem, boolean allowCreateDirectory);

    QueueItem addAccountQueueItem(AccountModel accountModel, String path);

    QueueItem addAccountQueueItem(AccountModel accountModel, boolean priority);

    QueueItem saveQueueItem(QueueItem queueItem, boolean deferIfPossible);

    QueueItem enqueueDownload(FileViewContract file, boolean autoSync);

    QueueItem findQueuedDownload(String userId, String fileId);

    QueueItem enqueueUpload(String userId, UploadInfo info);

    QueueItem enqueueUploadForFolder(String userId, UploadInfo info, String folderId);

    void updateItem(QueueItem item);

    void deleteItem(QueueItem item);

    QueueItem findQueuedUpload(AccountModel user, String parentId);

    QueueItem takeNextItem(AccountModel user, boolean usingCellular);

    ArrayList<QueueItem> listQueue(AccountModel user, boolean usingCellular);

    QueueItem setOnHold(QueueItem item, boolean isOnHold);

    void removeEarlierUploads(QueueItem item);

    void markStarted(QueueItem item);

    void clearHolds();

    ArrayList<SyncMapItem> listAutoSyncFiles();

    ArrayList<SyncMapItem> listAutoSyncFilesForUser(String userId);

    ArrayList<SyncMapItem> listAutoSyncFoldersForUser(String userId);

    ArrayList<SyncMapItem> listSyncItems(String userId, String parentId, int filterFlags);

    SyncMapItem findSyncItemByFileId(String userId, String fileId);

    SyncMapItem findSyncItemByStreamId(String userId, String streamId);

    void setMigratedFilePath(String fileId, String migratedFilePath);

    void markForSync(QueueItem item);

    /** The sync map entry whose v3 url is this url. */
    SyncMapItem findSyncItemByUrl(String userId, java.net.URI url);

    /** Records where the downloaded copy of the file is kept. */
    void setLocalPath(String fileId, String localPath);

    /** The user's sync items under the parent, as listSyncItems. */
    default ArrayList<SyncMapItem> getItemsByType(String userId, String parentId, int filterFlags) {
        return listSyncItems(userId, parentId, filterFlags);
    }

    /** The user's old sync map files still to be synced: the auto-sync files. */
    default ArrayList<SyncMapItem> getPendingItems(String userId) {
        return listAutoSyncFilesForUser(userId);
    }

    /** The user's old sync map folders: the auto-sync folders. */
    default ArrayList<SyncMapItem> getDeletedItems(String userId) {
        return listAutoSyncFoldersForUser(userId);
    }

    /** The user's sync map entry of this file, as findSyncItemByFileId. */
    default SyncMapItem findItem(String userId, String fileId) {
        return findSyncItemByFileId(userId, fileId);
    }

    /** The queued download of this file for the user, as findQueuedDownload. */
    default QueueItem getQueueItem(String userId, String fileId) {
        return findQueuedDownload(userId, fileId);
    }
}
