/*
 * Keeps file bookmarks as rows in a SQLite table through an ORM, looked up by user_id and item_id.
 * Add, remove and isBookmarked all go through findBookmark first. Adding inserts a row only when
 * none exists, and removing deletes only a found row. Listing loads the item behind each row and
 * deletes rows whose items no longer load. Folder loading hands back a locally built bookmarks
 * folder rather than reading anything from the given URI.
 */
package com.bradarex.mvvm.services.items;

import android.database.sqlite.SQLiteOpenHelper;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.access.BookmarkItem;
import com.bradarex.mobile.data.access.BookmarkTable;
import com.bradarex.mobile.data.access.SyncMapDatabaseHelper;
import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mobile.orm.QueryBuilder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.BookmarksFolder;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.FileItemViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.item.LocalItemFactory;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.SharedItemService;
import com.bradarex.mvvm.sort.ItemCollection;

import java.net.URI;
import java.util.ArrayList;

public class BookmarkService implements SharedItemService {


    @Override
    public void loadConnectorItems(AccountModel account, int path, ResultCallback<FolderItem> folderItemResultCallback) {
    }

    @Override
    public void loadUri(AccountModel account, URI uri, ResultCallback<FolderItem> folderItemResultCallback, int top, boolean expand) {
        // Uses only the account: the URI, top and expand arguments do not change the folder
        // returned.
        folderItemResultCallback.onSuccess(LocalItemFactory.createLocal(account, LocalItemFactory.LocalType.BOOKMARKS_FOLDER));
    }

    @Override
    public void loadChildren(FolderItem returnItem, ResultCallback<ItemCollection> callback, int top, boolean expand) {

        // Only the account of returnItem is used. A fresh bookmarks folder is built, and the
        // current value of its children state is passed back.
        BookmarksFolder root = (BookmarksFolder) LocalItemFactory.createLocal(returnItem.getAccount(), LocalItemFactory.LocalType.BOOKMARKS_FOLDER);
        if (root != null) {
            callback.onSuccess(root.getChildrenState().getValue());
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void search(AccountModel account, String query, ResultCallback<SearchSource> searchSourceResultCallback) {

    }

    @Override
    public void loadItemByName(AccountModel account, URI uri, String path, ResultCallback<ItemViewModel> callback) {

    }

    @Override
    public void loadItemByNames(AccountModel account, URI uri, String folder, String url, ResultCallback<ItemViewModel> callback) {

    }

    @Override
    public void loadCapabilities(AccountModel account, URI uri, ResultCallback<SFODataFeed<SFCapability>> capabilityCallback) {

    }
    
    @Override
    public ArrayList<ItemViewModel> listBookmarks(String syncPrefix) {
        SQLiteOpenHelper db = SyncMapDatabaseHelper.getInstance(ServiceLocator2.getInstance().getContext());
        QueryBuilder query = new QueryBuilder();
        // syncPrefix is matched against the user_id column. findBookmark filters the same column
        // by the item's account username.
        query.where("user_id=?", syncPrefix);

        try {
            ArrayList<BookmarkItem> items = BookmarkTable.getInstance().query(db, query);
            // A null query result is passed on as null, which is not the same as an empty list.
            if (items == null) {
                return null;
            }

            ArrayList<ItemViewModel> fileItems = new ArrayList<>();
            // Listing has a side effect: each row whose item fails to load is deleted during the
            // read and left out of the result.
            for (BookmarkItem bookmarkItem : items) {
                FileItemViewModel item = bookmarkItem.loadItem();
                if (item == null) {
                    // The bookmarked item no longer loads, so drop the stale bookmark.
                    deleteBookmarkItem(bookmarkItem);

                } else {
                    fileItems.add(item);
                }
            }
            return fileItems;

        } catch (OrmException e) {
            // An ORM failure is logged, and the caller gets null just as for a null query result.
            Log2.errorWithThrowable("bookmarks", e);
        }

        return null;
    }

    /**
     * Returns the row matching both the account username and the item id. An ORM failure is logged
     * and yields null, which callers treat the same as "not bookmarked".
     */
    private static BookmarkItem findBookmark(FileItemViewModel item, SQLiteOpenHelper db) {

        QueryBuilder query = new QueryBuilder();
        query.where("user_id=?", item.getAccount().getUsername());
        query.where("item_id=?", item.getId());

        BookmarkItem one = null;
        try {
            one = BookmarkTable.getInstance().findOne(db, query.getTable(), query.getSelection(), query.getSelectionArgs(), query.getOrderBy());
        } catch (OrmException e) {
            Log2.errorWithThrowable("bookmarks", e);
        }
        return one;
    }

    @Override
    public void addBookmark(FileItemViewModel item, ResultCallback<Void> callback) {
        SQLiteOpenHelper db = SyncMapDatabaseHelper.getInstance(ServiceLocator2.getInstance().getContext());
        BookmarkItem existing = findBookmark(item, db);
        // When a bookmark already exists, nothing is inserted and the callback is never invoked.
        if (existing == null) {
            existing = BookmarkItem.fromItem(item);

            try {
                BookmarkTable.getInstance().insert(db, existing);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } catch (OrmException e) {
                Log2.errorWithThrowable("bookmarks", e);
                if (callback != null) {
                    // The callback gets code 0 and a generic message. The ORM exception itself is
                    // only logged.
                    callback.onError(0, "Error adding bookmark", new Exception("Error adding bookmark"));
                }
            }
        }
    }

    /**
     * A failed delete is only logged. listBookmarks still leaves the item out, so the stale row
     * remains for the next listing.
     */
    private void deleteBookmarkItem(BookmarkItem existing) {
        SQLiteOpenHelper db = SyncMapDatabaseHelper.getInstance(ServiceLocator2.getInstance().getContext());

        try {
            BookmarkTable.getInstance().delete(db, existing);
        } catch (OrmException e) {
            Log2.errorWithThrowable("bookmarks", e);
        }
    }

    @Override
    public void removeBookmark(FileItemViewModel item, ResultCallback<Void> callback) {
        SQLiteOpenHelper db = SyncMapDatabaseHelper.getInstance(ServiceLocator2.getInstance().getContext());
        BookmarkItem existing = findBookmark(item, db);

        // When no bookmark is found, nothing is deleted and the callback is not invoked.
        if (existing != null) {
            try {
                BookmarkTable.getInstance().delete(db, existing);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } catch (OrmException e) {
                Log2.errorWithThrowable("bookmarks", e);
                if (callback != null) {
                    callback.onError(0, "Error removing bookmark", new Exception("Error removing bookmark"));
                }
            }
        }
    }
    
    @Override
    public boolean isBookmarked(FileItemViewModel item) {
        SQLiteOpenHelper db = SyncMapDatabaseHelper.getInstance(ServiceLocator2.getInstance().getContext());
        // Runs a database lookup on each call; nothing is cached.
        return findBookmark(item, db) != null;
    }

}
