/*
 * Walks every folder registered for sync under each signed-in account, fetches each folder from
 * the server, compares its children with a JSON copy cached earlier, and updates the sync database
 * and the download queue to match. syncAccounts loops over accounts and their root URLs and hands
 * each to syncRootFolder, which fetches the root and then drains pendingFolders first-in
 * first-out. syncFolder loads the cache and fetches; syncChildren pairs server children with
 * cached ones, sending files to syncItem and subfolders to enqueueFolder, which appends to the
 * queue. The blacklist, counters, current rootUrl, session and queue are fields shared across
 * these calls, and cancelToken is polled before each root and each queued folder.
 */
package com.bradarex.mobile.sync3;

import android.os.AsyncTask;

import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.access.SFSyncMapDatabase;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.shared.util.ValueHolder;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.v3.SessionFactory;
import com.bradarex.mobile.v3.SessionModel;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.api.AbstractSFApiService;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class FolderSyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Account ids whose tokens are missing or whose session could not be created; kept for the
     * life of the task, so later roots of the same account fail at once without another attempt.
     */
    private HashSet<String> blacklist = new HashSet<String>();
    /**
     * Incremented once per root whose syncRootFolder returned false, including roots skipped
     * because the account was blacklisted.
     */
    private long failedCount = 0;
    /**
     * Incremented before each root is attempted, so it counts failed roots too; neither counter is
     * ever reset.
     */
    private long processedCount = 0;

    /**
     * Turns cached folder JSON back into SFItem objects in syncFolder, and is also handed to
     * deleteSyncFolder.
     */
    private final com.pelvaro.sharefile.api.g.a.c_2 deserializer = new com.pelvaro.sharefile.api.g.a.c_2();
    /**
     * Shared with whoever constructs the task; every read here happens while holding the holder's
     * own monitor.
     */
    private final ValueHolder<Boolean> cancelToken;

    /**
     * A subfolder waiting for its own fetch; the drain loop in syncRootFolder reads its account
     * and folder.
     */
    private class PendingFolder {
        private AccountModel account;
        public SFFolder folder;
        public SFFolder dbFolder;

        public PendingFolder(AccountModel userSession, SFFolder folder, SFFolder dbFolder) {
            this.account = userSession;
            this.folder = folder;
            this.dbFolder = dbFolder;
        }
    }

    /**
     * Pairs a folder with the URL string from the item query that fetched it; subfolders wrapped
     * in syncChildren carry a null url.
     */
    private class FolderWithUrl {
        private SFFolder folder;
        private String url;
        public FolderWithUrl(SFFolder folder, String url) {
            this.folder = folder;
            this.url = url;
        }

        public SFFolder getFolder() {
            return folder;
        }

        public String getUrl() {
            return url;
        }
    }
    /**
     * Replaced with a fresh list at the start of each root, so folders queued under one root never
     * carry over to the next.
     */
    private ArrayList<PendingFolder> pendingFolders = null;
    /**
     * Root currently being synced; syncItem and enqueueFolder use it to look up the sync root id,
     * and enqueueFolder uses it to decide whether a folder is the root itself.
     */
    private String rootUrl = null;

    /**
     * Session for the account of the current root, replaced each time syncRootFolder starts;
     * fetchFolder builds and runs its query on it.
     */
    private SessionModel apiClient = null;

    public FolderSyncTask(ValueHolder<Boolean> cancelFlag)
    {
        cancelToken = cancelFlag;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runSync(params);
    }

    protected Void runSync(Void... params) {

        syncAccounts();
        return null;
    }

    /**
     * Returns false when there are no accounts, or as soon as one account's sync folder list comes
     * back null, which also abandons every later account. A cancel or any per-root failure still
     * yields true.
     */
    public boolean syncAccounts() {
        AccountRepository userRepository = ViewModels.getAccountManager().getAccounts();

        if (userRepository == null || userRepository.size() < 1)
        {
            Log2.debug("FolderSyncTask", "No accounts to perform sync");

            return false;
        }

        // A snapshot of the repository's array, so the loop walks a fixed list of accounts.
        Collection<AccountModel> accounts = java.util.Arrays.asList(userRepository.getAccounts());

        for(AccountModel account: accounts) {
            ArrayList<String> rootFolders = ServiceLocator2.getSyncDatabase().getSyncFolders(account.getId3());

            if (rootFolders == null) {
                Exception e = new Exception("Failed to get list of folders to sync");
                Log2.errorWithThrowable("FolderSyncTask", e);
                return false;
            }

            Log2.warn("FolderSyncTask", "Start Folder Sync: " + rootFolders.size() + " items.");
            for (String root: rootFolders) {
                // Checked before each root; on cancel the remaining roots are neither counted nor
                // attempted.
                synchronized (cancelToken) {
                    if (cancelToken.getValue()) {
                        Log2.info("FolderSyncTask", "Cancel requested");
                        return true;
                    }
                }
                processedCount++;

                boolean syncSuccess = syncRootFolder(account, root);
                if (!syncSuccess) {
                    Log2.info("FolderSyncTask", ">> sync failed for folder " + root);
                } else {
                    Log2.info("FolderSyncTask", ">> sync succeeded for folder " + root);
                }

                if (!syncSuccess) {
                    failedCount++;
                }
            }
        }
        return true;
    }

    /**
     * Returns false only when the root itself cannot be synced; failures of queued subfolders are
     * ignored, so a partly synced tree still returns true.
     */
    private boolean syncRootFolder(AccountModel account, String rootUrl) {
        Log2.info("FolderSyncTask", "Processing root folder: " + rootUrl);

        boolean success = false;

        if (blacklist.contains(account.getId3())) {
            Log2.warn("FolderSyncTask", "Account is blacklisted, skip folder.");
            return false;
        }

        pendingFolders = new ArrayList<PendingFolder>();

        if (account == null) {
            Exception exception = new Exception("Couldn't find user in the database for root folder being synced");
            Log2.errorWithThrowable("FolderSyncTask", exception);
            return false;
        }
        // Without tokens the account is blacklisted, so every further root of this account fails
        // at the check above.
        if (!account.hasAccessTokens())
        {
            Log2.warn("FolderSyncTask", "No access tokens for user. Skip folder");
            blacklist.add(account.getId3());
            return false;
        }

        try {
            apiClient = SessionFactory.getSession(account.getId3());
        } catch (f_2 e) {
            blacklist.add(account.getId3());
            return false;
        }

        this.rootUrl = rootUrl;

        // The root's own fetch runs through syncChildren, which fills pendingFolders with its
        // subfolders before the loop below starts.
        success = syncFolder(account, rootUrl, true);
        if (!success) {
            return false;
        }

        // Each syncFolder call can append more subfolders, so the loop runs until every queued
        // folder has been visited; up-to-date subfolders never enter the queue.
        while (!pendingFolders.isEmpty()) {
            synchronized (cancelToken) {
                if (cancelToken.getValue()) {
                    Log2.info("FolderSyncTask", "Cancel requested");
                    return true;
                }
            }
            PendingFolder folderToSync = pendingFolders.remove(0);
            syncFolder(folderToSync.account, folderToSync.folder.geturl().toString(), true);
        }

        return true;
    }

    /**
     * Returns true once children are synced, false on a blacklisted account, a failed fetch, or an
     * f_2 error from fetchFolder, which is logged here. Every shown caller passes true for
     * allowRetry.
     */
    private boolean syncFolder(AccountModel account, String folderUrl, boolean allowRetry) {
        boolean success = false;

        SFFolder cachedFolder = null;
        try {
            if (blacklist.contains(account.getId3())) {
                return false;
            }

            // The cached JSON must be read before fetchFolder runs, because fetchFolder overwrites
            // this cache with the fresh server copy; reading afterward would compare the server
            // listing with itself.
            String cached = ServiceLocator2.getSyncDatabase().getCachedFolderJson(account.getId3(), folderUrl);
            if (cached != null) {
                JsonParser parser = new JsonParser();
                JsonElement obj = parser.parse(cached);
                SFItem temp = deserializer.a(obj, null);
                cachedFolder = (SFFolder)temp;
            }

            FolderWithUrl result = fetchFolder(account, folderUrl, allowRetry);
            if (result == null) {
                return false;
            }

            syncChildren(account, result, cachedFolder);

            success = true;

        } catch (f_2 e) {
            Log2.errorWithThrowable("FolderSyncTask", e);
        }

        return success;
    }

    /**
     * With no cache every child is treated as new; otherwise children are matched to cached
     * entries by key, and cached entries left unmatched are deleted from the sync tables.
     */
    private void syncChildren(AccountModel account, FolderWithUrl result, SFFolder cachedFolder) {
        SFFolder rootFolder = result.getFolder();

        // Skip comparison when there's no cache content
        if (cachedFolder == null) {
            if (rootFolder.getChildren().size() > 0) {
                for (SFItem item : rootFolder.getChildren()) {
                    if (item instanceof SFFolder) {
                        // No cached copy of the subfolder exists.
                        enqueueFolder(account, new FolderWithUrl((SFFolder) item, null), null);
                    } else {
                        syncItem(account, item, null);
                    }
                }
            }
            return;
        }

        // A map between URL and Item objects
        HashMap<String, SFItem> cachedMap = new HashMap<String, SFItem>();

        // Put map cache
        if (cachedFolder.getChildren().size() > 0) {
            // Folders are keyed by URL. Files are keyed by URL alone when the stream id is null or
            // empty, otherwise by replaceIfContains over URL, id and stream id, the same rule the
            // server loop below uses so that keys line up.
            for (SFItem cachedChild: cachedFolder.getChildren()) {
                if (cachedChild instanceof SFFolder) {
                    cachedMap.put(cachedChild.geturl().toString(), cachedChild);
                } else if (cachedChild instanceof SFFile) {
                    String cacheKey = cachedChild.getStreamID() == null || cachedChild.getStreamID().isEmpty() ?
                            cachedChild.geturl().toString() :
                            ShareFileUtils.replaceIfContains(cachedChild.geturl().toString(), cachedChild.getId(), cachedChild.getStreamID());

                    cachedMap.put(cacheKey, cachedChild);
                }
            }
        }

        // Each match is removed from cachedMap, so after this loop the map holds only items the
        // server no longer lists.
        if (rootFolder.getChildren().size() > 0) {
            for (SFItem child: rootFolder.getChildren()) {
                String url;
                if (child instanceof SFFile) {
                    if (child.getStreamID() == null || child.getStreamID().isEmpty()) {
                        url = child.geturl().toString();
                    } else {
                        // Use the stream url as key when the stream id exists
                        String id = child.getId();
                        String streamId = child.getStreamID();
                        url = ShareFileUtils.replaceIfContains(child.geturl().toString(), id, streamId);
                    }
                } else {
                    url = child.geturl().toString();
                }

                SFItem cachedItem = null;
                if (cachedMap.containsKey(url)) {
                    cachedItem = cachedMap.get(url);
                    cachedMap.remove(url);
                }

                // A folder child is passed with its cached counterpart so enqueueFolder can
                // compare edit dates.
                if (child instanceof SFFolder) {
                    enqueueFolder(account, new FolderWithUrl((SFFolder)child, null), (SFFolder)cachedItem);
                } else {
                    syncItem(account, child, cachedItem);
                }
            }
        }

        // Remove cached items that no longer exist on the server
        for (SFItem leftItem: cachedMap.values()) {
            // A leftover file's key is always built with replaceIfContains here, whatever its
            // stream id.
            if (leftItem instanceof SFFile) {
                String id = leftItem.getId();
                String streamId = leftItem.getStreamID();
                String url = ShareFileUtils.replaceIfContains(leftItem.geturl().toString(), id, streamId);
                ServiceLocator2.getSyncDatabase().deleteSyncFile(
                        account.getId3(),
                        url);
            } else if (leftItem instanceof SFFolder) {
                ServiceLocator2.getSyncDatabase().deleteSyncFolder(account.getId3(), leftItem.geturl().toString(), deserializer);
            }
        }
    }

    /**
     * A file whose download is disabled is only removed from the sync file table if it was cached.
     * Otherwise its row is written and it is queued for download when it is new, missing from the
     * table, or changed.
     */
    private void syncItem(AccountModel userSession, SFItem item, SFItem cachedItem) {
        if (!isDownloadable(item)) {
            if (cachedItem != null) {
                //file disabled download, delete from sync table
                String id = cachedItem.getId();
                String streamId = cachedItem.getStreamID();
                String url = ShareFileUtils.replaceIfContains(cachedItem.geturl().toString(), id, streamId);
                ServiceLocator2.getSyncDatabase().deleteSyncFile(userSession.getId3(), url);
            }
            return;
        }

        // Every file row records the sync root id of the root currently being walked.
        String savedToSyncFolderId = ServiceLocator2.getSyncDatabase().getSyncRoot(userSession.getId3(), this.rootUrl);

        // For an uncached file the key comes from the server item; the parent of the item is cast
        // to SFFolder for the view model.
        if (cachedItem == null) {
            Log2.info("FolderSyncTask", "Add file to sync file table, file id" + item.getStreamID());
            String dbFileUrl = AppUtils.resolveConnectorName(userSession.getId3(), item.geturl().toString(), item.getId(), item.getParent().getId());

            ServiceLocator2.getSyncDatabase().addSyncFile(
                    userSession.getId3(),
                    ShareFileUtils.replaceIfContains(item.geturl().toString(), item.getId(), item.getStreamID()),
                    dbFileUrl,
                    savedToSyncFolderId, false /* to set the isDownload config value */
                    );

            // Add file to the download queue
            FileViewContract fileVm = new FileViewModel(userSession, (SFFile)item);
            FolderViewModel folder = new FolderViewModel(userSession, (SFFolder)item.getParent());
            fileVm.setParentFolder(folder);
            // The change check uses the key derived from the view model's URL, id and stream id.
            String itemUrl = ShareFileUtils.replaceIfContains(fileVm.getUrl().toString(), fileVm.getId(), fileVm.getStreamId());

            if (isFileChanged(userSession.getId3(), itemUrl, item)) {
                QueueManager.enqueueFile(fileVm, false);
            }

        } else {
            // For a cached file the table key is derived from the cached item's URL, id and stream
            // id.
            String itemUrl = cachedItem.geturl().toString();

            // Generate correct identifier that works properly when creating file URL.
            itemUrl = ShareFileUtils.replaceIfContains(itemUrl, cachedItem.getId(), cachedItem.getStreamID());

            // Must be read before addSyncFile below, since that call puts the key in the table; a
            // file absent before this pass is queued whatever its hash.
            boolean fileExistedInDb = ServiceLocator2.getSyncDatabase().isFileInSyncTable(userSession.getId3(), itemUrl);

            String dbFileUrl = AppUtils.resolveConnectorName(userSession.getId3(), cachedItem.geturl().toString(), cachedItem.getId(), cachedItem.getParent().getId());
            ServiceLocator2.getSyncDatabase().addSyncFile(
                    userSession.getId3(),
                    itemUrl,
                    dbFileUrl,
                    savedToSyncFolderId, false /* to set the isDownload config value */
            );

            if (!fileExistedInDb ||
                    isFileChanged(userSession.getId3(), itemUrl, item)) {
                FileViewContract fileVm = new FileViewModel(userSession, (SFFile)item);
                FolderViewModel folder = new FolderViewModel(userSession, (SFFolder)item.getParent());
                fileVm.setParentFolder(folder);
                QueueManager.enqueueFile(fileVm, false);
            }

        }
    }

    /**
     * Only files can be downloadable. A file is refused only when its info exists and canDownload
     * is explicitly false; a missing info or null flag allows it.
     */
    private boolean isDownloadable(SFItem item) {
        if (item instanceof SFFile) {
            SFItemInfo info = ((SFFile) item).getInfo();

            if (info != null && (info.getCanDownload() != null)) {
                if (info.getCanDownload()) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The server side value is the file hash, or the item id when the hash is null. Example:
     * stored hash "h1" and server hash "h1" with no local copy still returns true, so the file is
     * downloaded again.
     */
    private boolean isFileChanged(String user, String fileName, SFItem item) {
        String hashFromDb = ServiceLocator2.getSyncDatabase().getFileHash(user, fileName);
        String hashInServer = ((SFFile)item).getHash() == null ? item.getId() : ((SFFile)item).getHash();

        if (hashFromDb == null || hashFromDb.isEmpty() || !hashFromDb.equals(hashInServer)) {
            return true;
        }

        //If the hash matches, check if file exists or it is moved to some other location
        boolean fileExists =  (ServiceLocator2.getLocalFileStore().fileExists(
                user, fileName));

        if (!fileExists) {
            return true;
        }

        return false;
    }

    /**
     * Returns the fetched folder with the query's URL string, or null after a handled error; f_2
     * is not caught here and reaches syncFolder. The folder is cached only when allowRetry is
     * true.
     */
    private FolderWithUrl fetchFolder(AccountModel account, String folderUrl, boolean allowRetry) throws f_2 {
        try {
            com.pelvaro.sharefile.api.i.i itemQuery = AbstractSFApiService.getItemQuery(
                    apiClient.getSession(), new URI(folderUrl), isCloudProvider(folderUrl));
            SFFolder folderRoot = (SFFolder) apiClient.getSession().a(itemQuery);

            if (allowRetry) {
                ServiceLocator2.getSyncDatabase().cacheFolder(account, folderRoot, itemQuery.i());
            }

            // Records the query URL and the folder's progeny edit date string, or null when the
            // server sent none.
            ServiceLocator2.getSyncDatabase().updateSyncFolder(account.getId3(), folderUrl,
                    itemQuery.i(), folderRoot.getProgenyEditDate() == null ? null : folderRoot.getProgenyEditDate().toString());
            return new FolderWithUrl(folderRoot, itemQuery.i());

        } catch (URISyntaxException e) {
            Log2.errorWithThrowable("FolderSyncTask", e);
        } catch (com.pelvaro.sharefile.api.f.i e) {
            // On this error type the folder's entries are deleted and then the folder itself is
            // removed from the sync tables, so later runs no longer visit it.
            ServiceLocator2.getSyncDatabase().deleteSyncFolder(account.getId3(), folderUrl, deserializer);
            ServiceLocator2.getSyncDatabase().removeSyncFolder(account.getId3(), folderUrl);
        } catch (com.pelvaro.sharefile.api.f.d_2 e) {
            reportUnknownHost(e, folderUrl);
        } catch (m e) {
            Log2.errorWithThrowable("FolderSyncTask", e);
        }
        return null;
    }

    /**
     * Logs only when the cause is an unknown host and the message contains that exact URL text
     * with an empty host; any other d_2 error is dropped without a log.
     */
    private void reportUnknownHost(com.pelvaro.sharefile.api.f.d_2 e, String folderUrl) {
        if ( (e.getCause() instanceof UnknownHostException) &&
                e.getLocalizedMessage() != null &&
                e.getLocalizedMessage().contains("https:///sf/v3/Items")) {
            Exception exception = new Exception("Strange URL: " + folderUrl);
            Log2.errorWithThrowable("FolderSyncTask", exception);
        }
    }

    /**
     * A folder already in the sync table under the current root is skipped when its cached and
     * server progeny edit dates match, which also skips its whole subtree. A folder not tracked
     * under this root is first added to the sync folder table, then queued.
     */
    public void enqueueFolder(AccountModel account, FolderWithUrl folderWrapper, SFFolder cachedFolder) {
        if (cachedFolder != null && ServiceLocator2.getSyncDatabase().isFolderInSyncTable(
                account.getId3(), cachedFolder.geturl().toString())
            && rootUrl.equalsIgnoreCase(
                ServiceLocator2.getSyncDatabase().getSyncRoot(account.getId3(), cachedFolder.geturl().toString()))) {
            // Check the progeny edit date
            Date serverDate = folderWrapper.getFolder().getProgenyEditDate();
            Date dbDate = cachedFolder.getProgenyEditDate();

            // When either date is missing the dates cannot be compared and the folder is queued.
            // The test is on the formatted strings, so two dates that format the same count as
            // equal.
            if (serverDate != null && dbDate != null) {
                String serverDateStr = SFSyncMapDatabase.formatDate(serverDate);
                String dbDateStr = SFSyncMapDatabase.formatDate(dbDate);

                if (dbDateStr.equals(serverDateStr)) {
                    // Skip this folder
                    Log2.debug("FolderSyncTask", "Sub folder is up-to-date, no need to sync folder :" + cachedFolder.getId());
                    return;
                } else {
                    Log2.debug("FolderSyncTask", "Sub folder progeny edit date changed. Need to sync :" + cachedFolder.getId());
                }
            }
        } else {
            // True only when the folder's URL equals rootUrl exactly.
            boolean isRootFolder = rootUrl.equals(folderWrapper.getFolder().geturl().toString());
            String savedToSyncFolderId = ServiceLocator2.getSyncDatabase().getSyncRoot(account.getId3(), rootUrl);
            // The folder's parent must be set, because its URL is stored; the query URL passed is
            // null for subfolders wrapped in syncChildren.
            ServiceLocator2.getSyncDatabase().addSyncFolder(account.getId3(),
                            folderWrapper.getFolder().geturl().toString(),
                            isRootFolder,
                            true,
                            savedToSyncFolderId,
                            folderWrapper.getFolder().getParent().geturl().toString(),
                            folderWrapper.getUrl(),
                            folderWrapper.getFolder().getProgenyEditDate() == null ? null : folderWrapper.getFolder().getProgenyEditDate().toString());

        }
        Log2.info("FolderSyncTask", "Add subfolder to queue: " + folderWrapper.getFolder().getId());
        pendingFolders.add(new PendingFolder(account, folderWrapper.getFolder(), cachedFolder));
    }

	/**
	 * Roots attempted so far, read by the caller.
	 */
	public long getProcessedCount() {
        return processedCount;
	}

	/**
	 * Roots whose sync returned false so far.
	 */
	public long getFailedCount() {
        return failedCount;
	}

    /**
     * Parses the provider type from the URL; true only for the six listed external providers, and
     * the result shapes the item query built in fetchFolder.
     */
    private boolean isCloudProvider(String folderUrl) {
        ProviderType type = ProviderType.parse(folderUrl);
        if ((type == ProviderType.PROVIDER_TYPE_BOX) ||
                (type == ProviderType.PROVIDER_TYPE_DROPBOX) ||
                (type == ProviderType.PROVIDER_TYPE_GOOGLEDRIVE) ||
                (type == ProviderType.PROVIDER_TYPE_ONEDRIVE) ||
                (type == ProviderType.PROVIDER_TYPE_ONEDRIVE_BUSINESS) ||
                (type == ProviderType.PROVIDER_TYPE_SHAREPOINT_BUSINESS)) {
            return true;
        } else {
            return false;
        }
    }
}
