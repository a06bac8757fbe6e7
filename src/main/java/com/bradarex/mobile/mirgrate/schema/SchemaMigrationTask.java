/*
 * Moves each account's old sync records into the offline store through a chain of service
 * callbacks. The run starts with the current account when it still needs migration, and otherwise
 * scans the unflagged accounts. For each account, after copying connectors when it is a
 * stand-alone connector account, the chain loads the top-level folder and caches its child
 * folders. It then stores pending items as sync files and deleted items as sync folders, walking
 * up to cache each item's parents. Atomic counters let each step fire the next only when the
 * current step's last callback returns. A per-user preference flag marks finished accounts, an
 * in-memory id list stops one run from starting an account twice, and each finished or abandoned
 * account hands control back to migrateRemainingAccounts.
 */
package com.bradarex.mobile.mirgrate.schema;

import android.os.AsyncTask;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.credentials.BasicReAuthHandler;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.access.SyncMapItem;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.StringPairEvent;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.links.LinkedItem;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;

import com.pelvaro.common.async.callback.ResultCallback;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The task takes no input and returns null. doInBackground only starts the first step, and the
 * rest runs on in callbacks.
 */
public class SchemaMigrationTask extends AsyncTask<Void, Void, Void> {


    /**
     * Used in cacheFolderContents to decide whether a linked folder's link URL may be fetched for
     * the account; rejected links are skipped.
     */
    private final BasicReAuthHandler filter = new BasicReAuthHandler();

    private final int counter = 0;
    /**
     * Set by syncNextAccount and read by migrateRemainingAccounts. syncNextAccount returns before
     * starting anything when it is null or empty, so later reads see a non-null repository.
     */
    private AccountRepository accountList;


    /**
     * Ids of accounts this run has already started. migrateRemainingAccounts skips them so an
     * account in progress is not started again, and processRemovedItems drops an id when its
     * account is signed out.
     */
    private final ArrayList<String> migratedAccountIds = new ArrayList<>();

    @Override
    protected Void doInBackground(Void... params) {

        return runMigration(params);

    }

    /**
     * The current account goes first only when it has no flag and still has old pending or deleted
     * items; hasSyncData flags it otherwise. Every other case, including no current account, scans
     * the remaining accounts instead. When the current account is started, the others wait until
     * its chain calls migrateRemainingAccounts.
     */
    private void syncNextAccount() {
        accountList = ViewModels.getAccountManager().getAccountRepository();

        if (accountList == null || accountList.size() < 1) {
            Log2.debug("NewSchemaMigration", "No accounts to perform sync");
            return;
        }

        AccountModel accountModel;

        if (ViewModels.getAccountManager().getCurrentAccount().isEmpty()) {
            accountModel = null;
        } else {
            accountModel = ViewModels.getAccountManager().getCurrentAccount().get();
        }

        if (null != accountModel && !isMigrated(accountModel.getId3())
                && hasSyncData(accountModel.getId3())) {

            migratedAccountIds.add(accountModel.getId3());
            if (accountModel instanceof StandAloneAccountViewModel) {
                migrateConnectorAccount(accountModel);
            } else {
                migrateAccount(accountModel);
            }


        } else {
            migrateRemainingAccounts();
            return;
        }


    }

    /**
     * Writes false to the user's finished flag before loading, so an account whose chain stops
     * early stays unflagged. Connector accounts do not go through this step.
     */
    private void migrateAccount(AccountModel accountModel) {
        setMigrationFlag(accountModel.getId3(), false);
        loadTopLevel(accountModel);

    }

    /**
     * Each path leads to cacheFolderTree or migrateRemainingAccounts. A signed-out account or a
     * failed top-level load abandons the account without setting its flag.
     */
    private void loadTopLevel(AccountModel accountModel) {
        if (!accountModel.isSignedIn()) {
            migrateRemainingAccounts();
            return;
        }

        ServiceLocator2.getFolderService().getTopLevelFolder(accountModel, new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem topItem) {
                cacheFolderTree(topItem);
            }

            @Override
            public void onError(int transId, String contextData, Exception error) {
                Log2.error("NewSchemaMigration", "Error getting top level for account", error);
                migrateRemainingAccounts();
            }
        });
    }

    /**
     * Stores each pending old item as a sync file plus file info, then caches its parent folders.
     * itemCounter counts handled items against itemCount, and the one that reaches the total moves
     * on to processRemovedItems. Example with 3 items, the first already in the sync table: the
     * counter becomes 1 at once, and the two cacheParentInfo callbacks bring it to 2 and then 3,
     * success or failure alike. The one reaching 3 triggers the next step.
     */
    private void migrateItems(final AccountModel accountModel) {
        ArrayList<SyncMapItem> items = DataManager.getSyncStore().getPendingItems(accountModel.getId3());
        if (items == null || items.size() == 0) {
            //Move on to the next step
            processRemovedItems(accountModel);
        } else {
            final AtomicInteger itemCounter = new AtomicInteger(0);
            final AtomicInteger itemCount = new AtomicInteger(items.size());
            for (SyncMapItem item : items) {

                String userId = item.getUserId();
                String itemUrl;
                // Losing sign-in abandons the account mid-list. Items not yet handled never add to
                // the counter, so the total is not reached.
                if (!accountModel.isSignedIn()) {
                    migrateRemainingAccounts();
                    return;
                }
                //check if item is already present in queue or not
                final String url = item.getUrl();
                // The new-schema URL swaps the old item id for the current item id. It is both the
                // key checked in the sync table and the key stored there.
                itemUrl = ShareFileUtils.replaceIfContains(url, item.getOldItemId(), item.getItemId());
                if (ServiceLocator2.getOfflineStore().isFileInSyncTable(userId, itemUrl)) {
                    if (itemCounter.incrementAndGet() == itemCount.get()) {
                        processRemovedItems(accountModel);
                        return;
                    }
                } else {

                    // The path comes from resolveItemPath, and the parent path is resolved from
                    // the old item id.
                    String path = this.resolveItemPath(userId, url, item.getOldItemId(), item.getNewItemId());
                    String parent = ServiceLocator2.getPathResolver().getParentPath(accountModel, item.getOldItemId());

                    String logicalId = null;
                    // Without a logical id, the rewritten item URL serves as the logical id.
                    if (item.getLogicalId() != null) {
                        logicalId = ShareFileUtils.replaceIfContains(url, item.getOldItemId(), item.getLogicalId());
                    } else {
                        logicalId = itemUrl;
                    }
                    String md5 = item.getMd5();
                    ServiceLocator2.getOfflineStore().addSyncFile(userId, itemUrl, path, logicalId, false);
                    ServiceLocator2.getOfflineStore().addFileInfo(userId, itemUrl, path, parent, md5);
                    // Posts the old-to-new id pair on the event bus.
                    ServiceLocator2.getEventBus().post(new StringPairEvent(item.getOldItemId(), item.getNewItemId()));


                    this.cacheParentInfo(accountModel, path, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean param) {
                            if (itemCounter.incrementAndGet() == itemCount.get()) {
                                processRemovedItems(accountModel);
                            }
                        }

                        @Override
                        public void onError(int transId, String contextData, Exception error) {
                            Log2.errorWithThrowable("NewSchemaMigration", error);
                            if (itemCounter.incrementAndGet() == itemCount.get()) {
                                processRemovedItems(accountModel);
                            }

                        }
                    });


                }


            }
        }


    }

    /**
     * Uses the same counting scheme as migrateItems, but for deleted items, each stored as a sync
     * folder under its original URL; the callback that reaches the total finishes the account.
     * Losing sign-in also removes the id from migratedAccountIds, so the next scan can start the
     * account again.
     */
    private void processRemovedItems(final AccountModel account) {
        ArrayList<SyncMapItem> items = DataManager.getSyncStore().getDeletedItems(account.getId3());
        if (items == null || items.size() == 0) {
            //Move on to the next account
            finishAccount(account);
        } else {
            final AtomicInteger itemCounter = new AtomicInteger(0);
            final AtomicInteger itemCount = new AtomicInteger(items.size());
            for (SyncMapItem item : items) {

                String userId = item.getUserId();
                String itemUrl = null;
                if (!account.isSignedIn()) {
                    migratedAccountIds.remove(account.getId3());
                    migrateRemainingAccounts();
                    return;
                }

                final String url = item.getUrl();
                //check if the removed item is already part of the queue or not
                if (ServiceLocator2.getOfflineStore().isFolderInSyncTable(userId, url)) {
                    if (itemCounter.incrementAndGet() == itemCount.get()) {
                        finishAccount(account);
                    }
                } else {
                    // isFolder is true when swapping the old id for the logical id leaves the URL
                    // unchanged, compared ignoring case.
                    itemUrl = ShareFileUtils.replaceIfContains(url, item.getOldItemId(), item.getLogicalId());
                    boolean isFolder = itemUrl.equalsIgnoreCase(url);
                    String path = this.resolveItemPath(userId, url, item.getOldItemId(), item.getNewItemId());
                    ServiceLocator2.getOfflineStore().addSyncFolder(userId, url, isFolder, true, itemUrl,
                            path, null, null);
                    ServiceLocator2.getEventBus().post(new StringPairEvent(item.getOldItemId(), item.getNewItemId()));

                    this.cacheParentInfo(account, path, new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean param) {
                            if (itemCounter.incrementAndGet() == itemCount.get()) {
                                finishAccount(account);
                            }
                        }

                        @Override
                        public void onError(int transId, String contextData, Exception error) {
                            Log2.errorWithThrowable("NewSchemaMigration", error);
                            if (itemCounter.incrementAndGet() == itemCount.get()) {
                                finishAccount(account);
                            }
                        }
                    });


                }

            }
        }


    }


    /**
     * Writes a per-user boolean in the migration preference group and returns putBoolean's result.
     * true marks the account finished, and isMigrated reads it back with false as the default for
     * users never written.
     */
    public static boolean setMigrationFlag(String userId, boolean value) {
        return ServiceLocator2.getPreferences().putBoolean("com.bradarex.migration", userId, value) ? true : false;
    }

    public boolean isMigrated(String userId) {
        return ServiceLocator2.getPreferences().getBoolean("com.bradarex.migration", userId, false) ? true : false;
    }

    /**
     * Prefers the path, then the URL, of the sync store entry for the new id. With no entry, or
     * one holding neither, the old URL is rewritten with the new id in place of the old.
     */
    private String resolveItemPath(String userId, String url, String oldItemId, String newItemId) {
        SyncMapItem testItem = DataManager.getSyncStore().findItem(userId, newItemId);
        if (testItem != null) {
            if (testItem.getPath() != null) {
                return testItem.getPath();
            } else if (testItem.getUrl() != null) {
                return testItem.getUrl();
            }
        }

        return ShareFileUtils.replaceIfContains(url, oldItemId, newItemId);
    }

    /**
     * Walks upward from path and reports success on reaching a folder the offline store has for
     * the account, or a stand-alone connector URL. Each other level is fetched through the folder
     * service, and the walk repeats on the parent URL. That URL is the parent model's URL when
     * there is one, otherwise the folder's own URL with its id replaced by its parent id.
     */
    private void cacheParentInfo(final AccountModel accountModel, final String path, final ResultCallback<Boolean> callback) {
        if (ServiceLocator2.getOfflineStore().hasFolder(accountModel.getId3(), path)) {
            callback.onSuccess(true);
        } else {
            try {
                if (this.isStandAloneConnector(new URI(path))) {
                    callback.onSuccess(true);
                } else {
                    ServiceLocator2.getFolderService().getFolder(accountModel, new URI(path), 0, new ResultCallback<FolderItem>() {
                        @Override
                        public void onSuccess(FolderItem folderItem) {

                            String parentUrl;
                            if (folderItem.getParentModel() == null) {
                                parentUrl = ShareFileUtils.replaceIfContains(folderItem.getUrl().toString(), folderItem.getId2(), folderItem.getParentId());
                            } else {
                                parentUrl = folderItem.getParentModel().getUrl().toString();
                            }

                            cacheParentInfo(accountModel, parentUrl, callback);
                        }

                        @Override
                        public void onError(int transId, String contextData, Exception error) {

                            // One specific exception type from the service ends the walk as a
                            // success. Every other error goes to the caller's callback.
                            if (error instanceof com.pelvaro.sharefile.api.f.i) {
                                callback.onSuccess(true);
                            } else {
                                callback.onError(transId, contextData, error);
                            }

                        }
                    });
                }
            } catch (Exception e) {
                // A path that is not a valid URI, or any other exception thrown while starting a
                // step, is logged and reported as an error with transaction id 0.
                Log2.errorWithThrowable("NewSchemaMigration", e);
                callback.onError(0, "Error caching parent information", new Exception("Erro caching parent"));
            }
        }
    }

    /**
     * The host is compared ignoring case. A URI without a host gives null, which never matches.
     */
    private boolean isStandAloneConnector(URI linkuri) {
        return "Stand.Alone.Connector".equalsIgnoreCase(linkuri.getHost());
    }

    /**
     * Returning here does not mean the work is done; the migration continues in the callbacks that
     * syncNextAccount set going.
     */
    protected Void runMigration(Void... params) {
        syncNextAccount();
        return null;
    }


    /**
     * Starts each account that is not started in this run, not flagged, and still has old sync
     * data; as a side effect, hasSyncData flags empty accounts as migrated. The loop starts each
     * qualifying chain without waiting on earlier ones. Every finished or abandoned account calls
     * back here, and ids already started are skipped.
     */
    private void migrateRemainingAccounts() {
        if (accountList.size() == 0) {
            return;
        }
        List<AccountModel> accountModels = Arrays.asList(accountList.getAccounts());
        for (final AccountModel accountModel : accountModels) {
            if (migratedAccountIds.contains(accountModel.getId3())) {
                continue;
            }

            if (isMigrated(accountModel.getId3())) {
                continue;
            }

            if (hasSyncData(accountModel.getId3())) {
                if (accountModel instanceof StandAloneAccountViewModel) {
                    migratedAccountIds.add(accountModel.getId3());
                    migrateConnectorAccount(accountModel);
                } else {
                    migratedAccountIds.add(accountModel.getId3());
                    migrateAccount(accountModel);
                }

            }

        }
    }


    /**
     * Copies the connector records first, then follows the same top-level load as other accounts,
     * without the flag reset that migrateAccount does.
     */
    private void migrateConnectorAccount(AccountModel accountModel) {
        ConnectorMigrationUtil.migrateConnectors(accountModel);
        loadTopLevel(accountModel);

    }


    // Accounts without any old sync data are marked as migrated right away
    private boolean hasSyncData(String userId) {
        // Pending items are checked first, and deleted items only when there are none. Either list
        // being non-empty counts as data to migrate.
        boolean noSyncData = true;
        if (DataManager.getSyncStore().getPendingItems(userId).size() != 0) {
            noSyncData = false;
        } else if (DataManager.getSyncStore().getDeletedItems(userId).size() != 0) {
            noSyncData = false;
        }
        if (noSyncData) {
            setMigrationFlag(userId, true);
        }
        return !noSyncData;
    }

    /**
     * Sets the flag only after every pending and deleted item of the account has reported back,
     * then resumes the scan.
     */
    private void finishAccount(AccountModel accountModel) {
        setMigrationFlag(accountModel.getId3(), true);
        migrateRemainingAccounts();
    }

    /**
     * Fetches each child folder of the top level that is not yet cached, and runs migrateItems
     * once every child is accounted for. A success adds to itemCounter, while a failure lowers
     * itemCount so the failed child need not be reached. Example with 3 uncached folders: two
     * successes leave the counter at 2 of 3, then a failure drops the total to 2, the values
     * match, and migrateItems runs.
     */
    private void cacheFolderTree(final FolderItem topFolderItem) {
        if (topFolderItem == null) {
            migrateRemainingAccounts();
            return;
        }

        // A top level with no children skips folder caching and goes straight to the items.
        if (topFolderItem.getChildren().isEmpty() || topFolderItem.getChildren().get().getCount() < 1) {
            //No items
            migrateItems(topFolderItem.getAccount());
            return;
        }

        final AccountModel accountModel = topFolderItem.getAccount();
        final AtomicInteger itemCount;
        final AtomicInteger itemCounter;
        final ItemViewModel[] itemViewModels = topFolderItem.getChildren().get().getItems();
        itemCount = new AtomicInteger(itemViewModels.length);
        itemCounter = new AtomicInteger(0);
        for (ItemViewModel item : itemViewModels) {
            if (item instanceof FolderItem && !this.isFolderCached((FolderItem) item)) {
                ResultCallback folderCallback = new ResultCallback<FolderItem>() {
                    @Override
                    public void onSuccess(FolderItem folders) {
                        Log2.debug("NewSchemaMigration", "Folder cached :" + folders.getDisplayName());
                        itemCounter.getAndIncrement();
                        // Only folders whose id2 is a supported connector id have their children
                        // fetched, one level deep, and that fetch is not counted.
                        if (SchemaMigrationTask.this.isSupportedConnector(folders.getId2()) && !folders.getChildren().isEmpty()) {
                            SchemaMigrationTask.this.cacheFolderContents(folders);
                        }
                        if (itemCounter.get() == itemCount.get()) {
                            SchemaMigrationTask.this.migrateItems(accountModel);
                        }

                    }

                    @Override
                    public void onError(int transId, String contextData, Exception error) {
                        Log2.errorWithThrowable("NewSchemaMigration", error);
                        if (itemCounter.get() == itemCount.decrementAndGet()) {
                            SchemaMigrationTask.this.migrateItems(accountModel);
                        }
                    }
                };

                ServiceLocator2.getFolderService().getFolder(accountModel, ((FolderItem) item).getUrl(), 0, folderCallback);
            } else {
                if (itemCounter.incrementAndGet() == itemCount.get()) {
                    this.migrateItems(accountModel);
                }
            }
        }


    }

    /**
     * Fetches each uncached child folder of the given folder, after remembering it in the offline
     * store. Results are only logged, so the migration never waits on them.
     */
    private void cacheFolderContents(FolderItem folderItem) {
        if (folderItem == null) {
            return;
        }
        if (folderItem.getChildren().isEmpty() || folderItem.getChildren().get().getCount() < 1) {
            //No items
            return;
        }


        for (ItemViewModel itemViewModel : folderItem.getChildren().get().getItems()) {

            if (itemViewModel instanceof FolderItem && !isFolderCached((FolderItem) itemViewModel)) {
                // A linked provider that is not a linked item is checked by filter on its link URL
                // and skipped when rejected.
                if (itemViewModel instanceof LinkedProvider && !(itemViewModel instanceof LinkedItem)) {
                    String linkUrl = ((LinkedProvider) itemViewModel).getLinkUri().toString();
                    if (!filter.accepts(linkUrl, itemViewModel.getAccount().getId3())) {
                        continue;
                    }
                }
                ServiceLocator2.getOfflineStore().rememberFolder((FolderItem) itemViewModel);
                ServiceLocator2.getFolderService().getFolder(itemViewModel.getAccount(), itemViewModel.getUrl(), 0, new ResultCallback<FolderItem>() {
                    @Override
                    public void onSuccess(FolderItem folders) {

                        Log2.debug("NewSchemaMigration", "Folder cached :" + folders.getDisplayName());
                    }

                    @Override
                    public void onError(int transId, String contextData, Exception error) {
                        Log2.errorWithThrowable("NewSchemaMigration", error);
                    }
                });

            }
        }

    }

    /**
     * For a linked provider, the link URL stored for this folder, if any, replaces its own URL
     * before the offline store is asked whether the account has the folder.
     */
    private boolean isFolderCached(FolderItem folderItem) {
        String url = folderItem.getUrl().toString();

        if (folderItem instanceof LinkedProvider) {
            String directUrl = ServiceLocator2.getOfflineStore().getLinkUrl(folderItem.getAccount().getId3(), folderItem.getUrl().toString());
            if (directUrl != null) {
                url = directUrl;
            }

        }
        return ServiceLocator2.getOfflineStore().hasFolder(folderItem.getAccount().getId3(), url);

    }

    /**
     * This is a switch on a String, so a null id throws NullPointerException. Any id not listed
     * returns false.
     */
    private boolean isSupportedConnector(String id2) {
        switch (id2) {
            case "c-documentum":
                //falls through
            case "personal_clound_connector":
                //falls through
            case "c-cifs":
                //falls through
            case "c-sp":
                //falls through
            case "office_365_connector":
                return true;
        }

        return false;
    }
}
