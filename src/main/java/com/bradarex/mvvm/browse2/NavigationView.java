package com.bradarex.mvvm.browse2;

import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.RetryCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderStack;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.sort.ItemCollection;

import java.net.URI;

/**
 * Views that browse folders, keep a back stack and report errors.
 */
public interface NavigationView extends DateFormats
{
    void setErrorHandler(ErrorHandler handler);

    void onItemClicked(ItemViewModel item);

    Settable<FolderStack> getFolderStack();

    boolean isDefaultFolder(FolderItem folder);

    Settable<Boolean> isBusy();

    Settable<ItemCollection.SortType> errorState();

    void loadCurrentFolder(ResultCallback<FolderItem> callback);

    Settable<FolderItem> currentItem();

    void openItem(ItemViewModel item);

    void goBack();

    boolean navigateBack();

    void navigateUp();

    boolean navigateTo(FolderItem folder);

    void openRootFolder(ResultCallback<FolderItem> callback);

    /** Same as {@link #openRootFolder(ResultCallback)}. */
    default void loadRoot(ResultCallback<FolderItem> callback) {
        openRootFolder(callback);
    }

    /** Same as {@link #openRootFolder(ResultCallback)}. */
    default void navigateToRootList(ResultCallback<FolderItem> callback) {
        openRootFolder(callback);
    }

    /** Same as {@link #errorState()}: the sort type of the listing. */
    default Settable<ItemCollection.SortType> sortType() {
        return errorState();
    }

    /** Same as {@link #errorState()}. */
    default Settable<ItemCollection.SortType> getSortType() {
        return errorState();
    }

    /** Same as {@link #errorState()}. */
    default Settable<ItemCollection.SortType> observeSortType() {
        return errorState();
    }

    /** Same as {@link #errorState()}. */
    default Settable<ItemCollection.SortType> observeSortOrder() {
        return errorState();
    }

    /** Same as {@link #currentItem()}. */
    default Settable<FolderItem> getCurrentItemProperty() {
        return currentItem();
    }

    /** Same as {@link #currentItem()}: a folder picker's target is the folder it shows. */
    default Settable<FolderItem> selectedFolder() {
        return currentItem();
    }

    /** Same as {@link #navigateTo(FolderItem)}. */
    default void open(FolderItem folder) {
        navigateTo(folder);
    }

    /** True while the view is used to pick a target folder. */
    Settable<Boolean> selectMode();

    /** Same as {@link #isBusy()}. */
    default Settable<Boolean> getLoading() {
        return isBusy();
    }

    /** Same as {@link #isBusy()}. */
    default Settable<Boolean> observeLoading() {
        return isBusy();
    }

    /**
     * Use the overload with URI and retry callback when the failure comes from a request that may be tried again.
     */
    interface ErrorHandler
    {
        void onError(Exception exception);

        void onError(Exception exception, URI uri, RetryCallback retry);
    }
}
