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
}
