/*
 * Keeps offline-sync records in the local store in step with file and folder items, and sets the
 * sync flags of items from those records. syncItem, applyItemState and unsyncItem send
 * FileViewContract items down the file paths and FolderItem items down the folder paths, and
 * ignore other SyncItem types; an item of both types goes the file way. Files are stored under a
 * key derived from url, id and root id, and folders under their url, both per account id3. Writes
 * use QueueManager and TransferRegistry and post events on ServiceLocator2's bus, so the locator
 * must be initialized first.
 */
package com.bradarex.mvvm.services;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.sync.SyncTask;
import com.bradarex.mobile.sync3.FileSyncAdapter;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.transfer.TransferRegistry;
import com.bradarex.mvvm.account.StringPairEvent;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.favorites.FavoritesContract;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.mvvm.ay.AccountModel;

public class SyncActionHandler implements FileSyncListener {
    public SyncActionHandler() {
    }

    @Override
    public void syncItem(SyncItem item) {
        if (item instanceof FileViewContract) {
            syncFile((FileViewContract) item);
        } else {
            if (item instanceof FolderItem) {
                updateLink((FolderItem) item);
            }
        }
    }

    @Override public void applyItemState(SyncItem item) {
        if (item instanceof FileViewContract) {
            applyFileState((FileViewContract) item);
        } else {
            if (item instanceof FolderItem) {
                applyFolderState((FolderItem) item);
            }
        }
    }

    @Override public void unsyncItem(SyncItem item) {
        if (item instanceof FileViewContract) {
            removeSyncedFile((FileViewContract) item);
        } else {
            if (item instanceof FolderItem) {
                unsyncFolder((FolderItem) item);
            }
        }
    }

    private void removeSyncedFile(FileViewContract file) {
        // This url-derived key is built the same way in syncFile, applyFileState,
        // applyFileSyncState and getLocalPath. Stored records are found only while all of them
        // derive it identically.
        String fileKey = ShareFileUtils.replaceIfContains(file.getUrl().toString(), file.getId(), file.getRootId());
        ServiceLocator2.getLocalStore()
                .deleteSyncFile(file.getAccount().getId3(), fileKey);
        // The queue entry is looked up by file id, not by the url-derived key. When none exists
        // only the transfer is cancelled.
        QueueItem queueItem =
                DataManager.getSyncStore().getQueueItem(file.getAccount().getId3(), file.getId());
        TransferRegistry.cancelTransfer(file.getParentId(), file.getId(), true);
        if (queueItem != null) {
            QueueManager.removeItem(queueItem);
        }
        // Posted after the store record, the transfer and the queue entry are cleared, so
        // listeners reacting to it no longer find the record.
        ServiceLocator2.getEventBus().post(new StringPairEvent(file.getId(), file.getParentId()));
    }

    @Override public void setFileStatus(String accountId, String id, String filePathId, String statusText) {
        // Deletes by the raw id passed in, not by a url-derived key, so the caller must pass the
        // key the record was stored under.
        ServiceLocator2.getLocalStore().deleteSyncFile(accountId, id);
        ServiceLocator2.getEventBus().post(new StringPairEvent(filePathId, statusText));
    }

    private void unsyncFolder(FolderItem folder) {
        //the queue is paused while the folder is unsynced and resumed in either callback
        QueueManager.pauseQueue();
        // Order is pause, cancel, then start; only the callbacks resume the queue, so the queue
        // stays paused until SyncTask calls one of them.
        TransferRegistry.cancelAllFor(folder.getId());
        SyncTask.start(folder, new SyncTask.SyncCallback() {
            @Override public void onSuccess() {
                ServiceLocator2.getEventBus().post(new StringPairEvent(folder.getId(), folder.getParentId()));
                QueueManager.resumeQueue();
            }

            @Override public void onFailure() {
                // Failure shows a message built from strFolderUnsyncFailed, and no StringPairEvent
                // is posted, so that event's listeners see only successful unsyncs.
                ServiceLocator2.getEventBus().post(
                        new ViewButtonMessage(null, ServiceLocator2.getStringResources().getString(R.string.strFolderUnsyncFailed),
                                              0));
                QueueManager.resumeQueue();
            }
        });
    }

    private void syncFile(FileViewContract file) {
        String fileKey = ShareFileUtils.replaceIfContains(file.getUrl().toString(), file.getId(), file.getRootId());
        // Enqueues only when the stored hash differs from the item's. Example: with hash null, id
        // "f1" and stored hash "F1", the file counts as synced and nothing is queued.
        if (!isFileSynced(file)) {
            QueueManager.enqueueFile(file, true);
        }
        String providerName = AppUtils.resolveProviderName(file.getAccount().getId3(), file.getUrl().toString(), file.getId(), file.getParentId());
        // When no sync label is present, the display name falls back to the url-derived key.
        String displayName = file.getSyncLabel().isAbsent() ? fileKey : file.getSyncLabel().get();
        // Called whether or not the file was enqueued above; the last argument is false on this
        // path.
        ServiceLocator2.getLocalStore().addSyncFile(file.getAccount().getId3(), fileKey, providerName, displayName, false);
    }

    /**
     * Stores the folder record for syncing and refreshes the synced folders when its link url changed.
     * @param folder
     */
    private void updateLink(FolderItem folder) {
        // The label falls back to the url, so refresh is true when no label is set or when the
        // label equals the url ignoring case. For example, url ".../Items(a)" with no label gives
        // refresh true.
        String syncLabel = folder.getSyncLabel().isAbsent()?folder.getUrl().toString():folder.getSyncLabel().get();
        boolean refresh = syncLabel != null && syncLabel.equalsIgnoreCase(folder.getUrl().toString());
        // This is read before addSyncFolder, which receives the new link url, so the check
        // below compares against the value stored earlier.
        String storedLinkUrl =
                ServiceLocator2.getLocalStore().getRemoteId(folder.getAccount().getId3(), folder.getUrl().toString());
        // folder.getParent() is dereferenced here, so a folder without a parent throws; the record
        // is keyed by the folder's url.
        ServiceLocator2.getLocalStore()
                .addSyncFolder(folder.getAccount().getId3(), folder.getUrl().toString(), refresh, true,
                        syncLabel, folder.getParent()
                                .getUrl()
                                .toString(), null,
                        folder.getLinkUrl().toString());
        // Refreshes when nothing was stored before or when the stored link url differs ignoring
        // case: a stored null triggers it, a stored "X" against a new "x" does not.
        if (storedLinkUrl == null || !storedLinkUrl.equalsIgnoreCase(folder.getLinkUrl().toString())) {
            QueueManager.refreshSyncFolders(folder);
        }
        ServiceLocator2.getEventBus().post(new StringPairEvent(folder.getId(), folder.getParentId()));
    }

    /**
     * Checks the favorite flag of the item's parent url, not of the item itself.
     */
    private boolean hasOfflineCopy(ItemViewModel item) {
        return ServiceLocator2.getLocalStore()
                .isFavorite(item.getAccount().getId3(), item.getParent().getUrl().toString());
    }

    private void applyFileState(FileViewContract file) {
        String fileKey = ShareFileUtils.replaceIfContains(file.getUrl().toString(), file.getId(), file.getRootId());
        // Casts to ItemViewModel, so a FileViewContract that is not one throws ClassCastException.
        // When the parent folder is a favorite the parent's sync root is compared; otherwise the
        // file's own stored sync state is.
        boolean syncEnabled = hasOfflineCopy((ItemViewModel) file);
        String compare;
        if (syncEnabled) {
            compare = ServiceLocator2.getLocalStore()
                    .getSyncRoot(file.getAccount().getId3(), file.getParent().getUrl().toString());
        } else {
            compare = ServiceLocator2.getLocalStore()
                    .getSyncState(file.getAccount().getId3(), fileKey);
        }
        applyFileSyncState(file, syncEnabled, compare);
    }

    /**
     * Decides which children applyFolderState visits, and subclasses may override it; as written
     * it accepts any SyncItem.
     */
    protected boolean isSyncable(ItemViewModel item) {
        return item instanceof SyncItem;
    }

    private void applyFolderState(FolderItem folder) {
        String compare = null;
        // A folder without a parent skips its own state and leaves compare null for the child
        // lookups below.
        if (folder.getParent() != null) {
            boolean hasOffline = hasOfflineCopy(folder);
            if (hasOffline) {
                compare = ServiceLocator2.getLocalStore()
                        .getSyncRoot(folder.getAccount().getId3(), folder.getParent().getUrl().toString());
            } else {
                compare = ServiceLocator2.getLocalStore()
                        .getSyncRoot(folder.getAccount().getId3(), folder.getUrl().toString());
            }
            applyLinkState(folder, hasOffline, compare);
        }
        // An absent child list or a null array stops here, after the folder's own flags have been
        // set.
        if (folder.getChildren().isAbsent()) {
            return;
        }
        ItemViewModel[] children = folder.getChildren().get().getAll();
        if (children == null) {
            return;
        }
        // For children, hasOffline is the folder's own favorite flag, while the folder's own state
        // above used its parent's flag.
        boolean hasOffline = ServiceLocator2.getLocalStore().isFavorite(folder.getAccount().getId3(), folder.getUrl().toString());
        // compare keeps the value from the folder's own state when one was found; otherwise the
        // folder's own sync root is read.
        if (compare == null)  {
            compare = ServiceLocator2.getLocalStore().getSyncRoot(folder.getAccount().getId3(), folder.getUrl().toString());
        }
        boolean overrideMetadata = false;
        if (folder instanceof FavoritesContract) {
            overrideMetadata = true;
        }
        for (ItemViewModel item : children) {
            if (!isSyncable(item)) {
                continue;
            }

            //in favorites the offline state is looked up for each item separately
            if (overrideMetadata) {
                String providerPath =
                        AppUtils.resolveProviderName(item.getAccount().getId3(), item.getUrl().toString(), item.getId(), item.getParentId());
                hasOffline = ServiceLocator2.getLocalStore()
                        .isFavorite(folder.getAccount().getId3(), providerPath);
                // compare is filled from a child's path only while it is still null, so the first
                // non-null value found is passed to every later child.
                if (compare == null) {
                    compare = ServiceLocator2.getLocalStore().getSyncRoot(folder.getAccount().getId3(), providerPath);
                }
            }

            // Children that are neither FolderItem nor FileViewContract get no state.
            if (item instanceof FolderItem) {
                applyLinkState((FolderItem) item, hasOffline, compare);
            } else if (item instanceof FileViewContract) {
                applyFileSyncState((FileViewContract) item, hasOffline, compare);
            }
        }
    }

    private void applyLinkState(FolderItem item, boolean fileSyncEnabled, String etag) {
        if (item == null) {
            return;
        }
        // isSyncRequired brackets the flag writes: it is set false first and true once the flags
        // are set, on both the early-return path and the normal one.
        item.isSyncRequired().set(false);
        String accountId = item.getAccount().getId3();
        String name = item.getUrl().toString();
        boolean hasOffline = ServiceLocator2.getLocalStore().isFavorite(accountId, name);
        // When the parent enables sync, the folder is marked available, marked for sync and
        // conflicted, with the given etag as label, without reading its own record.
        if (fileSyncEnabled) {
            setItemFlags(item, true, true, true, etag);
        } else {
            if (!hasOffline) {
                setItemFlags(item, false, false, false, null);
                item.isSyncRequired().set(true);
                return;
            }
            String compare = ServiceLocator2.getLocalStore().getSyncRoot(accountId, name);
                // The folder shows as offline only when its stored etag equals its url ignoring
                // case; the url then becomes the label.
                if (compare != null && compare.equalsIgnoreCase(name)) {
                setItemFlags(item, true, true, false, name);
            } else {
                setItemFlags(item, false, false, false, null);
            }
        }
        item.isSyncRequired().set(true);
    }

    private void applyFileSyncState(FileViewContract item, boolean fileSyncEnabled, String etag) {
        if (item == null) {
            return;
        }
        item.isSyncRequired().set(false);
        String accountId = item.getAccount().getId3();
        String key = ShareFileUtils.replaceIfContains(item.getUrl().toString(), item.getId(), item.getRootId());
        // Files check isFileInSyncTable and getSyncState, whereas folders check isFavorite and
        // getSyncRoot.
        boolean hasOffline = ServiceLocator2.getLocalStore().isFileInSyncTable(accountId, key);
        if (fileSyncEnabled) {
            // availableOffline is true only when getLocalPath finds a stored file hash for the
            // key.
            setItemFlags(item, getLocalPath(item) != null, true, true, etag);
        } else {
            if (!hasOffline) {
                setItemFlags(item, false, false, false, null);
                item.isSyncRequired().set(true);
                return;
            }
            String compare = ServiceLocator2.getLocalStore().getSyncState(accountId, key);
            if (compare != null && compare.equalsIgnoreCase(key)) {
                // Example: key ".../Items(f)" with stored state ".../items(F)" matches ignoring
                // case, so markedForSync is true, conflicted is false and the key becomes the
                // label.
                setItemFlags(item, getLocalPath(item) != null, true, false, key);
            } else {
                setItemFlags(item, false, false, false, null);
            }
        }
        item.isSyncRequired().set(true);
    }

    private void setItemFlags(SyncItem item, boolean availableOffline, boolean markedForSync, boolean conflicted, String syncLabel) {
        // Each argument goes to one observable in this order: availableOffline to isSyncPaused,
        // markedForSync to isMarkedForSync, conflicted to isSyncConflicted and syncLabel to
        // getSyncLabel.
        item.isSyncPaused().set(availableOffline);
        item.isMarkedForSync().set(markedForSync);
        item.isSyncConflicted().set(conflicted);
        item.getSyncLabel().set(syncLabel);
    }

    public boolean isFileSynced(FileViewContract item) {
        String fileKey = getLocalPath(item);
        // A null hash falls back to the id, so a file without a hash counts as synced when the
        // stored value equals its id ignoring case; no stored value means not synced.
        String compare = item.getHash() == null?item.getId():item.getHash();
        return fileKey != null && fileKey.equalsIgnoreCase(compare);
    }

    private String getLocalPath(FileViewContract item) {
        // Returns the stored file hash for the url-derived key; isFileSynced and
        // applyFileSyncState treat a null result as no local copy.
        return ServiceLocator2.getLocalStore().getFileHash(item.getAccount().getId3(),
                ShareFileUtils.replaceIfContains(item.getUrl().toString(), item.getId(), item.getRootId()));
    }

    @Override public void accountChanged(AccountModel account) {
        // Clears the account's sync records first, then removes its temporary files, with null as
        // the second argument.
        ServiceLocator2.getLocalStore().clearSyncData(account.getId3());
        ServiceLocator2.getTempFileManager2().removeAccountFiles(account, null);
    }

    @Override public void requestSync() {
        // Hands off to FileSyncAdapter with the application from DataManager, so no Activity is
        // needed.
        FileSyncAdapter.requestSync(DataManager.getApplication());
    }
}
