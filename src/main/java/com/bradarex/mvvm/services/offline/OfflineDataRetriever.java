/*
 * Answers browse, lookup, capability and search requests from the local store and
 * OfflineFolderLoader instead of from a live request. For standalone accounts, connector records
 * from the local store are built into a synthetic tree: a root, then "File Share" and "SharePoint"
 * groups, then one link item per connector. loadUri and loadChildren route each request by account
 * type, URI text or item class to that tree, to the connector-folder loaders, or to
 * OfflineFolderLoader. search runs a background task that scans cached folder JSON for names
 * containing the query and returns them as search results. Error code -1 is turned into an empty
 * collection wherever children are loaded.
 */
package com.bradarex.mvvm.services.offline;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.b_2;
import com.pelvaro.sharefile.api.g.a.c_2;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.pelvaro.sharefile.api.models.SFLink;
import com.pelvaro.sharefile.api.models.SFNote;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFSearchResult;
import com.pelvaro.sharefile.api.models.SFSearchResults;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.core.log.Log2;
import com.bradarex.core.model.ItemType;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.mirgrate.schema.ConnectorMigrationUtil;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.filebox.FileBoxContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.ItemViewModelFactory;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.search.OfflineSearchResults;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ItemOperations;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.api.AbstractDataRetriever;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.storage.entity.ConnectorRecord;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class OfflineDataRetriever extends AbstractDataRetriever implements ItemOperations {

    /**
     * Log tag passed to every Log2 error call in this class, including those from the inner search
     * task.
     */
    private static final String TAG = "OfflineDataRetrieverService";

    @Override
    public void loadConnectorItems(AccountModel account, int flags, final ResultCallback<FolderItem> resultCallback) {
        if (account instanceof StandAloneAccountViewModel) {
            this.loadTopLevelConnectors(account, flags, resultCallback);
        } else {
            loadByUri(account, null, resultCallback, flags, true);
        }
    }

    /**
     * Builds the whole standalone tree and reports its root. For example, two
     * "networkshareconnectors" records and no others give a root holding only "File Share", which
     * holds the two links; the empty "SharePoint" group is left out.
     */
    private void loadTopLevelConnectors(AccountModel account, final int flags, final ResultCallback<FolderItem> resultCallback) {

        ArrayList<ConnectorRecord> records = ServiceLocator2.getLocalStore().getConnectors(account.getId3());
        // An empty list and null are handled alike here: both trigger one migration and a second
        // read.
        if ((records == null || records.size() == 0)) {

            // Nothing stored yet: migrate the connectors and read them again.
            ConnectorMigrationUtil.migrateConnectors(account);
            records = ServiceLocator2.getLocalStore().getConnectors(account.getId3());

            // Only a null result is an error after migration; an empty list still yields a root
            // with no children.
            if(records == null) {
                resultCallback.onError(0, "Error loading top level", new Exception("Error loading top level"));
                return;
            }
        }

        ArrayList<ItemViewModel> topConnectors = new ArrayList<>();
        ArrayList<ItemViewModel> fileShareConnectors = new ArrayList<>();
        ArrayList<ItemViewModel> spConnectors = new ArrayList<>();
        // The root has no parent and so gets a null path; both group folders take their path from
        // it.
        FolderItem standaloneRoot = createFolder(account, "root", "root", null, StandAloneAccountViewModel.rootUri);
        FolderItem fileShareParent = createFolder(account, "File Share", "networkshareconnectors", standaloneRoot, StandAloneAccountViewModel.buildOfflineUri("networkshareconnectors"));
        FolderItem spParent = createFolder(account, "SharePoint", "sharepointconnectors", standaloneRoot, StandAloneAccountViewModel.buildOfflineUri("sharepointconnectors"));

        for (ConnectorRecord record : records) {
            LinkedProvider vm = createSymbolicLink(account, record.connectorName, record.connectorId, record.connectorUrl);
            // createSymbolicLink returns null when the stored URL does not parse, so that
            // connector is dropped instead of failing the whole load.
            if (vm == null) {
                continue;
            }
            // Any type other than "networkshareconnectors", compared without case, is put in the
            // SharePoint group.
            if (record.type.equalsIgnoreCase("networkshareconnectors")) {
                vm.setParent(fileShareParent);
                fileShareConnectors.add(vm);
            } else {
                vm.setParent(spParent);
                spConnectors.add(vm);
            }
        }

        ItemCollection fsiv = new ItemGroup.Builder<>(account).buildFromList(fileShareConnectors);
        fileShareParent.getItems().set(fsiv);

        ItemCollection spiv = new ItemGroup.Builder<>(account).buildFromList(spConnectors);
        spParent.getItems().set(spiv);

        // Groups are tested after their collections are set, so a group appears under the root
        // only if at least one connector was placed in it.
        if (!fileShareParent.getItems().get().isEmpty()) {
            topConnectors.add(fileShareParent);
        }

        if (!spParent.getItems().get().isEmpty()) {
            topConnectors.add(spParent);
        }

        ItemCollection sv = new ItemGroup.Builder<>(account).buildFromList(topConnectors);
        standaloneRoot.getItems().set(sv);
        resultCallback.onSuccess(standaloneRoot);
    }

    /**
     * The order of the checks decides the route: a standalone connector URI wins before the
     * substring tests, so a connector URI that also contains "dashboard" is still treated as a
     * connector list. A null URI, or one matching none of the tests, goes to fetchConnectorItems
     * wrapped in a FolderLoadTask.
     */
    private void loadByUri(AccountModel account, URI uri, final ResultCallback<FolderItem> completed, int flags, boolean sync) {
        if (uri != null) {
            if (AppUtils.isStandAloneConnector(uri)) {
                loadConnectorsAt(account, uri, completed);
                return;
            } else if (uri.toString().contains("dashboard")) {
                completed.onSuccess(createViewModel(account, uri));
                return;
            } else if (uri.toString().contains("personal_clound_connector")) {
                loadFolderFor(account, uri, true, flags, completed);
                return;
            } else if (uri.toString().contains("office_365_connector")) {
                loadFolderFor(account, uri, false, flags, completed);
                return;
            }
        }
        fetchConnectorItems(account, uri, new FolderLoadTask(completed, account, sync, flags));
    }

    @Override
    public void loadUri(AccountModel account, URI uri, final ResultCallback<FolderItem> completed, int flags, boolean sync) {
        // ORs the 2 bit into the caller's flags before routing, so flags of 0 become 2 and 5
        // become 7; bits already set are kept.
        flags |= 2;
        loadByUri(account, uri, completed, flags, sync);
    }

    /**
     * Rebuilds one group folder from the stored records and reports that group, not the root. The
     * group kind comes from the URI: only the exact "networkshareconnectors" offline URI counts as
     * File Share, and any other URI is treated as SharePoint.
     */
    private void loadConnectorsAt(final AccountModel account, URI uri, final ResultCallback<FolderItem> delayedResult) {
        final ArrayList<ConnectorRecord> records = ServiceLocator2.getLocalStore().getConnectors(account.getId3());
        if (records == null) {
            delayedResult.onError(0, "Error loading connectors", new Exception("Error loading connectors"));
            return;
        }
        final ArrayList<ItemViewModel> connectors = new ArrayList<>();
        final FolderItem standaloneRoot = createFolder(account, "root", "root", null, StandAloneAccountViewModel.rootUri);
        // Uses URI equality, not a substring test, so a URI that differs in any part from the
        // built offline URI selects SharePoint.
        final boolean isFS = uri.equals(StandAloneAccountViewModel.buildOfflineUri("networkshareconnectors"));
        final FolderItem parent = createFolder(account, isFS ? "File Share" : "SharePoint",
                isFS ? "networkshareconnectors" : "sharepointconnectors",
                standaloneRoot, uri);

        for (ConnectorRecord record : records) {
            LinkedProvider vm = createSymbolicLink(account, record.connectorName, record.connectorId, record.connectorUrl);
            if (vm == null) {
                continue;
            }
            // Each record is kept only when its type matches the requested group; records of the
            // other kind are skipped.
            if (record.type.equalsIgnoreCase("networkshareconnectors")) {
                if (isFS) {
                    vm.setParent(parent);
                    connectors.add(vm);
                }
            } else {
                if (!isFS) {
                    vm.setParent(parent);
                    connectors.add(vm);
                }
            }
        }
        ItemCollection sv = new ItemGroup.Builder<>(account).buildFromList(connectors);
        parent.getItems().set(sv);
        delayedResult.onSuccess(parent);
    }


    /**
     * Decides whether a folder is read through fetchFeed (true) or through loadByUri (false). A
     * FileBoxContract item returns true. A non-FileBoxContract item whose URI contains
     * "/Items(box)" also returns true, after an error is logged. Any other item returns false, and
     * so does null, since null fails the instanceof test.
     */
    private boolean broadcastViewModelUrl(FolderItem item) {
        boolean downloadUrl = true;

        if (!(item instanceof FileBoxContract)) {
            if (item != null && item.getUri() != null && item.getUri().toString().contains("/Items(box)")) {
                Log2.errorWithThrowable(TAG, new Exception("NON FileBoxViewModel sent for offline read"));
            } else {
                downloadUrl = false;
            }
        }

        return downloadUrl;
    }

    @Override
    public void loadChildren(FolderItem item, ResultCallback<ItemCollection> delayedResult, int flags, boolean sync) {
        // The 2 bit is set the same way as in loadUri before any branch runs.
        flags |= 2;

        // Standalone connector folders already hold their children from when the tree was built,
        // so those are returned without loading.
        if (AppUtils.isStandAloneConnector(item.getUri())) {
            delayedResult.onSuccess(item.getItems().get());
        } else if (item.getPath().equalsIgnoreCase("personal_clound_connector")
                || item.getPath().equalsIgnoreCase("office_365_connector")) {
            // These two connector paths are matched against item.getPath(), compared without case,
            // while loadByUri matches the same words inside the URI string.
            loadConnectorFolders(item, delayedResult, flags);
        } else if (item instanceof DashboardItem) {
            loadRootFolders(delayedResult);
        } else if (item.getProviderType() != ProviderType.PROVIDER_TYPE_SF) {
            loadForItem(item, new ResultCallback<ItemCollection>() {
                @Override
                public void onSuccess(ItemCollection arg) {
                    delayedResult.onSuccess(arg);
                }

                @Override
                public void onError(int code, String error, Exception e) {
                    if (code == -1) {
                        //send empty collection.
                        delayedResult.onSuccess(new ItemGroup.Builder(item.getAccount()).build());
                    } else {
                        delayedResult.onError(code, error, e);
                    }
                }
            }, sync, flags);
        } else {
            // For SF items the feed route and the URI route both map code -1 to an empty group
            // built for the item's account, so the caller sees no children instead of an error.
            if (broadcastViewModelUrl(item)) {
                fetchFeed(item.getAccount(), item.getUri(), new AbstractDataRetriever.FeedItemsCallback(item, delayedResult, flags) {
                    @Override
                    public void onError(int code, String error, Exception e) {
                        if (code == -1) {
                            //send empty collection.
                            delayedResult.onSuccess(new ItemGroup.Builder(item.getAccount()).build());
                        } else {
                            delayedResult.onError(code, error, e);
                        }
                    }
                });
            } else {
                loadByUri(item.getAccount(), item.getUri(), new ResultCallback<FolderItem>() {
                    @Override
                    public void onSuccess(FolderItem arg) {
                        // loadByUri reports a FolderItem, so only its current item collection is
                        // passed on.
                        delayedResult.onSuccess(arg.getItems().get());
                    }

                    @Override
                    public void onError(int code, String error, Exception e) {
                        if (code == -1) {
                            //send empty collection.
                            delayedResult.onSuccess(new ItemGroup.Builder(item.getAccount()).build());
                        } else {
                            delayedResult.onError(code, error, e);
                        }
                    }
                }, flags, sync);
            }
        }
    }

    /**
     * A LinkedProvider is loaded from its normalized link target rather than from its own URI. Any
     * other item uses its own URI. The result goes through a ParentSyncCallback built with the
     * original item.
     */
    protected void loadForItem(final FolderItem item, final ResultCallback<ItemCollection> resultCallback, boolean sync, int flags) {
        URI uri;
        if (item instanceof LinkedProvider) {
            uri = ((LinkedProvider) item).getLinkUri();
            uri = AppUtils.normalizeUri(uri);
        } else {
            uri = item.getUri();
        }

        loadByUri(item.getAccount(), uri, new ParentSyncCallback(resultCallback, item), flags, sync);
    }

    @Override
    protected void fetchConnectorItems(AccountModel _acct, URI parentUri, ResultListener<SFItem> delayedResult) {
        OfflineFolderLoader.loadItem(_acct, parentUri, delayedResult);
    }

    private void fetchFeed(AccountModel account, URI feedUri, ResultCallback<SFODataFeed<SFItem>> delayedResult) {
        OfflineFolderLoader.loadFolderFeed(account, feedUri, delayedResult);
    }

    /**
     * Applies the same rule as the inline callbacks in loadChildren: code -1 becomes an empty
     * collection, and any other code is passed through unchanged.
     */
    @Override
    protected void propagateError(FolderItem item, ResultCallback<ItemCollection> delayedResult, int code, String error, Exception e) {
        if (code == -1) {
            //send empty collection.
            delayedResult.onSuccess(new ItemGroup.Builder(item.getAccount()).build());
        } else {
            delayedResult.onError(code, error, e);
        }
    }

    @Override
    public void search(AccountModel account, String query, ResultCallback<SearchSource> delayedResult) {
        // Each call creates and starts a new SearchTask; the account argument is unused, because
        // the task reads the current account itself.
        SearchTask task = new SearchTask(query, delayedResult);
        task.execute();
    }

    @Override
    public void loadItemByName(AccountModel account, URI parentUri, String name, ResultCallback<ItemViewModel> delayedResult) {
        // A null account, an empty parent URI string or an empty name fails at once with code 0
        // and the message "Insufficient information in parameters".
        if (account == null || TextUtils.isEmpty(parentUri.toString())
                || TextUtils.isEmpty(name)) {
            Exception e = new Exception("Insufficient information in parameters");
            delayedResult.onError(0, e.getMessage(), e);
        } else {
            OfflineFolderLoader.loadItemByPath(account, parentUri, name, delayedResult);
        }
    }

    @Override
    public void loadItemByNames(AccountModel account, URI parentUri, String fullPath, final String oDataUri, ResultCallback<ItemViewModel> delayedResult) {
        // The same rule as loadItemByName, with the OData URI also required to be non-empty before
        // the path-and-id lookup runs.
        if (account == null || TextUtils.isEmpty(parentUri.toString())
                || TextUtils.isEmpty(fullPath)
                || TextUtils.isEmpty(oDataUri)) {
            Exception e = new Exception("Insufficient information in parameters");
            delayedResult.onError(0, e.getMessage(), e);
        } else {
            OfflineFolderLoader.loadItemByPathAndId(account, parentUri, fullPath, oDataUri, delayedResult);
        }
    }

    @Override
    public void loadCapabilities(AccountModel account, URI item, final ResultCallback<SFODataFeed<SFCapability>> delayedResult) {
        // Capabilities come only from the local store, keyed by the account and the item URI's
        // string form; a null result is reported as an error with code 0.
        SFODataFeed<SFCapability> capabilities = ServiceLocator2.getLocalStore().fetchCapabilities(account, item.toString());
        if (capabilities != null) {
            delayedResult.onSuccess(capabilities);
        } else {
            Exception e = new Exception("Failed to load capabilities");
            delayedResult.onError(0, e.getMessage(), e);
        }
    }

    /**
     * Permissions given to every synthetic folder and connector link: viewing is allowed, while
     * delete, download and upload are all denied.
     */
    private SFItemInfo defaultItemInfo() {
        SFItemInfo info = new SFItemInfo();
        info.setCanDeleteCurrentItem(false);
        info.setCanDeleteChildItems(false);
        info.setCanDownload(false);
        info.setCanView(true);
        info.setCanUpload(false);
        return info;
    }

    /**
     * Builds a synthetic SF folder and wraps it through ItemViewModelFactory. The cast assumes the
     * factory returns a FolderItem for an SFFolder. The path is copied from the parent's path, so
     * it is null for the root.
     */
    private FolderItem createFolder(AccountModel account, String name, String id, FolderItem parent, URI uri) {
        SFFolder folder = new SFFolder();
        folder.setId(id);
        folder.seturl(uri);
        folder.setName(name);
        folder.setPath(parent == null ? null : parent.getPath());
        folder.setInfo(defaultItemInfo());
        FolderItem toolFS = (FolderItem) ItemViewModelFactory.create(account, folder);
        toolFS.setParent(parent);
        return toolFS;
    }

    /**
     * Wraps a stored connector in an SF symbolic link whose URL and link target are both parsed
     * from the same string. If parsing throws URISyntaxException, the error is logged and null is
     * returned, which both callers skip.
     */
    private LinkedProvider createSymbolicLink(AccountModel _account, String name, String id, String url) {
        SFSymbolicLink inf = new SFSymbolicLink();
        LinkedProvider link = null;
        try {
            inf.setName(name);
            inf.setStreamID("");
            inf.seturl(new URI(url));
            inf.setId(id);
            inf.setInfo(defaultItemInfo());
            inf.setLink(new URI(url));
            link = (LinkedProvider) ItemViewModelFactory.create(_account, inf);
        } catch (URISyntaxException e) {
            Log2.errorWithThrowable(TAG, e);
        }

        return link;
    }

    /**
     * doInBackground scans the cache off the main thread. onPostExecute then delivers the results
     * on the main thread through deliverResults.
     */
    private class SearchTask extends AsyncTask<Void, Integer, ArrayList<SFItem>> {
        private final String query;
        private final ResultCallback<SearchSource> callback;

        private final AccountModel account;

        public SearchTask(String query, ResultCallback<SearchSource> callback) {
            this.query = query;
            this.callback = callback;
            // The account is captured when the task is created. deliverResults uses the same
            // account, so results are labeled with the account that was searched.
            account = ViewModels.getAccountManager().getCurrent().get();
        }

        /**
         * Builds a folder for the account's home folder id, used as the parent of items matched
         * from feed URLs. It is rebuilt for every feed URL scanned.
         */
        private SFFolder createRootFolder(AccountModel account) throws URISyntaxException {
            b_2 apiClient = ServiceLocator2.getApi().getApiClient(account);
            SFFolder rootFolder = new SFFolder();
            rootFolder.setId(account.getHomeFolderId());
            rootFolder.seturl(apiClient.a(account.getHomeFolderId()));
            return createFolderItem(rootFolder, account);
        }

        @Override
        protected ArrayList<SFItem> doInBackground(Void... voids) {
            ArrayList<SFItem> results;
            // Results are keyed by item id, so an item found under several cached URLs is reported
            // once; a later put replaces an earlier one unless the favorites rule in
            // collectMatches blocks it.
            HashMap<String, SFItem> items = new HashMap<String, SFItem>();
            String accountId = account.getId3();

            //get all urls cached in this account.
            ArrayList<String> urls = ServiceLocator2.getLocalStore().getSyncedFolderUrls(accountId);
            // With no URL list stored, null is returned and deliverResults sends an empty result
            // set; an empty list gives an empty result set the same way.
            if (urls != null) {
                c_2 uriQuery = new c_2();
                for (String url : urls) {

                    SFODataObject dataObject = com.pelvaro.sharefile.api.l.c_2.a(url, uriQuery);
                    if (dataObject instanceof SFODataFeed) {
                        // Any exception for one feed, including URISyntaxException from
                        // createRootFolder, is logged and only that URL is skipped.
                        try {
                            @SuppressWarnings("unchecked") SFODataFeed<SFItem> feedItem = (SFODataFeed<SFItem>) dataObject;
                            collectMatches(items, feedItem.getFeed(), accountId, createRootFolder(account));
                        } catch (Exception e) {
                            Log2.errorWithThrowable(TAG, e);
                        }
                    } else if (dataObject instanceof SFFolder) {
                        SFFolder folder = (SFFolder) dataObject;
                        //collect matches from children.
                        boolean isFolderCached = ServiceLocator2.getDatabase().isFolderCached(accountId, folder.geturl().toString());
                        // A folder object is itself a match only when it is searchable, cached and
                        // its name contains the query, compared in lower case. Its children are
                        // scanned with the folder as their parent either way.
                        if (isSearchable(folder)
                                && isFolderCached
                                && folder.getName().toLowerCase().contains(query.toLowerCase())) {
                            items.put(folder.getId(), folder);
                        }
                        collectMatches(items, folder.getChildren(), accountId, folder);
                    } else {
                        Exception exception = new Exception("Got JSON of nonfeed and non folder type");
                        Log2.errorWithThrowable(TAG, exception);
                    }
                }
                results = new ArrayList<>();
                results.addAll(items.values());
            } else {
                results = null;
            }
            return results;
        }

        private void collectMatches(HashMap<String, SFItem> items, ArrayList<SFItem> matches, String
                accountId, SFFolder parent) {
            if ((matches == null) || (matches.size() == 0)) {
                return;
            }

            for (SFItem item : matches) {

                // Links and notes are never matched; the empty branch exists only to skip them.
                if (item instanceof SFLink || item instanceof SFNote) {
                } else if (isSearchable(item)) {
                    boolean isItemCached = false;
                    if (item instanceof SFFolder) {
                        isItemCached = ServiceLocator2.getDatabase().isFolderCached(accountId, item.geturl().toString());
                    } else if (item instanceof SFFile) {
                        // File cache lookups use the item URL with the item id replaced by its
                        // stream id through ShareFileUtils.replaceIfContains; folders are looked
                        // up by their plain URL.
                        isItemCached = ServiceLocator2.getDatabase().isFileCached(accountId, com.bradarex.common.ShareFileUtils.replaceIfContains(item.geturl().toString(), item.getId(), item.getStreamID()));
                    }

                    if (isItemCached
                            && item.getName().toLowerCase().contains(query.toLowerCase())) {
                        // Items found under "favorites" never replace an entry already collected
                        // under another parent. Items from any other parent are added, or replace
                        // an existing entry, and take that parent.
                        if (!"favorites".equalsIgnoreCase(parent.getId())
                                || !items.containsKey(item.getId())) {
                            item.setParent(parent);//set proper parentage.
                            items.put(item.getId(), item);
                        }
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SFItem> sfItems) {
            deliverResults(sfItems);
        }

        /**
         * Always calls onSuccess, even for null or empty input, in which case the
         * OfflineSearchResults holds an empty list.
         */
        protected void deliverResults(ArrayList<SFItem> items) {
            ArrayList<SFSearchResult> results = new ArrayList<>();

            if (items != null && items.size() > 0) {
                for (SFItem item : items) {
                    SFSearchResult result = toSearchResult(item);
                    results.add(result);
                }
            }

            SFSearchResults searchResults = new SFSearchResults();
            searchResults.setResults(results);

            AccountModel account = this.account;

            callback.onSuccess(new OfflineSearchResults(account, searchResults, query));
        }

        /**
         * Copies the item's fields into a search result, using the item id for both id and itemID.
         * The parent id is set only when a parent exists, and the item type only for files and
         * folders, so other item kinds leave it unset.
         */
        private SFSearchResult toSearchResult(SFItem item) {
            SFSearchResult result = new SFSearchResult();
            result.setId(item.getId());
            result.setItemID(item.getId());
            result.setSize(item.getFileSizeBytes());
            result.setPath(item.getPath());
            result.setFileName(item.getFileName());
            result.setDisplayName(item.getName());
            result.setDetails(item.getDescription());
            result.setCreationDate(item.getCreationDate());
            result.setCreatorName(item.getCreatorNameShort());
            result.setCreatorFirstName(item.getCreatorFirstName());
            result.setCreatorLastName(item.getCreatorLastName());
            result.seturl(item.geturl());
            result.setStreamID(item.getStreamID());
            result.setMetadataUrl(item.getMetadataUrl());

            if (item.getParent() != null) {
                result.setParentID(item.getParent().getId());
            }
            if (item instanceof SFFile) {
                result.setItemType(ItemType.FILE.toString());
            } else if (item instanceof SFFolder) {
                result.setItemType(ItemType.FOLDER.toString());
            }
            return result;
        }

        /**
         * Because && binds tighter than ||, the parent test passes when there is no parent, the
         * parent id is null, or the parent id is none of the four connector ids. For example, id
         * "abc" under parent "c-sp" is rejected, while "abc" with no parent passes, provided its
         * URL is not null.
         */
        private boolean isSearchable(SFItem item) {
            return item.getId() != null
                    && !item.getId().equalsIgnoreCase("top")
                    && !item.getId().equalsIgnoreCase("box")
                    && (item.getParent() == null || item.getParent().getId() == null
                    || !item.getParent().getId().equalsIgnoreCase("c-cifs")
                    && !item.getParent().getId().equalsIgnoreCase("c-sp")
                    && !item.getParent().getId().equalsIgnoreCase("personal_clound_connector")
                    && !item.getParent().getId().equalsIgnoreCase("office_365_connector"))
                    && item.geturl() != null;
        }
    }

}
