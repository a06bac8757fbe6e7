package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.sort.ItemCollection;

import java.net.URI;

/**
 * Shared by the online and offline services: getItemOperations picks OfflineRoutingApiService or
 * OfflineDataRetriever by online state, so callers see the same signatures either way.
 */
public interface ItemOperations  {

    void loadConnectorItems(AccountModel account, int perPage, ResultCallback<FolderItem> callback);

    void search(AccountModel account, String query, ResultCallback<SearchSource> callback);
    void loadCapabilities(AccountModel account, URI uri, ResultCallback<SFODataFeed<SFCapability>> callback);

    /**
     * Every load reports through its callback, not a return value.
     */
    void loadUri(AccountModel account, URI  uri, ResultCallback<FolderItem> callback, int flags, boolean scrollTo);
    void loadItemByName(AccountModel account, URI parentUri, String itemName, ResultCallback<ItemViewModel> callback);
    void loadItemByNames(AccountModel account, URI parentUri, String itemName, String itemNameNoEx, ResultCallback<ItemViewModel> callback);

    void loadChildren(FolderItem parentItem, ResultCallback<ItemCollection> callback, int flags, boolean scrollTo);
}
