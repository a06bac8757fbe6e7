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

    /** Same as {@link #getChildrenState()}. */
    default Settable<ItemCollection> getCollection() {
        return getChildrenState();
    }

    /** Same as {@link #canUpload()}: an empty folder that takes uploads shows the longer empty message. */
    default boolean isEmptyMessageEnabled() {
        return canUpload();
    }

    /** Same as {@link #getAddFolderEnabled()}: the empty message also needs adding to be on now. */
    default Observable<Boolean> getEmptyMessageFlag() {
        return getAddFolderEnabled();
    }

    /** Same as {@link #getParentModel()}: the folder this one was created in. */
    default FolderItem getModel() {
        return getParentModel();
    }

    /** Same as {@link #getChildrenState()}; setting null marks the listing stale. */
    default Settable<ItemCollection> getState() {
        return getChildrenState();
    }

    /** Same as {@link #getId2()}: the folder id, such as "top" or "root". */
    default String getPathName() {
        return getId2();
    }

    /** Same as {@link #isCurrentFolderRoot()}. */
    default boolean isRootFolder() {
        return isCurrentFolderRoot();
    }

    /** Same as {@link #isMarkedForSync()}. */
    default Settable<Boolean> isMarkedForSave() {
        return isMarkedForSync();
    }

    /** Same as {@link #isMarkedForSync()}. */
    default Settable<Boolean> getSyncState() {
        return isMarkedForSync();
    }

    /** Same as {@link #canUpload()}: files can be uploaded into it. */
    default boolean isValidDestination() {
        return canUpload();
    }

    /** Same as {@link #isConnectorRoot()}: connectors are created there. */
    default boolean supportsConnectors() {
        return isConnectorRoot();
    }

    /** The folder's title, same as {@link #getDisplayName()} unless a folder shows another. */
    default String getTitle() {
        return getDisplayName();
    }

    /** Same as {@link #getDisplayName()}: the name recent folders are stored under. */
    default String getItemKey() {
        return getDisplayName();
    }

    /** The URL the folder is reached by; a linked folder gives its link target. */
    default URI getLinkUrl() {
        return getUrl();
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
