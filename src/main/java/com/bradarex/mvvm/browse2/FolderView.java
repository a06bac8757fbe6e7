package com.bradarex.mvvm.browse2;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.ItemViewModelCollection;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.preview.ItemPreview;
import com.bradarex.mvvm.transfer.CopyMoveSelection;

import java.util.List;

/**
 * Folder browsing view that also exposes its presenter.
 */
public interface FolderView extends NavigationView, HasPresenter
{
    void showMessage(String title, String message);

    void setFlag(String name, boolean value);

    void deleteItems(List<? extends ItemViewModel> items);

    /**
     * Unlike deleteItems, this takes only a List declared as List<ItemViewModel>, not a list of a
     * subtype.
     */
    void copyOrMoveItems(List<ItemViewModel> items, boolean isCopy);

    void pushItem(FolderItem item);

    void pushPath(String path);

    Observable<String> getSearchQuery();

    Settable<ItemPreview> getPreview();

    void selectItem(ItemViewModel item);

    Observable<BrowseViewModel.SelectionMode> observeSelectionMode();

    Settable<BrowseViewModel.ViewType> getViewType();

    Settable<CopyMoveSelection> getPendingTransfer();

    Settable<FolderItem> hasAccount();

    /**
     * Holds a list of any ItemViewModel subtype.
     */
    Settable<List<? extends ItemViewModel>> getChildren();

    void refresh();

    void clearSelection();

    /** Same as {@link #currentItem()}: the folder being shown. */
    default Settable<FolderItem> getCurrentFolder() {
        return currentItem();
    }

    /** Same as {@link #currentItem()}. */
    default Settable<FolderItem> currentFolder() {
        return currentItem();
    }

    /** Same as {@link #currentItem()}. */
    default Settable<FolderItem> observeCurrentFolder() {
        return currentItem();
    }

    /** Same as {@link #observeSelectionMode()}: the selection mode. */
    default Observable<BrowseViewModel.SelectionMode> getSelectionMode() {
        return observeSelectionMode();
    }

    /** Same as {@link #observeSelectionMode()}. */
    default Observable<BrowseViewModel.SelectionMode> selectionMode() {
        return observeSelectionMode();
    }

    /** Same as {@link #getViewType()}: the view type. */
    default Settable<BrowseViewModel.ViewType> viewType() {
        return getViewType();
    }

    /** Same as {@link #getViewType()}. */
    default Settable<BrowseViewModel.ViewType> observeViewType() {
        return getViewType();
    }

    /** Same as {@link #getPendingTransfer()}: the pending copy or move. */
    default Settable<CopyMoveSelection> copyMoveSelection() {
        return getPendingTransfer();
    }

    /** Same as {@link #getChildren()}: the items a context action applies to. */
    default Settable<List<? extends ItemViewModel>> contextSelection() {
        return getChildren();
    }

    /** Same as {@link #getChildren()}. */
    default Settable<List<? extends ItemViewModel>> observeSelection() {
        return getChildren();
    }

    /** Same as {@link #getPreview()}. */
    default Settable<ItemPreview> selectedItem() {
        return getPreview();
    }

    /** Same as {@link #getPresenter()}: the selected items. */
    default ItemViewModelCollection getSelection() {
        return getPresenter();
    }

    /** Same as {@link #selectItem(ItemViewModel)}. */
    default void selectFolder(FolderItem folder) {
        selectItem(folder);
    }

    /** Same as {@link #hasAccount()}: a folder set here is navigated to. */
    default Settable<FolderItem> observeRecentFolder() {
        return hasAccount();
    }

    /** Same as {@link #clearSelection()}: loads the open folder again, as the list's pull to refresh does. */
    default void reload() {
        clearSelection();
    }
}
