package com.bradarex.mvvm.services;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sync.SyncItem;

/**
 * Offline sync of files and folders. SyncActionHandler provides this through getWorkspaceController
 * in ServiceLocator3.
 */
public interface FileSyncListener {
    void syncItem(SyncItem item);
    void applyItemState(SyncItem item);
    void unsyncItem(SyncItem item);
    void setFileStatus(String accountId, String id, String filePathId, String statusText);
    void accountChanged(AccountModel account);
    void requestSync();
}
