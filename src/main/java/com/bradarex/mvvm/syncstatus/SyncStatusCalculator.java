/*
 * Derives action answers for a selection of item view models: whether all items are marked for
 * sync, can be cleared, previewed, renamed, deleted or moved, plus single-item lock, link, version
 * and support state. The sync answers share one lazily computed SyncStatus. resolveSyncStatus runs
 * computeSyncStatus, which folds each item's marked flag through mergeSyncStatus, and caches the
 * result together with allDownloadable. allPreviewable, allRenamable, allDeletable and allMovable
 * start true and, once a check finds a failing item, stay false for later calls on the same
 * instance.
 */
package com.bradarex.mvvm.syncstatus;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.link.LinkNavigator;
import com.bradarex.mvvm.sync.SyncItem;

import java.util.List;

public class SyncStatusCalculator implements SyncAware {

    List<? extends ItemViewModel> items;
    FolderView settings;
    /**
     * Set only by resolveSyncStatus, and only when the status is not MIXED_SYNCED. canClearSync
     * reads it.
     */
    private boolean allDownloadable = false;
    private boolean allPreviewable = true;
    private boolean allRenamable = true;
    private boolean allDeletable = true;
    private boolean allMovable = true;
    private SyncStatus syncStatus = SyncStatus.UNKNOWN_SYNCED;

    public SyncStatusCalculator(List<? extends ItemViewModel> items) {
        this.items = items;
        settings = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
    }

    /**
     * Computes once and caches the result. An empty selection leaves the status UNKNOWN_SYNCED, so
     * it is recomputed on every call. Example: marked flags true, true give ALL_MARKED_FOR_SYNC
     * and allDownloadable is then evaluated; flags true, false give MIXED_SYNCED and
     * allDownloadable stays false.
     */
    private void resolveSyncStatus() {
        if (syncStatus == SyncStatus.UNKNOWN_SYNCED) {
            syncStatus = computeSyncStatus();
            if (syncStatus != SyncStatus.MIXED_SYNCED) {
                allDownloadable = allSyncEligible();
            }
        }
    }

    public boolean isAllMarkedForSync() {
        resolveSyncStatus();
        return syncStatus == SyncStatus.ALL_MARKED_FOR_SYNC;
    }

    /**
     * True only when no item is marked for sync and every item is a SyncItem with sync available
     * and no conflict. An empty selection gives false because its status stays UNKNOWN_SYNCED.
     */
    public boolean canClearSync() {
        resolveSyncStatus();
        return allDownloadable && syncStatus == SyncStatus.NONE_MARKED_FOR_SYNC;
    }

    /**
     * An empty selection returns true. A non-SyncItem, or any item that is unavailable, already
     * marked or conflicted, returns false at once.
     */
    private boolean allSyncEligible() {
        for (ItemViewModel item : items) {
            if (!(item instanceof SyncItem)) {
                return false;
            }
            SyncItem sf = (SyncItem) item;
            if (!sf.isSyncAvailable().get() || sf.isMarkedForSync().get() || sf.isSyncConflicted().get()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A single file that can be downloaded offline qualifies at once. Otherwise every item's
     * getSendEnabled must be true, and an empty selection returns true. A false result is kept in
     * allPreviewable for later calls.
     */
    public boolean isAllDownloadable() {
        if (items.size() == 1 && items.get(0) instanceof FileViewContract && ((FileViewContract) items.get(0)).canDownloadOffline()) {
            return true;
        }
        for (ItemViewModel item : items) {
            if (allPreviewable && !item.getSendEnabled().get()) {
                allPreviewable = false;
                break;
            }
        }
        return allPreviewable;
    }

    public boolean isSingleItemShareable() {
        return items.size() == 1 ? items.get(0).canShareAnonymously() : false;
    }

    public boolean isAllRenamable() {
        // A multi-item selection whose first item has a provider type other than PROVIDER_TYPE_SF
        // is refused. Only the first item's type is checked, and a null type falls through to the
        // per-item rename check.
        if (items.size() > 1 && items.get(0).getProviderType() != null && items.get(0).getProviderType() != ProviderType.PROVIDER_TYPE_SF) {
            return false;
        }
        for (ItemViewModel item : items) {
            if (allRenamable && !item.getRenameEnabled().get()) {
                allRenamable = false;
                break;
            }
        }
        return allRenamable;
    }

    public boolean isAllDeletable() {
        // Reads each item's observeLoading. The first false value sets allDeletable to false for
        // this instance.
        for (ItemViewModel item : items) {
            if (allDeletable && !item.observeLoading().get()) {
                allDeletable = false;
                break;
            }
        }
        return allDeletable;
    }

    public boolean isAllMovable() {
        // Reads each item's getShareEnabled. The first false value clears allMovable for this
        // instance.
        for (ItemViewModel item : items) {
            if (allMovable && !item.getShareEnabled().get()) {
                allMovable = false;
                break;
            }
        }
        return allMovable;
    }

    public boolean isSingleItemStarred() {
        // Reports the single item's observeIsFolder value. Any other selection size gives false.
        return items.size() == 1 ? items.get(0).observeIsFolder().get() : false;
    }

    public boolean isSingleItemLocked() {
        return items.size() == 1 ? items.get(0).isLocked() : false;
    }

    public boolean isSingleItemLinked() {
        // For a LinkedItem this is the live connection state, and for a SymbolicLinkItem it is
        // always false. Items that are not a LinkedProvider, and multi-item selections, give
        // false.
        return items.size() == 1 && items.get(0) instanceof LinkedProvider ? ((LinkedProvider) items.get(0)).isConnected() : false;
    }

    /**
     * Combines the running status with one item's marked flag. From UNKNOWN_SYNCED the flag
     * decides ALL or NONE, and from ALL or NONE a disagreeing flag gives MIXED_SYNCED.
     * computeSyncStatus stops at MIXED_SYNCED, so it never reaches the logged MIXED branch.
     */
    private SyncStatus mergeSyncStatus(SyncStatus currentStatus, boolean isMarkedFor) {
        SyncStatus newStatus;
        if (currentStatus == SyncStatus.MIXED_SYNCED) {
            Log2.errorWithThrowable("ToolbarViewModel", new Exception("Alert!! Trying to continue calculations after determining mixed syncstatus"));
            newStatus = SyncStatus.MIXED_SYNCED;
        } else if (currentStatus == SyncStatus.UNKNOWN_SYNCED) {
            if (isMarkedFor) {
                newStatus = SyncStatus.ALL_MARKED_FOR_SYNC;
            } else {
                newStatus = SyncStatus.NONE_MARKED_FOR_SYNC;
            }
        } else {
            if (isMarkedFor) {
                newStatus = SyncStatus.ALL_MARKED_FOR_SYNC;
            } else {
                newStatus = SyncStatus.NONE_MARKED_FOR_SYNC;
            }
            if (newStatus != currentStatus) {
                newStatus = SyncStatus.MIXED_SYNCED;
            }
        }
        return newStatus;
    }

    private SyncStatus computeSyncStatus() {
        SyncStatus computed = SyncStatus.UNKNOWN_SYNCED;
        for (ItemViewModel item : items) {
            // A non-SyncItem or a conflicted item makes the whole selection MIXED_SYNCED at once,
            // which also keeps allDownloadable false in resolveSyncStatus.
            if (!(item instanceof SyncItem)) {
                computed = SyncStatus.MIXED_SYNCED;
                break;
            }
            SyncItem sf = (SyncItem) item;
            if (sf.isSyncConflicted().get()) {
                computed = SyncStatus.MIXED_SYNCED;
                break;
            }
            computed = mergeSyncStatus(computed, sf.isMarkedForSync().get());
            if (computed == SyncStatus.MIXED_SYNCED) {
                break;
            }
        }
        return computed;
    }

    public boolean isSingleFileShared() {
        if (items.size() == 1) {
            ItemViewModel item = items.get(0);
            if (item instanceof FileViewContract) {
                if (((FileViewContract) item).getCanOpen().get()) {
                    // Counts only when the file has a first open option, the one the edit action
                    // runs.
                    return ((FileViewContract) item).getOpenOptions().getFirstOption() != null;
                }
            }
        }
        return false;
    }

    /**
     * Returns a Boolean rather than a boolean so that null can mean the selection is not exactly
     * one file.
     */
    public Boolean getSingleItemVersioned() {
        if (items.size() == 1) {
            ItemViewModel item = items.get(0);
            if (item instanceof FileViewContract) {
                return ((FileViewContract) item).observeVersioned().get();
            }
        }
        return null;
    }

    /**
     * One file reports its supported flag, and one LinkNavigator is supported only while the app
     * is connected. Anything else, including multi-item selections, gives false.
     */
    public boolean isSingleItemSupported() {
        if (items.size() == 1) {
            ItemViewModel item = items.get(0);
            if (item instanceof FileViewContract) {
                return ((FileViewContract) item).observeSupported().get();
            } else if (item instanceof LinkNavigator) {
                return ViewModels.getConnectionState().observeConnected().get();
            }
        }
        return false;
    }

    public boolean isVideo(ItemViewModel item) {
        // Matches on the MIME type prefix, so any type beginning with "video" counts. A null type
        // gives false.
        return item instanceof FileViewContract && ((FileViewContract) item).getMimeType() != null && ((FileViewContract) item).getMimeType()
                .startsWith("video");
    }
}
