package com.bradarex.mvvm.browse;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.sync.SyncItem;

import java.net.URI;

/**
 * Folder view model shared by ShareFile and local folders. Each enabled flag is observable so
 * bindings update when it changes.
 */
public interface FolderItem extends SyncItem, ItemViewModel {
    Observable<Boolean> getAddFolderEnabled();
    Observable<Boolean> getShareEnabled();
    Observable<Boolean> getSyncEnabled();

    Settable<ItemCollection> getChildrenState();

    /** Same as {@link #getChildrenState()}. */
    default Settable<ItemCollection> getItems() {
        return getChildrenState();
    }

    /** Same as {@link #getChildrenState()}. */
    default Settable<ItemCollection> getChildren() {
        return getChildrenState();
    }

    /** Same as {@link #getChildrenState()}. */
    default Settable<ItemCollection> observeChildren() {
        return getChildrenState();
    }

    /** Same as {@link #getChildrenState()}. */
    default Settable<ItemCollection> children() {
        return getChildrenState();
    }

    /** Same as {@link #getId2()}. */
    default String getFolderId() {
        return getId2();
    }

    boolean isCurrentFolderRoot();

    /** Same as {@link #isCurrentFolderRoot()}. */
    default boolean isRoot() {
        return isCurrentFolderRoot();
    }

    /** Same as {@link #getUrl()}. */
    default URI getFolderUrl() {
        return getUrl();
    }

    boolean isRootOrTop();

    /** Same as {@link #getId2()}: the folder's id, such as "top" or "favorites". */
    default String getIdentifier() {
        return getId2();
    }

    /** Same as {@link #getId2()}. */
    default String getFolderKey() {
        return getId2();
    }

    /** Same as {@link #isRootOrTop()}. */
    default boolean isTopLevel() {
        return isRootOrTop();
    }

    int getFileCount();

    /** Same as {@link #getFileCount()}. */
    default int getChildCount() {
        return getFileCount();
    }

    boolean isConnectorRoot();
    boolean isCifsConnector();

    boolean canUpload();

    FolderItem copyViewModel();

    /** Same as {@link #copyViewModel()}. */
    default FolderItem copy() {
        return copyViewModel();
    }

    boolean canScopedCopy();

    boolean canScopedMove();

    Observable<Boolean> getNoteEnabled();
}
