package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.CallbackAdapter;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.sort.ItemCollection;

import java.net.URI;

/**
 * Shared by the online and offline services: getItemOperations picks OfflineRoutingApiService or
 * OfflineDataRetriever by online state, so callers see the same signatures either way.
 */
public interface ItemOperations  {

    void loadConnectorItems(AccountModel account, int perPage, ResultCallback<FolderItem> callback);

    default void load(AccountModel account, int perPage, ResultCallback<FolderItem> callback) {
        loadConnectorItems(account, perPage, callback);
    }

    /**
     * Loads the folder itself again from its URI.
     */
    default void load(FolderItem folder, ResultCallback<FolderItem> callback) {
        loadUri(folder.getAccount(), folder.getUri(), callback, 0, false);
    }

    void search(AccountModel account, String query, ResultCallback<SearchSource> callback);
    void loadCapabilities(AccountModel account, URI uri, ResultCallback<SFODataFeed<SFCapability>> callback);

    /** Same as {@link #loadCapabilities}. */
    default void fetchCapabilities(AccountModel account, URI uri, ResultCallback<SFODataFeed<SFCapability>> callback) {
        loadCapabilities(account, uri, callback);
    }

    /**
     * Every load reports through its callback, not a return value.
     */
    void loadUri(AccountModel account, URI  uri, ResultCallback<FolderItem> callback, int flags, boolean scrollTo);

    /** Same as {@link #loadUri}. */
    default void fetchItem(AccountModel account, URI uri, ResultCallback<FolderItem> callback, int flags, boolean scrollTo) {
        loadUri(account, uri, callback, flags, scrollTo);
    }
    void loadItemByName(AccountModel account, URI parentUri, String itemName, ResultCallback<ItemViewModel> callback);
    void loadItemByNames(AccountModel account, URI parentUri, String itemName, String itemNameNoEx, ResultCallback<ItemViewModel> callback);

    void loadChildren(FolderItem parentItem, ResultCallback<ItemCollection> callback, int flags, boolean scrollTo);

    /** Same as {@link #loadChildren}. */
    default void fetchChildren(FolderItem parentItem, ResultCallback<ItemCollection> callback, int flags, boolean scrollTo) {
        loadChildren(parentItem, callback, flags, scrollTo);
    }

    /**
     * A listed item loaded again from its API URL, which alone names the item; the place it was
     * listed in (location, and the API root) is not needed. Offline, where an item is found by its
     * parent and name, the load reports an error.
     */
    default void createItem(AccountModel account, URI uri, String location, String root, ResultCallback<ItemModel> callback) {
        loadItemByName(account, uri, null, new CallbackAdapter<ItemViewModel, ItemModel>(callback) {
            @Override
            protected void convert(ItemViewModel item, ResultListener<ItemModel> listener) {
                listener.onSuccess(item);
            }
        });
    }
}
