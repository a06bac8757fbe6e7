package com.bradarex.mvvm.browse;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.sync.SyncItem;

/**
 * Folder view model shared by ShareFile and local folders. Each enabled flag is observable so
 * bindings update when it changes.
 */
public interface FolderItem extends SyncItem, ItemViewModel {
    Observable<Boolean> getAddFolderEnabled();
    Observable<Boolean> getShareEnabled();
    Observable<Boolean> getSyncEnabled();

    Settable<ItemCollection> getChildrenState();

    boolean isCurrentFolderRoot();

    boolean isRootOrTop();

    int getFileCount();

    boolean isConnectorRoot();
    boolean isCifsConnector();

    boolean canUpload();

    FolderItem copyViewModel();

    boolean canScopedCopy();

    boolean canScopedMove();

    Observable<Boolean> getNoteEnabled();
}
