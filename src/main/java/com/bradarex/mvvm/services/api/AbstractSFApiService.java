/*
 * Connects the app's view models to a remote file-sharing API client: each public method builds a
 * query on the client that getApiClient returns for the account, runs it, and adapts the raw SF
 * model objects into FolderItem, ItemViewModel, NoteView and similar results. Most calls go
 * through executeQuery, which runs asynchronously only when the account holds a valid token. A few
 * paths use executeQueryWithListener, and blocking callers use executeSingle or
 * ItemFetchTask.executeSyncDirect directly. The shared listener field, when set, sees raw results
 * from loadItems, fetchConnectorItems, executeQueryWithListener and executeSingle, while
 * ServiceLocator2 caches receive virtual-root values and thumbnails. Multi-step operations such as
 * symbolic-link creation, access-control grants and stream resolution start each request from
 * inside the previous request's success callback, so an error at any step ends the chain with that
 * step's error.
 */
package com.bradarex.mvvm.services.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelvaro.common.async.callback.CallbackAdapter;
import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.g_2;
import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.k_2;
import com.pelvaro.sharefile.api.models.SFAccessControl;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFContentViewerLinkRequest;
import com.pelvaro.sharefile.api.models.SFCreateWorkflowParams;
import com.pelvaro.sharefile.api.models.SFFavorite;
import com.pelvaro.sharefile.api.models.SFFavoriteFolder;
import com.pelvaro.sharefile.api.models.SFFileAction;
import com.pelvaro.sharefile.api.models.SFFileLock;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFGroup;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemProtocolLink;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFMetadataTag;
import com.pelvaro.sharefile.api.models.SFNote;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFPrincipal;
import com.pelvaro.sharefile.api.models.SFSearchResults;
import com.pelvaro.sharefile.api.models.SFShare;
import com.pelvaro.sharefile.api.models.SFShareAccessRight;
import com.pelvaro.sharefile.api.models.SFShareAccessRightType;
import com.pelvaro.sharefile.api.models.SFShareActionType;
import com.pelvaro.sharefile.api.models.SFShareAlias;
import com.pelvaro.sharefile.api.models.SFShareRequestParams;
import com.pelvaro.sharefile.api.models.SFShareSendParams;
import com.pelvaro.sharefile.api.models.SFShareType;
import com.pelvaro.sharefile.api.models.SFStorageCenter;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.pelvaro.sharefile.api.models.SFUser;
import com.pelvaro.sharefile.api.models.SFWorkflow;
import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.pelvaro.sharefile.api.models.SFZone;
import com.pelvaro.sharefile.api.models.SFZoneService;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountPairSource;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.browse.FolderZoneSource;
import com.bradarex.mvvm.browse.LinkSource;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.contacts.ContactsModel;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.fields.model.Field2;
import com.bradarex.mvvm.fields.model.MetadataFieldFactory;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.filebox.FileBoxContract;
import com.bradarex.mvvm.filebox.FileBoxViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.item.ItemViewModelFactory;
import com.bradarex.mvvm.item.SharefileItemViewModel;
import com.bradarex.mvvm.links.LinkedItem;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.links.SymbolicLinkItem;
import com.bradarex.mvvm.note.CreateNoteViewModel;
import com.bradarex.mvvm.note.NoteView;
import com.bradarex.mvvm.note.NoteViewModel;
import com.bradarex.mvvm.search.SearchResults;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.ShareFileApiService;
import com.bradarex.mvvm.sharing.ShareViewModelImpl;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.mvvm.workflow.WorkflowItem;
import com.bradarex.resources.Resources2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Every remote call fetches its client through getApiClient with the account of the view model or
 * argument that started it. Queries are therefore always built for, and executed as, that account.
 */
public abstract class AbstractSFApiService extends AbstractDataRetriever implements ShareFileApiService {
    /**
     * Optional observer of raw results. When it is non-null it receives onData(query, account,
     * object) for each item that loadItems converts, for results of fetchConnectorItems and
     * executeQueryWithListener, and for every executeSingle result. Calls that go straight through
     * executeQuery elsewhere never report to it.
     */
    protected ApiDataCallback listener = null;
    protected final Context context;

    public AbstractSFApiService(Context context) {
        this.context = context;
    }

    /**
     * The URI comes from the client's g(), which loadHomeFolder also uses. Here it is routed
     * through loadUri's substring dispatch with resolveParent set to true.
     */
    @Override
    public void loadConnectorItems(final AccountModel account, int loadFlags, ResultCallback<FolderItem> callback) {
        loadUri(account, getApiClient(account).g(), callback, loadFlags, true);
    }

    /**
     * Runs the query through the token-gated executeQuery. Each SFItem is reported to listener
     * together with the original query before FolderLoadTask's own convert turns it into the
     * FolderItem that reaches resultCallback. Listener reporting therefore happens once per
     * converted item, and only when the token check passes.
     */
    public void loadItems(final AccountModel account, final i<SFItem> query, final ResultCallback<FolderItem> resultCallback, final boolean resolveParent, final int loadFlags) {
        executeQuery(account, query, new FolderLoadTask(resultCallback, account, resolveParent, loadFlags) {
            @Override
            protected void convert(SFItem item, ResultListener<FolderItem> resultCallback) {

                if (listener != null) {
                    listener.onData(query, account, item);
                }
                super.convert(item, resultCallback);
            }

            @Override
            public void onError(int responseCode, String msg, Exception exception) {
                super.onError(responseCode, msg, exception);
            }
        });
    }

    /**
     * Differs from loadItems in two ways. resolveParent is always false, and the query goes
     * through executeQueryWithListener, which skips the token check and reports the raw result to
     * listener itself. For that reason this convert override adds no reporting of its own.
     */
    private void loadItemsPaged(final AccountModel account, i<SFItem> query, final int loadFlags, final ResultCallback<FolderItem> resultCallback) {
        executeQueryWithListener(account, query, new FolderLoadTask(resultCallback, account, false, loadFlags) {
            @Override
            protected void convert(SFItem item, ResultListener<FolderItem> resultCallback) {
                super.convert(item, resultCallback);
            }

            @Override
            public void onError(int responseCode, String msg, Exception exception) {
                super.onError(responseCode, msg, exception);
            }
        });
    }

    @Override
    public void loadUri(final AccountModel account, final URI url, final ResultCallback<FolderItem> resultCallback, final int loadFlags, final boolean resolveParent) {
        // Dispatch is by substring of the URL and is checked in this order, so a URL containing
        // "dashboard" is never treated as a connector even if it also names one. The two connector
        // branches differ only in the flag passed to loadFolderFor: true for
        // "personal_clound_connector", false for "office_365_connector".
        if (url.toString().contains("dashboard")) {
            resultCallback.onSuccess(createViewModel(account, url));
        } else if (url.toString().contains("personal_clound_connector")) {
            loadFolderFor(account, url, true, loadFlags, resultCallback);
        } else if (url.toString().contains("office_365_connector")) {
            loadFolderFor(account, url, false, loadFlags, resultCallback);
        } else if ("box".equalsIgnoreCase(com.pelvaro.sharefile.api.l.c_2.a(url))) {
            URI uri = ShareFileUtils.getDefaultUrl(account, account.getRootFolderId());
            final SFFolder source = FileBoxViewModel.findFileBoxFolder(uri, account);

            SFFolder sfFolder = new SFFolder();
            sfFolder.setId(account.getRootFolderId());
            sfFolder.seturl(uri);
            source.setParent(sfFolder);

            final FolderItem viewModel = (FolderItem) ItemViewModelFactory.create(account, source);

            ResultCallback<ItemCollection> callback = new ResultCallback<ItemCollection>() {
                @Override
                public void onSuccess(ItemCollection result) {
                    // The children are stored on the view model before resolveParentFolder runs.
                    // The FolderItem that finally reaches resultCallback therefore already holds
                    // the loaded collection. A failed child load goes straight to resultCallback,
                    // and parent resolution is skipped.
                    viewModel.getChildren().set(result);
                    resolveParentFolder(viewModel, source, resolveParent, resultCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage, Exception e) {
                    resultCallback.onError(errorCode, errorMessage, e);
                }
            };
            loadChildren(viewModel, callback, loadFlags, resolveParent);
        } else {
            // Any other URL is treated as a plain item address and fetched with the short select
            // list, because fullItemDefinition is false.
            i<SFItem> query = getItemQuery(getApiClient(account), url, false);
            loadItems(account, query, resultCallback, resolveParent, loadFlags);
        }
    }

    /**
     * LinkedItem view models get the full item definition, which includes the extended children
     * selects from buildItemQueryWithChildren. Every other view model uses the short query.
     */
    protected void listFolderItems(final FolderItem viewModel, final ResultCallback<ItemCollection> resultCallback, final boolean resolveParent, final int loadFlags) {
        i<SFItem> query = getItemQuery(getApiClient(viewModel.getAccount()), viewModel.getUri(),
                viewModel instanceof LinkedItem);
        // The children land in viewModel through ParentSyncCallback before resultCallback is
        // reached.
        loadItems(viewModel.getAccount(), query, new ParentSyncCallback(resultCallback, viewModel), resolveParent, loadFlags);
    }

    //For getting childrens
    @Override
    public void loadChildren(final FolderItem folder, final ResultCallback<ItemCollection> resultCallback, final int loadFlags,
                             final boolean resolveParent) {
        // Routing goes by exact, case-insensitive id comparison, unlike loadUri, which tests URL
        // substrings. Connector ids, dashboard items and non-SF providers each delegate elsewhere
        // and pass resultCallback on unchanged. Only the final SF branch, when the folder is not a
        // file box, goes through cb.
        final AccountModel account = folder.getAccount();
        // Re-points every loaded child at the folder passed in, so the children refer to the
        // caller's view model rather than the FolderItem that loadItems built. An empty child
        // collection skips the loop but is still delivered through onSuccess.
        ResultCallback<FolderItem> cb = new ResultCallback<FolderItem>() {

            @Override
            public void onSuccess(FolderItem result) {
                if (result.getChildren().isEmpty() == false) {
                    ItemViewModel vmArr[] = result.getChildren().get().getAll();
                    for (ItemViewModel item : vmArr) {
                        item.setParent(folder);
                    }
                }
                resultCallback.onSuccess(result.getChildren().get());
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                resultCallback.onError(errorCode, errorMessage, e);
            }
        };


        if (folder.getId().equalsIgnoreCase("personal_clound_connector") || folder.getId().equalsIgnoreCase("office_365_connector")) {
            loadConnectorFolders(folder, resultCallback, loadFlags);
        } else if (folder instanceof DashboardItem) {
            loadRootFolders(resultCallback);
        }else if(folder.getProviderType() != ProviderType.PROVIDER_TYPE_SF){
            listFolderItems(folder, resultCallback,resolveParent,loadFlags);
        }else {
            i<SFItem> query = getItemQuery(getApiClient(account), folder.getUri(),
                    false);
            // Bit 0 of loadFlags gates the extra d_2.Folder argument to the query's a. For
            // example, loadFlags 3 gives 3 & 1 = 1 and qualifies, while loadFlags 2 gives 0 and
            // does not. The argument is also added only when c_2.c rejects the folder id.
            if ((loadFlags & 1) == 1) {
                if (com.pelvaro.sharefile.api.l.c_2.c(folder.getId()) == false) {
                    query.a(com.pelvaro.sharefile.api.e.d_2.Folder);
                }
            }
            if (folder instanceof FileBoxContract) {
                // File box folders use a feed query instead of the single-item query. The query
                // built just above is not used on this path.
                final i<SFODataFeed<SFItem>> boxQuery = buildFolderFeedQuery(account, folder.getUri());
                executeQuery(account, boxQuery, new FeedItemsCallback(folder, resultCallback, loadFlags) {
                    @Override
                    public void onSuccess(SFODataFeed<SFItem> feed) {
                        super.onSuccess(feed);
                        // This runs after super.onSuccess, so the virtual-root cache entry is
                        // written only once the feed has been handed on, and never on error. The
                        // value stored is whatever boxQuery.i() returns after execution.
                        ServiceLocator2.getVRootCache().putFolder(folder, boxQuery.i());
                    }
                });
            } else {
                loadItems(account, query, cb, resolveParent, loadFlags);
            }
        }
    }

    /**
     * Builds the feed query that loadChildren uses for file box folders. The navigation list
     * passed to i is always applied; the explicit field list passed to j is added only under the
     * condition below.
     */
    private i<SFODataFeed<SFItem>> buildFolderFeedQuery(AccountModel account, URI url) {
        i<SFODataFeed<SFItem>> query = getApiClient(account).p().b(url, false);
        query.i("Info,Favorite,Redirection,Zone,FileLockInfo,LockedBy,Link,Redirection,Redirection/Uri,Children,Children/Favorite,Favorite/url,Children/Favorite/url");

        ProviderType providerType = ProviderType.fromUri(url);
        // The long j field list applies only to SF-provider URLs whose text does not contain
        // "Items(top)". Other providers, and the top item, keep the server's default fields.
        if ((providerType == ProviderType.PROVIDER_TYPE_SF)
                && !url.toString().contains("Items(top)")) {
            query = query.j("Redirection/*,Link,Name,FileName,CreationDate,ProgenyEditDate,ExpirationDate,Description,Path,ExpirationDays,FileSizeBytes,StreamID,Id,url,Hash,IsHidden,Info/CurrentAccessControl,Info/HasVRoot,Info/IsSystemRoot,Info/IsAccountRoot,Info/IsVRoot,Info/IsMyFolders,Info/IsAHomeFolder,Info/IsMyHomeFolder,Info/IsAStartFolder,Info/IsASharedFolder,Info/IsPassThrough,Info/CanAddFolder,Info/CanAddNode,Info/CanView,Info/CanDownload,Info/CanUpload,Info/CanSend,Info/CanDeleteCurrentItem,Info/CanDeleteChildItems,Info/CanManagePermissions,Info/ShowFolderPayBuyButton,Uri");
        }

        return query;
    }

    /**
     * Blocking resolution of the newest version of a file. An f_2 from any step is rethrown
     * wrapped in RuntimeException. An m from getApiClient or the fetches propagates to the caller
     * unchanged.
     */
    private SFItem fetchLatestItem(AccountModel account, FileViewContract item) throws m {
        try {
            SFItem file;
            // A known stream id goes straight to the stream address. Otherwise the item is fetched
            // by its URI first. If that response carries a stream id, a temporary view model built
            // from it supplies the stream lookup. If it does not, the fetched item itself is
            // returned.
            if (item.getStreamId() != null && item.getStreamId().length() > 0) {
                file = fetchStreamItem(account, item);
            } else {
                com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
                i<SFItem> query = apiClient.p().a(item.getUri(), Boolean.valueOf(false));
                SFItem selectedItem = ItemFetchTask.executeSyncDirect(account, apiClient, query);
                if (selectedItem.getStreamID() != null && selectedItem.getStreamID().length() > 0) {
                    ItemViewModel tempVm = ItemViewModelFactory.create(account, selectedItem);
                    file = fetchStreamItem(account, (FileViewContract) tempVm);
                } else {
                    file = selectedItem;
                }
            }
            return file;
        } catch (f_2 e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void resolveStreamItem(FileViewContract item, ResultCallback<SFItem> callback) {
        ensureStreamId(item.getAccount(), item, callback);
    }

    /**
     * Returns true only when the request built from i().a() and executed through the client's
     * a(...).a() completes without throwing m. Any m is logged and turned into false, while
     * exceptions of other types still propagate.
     */
    @Override
    public boolean testConnection(AccountModel account) {
        boolean retval = false;
        try {
            com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
            apiClient.a(apiClient.i().a(), null, null).a();
            retval = true;
        } catch (m e) {
            Log2.errorWithThrowable("SFAPIService", e);
        }
        return retval;
    }

    /**
     * Creates a Send share with at most 255 downloads. The share object's own requireUserInfo is
     * set to false, while requireUserInformation is passed separately to q().a. The target URI and
     * account both come from selectedItems[0], so the array must be non-empty with a non-null
     * first element.
     */
    @Override
    public void createShareLink(ItemViewModel[] selectedItems, boolean requireUserInformation, ResultCallback<SFShare> callback) {

        try {
            ArrayList<SFItem> newItems = new ArrayList<SFItem>();
            for (ItemViewModel vm : selectedItems) {
                // For a non-null element of an ItemViewModel array this test is always true, so
                // only null entries are skipped. Each remaining view model becomes a new SFItem
                // carrying nothing but its id.
                if ((vm instanceof ItemViewModel) == false) continue;

                SFItem item = new SFItem();
                item.setId(vm.getId());

                newItems.add(item);

            }
            SFShare newShare = new SFShare();
            newShare.setItems(newItems);
            newShare.setShareType(new com.pelvaro.sharefile.api.e.b_2<SFShareType>(SFShareType.Send));
            newShare.setRequireUserInfo(false);
            newShare.setMaxDownloads(255);
            com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(selectedItems[0].getAccount());
            i<SFShare> createQuery = apiClient.q().a(newShare, false, requireUserInformation);
            createQuery.e(selectedItems[0].getUri());
            executeQuery(selectedItems[0].getAccount(), createQuery, callback);
        } catch (URISyntaxException e) {
            Log2.errorWithThrowable("SFAPIService", e);
            callback.onError(0, "Failed to create share link", e);
        }
    }

    /**
     * With a stream id present, this goes directly to loadStreamItem. Without one, it first
     * fetches the item with its Parent and then decides from the server's stream id.
     * DelegatingCallback is given the outer callback, and only onSuccess is overridden here.
     */
    private void ensureStreamId(final AccountModel account, FileViewContract item, final ResultCallback<SFItem> callback) {
        if (item.getStreamId() != null && item.getStreamId().length() > 0) {
            loadStreamItem(account, item, callback);
        } else {
            Log2.debug("SFAPIService", "Missing StreamId for item, try to get it");
            com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
            i<SFItem> query = apiClient.p().a(item.getUri(), Boolean.valueOf(false));
            query.i("Parent");
            executeQuery(account, query, new DelegatingCallback<SFItem>(callback) {
                @Override
                public void onSuccess(SFItem sfItem) {
                    // A null or empty stream id on the fetched item is not an error. The fetched
                    // item is delivered as the latest version.
                    if (sfItem.getStreamID() == null || sfItem.getStreamID().length() == 0) {
                        Log2.debug("SFAPIService", "Couldn't get streamid for item: continue assuming it is the latest");
                        callback.onSuccess(sfItem);
                    } else {
                        ItemViewModel tempVm = ItemViewModelFactory.create(account, sfItem);
                        loadStreamItem(account, (FileViewContract) tempVm, callback);
                    }
                }
            });
        }
    }

    @Override
    public InputStream openStream(AccountModel account, URI url) throws m {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFItem> query = apiClient.p().a(url, Boolean.valueOf(false));
        SFItem item = null;

        try {
            item = ItemFetchTask.executeSyncDirect(account, getApiClient(account), query);
            if (item.getStreamID() != null && item.getStreamID().length() > 0) {
                ItemViewModel tempVm = ItemViewModelFactory.create(account, item);
                item = fetchStreamItem(account, (FileViewContract) tempVm);
            }
            return openItemStream(account, item);
        } catch (f_2 e) {
            Log2.errorWithThrowable("SFAPIService", e);
        }

        return null;
    }

    @Override
    public InputStream openFileStream(AccountModel account, FileViewContract file) throws m {
        // Resolves the newest version first, so the bytes returned belong to the stream item when
        // one exists. An f_2 from that step arrives as a RuntimeException.
        SFItem item = fetchLatestItem(account, file);
        return openItemStream(account, item);
    }

    /**
     * Opens a raw connection to the download address built from c(item.geturl(), true) and the
     * client config. It returns the response stream only on HTTP 200. Every failure path returns
     * null instead of throwing. The caller owns the returned stream and must close it.
     */
    private InputStream openItemStream(AccountModel account, SFItem item) {
        InputStream inputStream = null;
        com.pelvaro.sharefile.api.b.b_2 config = getApiClient(account).a();
        try {
            String uriString = getApiClient(account).p().c(item.geturl(), true).g(config.f());
            Log2.debug("SFAPIService", "GET " + uriString);
            URL url = new URL(uriString);

            // Credentials are looked up for the exact download URI. When none are stored, null key
            // and value are passed on, and the request is still made.
            AccountPairSource tokenInfo = ServiceLocator2.getCredentialStore().getCredentials(account, URI.create(uriString));
            URLConnection urlConnection = g_2.a(url);
            com.pelvaro.sharefile.api.h.b_2.b(urlConnection, com.pelvaro.sharefile.api.e.a_2.GET.toString(), null);
            com.pelvaro.sharefile.api.h.b_2.a(urlConnection);
            com.pelvaro.sharefile.api.h.b_2.a(urlConnection, config, tokenInfo == null ? null : tokenInfo.getKey(), tokenInfo == null ? null : tokenInfo.getValue(), null);
            g_2.a(urlConnection);
            int responseCode = com.pelvaro.sharefile.api.h.b_2.c(urlConnection);

            // Any status other than 200, including other 2xx codes, is logged. The connection is
            // disconnected when it is an HttpURLConnection, and the method returns null.
            if (responseCode != 200) {
                Log.e("SFAPIService", "HTTP request failed with: " + responseCode);
                if (urlConnection instanceof HttpURLConnection) {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            } else {
                inputStream = g_2.b(urlConnection);
            }
        } catch (MalformedURLException e) {
            Log2.errorWithThrowable("SFAPIService", e);
        } catch (ProtocolException e) {
            Log2.errorWithThrowable("SFAPIService", e);
        } catch (UnsupportedEncodingException e) {
            Log2.errorWithThrowable("SFAPIService", e);
        } catch (IOException e) {
            Log2.errorWithThrowable("SFAPIService", e);
        }
        return inputStream;
    }

    @Override
    public void loadItemByName(final AccountModel account, URI uri, String name, ResultCallback<ItemViewModel> viewModelCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFItem> query = apiClient.p().a(uri, Boolean.valueOf(false));
        query.i("Info").i("Parent").i("Favorite").i("Parent/Info").i("FileLockInfo").i("LockedBy").i("PreviewPlatformsSupported");
        executeQuery(account, query, new CallbackAdapter<SFItem, ItemViewModel>(viewModelCallback) {
            @Override
            protected void convert(SFItem item, ResultListener<ItemViewModel> callback) {
                ItemViewModel vm = ItemViewModelFactory.create(account, item);
                if (item.getParent() != null) {
                    FolderItem parentvm = (FolderItem) ItemViewModelFactory.create(account, item.getParent());
                    vm.setParent(parentvm);
                }
                // Loading a SyncItem by name also enqueues it on the shared download queue. A
                // second load of the same item enqueues it again, unless the queue itself filters
                // duplicates.
                if (vm instanceof SyncItem) {
                    ServiceLocator2.getDownloadQueue().enqueue((SyncItem) vm);
                }
                callback.onSuccess(vm);
            }
        });
    }

    @Override
    public void loadOutgoingWorkflows(AccountModel account, int startIndex, ResultCallback<SFODataFeed<SFWorkflow>> workflowsCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFODataFeed<SFWorkflow>> query = apiClient.l().a();
        loadWorkflowPage(query, startIndex, account, workflowsCallback);
    }

    @Override
    public void loadIncomingWorkflows(AccountModel account, int startIndex, ResultCallback<SFODataFeed<SFWorkflow>> workflowsCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFODataFeed<SFWorkflow>> query = apiClient.l().b();
        loadWorkflowPage(query, startIndex, account, workflowsCallback);
    }

    /**
     * The workflows after the first startIndex ones, with the newest LastStatusUpdate first.
     */
    private void loadWorkflowPage(i<SFODataFeed<SFWorkflow>> query, int startIndex, AccountModel account, ResultCallback<SFODataFeed<SFWorkflow>> workflowsCallback) {
        query.b(startIndex);
        query.a("LastStatusUpdate", com.pelvaro.sharefile.api.c.a_2.a_3.DESC);
        executeQuery(account, query, workflowsCallback);
    }

    @Override
    public void createWorkflow(AccountModel account, SFWorkflowType type, FileViewContract attachment, SFCreateWorkflowParams params, ResultCallback<SFWorkflow> create) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFWorkflow> query;
        switch (type) {
            case Approval:
                query = apiClient.l().a(attachment.getUri(), params);
                break;
            default:
                query = apiClient.l().b(attachment.getUri(), params);
                break;
        }
        executeQuery(account, query, create);
    }

    @Override
    public void getWorkflowLink(AccountModel account, WorkflowItem item, final ResultCallback<String> viewModelCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFItemProtocolLink> query = apiClient.l().a(com.pelvaro.sharefile.api.l.c_2.a(item.getUrl()));
        executeQuery(account, query, new ResultCallback<SFItemProtocolLink>() {
            @Override
            public void onSuccess(SFItemProtocolLink result) {
                String url = result.getLink();
                viewModelCallback.onSuccess(url);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                viewModelCallback.onError(errorCode, errorMessage, e);
            }
        });
    }

    @Override
    public void getWorkflow(AccountModel account, String id, ResultCallback<SFWorkflow> create) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFWorkflow> query = buildWorkflowRequest(apiClient, id);
        executeQuery(account, query, create);
    }

    /**
     * Builds the request by hand on a new c_2: entity "Workflows", the given id, and method "GET".
     * The id is used as passed.
     */
    private i<SFWorkflow> buildWorkflowRequest(com.pelvaro.sharefile.api.b_2 apiClient, String id) {
        com.pelvaro.sharefile.api.c_2<SFWorkflow> request = new com.pelvaro.sharefile.api.c_2<SFWorkflow>(apiClient);
        request.a("Workflows");
        request.d(id);
        request.h("GET");
        return request;
    }

    @Override
    public void loadItemByNames(final AccountModel account, URI baseUri, String itemName, String relativeContinuation, ResultCallback<ItemViewModel> viewModelCallback) {
        final String newUrl = ShareFileUtils.replaceInUrl(baseUri.toString(), com.pelvaro.sharefile.api.l.c_2.a(baseUri), itemName);
        URI uri = URI.create(newUrl);
        loadItemByName(account, uri, relativeContinuation, viewModelCallback);
    }

    @Override
    public FolderViewModel createFolder(FolderViewModel parent, String name, String description, URI zone, boolean overwrite, boolean passthrough) throws f_2, m {
        SFFolder newFolder = new SFFolder();
        newFolder.setName(name);
        newFolder.setDescription(description);
        SFZone sfZone = new SFZone();
        sfZone.seturl(zone);
        newFolder.setZone(sfZone);

        i<SFFolder> createQuery = getApiClient(parent.getAccount()).p().a(parent.getUri(), newFolder, overwrite, passthrough);
        SFFolder sfCreatedFolder = ItemFetchTask.executeSyncDirect(parent.getAccount(), getApiClient(parent.getAccount()), createQuery);
        FolderViewModel createdFolder = new FolderViewModel(parent.getAccount(), sfCreatedFolder);

        return createdFolder;
    }

    @Override
    public void search(final AccountModel account, final String keywords, ResultCallback<SearchSource> searchCallback) {
        com.pelvaro.sharefile.api.b_2 client = getApiClient(account);
        i<SFSearchResults> search = client.p().b(keywords);
        executeQuery(account, search, new CallbackAdapter<SFSearchResults, SearchSource>(searchCallback) {
            @Override
            protected void convert(SFSearchResults sfSearchResults, ResultListener<SearchSource> callback) {
                SearchResults res = new SearchResults(account, sfSearchResults, keywords);
                callback.onSuccess(res);
            }
        });
    }

    /**
     * Blocking lookup of the stream item, with its Parent included. It relies on getStreamUri,
     * which needs a non-empty stream id and a URI containing "(" + id + ")".
     */
    private SFItem fetchStreamItem(AccountModel account, FileViewContract item) throws m, f_2 {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFItem> query = apiClient.p().a(getStreamUri(item), false);
        query.i("Parent");
        return ItemFetchTask.executeSyncDirect(account, apiClient, query);
    }

    /**
     * Asynchronous stream lookup. When getStreamUri cannot build an address, it reports error code
     * 0 with no exception and sends no request.
     */
    private void loadStreamItem(AccountModel account, FileViewContract item, ResultCallback<SFItem> callback) {
        URI altUri = getStreamUri(item);
        if (altUri == null) {
            callback.onError(0, "Can't check stream", null);
            return;
        }

        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFItem> query = apiClient.p().a(altUri, false);
        query.i("Parent");

        executeQuery(account, query, callback);
    }

    /**
     * Derives the stream item's address by swapping the last "(id)" group in the item URI for
     * "(streamId)". Anything after that group is dropped. For example, ".../Items(a1)/Children"
     * with id "a1" and stream id "s9" becomes ".../Items(s9)". A missing stream id or a URI
     * without "(id)" is logged, and the method returns null.
     */
    private URI getStreamUri(FileViewContract item) {
        URI altItem = null;
        if (item == null || item.getStreamId() == null || item.getStreamId().length() == 0) {
            Log2.errorWithThrowable("SFAPIService", new Exception("Missing stream id"));
        } else {
            String url = item.getUri().toString();
            // lastIndexOf matters when the id text occurs more than once in the URI: only the last
            // occurrence is replaced, and everything before it is kept.
            int pos = url.lastIndexOf("(" + item.getId() + ")");
            if (pos < 0) {
                Log2.errorWithThrowable("SFAPIService", new Exception("Unexpected item url format: " + url));
            } else {
                String prefix = url.substring(0, pos);
                String altUriString = prefix + "(" + item.getStreamId() + ")";
                altItem = URI.create(altUriString);
            }
        }
        return altItem;
    }

    /**
     * Central asynchronous runner. It forwards onSuccess and onError from ItemFetchTask to
     * callback. Only those two events are relayed, so onCancel and onProgress from the task do not
     * reach callback through this path.
     */
    private <T extends SFODataObject> void executeQuery(AccountModel account, i<T> query, final ResultListener<T> callback) {
        // Without a valid token no request is made. Error code 0 is reported synchronously on the
        // calling thread, before this method returns.
        if (account.hasValidToken()) {
            ItemFetchTask.executeAsync(account, getApiClient(account), query, new ResultCallback<T>() {
                @Override
                public void onSuccess(T result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onError(int errorCode, String errorMessage, Exception e) {
                    callback.onError(errorCode, errorMessage, e);
                }
            });
        } else {
            // A null callback is tolerated only in the no-token branch. In the token branch, a
            // later result would be delivered to null.
            if (callback != null) {
                callback.onError(0, "Account not having valid OAth Token", new Exception("Account not having valid OAth Token"));
            }
        }
    }

    @Override
    protected void fetchConnectorItems(final AccountModel account, URI url, final ResultListener<SFItem> callback) {
        final i<SFItem> query = getItemQuery(getApiClient(account), url, false);
        executeQuery(account, query, new ResultListener<SFItem>() {
            @Override
            public void onSuccess(SFItem result) {
                if (listener != null) {
                    listener.onData(query, account, result);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                callback.onError(errorCode, errorMessage, e);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onProgress(int offset, int total, String message) {
                callback.onProgress(offset, total, message);
            }
        });

    }

    /**
     * Runs through executeAsyncResolved and skips the token check that executeQuery performs.
     * Because T extends SFODataObject, the instanceof test only filters out a null result, which
     * reaches callback without being reported to listener.
     */
    private <T extends SFODataObject> void executeQueryWithListener(final AccountModel account, final i<T> query, final ResultListener<T> callback) {
        ItemFetchTask.executeAsyncResolved(account, getApiClient(account), query, new ResultCallback<T>() {
            @Override
            public void onSuccess(T object) {
                if (listener != null && object instanceof SFODataObject) {
                    listener.onData(query, account, (SFODataObject) object);
                }
                callback.onSuccess(object);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                callback.onError(errorCode, errorMessage, e);
            }
        });
    }

    /**
     * Blocking run via ItemFetchTask.executeSync. An m propagates. A non-null result is reported
     * to listener before return, and the unchecked cast trusts the query's declared type.
     */
    private <T extends SFODataObject> T executeSingle(AccountModel account, i<T> query) throws m {
        SFODataObject result = ItemFetchTask.executeSync(account, getApiClient(account), query);
        if (listener != null && result instanceof SFODataObject) {
            listener.onData(query, account, result);
        }
        return (T) result;
    }

    @Override
    public void createFolderWithZone(final FolderZoneSource zoneSource, final ResultCallback<FolderItem> resultCallback) {
        SFFolder newFolder = new SFFolder();
        newFolder.setName(zoneSource.getName().get());
        newFolder.setDescription(zoneSource.getDescription().get());
        newFolder.setZone(zoneSource.getZone().get());
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(zoneSource.getAccount());

        i<SFFolder> createQuery = apiClient.p().a(zoneSource.getParentUri(), newFolder, false, false);
        executeQuery(zoneSource.getAccount(), createQuery,
                new CallbackAdapter<SFFolder, FolderItem>(resultCallback) {
                    @Override
                    protected void convert(SFFolder createdFolder, ResultListener<FolderItem> callback) {
                        FolderItem newFolderViewModel = (FolderItem) ItemViewModelFactory.create(zoneSource.getAccount(), createdFolder);
                        callback.onSuccess(newFolderViewModel);
                    }
                });
    }

    @Override
    public void createNote(final CreateNoteViewModel model, final ResultCallback<NoteView> resultCallback) {
        SFNote newNote = new SFNote();
        newNote.setName(model.getNameValidator().get());
        newNote.setDescription(model.getDetailValidator().get());

        i<SFNote> createQuery = getApiClient(model.getAccount()).p().a(model.getUri(), newNote);
        executeQuery(model.getAccount(), createQuery,
                new CallbackAdapter<SFNote, NoteView>(resultCallback) {
                    @Override
                    protected void convert(SFNote createdNote, ResultListener<NoteView> callback) {
                        NoteViewModel newNoteVM = new NoteViewModel(model.getAccount(), createdNote);
                        callback.onSuccess(newNoteVM);
                    }
                });
    }

    @Override
    public void createSymbolicLink(final LinkSource linkSource, final ResultCallback<LinkedProvider> resultCallback) {
        final com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(linkSource.getAccount());
        final i<SFODataFeed<SFStorageCenter>> query = apiClient.r().a(linkSource.getZone().get().geturl());
        executeQuery(linkSource.getAccount(), query, new ResultCallback<SFODataFeed<SFStorageCenter>>() {
            @Override
            public void onSuccess(SFODataFeed<SFStorageCenter> result) {

                // A null or empty feed ends the chain with error code 4041. Only the first storage
                // center in the feed is used, whatever the feed's order.
                if (result != null && (result.getcount() != 0)) {
                    final SFStorageCenter center = result.getFeed().get(0);
                    URI baseUri = resolveBaseUri(center);
                    // Error code 4042 is used when neither center URL yields a valid URI.
                    if (baseUri == null) {
                        resultCallback.onError(4042, "Server returned invalid URI", new Exception("Server returned invalid URI"));
                        return;
                    }
                    // The item is fetched from the path the user entered, addressed against the
                    // storage center's base URI and authenticated with the username and password
                    // from the link source.
                    i<SFItem> itemsQuery = apiClient.p().a(linkSource.getPath().get());
                    itemsQuery.b(baseUri);

                    itemsQuery.a(linkSource.getUsername().get(), linkSource.getPassword().get());

                    executeQuery(linkSource.getAccount(), itemsQuery, new ResultCallback<SFItem>() {
                        @Override
                        public void onSuccess(SFItem archiveItem) {

                            // The new link stores the entered path as its description and the
                            // fetched remote item's URL as its target. The same credentials are
                            // applied to the create query as well.
                            SFSymbolicLink newSymLink = new SFSymbolicLink();

                            newSymLink.setName(linkSource.getName().get());
                            newSymLink.setZone(linkSource.getZone().get());
                            newSymLink.setDescription(linkSource.getPath().get());
                            newSymLink.setLink(archiveItem.geturl());


                            i<SFSymbolicLink> createQuery = apiClient.p().a(linkSource.getParentUri(), newSymLink, false);
                            createQuery.a(linkSource.getUsername().get(), linkSource.getPassword().get());
                            createQuery.a(false);
                            executeQuery(linkSource.getAccount(), createQuery, new CallbackAdapter<SFSymbolicLink, LinkedProvider>(
                                    resultCallback) {
                                @Override
                                protected void convert(SFSymbolicLink createdSymbolicLink, ResultListener<LinkedProvider> callback) {
                                    LinkedProvider newlyLinkedProvider = new SymbolicLinkItem(linkSource.getAccount(), createdSymbolicLink);
                                    callback.onSuccess(newlyLinkedProvider);
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage, Exception e) {
                            resultCallback.onError(errorCode, errorMessage, e);
                        }
                    });
                } else {

                    resultCallback.onError(4041, "Failed get StorageZoneCenter", new Exception("Failed get StorageZoneCenter"));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                resultCallback.onError(errorCode, errorMessage, e);

            }

            // Builds "<externalUrl>/<provider>/v3/Items". Connector type 1 selects
            // PROVIDER_TYPE_CIFS, and any other value selects PROVIDER_TYPE_SHAREPOINT. It returns
            // null only when the formatted string fails URI parsing.
            private URI buildItemsUri(String externalUrl) {
                try {
                    String provider;
                    int providerNum = linkSource.getConnectorType().get().intValue();
                    if (providerNum == 1) {
                        provider = ProviderType.PROVIDER_TYPE_CIFS.toString();
                    } else {
                        provider = ProviderType.PROVIDER_TYPE_SHAREPOINT.toString();
                    }
                    String uriStr = String.format("%s/%s/v3/%s", externalUrl, provider, "Items");
                    return new URI(uriStr);
                } catch (URISyntaxException e) {
                    Log2.errorWithThrowable("SFAPIService", e);
                    return null;
                }
            }

            // Tries the center's external URL first and falls back to the default external URL
            // only when the first attempt returns null.
            private URI resolveBaseUri(final SFStorageCenter center) {
                URI result = buildItemsUri(center.getExternalUrl());
                if (result == null)
                    result = buildItemsUri(center.getDefaultExternalUrl());
                return result;
            }
        });
    }

    @Override
    public void getZonesForService(AccountModel account, final com.pelvaro.sharefile.api.e.c_2<SFZoneService> service, final ResultCallback<ArrayList<SFZone>> viewModelCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFODataFeed<SFZone>> query = apiClient.s().a(service, false);
        final ArrayList<SFZone> filteredZones = new ArrayList<SFZone>();
        executeQuery(account, query, new ResultCallback<SFODataFeed<SFZone>>() {
            @Override
            public void onSuccess(final SFODataFeed<SFZone> result) {

                for (SFZone zone : result.getFeed()) {
                    // Each entry is trimmed and compared ignoring case with service.toString().
                    // For example, the list "A, b" yields "A" and "b", so a service named "B"
                    // matches the second entry. A zone that names the service twice is added
                    // twice.
                    String[] services = zone.getZoneServices().a().split(",");
                    for (String serv : services) {
                        if ((serv.trim()).equalsIgnoreCase(service.toString()))
                            filteredZones.add(zone);
                    }

                }
                // The sort is by name, ignoring case, so "alpha" sorts before "Beta".
                Collections.sort(filteredZones, new Comparator<SFZone>() {

                    @Override
                    public int compare(SFZone o1, SFZone o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
                // An empty filtered list is reported as error code 0 rather than as an empty
                // success.
                if (filteredZones.size() > 0)
                    viewModelCallback.onSuccess(filteredZones);
                else
                    viewModelCallback.onError(0, "No zones found for service", new Exception("No zones found for service"));
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                viewModelCallback.onError(errorCode, errorMessage, e);

            }
        });
    }

    @Override
    public void sendShare(ShareViewModelImpl model, final ResultCallback callback) {
        try {
            com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(model.getAccount());
            i query;
            if (model.getSendMode().get()) {
                query = apiClient.q().a(buildShareSendParams(model));
                query.e(model.getItems().get().get(0).getUri());
            } else {
                query = apiClient.q().a(buildShareRequestParams(model));
            }
            executeQuery(model.getAccount(), query, callback);
        } catch (URISyntaxException e) {
            Log2.errorWithThrowable("SFAPIService", e);
            callback.onError(0, "Failed to create share link", e);
        }
    }

    @Override
    public void createShareRequest(AccountModel account, ItemViewModel parent, ResultCallback<SFShare> callback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(parent.getAccount());
        SFShare newShare = new SFShare();
        newShare.setShareType(new com.pelvaro.sharefile.api.e.b_2<SFShareType>(SFShareType.Request));
        newShare.setRequireUserInfo(false);
        SFItem parentItem = new SFItem();
        parentItem.setId(parent.getId());
        newShare.setParent(parentItem);

        i<SFShare> createQuery = apiClient.q().a(newShare, true);
        executeQuery(parent.getAccount(), createQuery, callback);
    }

    @Override
    public void getShareAlias(URI alias, AccountModel account, ResultCallback<SFShareAlias> callback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        // Casts the client to j.a_2 to reach w(). A client of any other type throws
        // ClassCastException here.
        i<SFShareAlias> query = ((com.pelvaro.sharefile.api.j.a_2) apiClient).w().b(alias);
        executeQuery(account, query, callback);
    }

    @Override
    public void getShare(URI url, AccountModel account, ResultCallback callback, boolean allowEmptyShare) {
        loadShare(url, account, true, callback, allowEmptyShare);
    }

    private void loadShare(final URI url, final AccountModel account, final boolean tryHint, final ResultCallback callback, final boolean allowEmptyShare) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        // Requests the share with its items, user, parent, parent info, item info and item
        // children. Creator is added only on the first attempt.
        i<SFShare> query = apiClient.q().a(url);
        query.i("Items");
        query.i("User");
        if (tryHint) {
            query.i("Creator");
        }
        query.i("Parent");
        query.i("Parent/Info");
        query.i("Items/Info");
        query.i("Items/Children");

        executeQuery(account, query, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // When the share has items, each item's parent is replaced by a stub holding only
                // the id and url, and only then is the share delivered.
                SFShare share = (SFShare) result;
                if (share != null) {
                    if (share.getItems() != null && share.getItems().size() > 0) {
                        for (int i = 0; i < share.getItems().size(); i++) {
                            SFFolder parent = copyParentFolder(share.getItems().get(i));
                            if (parent != null) {
                                share.getItems().get(i).setParent(parent);
                            }
                        }
                        callback.onSuccess(share);
                    } else {
                        // A share with a creator, or with a non-null but empty item list, counts
                        // as found but empty, and allowEmptyShare picks between onSuccess and
                        // error code 2. Only a share where both are null on the first attempt
                        // leads to the repeat without "Creator".
                        if (!tryHint || share.getCreator() != null || share.getItems() != null) {
                            if (allowEmptyShare == false) {
                                callback.onError(2, "No items present in share", new Exception("No items present in share"));
                            } else {
                                callback.onSuccess(share);
                            }
                        } else {
                            loadShare(url, account, false, callback, allowEmptyShare);
                        }
                    }
                } else {
                    // A null share is reported as error code 1. Code 2 is used for an empty share
                    // that the caller did not allow.
                    callback.onError(1, "Share not found.", new Exception("Share not found."));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                super.onError(errorCode, errorMessage, e);
                callback.onError(errorCode, errorMessage, e);
            }
        });
    }

    /**
     * Returns a new SFFolder that copies only the id and url of the item's parent, or null when
     * the item has no parent.
     */
    private SFFolder copyParentFolder(SFItem item) {
        SFFolder parent;
        if (item.getParent() != null) {
            parent = new SFFolder();
            parent.setId(item.getParent().getId());
            parent.seturl(item.getParent().geturl());
        } else {
            parent = null;
        }
        return parent;
    }

    /**
     * Blocking. It builds a download query from q().a with the etag, size and true flag, and
     * executes it through the client's a. An m propagates.
     */
    private InputStream loadThumbnailStream(URI url, String etag, int size, AccountModel account) throws m {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        k_2 downloadQuery = (k_2) apiClient.q().a(url, etag, size, true);
        InputStream is = getApiClient(account).a(downloadQuery);
        return is;
    }

    @Override
    public void loadThumbnail(final URI url, final String etag, final int size, final AccountModel account, final ResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final InputStream is = loadThumbnailStream(url, etag, size, account);
                    if (is != null) {
                        callback.onSuccess(is);
                    } else {
                        callback.onError(0, "Couldn't get thumbnail", new Exception());
                    }
                } catch (m e) {
                    callback.onError(0, e.toString(), e);
                }
            }
        }.start();
    }

    @Override
    public void deleteItem(ItemViewModel item, ResultCallback callback) {
        URI id = item.getUri();
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(item.getAccount());
        i query = apiClient.p().a(id, false, true);
        executeQuery(item.getAccount(), query, callback);
    }

    @Override
    public void loadItemsByStreamIds(FolderItem parentFolderViewModel, List<? extends ItemViewModel> list, ResultCallback callback) {
        URI id = parentFolderViewModel.getUri();
        ArrayList<String> items = new ArrayList<String>();
        for (ItemViewModel itemViewModel : list) {
            items.add(itemViewModel.getStreamId());
        }
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(parentFolderViewModel.getAccount());
        i query = apiClient.p().a(id, items);
        executeQuery(parentFolderViewModel.getAccount(), query, callback);
    }

    @Override
    public void addFavorite(ItemViewModel item, ResultCallback<SFFavoriteFolder> callback) {
        SFFavorite newFav = new SFFavorite();
        SFItem sfItem = new SFItem();
        sfItem.setStreamID(item.getStreamId());
        newFav.setItem(sfItem);
        URI defaultUri = item.getAccount().getDefaultUri();
        // For other providers the target URI is built the other way round: the item's URI with its
        // last segment replaced by the last path segment of the account's default URI. If that
        // rebuild throws, error code 0 is reported with the localized unknown-error text, and
        // nothing is sent.
        if (item.getProviderType() != ProviderType.PROVIDER_TYPE_SF) {
            String tag = ShareFileUtils.getLastPathSegment(defaultUri);
            try {
                defaultUri = ShareFileUtils.replaceLastSegment(item.getUri(), tag);
            } catch (Exception e) {
                Log2.errorWithThrowable("SFAPIService", e);
                callback.onError(0, ServiceLocator2.getStringProvider().getString(Resources2.Strings.strUnknownErrorWithPeriod), e);
                return;
            }
        }
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(item.getAccount());
        i<SFFavoriteFolder> query = apiClient.k().a(defaultUri, newFav);
        executeQuery(item.getAccount(), query, callback);
    }

    @Override
    public void removeFavorite(ItemViewModel item, ResultCallback callback) {
        SFItem sfItem = ((SharefileItemViewModel) item).getItem();
        SFFavorite toDel = sfItem.getFavorite();
        if (toDel != null) {
            com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(item.getAccount());
            i query = apiClient.k().a(toDel.geturl());
            executeQuery(item.getAccount(), query, callback);
        } else {
            callback.onError(0, "Item not favorited", new Exception("Item not favorited"));
        }
    }

    /**
     * Blocking. It uses the client returned by d() to fetch a thumbnail of the given width and
     * decodes it with BitmapFactory. The stream is closed in finally even when decoding throws.
     */
    private Bitmap loadThumbnailBitmap(AccountModel account, URI url, int width) throws m {
        Bitmap bm = null;
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account).d();
        k_2 q = (k_2) apiClient.p().a(url, width, true);

        InputStream bitmap = apiClient.a(q);
        if (bitmap != null) {
            try {
                bm = BitmapFactory.decodeStream(bitmap);
            } finally {
                try {
                    bitmap.close();
                } catch (IOException e) {
                    Log2.errorWithThrowable("SFAPIService", e);
                }
            }
            // The cache entry is written under the URL string whenever a stream came back,
            // including when decodeStream returned null for undecodable data.
            ServiceLocator2.getThumbnailCache().put(url.toString(), bm);
        }

        return bm;
    }

    @Override
    public void loadThumbnailBitmapAsync(final URI url, final AccountModel account,
                                         final int width, final ResultCallback<Bitmap> callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final Bitmap bm = loadThumbnailBitmap(account, url, width);
                    if (bm != null) {
                        callback.onSuccess(bm);
                    } else {
                        callback.onError(0, "Couldn't get thumbnail", new Exception());
                    }
                } catch (m e) {
                    callback.onError(0, e.toString(), e);
                }
            }
        }.start();
    }

    @Override
    public void resolveUser(CheckoutContract request, ResultCallback<SFUser> checkoutUserCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(request.getFile().getAccount());
        i<SFUser> query = apiClient.j().a(request.getUserId());
        executeQuery(request.getFile().getAccount(), query, checkoutUserCallback);
    }

    @Override
    public void lockFile(FileViewContract item, ResultCallback<SFODataObject> lockCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(item.getAccount());
        i query = null;
        if (item.getProviderType() == ProviderType.PROVIDER_TYPE_SF) {
            SFFileLock fileLock = new SFFileLock();
            SFPrincipal sfPrincipal = new SFPrincipal();
            sfPrincipal.setName(item.getAccount().getDisplayName());
            sfPrincipal.setUsername(item.getAccount().getUsername());
            sfPrincipal.setDomain(item.getAccount().getDomain());
            sfPrincipal.setEmail(item.getAccount().getUsername());
            fileLock.setExpirationTimeInMinutes(1440);
            query = apiClient.m().a(item.getUri(), fileLock);
        } else {
            if ((item.getProviderType() == ProviderType.PROVIDER_TYPE_SHAREPOINT) || (item.getProviderType() == ProviderType.PROVIDER_TYPE_ONEDRIVE_BUSINESS)
                    || (item.getProviderType() == ProviderType.PROVIDER_TYPE_SHAREPOINT_BUSINESS)) {
                query = apiClient.p().b(item.getUri());
            }
        }
        executeQuery(item.getAccount(), query, lockCallback);
    }

    @Override
    public void refreshFileLock(FileViewContract item, String token, ResultCallback<SFItem> checkoutCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(item.getAccount());
        i<SFItem> query = null;
        switch (item.getProviderType()) {
            case PROVIDER_TYPE_SF:
                query = apiClient.m().a(item.getUri(), item.getLockInfo().getLockId());
                break;
            case PROVIDER_TYPE_SHAREPOINT:
            case PROVIDER_TYPE_ONEDRIVE_BUSINESS:
            case PROVIDER_TYPE_SHAREPOINT_BUSINESS:
                query = apiClient.p().a(item.getUri(), token);
                break;
            default:
                break;
        }
        executeQuery(item.getAccount(), query, checkoutCallback);
    }

    @Override
    public void unlockFile(FileViewContract item, ResultCallback<SFItem> unlockCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(item.getAccount());
        i<SFItem> query = null;
        if (item.getProviderType() == ProviderType.PROVIDER_TYPE_SF) {
            query = apiClient.m().b(item.getUri(), item.getLockInfo().getLockId());
        } else {
            query = apiClient.p().c(item.getUri());
        }
        executeQuery(item.getAccount(), query, unlockCallback);
    }

    @Override
    public SFODataObject getItemByName(ItemViewModel parent, String filename, Boolean overwrite) throws m {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(parent.getAccount());
        i<SFItem> query = apiClient.p().a(parent.getUri(), filename, overwrite);
        return executeSingle(parent.getAccount(), query);
    }

    @Override
    public SFODataObject saveItem(ItemViewModel vm, SFItem item) throws m {
        i<SFItem> query = buildItemQuery(vm.getAccount(), vm.getUri(), item, "", 0L, true, false, false);
        return executeSingle(vm.getAccount(), query);
    }

    @Override
    public void loadItemInfo(ItemViewModel itemViewModel, ResultListener resultCallback) {
        i<SFItem> query = buildItemRequest(itemViewModel);
        executeQuery(itemViewModel.getAccount(), query, resultCallback);
    }

    @Override
    public void renameItem(ItemViewModel itemViewModel, String newItemName, ResultListener resultCallback) {
        i<SFItem> query = buildRenameRequest(itemViewModel, newItemName);
        executeQuery(itemViewModel.getAccount(), query, resultCallback);
    }

    @Override
    public void getAccessControls(ItemViewModel itemViewModel, final ResultCallback<SFODataFeed<SFAccessControl>> resultCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(itemViewModel.getAccount());
        URI itemUri = itemViewModel.getUri();
        if (itemViewModel.getProviderType() != ProviderType.PROVIDER_TYPE_SF)
        {
            String tag = ShareFileUtils.getLastPathSegment(itemViewModel.getUri());
            try {
                itemUri = ShareFileUtils.replaceLastSegment(itemViewModel.getAccount().getDefaultUri(), tag);
            } catch (Exception e) {
                resultCallback.onError(0, "Could not load access controls for users.", e);
                return;
            }
        }
        i<SFODataFeed<SFAccessControl>> query = apiClient.n().a(itemUri);
        query.i("Principal");
        executeQuery(itemViewModel.getAccount(), query, resultCallback);

    }

    @Override
    public void setAccessControl(final ItemViewModel itemViewModel, final SFAccessControl accessControl, final ContactInfo user, final boolean notify, final ResultCallback<SFAccessControl> resultCallback) {
        com.pelvaro.sharefile.api.i.d_2 apiClient = getApiClient(itemViewModel.getAccount());
        if (user.group) {
            // add AccessControl for group
            SFGroup perGroup = new SFGroup();
            perGroup.seturl(user.getGroupUri());
            accessControl.setPrincipal(perGroup);
            i<SFAccessControl> query = getApiClient(itemViewModel.getAccount()).n().a(itemViewModel.getUri(), accessControl, false, notify);
            executeQuery(itemViewModel.getAccount(), query, resultCallback);
        } else {
            // add AccessControl for user: create the user first, then the AccessControl
            final SFUser sfUser = new SFUser();
            sfUser.setEmail(user.email);
            sfUser.setFirstName(user.firstName);
            sfUser.setLastName(user.lastName);
            sfUser.setCompany(user.company);
            // For an individual user, an SFUser is created first from the contact's email, names
            // and company. The access control is created only from that call's success, with the
            // server-returned user as principal.
            final i<SFUser> query = apiClient.j().a(sfUser, false, false, false, true);
            executeQuery(itemViewModel.getAccount(), query, new ResultCallback<SFUser>() {

                @Override
                public void onSuccess(SFUser result) {
                    accessControl.setPrincipal(result);
                    i<SFAccessControl> accessQuery = getApiClient(itemViewModel.getAccount()).n().a(itemViewModel.getUri(), accessControl, false, notify);
                    executeQuery(itemViewModel.getAccount(), accessQuery, resultCallback);
                }

                @Override
                public void onError(int errorCode, String errorMessage, Exception e) {
                    resultCallback.onError(errorCode, errorMessage, e);
                }
            });
        }
    }

    @Override
    public void getContacts(AccountModel account, ContactsModel.ContactScope scope, String email, int loadFlags, ResultCallback<SFODataFeed<SFContact>> resultCallback) {
        i<SFODataFeed<SFContact>> query = buildContactsQuery(account, scope, email);
        query.a(loadFlags);
        executeQuery(account, query, resultCallback);
    }

    @Override
    public SFODataFeed<SFContact> getContactsNow(AccountModel account, ContactsModel.ContactScope scope, String email, int loadFlags, int top) {
        i<SFODataFeed<SFContact>> query = buildContactsQuery(account, scope, email);
        query.a(loadFlags);
        query.b(top);
        try {
            return ItemFetchTask.executeSyncDirect(account, getApiClient(account), query);
        } catch (m e) {
            Log2.errorWithThrowable("SFAPIService", e);
        }
        return null;
    }

    @Override
    public void getMetadataValues(AccountModel account, URI uri, ResultCallback<List<String>> resultCallback) {
        com.pelvaro.sharefile.api.j.a_2 apiClient = (com.pelvaro.sharefile.api.j.a_2) getApiClient(account);
        executeQuery(account, apiClient.v().a(uri),
                new CallbackAdapter<SFODataFeed<SFMetadata>, List<String>>(resultCallback) {
                    @Override
                    protected void convert(SFODataFeed<SFMetadata> feed, ResultListener<List<String>> callback) {
                        List<String> values = new ArrayList<String>();
                        if (feed != null && !feed.getFeed().isEmpty()) {
                            Iterator<SFMetadata> iterator = feed.getFeed().iterator();
                            while (iterator.hasNext()) {
                                values.add(iterator.next().getValue());
                            }
                        }
                        callback.onSuccess(values);
                    }
                });
    }

    @Override
    public void createMetadata(AccountModel account, URI uri, List<SFMetadata> metadata, final ResultCallback<Object> resultCallback) {
        ArrayList<SFMetadata> metadataList = new ArrayList<SFMetadata>(metadata);
        com.pelvaro.sharefile.api.j.a_2 apiClient = (com.pelvaro.sharefile.api.j.a_2) getApiClient(account);
        executeQuery(account, apiClient.v().a(uri, metadataList), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Log2.debug("SFAPIService", "Metadata properties created successfully");
                if (result != null) {
                    Log2.debug("SFAPIService", "result: " + result.getClass().getCanonicalName());
                }
                resultCallback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                Log2.debug("SFAPIService", "Metadata properties creation failed: " + errorMessage);
                resultCallback.onError(errorCode, errorMessage, e);
            }
        });
    }

    @Override
    public void getMetadata(AccountModel account, URI uri, String name, ResultCallback<List<SFMetadata>> resultCallback) {
        com.pelvaro.sharefile.api.j.a_2 apiClient = (com.pelvaro.sharefile.api.j.a_2) getApiClient(account);
        executeQuery(account, apiClient.v().a(uri, name),
                new CallbackAdapter<SFODataFeed<SFMetadata>, List<SFMetadata>>(resultCallback) {
                    @Override
                    protected void convert(SFODataFeed<SFMetadata> feed, ResultListener<List<SFMetadata>> callback) {
                        List<SFMetadata> metadataList = new ArrayList<SFMetadata>();
                        if (feed != null && !feed.getFeed().isEmpty()) {
                            Iterator<SFMetadata> iterator = feed.getFeed().iterator();
                            while (iterator.hasNext()) {
                                metadataList.add(iterator.next());
                            }
                        }
                        callback.onSuccess(metadataList);
                    }
                });
    }

    @Override
    public void getMetadataFields(AccountModel account, URI uri, String name, ResultCallback<List<Field2>> resultCallback) {
        com.pelvaro.sharefile.api.j.a_2 apiClient = (com.pelvaro.sharefile.api.j.a_2) getApiClient(account);
        executeQuery(account, apiClient.v().b(uri, name),
                new CallbackAdapter<SFODataFeed<SFMetadataTag>, List<Field2>>(resultCallback) {
                    @Override
                    protected void convert(SFODataFeed<SFMetadataTag> feed, ResultListener<List<Field2>> callback) {
                        List<SFMetadataTag> tags = new ArrayList<SFMetadataTag>();
                        if (feed != null && !feed.getFeed().isEmpty()) {
                            for (SFODataObject object : feed.getFeed()) {
                                Log2.debug("SFAPIService", "MetadataTag Name: " + ((SFMetadataTag) object).getName()
                                        + ((SFMetadataTag) object).toString());
                                tags.add((SFMetadataTag) object);
                            }
                        }
                        callback.onSuccess(MetadataFieldFactory.createFields(tags));
                    }
                });
    }

    @Override
    public void loadItemMetadata(AccountModel account, URI uri, ResultCallback<SFItem> resultCallback) {
        executeQuery(account, getApiClient(account).p().a(uri, false).i("Metadata,Parent/Metadata"), resultCallback);
    }

    @Override
    public void getContactsPage(AccountModel account, ContactsModel.ContactScope scope, String email, int loadFlags, int top, ResultCallback<SFODataFeed<SFContact>> resultCallback) {
        i<SFODataFeed<SFContact>> query = buildContactsQuery(account, scope, email);
        query.a(top);
        query.b(loadFlags);
        executeQuery(account, query, resultCallback);
    }

    /**
     * A null, empty or whitespace-only email leaves the query unfiltered. Otherwise the trimmed
     * text must appear in either the Email or the Name field.
     */
    private i<SFODataFeed<SFContact>> buildContactsQuery(AccountModel account, final ContactsModel.ContactScope scope, String email) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFODataFeed<SFContact>> query = apiClient.o().a(scope.toString(), email);

        if (!(email == null)) {
            String _email = email.trim();
            if (TextUtils.isEmpty(_email) == false) {
                // single quotes are doubled so the value stays inside the OData string literal
                String escaped = _email.replace("'", "''");
                String filter = String.format("substringof('%1s', Email) eq true or substringof('%2s', Name) eq true", escaped, escaped);
                query.a("$filter", (Object) filter);
            }
        }
        return query;
    }

    @Override
    public void getShareAccessRights(AccountModel account, ResultCallback<SFODataFeed<SFShareAccessRight>> resultCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFODataFeed<SFShareAccessRight>> query = ((com.pelvaro.sharefile.api.j.a_2) apiClient).w().a(new com.pelvaro.sharefile.api.e.b_2<SFShareActionType>(SFShareActionType.Email));
        executeQuery(account, query, resultCallback);
    }

    @Override
    public void unlinkConnector(final AccountModel account, LinkedProvider provider, final ResultCallback unlinkCallback) {
        if (provider.getUnlinkUrl() != null) {
            try {
                com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
                i query = apiClient.i().a();
                query.e(URI.create(provider.getUnlinkUrl().toString()));
                executeQuery(account, query, unlinkCallback);
            } catch (URISyntaxException e) {
                // A URISyntaxException from re-pointing the query escapes as an unchecked
                // RuntimeException instead of reaching unlinkCallback.
                throw new RuntimeException("Wrong unlink URI for PCC");
            }
        }
    }

    @Override
    public void loadCapabilities(AccountModel account, URI url, final ResultCallback<SFODataFeed<SFCapability>> callback) {
        // sync call. callback is required
        if (callback != null) {
            try {
                // The task reports to this intermediate callback. Its success is ignored so that
                // the result is not delivered twice, while its errors are passed through to the
                // caller's callback.
                ResultCallback<SFODataFeed<SFCapability>> processCallback = new ResultCallback<SFODataFeed<SFCapability>>() {
                    @Override
                    public void onSuccess(SFODataFeed<SFCapability> result) {
                /* no-op */
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Exception e) {
                        callback.onError(errorCode, errorMessage, e);
                    }
                };
                CapabilitiesTask task = new CapabilitiesTask(account, url, processCallback);
                // A null result produces no onSuccess here. The task's onPostExecute reports that
                // case as an error through processCallback instead.
                SFODataFeed<SFCapability> result = task.execute().get();
                if (result != null) {
                    callback.onSuccess(result);
                }
            } catch (Exception e) {
                callback.onError(0, "Error loading capabilities", e);
            }
        }
    }

    /**
     * Fetches the capability feed on a background thread and records the query's virtual-root
     * value in the cache. It then reports the outcome to the callback it was given. The client is
     * captured when the task is constructed, so it belongs to the account passed in.
     */
    private class CapabilitiesTask extends AsyncTask<Void, Void, SFODataFeed<SFCapability>> {
        private final AccountModel account;
        private final URI uri;
        private final ResultCallback<SFODataFeed<SFCapability>> callback;
        private final com.pelvaro.sharefile.api.i.d_2 apiClient;

        public CapabilitiesTask(AccountModel account, URI uri, ResultCallback<SFODataFeed<SFCapability>> callback) {
            this.account = account;
            this.apiClient = getApiClient(account);
            this.uri = uri;
            this.callback = callback;
        }

        @Override
        protected SFODataFeed<SFCapability> doInBackground(Void... params) {
            return fetchCapabilities(params);
        }

        @Override
        protected void onPostExecute(SFODataFeed<SFCapability> result) {
            deliverCapabilities(result);
        }

        /**
         * An m from building or executing the query is logged and yields null. No cache entry is
         * written in that case, because the put comes after the fetch.
         */
        protected SFODataFeed<SFCapability> fetchCapabilities(Void... params) {
            SFODataFeed<SFCapability> capabilityResult = null;
            try {

                i<SFODataFeed<SFCapability>> query = buildCapabilitiesQuery(uri, apiClient);
                capabilityResult = apiClient.a(query);

                // The value from query.i() is read after execution and stored per account and URI
                // string.
                String vroot = query.i();
                ServiceLocator2.getVRootCache().put(account, uri.toString(), vroot);
            } catch (m e) {
                Log2.errorWithThrowable("SFAPIService", e);
            }
            return capabilityResult;
        }

        /**
         * A null result, which includes every caught failure, becomes error code 0. A non-null
         * feed goes to onSuccess.
         */
        protected void deliverCapabilities(SFODataFeed<SFCapability> result) {
            super.onPostExecute(result);
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(0, "CapabilitiesTask - result is null!", new Exception());
            }
        }
    }

    private void loadConnectorFolder(final AccountModel account, final URI url, final boolean resolveParents, final int loadFlags, final ResultCallback<FolderItem> resultCallback) {

        loadHomeFolder(account, new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem result) {
                loadFolderChildren(account, resolveParents, url, result, loadFlags, resultCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                resultCallback.onError(errorCode, errorMessage, e);
            }
        });

    }

    @Override
    public void loadHomeFolder(AccountModel account, ResultCallback<FolderItem> resultCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        URI url = apiClient.g();
        loadFolderByUri(account, url, 1, resultCallback);
    }

    @Override
    public void loadFolderByUri(final AccountModel account, URI url, final int loadFlags, final ResultCallback<FolderItem> resultCallback) {
        if (url.toString().contains("personal_clound_connector")) {
            loadConnectorFolder(account, url, true, loadFlags, resultCallback);
        } else if (url.toString().contains("office_365_connector")) {
            loadConnectorFolder(account, url, false, loadFlags, resultCallback);
        } else {
            com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
            i<SFItem> query = getItemQuery(apiClient, url, false);
            loadItemsPaged(account, query, loadFlags, resultCallback);
        }
    }

    @Override
    public void getContentViewerLink(AccountModel account, FileViewContract attachment, ResultCallback<SFItemProtocolLink> resultCallback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        SFContentViewerLinkRequest request = new SFContentViewerLinkRequest();
        request.setAction(new com.pelvaro.sharefile.api.e.b_2<SFFileAction>(SFFileAction.View));
        request.setItemUrl(attachment.getUri().toString());

        i<SFItemProtocolLink> query = ((com.pelvaro.sharefile.api.j.a_2) apiClient).u().a(request);
        executeQuery(account, query, resultCallback);
    }

    @Override
    public void getUserByEmail(AccountModel account, String login, ResultCallback<SFUser> callback) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFUser> query = apiClient.j().a(login);
        executeQuery(account, query, callback);
    }

    /**
     * The update body copies the view model's id, URL, metadata and description metadata. Other
     * fields are left unset on the new SFItem.
     */
    private i<SFItem> buildItemRequest(ItemViewModel vm) {
        SFItem updateItem = new SFItem();
        updateItem.setId(vm.getId());
        updateItem.seturl(vm.getUri());
        updateItem.setMetadata(vm.getMetadata());
        updateItem.setDescription(vm.getDescriptionMetadata().get());
        return buildItemQuery(vm.getAccount(), vm.getUri(), updateItem, "", 0L, true, false, false);
    }

    /**
     * Name and FileName are set to the same value, so an extension change in newItemName also
     * changes the stored file name.
     */
    private i<SFItem> buildRenameRequest(ItemViewModel vm, String newItemName) {
        SFItem updateItem = new SFItem();
        updateItem.setId(vm.getId());
        updateItem.seturl(vm.getUri());
        updateItem.setMetadata(vm.getMetadata());
        updateItem.setName(newItemName);
        updateItem.setFileName(newItemName);
        return buildItemQuery(vm.getAccount(), vm.getUri(), updateItem, "", 0L, true, false, false);
    }

    /**
     * Every update query built here expands Info, so the response carries the item's Info.
     */
    private i<SFItem> buildItemQuery(AccountModel account, URI uri, SFItem updateItem, String streamId, Long requestedBytes, Boolean allowRename, Boolean keepOpen, Boolean crossUpload) {
        com.pelvaro.sharefile.api.b_2 apiClient = getApiClient(account);
        i<SFItem> query = apiClient.p().a(uri, updateItem, streamId, requestedBytes, allowRename, keepOpen, crossUpload);
        return query.i("Info");
    }

    /**
     * Request-mode parameters target the first selected item's id as the folder. More than one
     * item throws RuntimeException, and an empty list throws on get(0).
     */
    private SFShareRequestParams buildShareRequestParams(ShareViewModelImpl model) {

        if (model.getItems().get().size() > 1) {
            throw new RuntimeException("Request files should be called for one folder only");
        }
        SFShareRequestParams params = new SFShareRequestParams();
        params.setFolderId(model.getItems().get().get(0).getId());
        params.setEmails(model.getEmails().get());
        params.setSubject(model.getSubjectValidator().get().toString());
        params.setBody(model.getBody().get());
        params.setCcSender(model.getCcSender().get());
        params.setRequireLogin(model.getRequireLogin().get());
        params.setNotifyOnUpload(model.getNotify().get());
        params.setExpirationDays(model.getExpirationDays().get());
        return params;
    }

    /**
     * Items are identified by stream id when the model's use-stream flag is set, and by item id
     * otherwise. That flag is also passed on to the server as UsesStreamIDs, so the two always
     * agree.
     */
    private SFShareSendParams buildShareSendParams(ShareViewModelImpl model) {
        SFShareSendParams params = new SFShareSendParams();

        ArrayList<String> ids = new ArrayList<String>();
        boolean useStream = model.getUseStreamIds().get();
        for (ItemViewModel item : model.getItems().get()) {
            ids.add(useStream ? item.getStreamId() : item.getId());
        }
        params.setItems(ids);

        params.setEmails(model.getEmails().get());
        params.setSubject(model.getSubjectValidator().get().toString());
        params.setBody(model.getBody().get());
        params.setCcSender(model.getCcSender().get());
        params.setRequireLogin(model.getRequireLogin().get());
        params.setNotifyOnDownload(model.getNotify().get());
        params.setExpirationDays(model.getExpirationDays().get());
        params.setMaxDownloads(model.getMaxDownloads().get());
        params.setUsesStreamIDs(model.getUseStreamIds().get());
        // An access right is attached only when one is set. A ViewOnline access right type also
        // marks the share as view-only.
        if (!model.getAccessRight().isEmpty()) {
            params.setShareAccessRight(model.getAccessRight().get());
            if (model.getAccessRight().get().getAccessRightType().a(SFShareAccessRightType.ViewOnline)) {
                params.setIsViewOnly(true);
            }
        }
        return params;
    }

    /**
     * Navigation list for single-item queries. It includes Children together with their links,
     * zone, locks, parent, info, favorites, redirections and file counts.
     */
    private static String getItemSelectFields() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("Info");
        queryBuilder.append(",Children");
        queryBuilder.append(",Redirection");
        queryBuilder.append(",Link");
        queryBuilder.append(",Children/Link");
        queryBuilder.append(",Favorite");
        queryBuilder.append(",Children/Zone");
        queryBuilder.append(",Children/FileLockInfo");
        queryBuilder.append(",Children/LockedBy");
        queryBuilder.append(",Children/Parent");
        queryBuilder.append(",Children/Info");
        queryBuilder.append(",Children/Favorite");
        queryBuilder.append(",HasRemoteChildren");
        queryBuilder.append(",Children/Redirection");
        queryBuilder.append(",Children/Redirection/Uri");
        queryBuilder.append(",Favorite/url");
        queryBuilder.append(",Children/Favorite/url");
        queryBuilder.append(",Children/FileCount");
        return queryBuilder.toString();
    }

    private static String getFolderSelectFields(boolean includeItemEntityRef) {
        if (includeItemEntityRef) {
            return "Redirection/*,Name,FileName,CreationDate,ProgenyEditDate,ExpirationDate,Description,Path,ExpirationDays,FileSizeBytes,StreamID,Id,url,Info/*,FileCount" +
                    ",Children/Name,Children/FileName,Children/CreationDate,Children/ProgenyEditDate,Children/ExpirationDate,Children/Description,Children/Path,Children/ExpirationDays,Children/FileSizeBytes" +
                    ",Children/StreamID,Children/Id,Children/url,Children/Hash,Children/IsHidden,Children/Info" +
                    ",Children/CreatorNameShort,Children/HasMultipleVersions,Children/Info/*,Children/Zone/ZoneType,Children/Zone/ZoneServices,Children/Zone/Name,Children/Zone/Id,Children/Zone/url,Children/Uri" +
                    ",Children/FileCount,Children/HasRemoteChildren,Children/Favorite/url";
        } else {
            StringBuilder queryBuilder = new StringBuilder();

            queryBuilder.append("Redirection/*");
            queryBuilder.append(",Link");
            queryBuilder.append(",Children/Link");
            queryBuilder.append(",Children/Parent/*");
            queryBuilder.append(",HasPendingAsyncOp");
            queryBuilder.append(",CreatorFirstName");
            queryBuilder.append(",CreatorLastName");
            queryBuilder.append(",odata.type");
            queryBuilder.append(",Parent/*");
            queryBuilder.append(",Name");
            queryBuilder.append(",FileName");
            queryBuilder.append(",CreationDate");
            queryBuilder.append(",ProgenyEditDate");
            queryBuilder.append(",ExpirationDate");
            queryBuilder.append(",Description");
            queryBuilder.append(",Path");
            queryBuilder.append(",ExpirationDays");
            queryBuilder.append(",FileSizeBytes");
            queryBuilder.append(",StreamID");
            queryBuilder.append(",Id");
            queryBuilder.append(",url");
            queryBuilder.append(",FileCount");
            queryBuilder.append(",Children/Name");
            queryBuilder.append(",Children/FileName");
            queryBuilder.append(",Children/CreationDate");
            queryBuilder.append(",Children/ProgenyEditDate");
            queryBuilder.append(",Children/ExpirationDate");
            queryBuilder.append(",Children/Description");
            queryBuilder.append(",Children/Path");
            queryBuilder.append(",Children/ExpirationDays");
            queryBuilder.append(",Children/FileSizeBytes");
            queryBuilder.append(",Children/StreamID");
            queryBuilder.append(",Children/Id");
            queryBuilder.append(",Children/url");
            queryBuilder.append(",Children/Hash");
            queryBuilder.append(",Children/IsHidden");
            queryBuilder.append(",Info/CurrentAccessControl");
            queryBuilder.append(",Info/HasVRoot");
            queryBuilder.append(",Info/IsSystemRoot");
            queryBuilder.append(",Info/IsAccountRoot");
            queryBuilder.append(",Info/IsVRoot");
            queryBuilder.append(",Info/IsMyFolders");
            queryBuilder.append(",Info/IsAHomeFolder");
            queryBuilder.append(",Info/IsMyHomeFolder");
            queryBuilder.append(",Info/IsAStartFolder");
            queryBuilder.append(",Info/IsASharedFolder");
            queryBuilder.append(",Info/IsPassThrough");
            queryBuilder.append(",Info/CanAddFolder");
            queryBuilder.append(",Info/CanAddNode");
            queryBuilder.append(",Info/CanView");
            queryBuilder.append(",Info/CanDownload");
            queryBuilder.append(",Info/CanUpload");
            queryBuilder.append(",Info/CanSend");
            queryBuilder.append(",Info/CanDeleteCurrentItem");
            queryBuilder.append(",Info/CanDeleteChildItems");
            queryBuilder.append(",Info/CanManagePermissions");
            queryBuilder.append(",Info/ShowFolderPayBuyButton");
            queryBuilder.append(",Children/Info/*");
            queryBuilder.append(",Children/Uri");

            return queryBuilder.toString();
        }
    }

    /**
     * With fullItemDefinition true, the query comes from buildItemQueryWithChildren. Otherwise it
     * is a plain item query that gets the item navigation list, plus the extra entries below.
     */
    public static i<SFItem> getItemQuery(com.pelvaro.sharefile.api.b_2 apiClient, URI uri, boolean fullItemDefinition) {
        if (fullItemDefinition) {
            return buildItemQueryWithChildren(apiClient, uri);
        } else {
            i<SFItem> query = apiClient.p().a(uri, false);
            query.i(getItemSelectFields());

            // Favorites, detected by c_2.a(uri) equalling "favorites" while ignoring case, also
            // include each child's parent info. This lets favorites from different folders show
            // their location.
            if ("favorites".equalsIgnoreCase(com.pelvaro.sharefile.api.l.c_2.a(uri))) {
                query.i("Children/Parent/Info");
            }

            // The top item only gets the navigation list. Every other URI also gets Parent and the
            // explicit folder field list.
            if (!uri.toString().contains("Items(top)")) {
                query.i("Parent");
                query = query.j(getFolderSelectFields(false));

                if ("favorites".equalsIgnoreCase(com.pelvaro.sharefile.api.l.c_2.a(uri))) {
                    query.j("Children/Parent/Info/*");
                }
            }

            return query;
        }
    }

    /**
     * Used for linked items. It starts from p().a(uri) without the false flag and always adds
     * Parent and the fixed field list.
     */
    private static i<SFItem> buildItemQueryWithChildren(com.pelvaro.sharefile.api.b_2 apiClient, URI uri) {
        i<SFItem> query = apiClient.p().a(uri);
        query.i(getItemSelectFields());
        query.i("Parent");
        return query.j(getFolderSelectFields(true));
    }

    /**
     * A URISyntaxException from re-pointing the capability query at url is logged and rethrown
     * wrapped in m. CapabilitiesTask then catches it and returns a null result.
     */
    private i<SFODataFeed<SFCapability>> buildCapabilitiesQuery(URI url, com.pelvaro.sharefile.api.i.d_2 apiClient) throws m {
        try {
            i<SFODataFeed<SFCapability>> query = apiClient.h().a();
            query.e(url);
            return query;
        } catch (URISyntaxException e) {
            Log2.errorWithThrowable("SFAPIService", e);
            throw new m(e);
        }
    }
}
