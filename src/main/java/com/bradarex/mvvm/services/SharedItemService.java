/*
 * Bookmarks on top of ItemOperations: lists bookmarked items per account id, adds and removes a
 * file item with a Void callback, and checks membership. BookmarkService provides it through
 * getSharedItemService.
 */
package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.item.FileItemViewModel;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.ArrayList;

public interface SharedItemService extends ItemOperations {
    ArrayList<ItemViewModel> listBookmarks(String accountId);

    default ArrayList<ItemViewModel> getBookmarks(String accountId) {
        return listBookmarks(accountId);
    }
    void addBookmark(FileItemViewModel item, ResultCallback<Void> callback);
    boolean isBookmarked(FileItemViewModel item);
    void removeBookmark(FileItemViewModel item, ResultCallback<Void> callback);
}
