/*
 * Routes each API request either to the inherited network implementation or to the local API
 * service from ServiceLocator2, based on the shared connection state, the URI and the kind of
 * account. Capabilities, search and item-by-name lookups check connectivity alone. loadUri,
 * loadFolderByUri and loadChildren also send URIs with the "offline" scheme to the local service.
 * loadConnectorItems and loadHomeFolder also send stand-alone accounts there. Client lookups read
 * the in-memory ClientCache, while storing a client writes to both that cache and the session
 * store.
 */
package com.bradarex.mvvm.services.api;

import android.content.Context;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.clients.ClientCache;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.v3.SessionFactory;
import com.pelvaro.sharefile.api.exceptions.InvalidStateException;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.ShareFileApiService;
import com.bradarex.mvvm.sort.ItemCollection;

import java.net.URI;

public class OfflineRoutingApiService extends AbstractSFApiService {
    public OfflineRoutingApiService(Context context) {
        super(context);
    }

    /**
     * Replaces the inherited listener field; no method in this class reads it.
     */
    public void setListener(ShareFileApiService.ApiDataCallback listener) {
        this.listener = listener;
    }

    @Override
    public com.pelvaro.sharefile.api.b_2 getApiClient(AccountModel sharedAccount) {
        // The session is found by the account's getId3 value, not by its email; the email only
        // appears in the log line.
        try {
            return SessionFactory.getSession(sharedAccount.getId3()).getSession();
        } catch (InvalidStateException e) {
            Log2.error("SFAPIService", "Error getting session model for user: " + sharedAccount.getEmail(), e);
        }
        // Reached only after an InvalidStateException has been logged, so callers get an unchecked
        // exception rather than a null client.
        throw new RuntimeException("No client found for the account");
    }

    @Override
    public com.pelvaro.sharefile.api.b.b_2 getCachedClient(String email)
    {
        return ClientCache.getInstance().get(email);
    }
    @Override
    public void putCachedClient(String email, com.pelvaro.sharefile.api.b.b_2 client)
    {
        // Both writes happen, so a later getCachedClient sees the client at once and the session
        // store keeps a persisted copy; getCachedClient itself only reads the in-memory cache.
        ClientCache.getInstance().put(email, client);
        DataManager.getSessionStore().saveClient(email, client);
    }

    @Override
    public void loadConnectorItems(AccountModel sharedAccount, int requiredFlags, ResultCallback<FolderItem> callback) {
        // Stand-alone accounts and offline mode are served by the local service
        if (ViewModels.getConnectionState().isConnected().getValue() && ! (sharedAccount instanceof StandAloneAccountViewModel)) {
            super.loadConnectorItems(sharedAccount, requiredFlags,callback);
        } else {
            ServiceLocator2.getLocalApiService().loadConnectorItems(sharedAccount, requiredFlags, callback);
        }
    }
    @Override
    public void loadCapabilities(AccountModel sharedAccount, URI uri, ResultCallback<SFODataFeed<SFCapability>> callback)
    {
        // Only connectivity is checked here, so a URI with the "offline" scheme still goes to the
        // network while connected.
        if (isOffline()) {
            ServiceLocator2.getLocalApiService().loadCapabilities(sharedAccount, uri, callback);
        } else {
            super.loadCapabilities(sharedAccount, uri, callback);
        }
    }
    @Override
    public void loadUri(AccountModel sharedAccount, URI uri, ResultCallback<FolderItem> callback, int requiredFlags, boolean useCache) {
        if (useLocalService(uri)) {
            ServiceLocator2.getLocalApiService().loadUri(sharedAccount, uri, callback, requiredFlags, useCache);
        } else {
            super.loadUri(sharedAccount, uri, callback, requiredFlags, useCache);
        }
    }

    @Override
    public void search(AccountModel sharedAccount, String path, ResultCallback<SearchSource> callback) {
        if (isOffline())
        {
            ServiceLocator2.getLocalApiService().search(sharedAccount, path, callback);
        }else {
            super.search(sharedAccount, path, callback);
        }
    }

    @Override
    public void loadItemByName(AccountModel sharedAccount, URI parentUri, String name, ResultCallback<ItemViewModel> callback) {
        if (isOffline())
        {
            ServiceLocator2.getLocalApiService().loadItemByName(sharedAccount,parentUri,name,callback);
        }else {
            super.loadItemByName(sharedAccount, parentUri, name, callback);
        }
    }

    @Override
    public void loadItemByNames(AccountModel sharedAccount, URI parentUri, String odataid, String name, ResultCallback<ItemViewModel> callback) {
        if (isOffline())
        {
            ServiceLocator2.getLocalApiService().loadItemByNames(sharedAccount, parentUri, odataid, name, callback);
        }else {
            super.loadItemByNames(sharedAccount, parentUri, odataid,name,callback);
        }
    }

    @Override
    public void loadHomeFolder(AccountModel sharedAccount, ResultCallback<FolderItem> callback) {
        // Same rule as loadConnectorItems: the network is used only when connected and the account
        // is not stand-alone.
        if (ViewModels.getConnectionState().isConnected().getValue() && ! (sharedAccount instanceof StandAloneAccountViewModel)) {
            super.loadHomeFolder(sharedAccount,callback);
        } else {
            // Offline or stand-alone, the home folder is answered with the local connector list,
            // using flags 0, so the callback receives the connectors in place of a server home
            // folder.
            ServiceLocator2.getLocalApiService().loadConnectorItems(sharedAccount, 0, callback);
        }
    }


    @Override
    public void loadFolderByUri(AccountModel account, URI uri, int requiredFlags, ResultCallback<FolderItem> callback) {
        if (useLocalService(uri)) {
            // The local call always passes useCache as false, whatever the caller wanted.
            ServiceLocator2.getLocalApiService().loadUri(account, uri, callback, requiredFlags, false);
        } else {
            super.loadFolderByUri(account, uri, requiredFlags, callback);
        }
    }

    @Override
    public void loadChildren(FolderItem folder, ResultCallback<ItemCollection> callback, int requiredFlags, boolean useCache) {
        if (useLocalService(folder.getUri())) {
            // Stand-alone connector folders are recognised by the URI host alone, compared without
            // regard to letter case.
            if (isStandAloneConnector(folder.getUri())) {
                // Bit 1 of requiredFlags asks for the folder to be rebuilt before its children are
                // read; without it, the children already held by the folder are returned.
                if ((requiredFlags & 1) == 1) {
                    folder = refreshFolder(folder);
                }
                // The callback runs synchronously on the caller's thread, and the local service is
                // not asked for children at all.
                callback.onSuccess(folder.getChildren().get());
            } else {
                ServiceLocator2.getLocalApiService().loadChildren(folder, callback, requiredFlags, useCache);
            }
        } else {
            super.loadChildren(folder, callback, requiredFlags, useCache);
        }
    }

    /**
     * A stand-alone connector folder is built again from the stored connector records; the local
     * service answers at once.
     */
    private FolderItem refreshFolder(FolderItem folder) {
        // A one-element array lets the anonymous callback replace the result that the method
        // returns.
        final FolderItem[] refreshed = {folder};
        ServiceLocator2.getLocalApiService().loadUri(folder.getAccount(), folder.getUri(), new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem result) {
                refreshed[0] = result;
            }
        }, 0, false);
        // If onSuccess has not run by the time loadUri returns, or the load fails, the original
        // folder is returned unchanged.
        return refreshed[0];
    }

    private boolean useLocalService(URI uri) {
        // Disconnected, or an "offline" scheme in any letter case; either condition alone picks
        // the local service.
        return !ViewModels.getConnectionState().isConnected().getValue() || "offline".equalsIgnoreCase(uri.getScheme());
    }

    private boolean isOffline() {
        return !ViewModels.getConnectionState().isConnected().getValue();
    }

    private boolean isStandAloneConnector(URI uri) {
        return "Stand.Alone.Connector".equalsIgnoreCase(uri.getHost());
    }
}
