package com.bradarex.mvvm.services;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sync.SyncItem;

/**
 * Offline sync of files and folders. SyncActionHandler provides this through getWorkspaceController
 * in ServiceLocator3; the WorkspaceController names lead to the same operations.
 */
public interface FileSyncListener extends WorkspaceController {
    void syncItem(SyncItem item);
    void applyItemState(SyncItem item);
    void unsyncItem(SyncItem item);
    void setFileStatus(String accountId, String id, String filePathId, String statusText);
    void accountChanged(AccountModel account);
    void requestSync();

    /**
     * Loaded items get their stored sync state under either name.
     */
    default void enqueue(SyncItem item) {
        applyItemState(item);
    }

    @Override
    default void updateItem(SyncItem item) {
        applyItemState(item);
    }

    /**
     * Saving a loaded item that is marked for sync stores it for syncing.
     */
    default void save(SyncItem item) {
        syncItem(item);
    }

    @Override
    default void addItem(SyncItem item) {
        syncItem(item);
    }

    @Override
    default void removeItem(SyncItem item) {
        unsyncItem(item);
    }

    @Override
    default void refreshAccount(AccountModel account) {
        accountChanged(account);
    }

    @Override
    default void reset() {
        requestSync();
    }
}
