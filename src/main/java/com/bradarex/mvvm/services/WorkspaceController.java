package com.bradarex.mvvm.services;

import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * No service provides this (SyncActionHandler is the FileSyncListener); items are added, updated and removed
 * as SyncItem objects.
 */
public interface WorkspaceController {
    void setFileStatus(String fileName, String recId, String localPath, String localRecId);
    void removeItem(SyncItem i);

    void reset();

    void addItem(SyncItem i);

    void refreshAccount(AccountModel account);

    void updateItem(SyncItem existing);
}
