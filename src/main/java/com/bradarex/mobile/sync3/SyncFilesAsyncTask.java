/*
 * Checks every cached file of every account against the server and queues a new download for each
 * file whose local copy is outdated or missing. syncFiles walks the accounts and their cached
 * stream URLs and checks the shared cancel flag before each file. syncFile resolves the account
 * and credentials and fetches the item's latest info, and processFile then drops the file from the
 * cache, enqueues it or leaves it. Accounts that fail the lookup, the token check, authorization
 * or session setup are remembered for the life of this task, and their remaining files count as
 * failures. The task can run as an AsyncTask or be called directly.
 */
package com.bradarex.mobile.sync3;

import android.os.AsyncTask;

import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.f.h;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.credentials.BasicReAuthHandler;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.shared.util.ValueHolder;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.v3.SessionFactory;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Async task which syncs the most recent file set to disk
 */
public class SyncFilesAsyncTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * List of user ids who aren't able to be accessed(skip file sync for them)
     */
    private HashSet<String> blacklistedUserIds = new HashSet<String>();
    /**
     * Counts every file attempted, including failures, so failedCount never exceeds it; three
     * cached files with one failure give 3 and 1.
     */
    private int processedCount = 0;
    private int failedCount = 0;
    /**
     * Consulted only for connector files, to decide whether they can be fetched at all.
     */
    private final BasicReAuthHandler credentialStore = new BasicReAuthHandler();
    private final ValueHolder<Boolean> cancelFlag;

    /**
     * The caller keeps the same holder and sets it to true to stop the loop at the next file.
     */
    public SyncFilesAsyncTask(ValueHolder<Boolean> cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return syncFiles();
    }

    /**
     * Returns false only when there are no accounts; a canceled run and a run with failed files
     * both return true.
     */
    public boolean syncFiles() {
        AccountRepository accountRepository = ViewModels.getAccountManager().getAccountRepository();
        if (accountRepository == null || accountRepository.size() < 1) {
            // no accounts yet
            Log2.debug("SyncFilesAsyncTask", "No accounts to perform sync");
            return false;
        }

        for (AccountModel account : accountRepository.getAccounts()) {
            Log2.warn("SyncFilesAsyncTask", "Starting sync for account :" + account.getId3());
            // Cached entries are stream item URLs looked up by the account's id; an account with
            // none is skipped.
            ArrayList<String> cachedFilePaths = ServiceLocator2.getFileCache().getCachedFiles(account.getId3());
            if (cachedFilePaths == null || cachedFilePaths.size() < 1) {
                Log2.info("SyncFilesAsyncTask", "No files synced for account : " + account.getId3());
                continue;
            }

            for (String streamItemUrl : cachedFilePaths) {
                // Checked under the flag's lock before each file, so a cancel stops the run
                // between files and leaves the counts as far as they got.
                synchronized (cancelFlag) {
                    // stop syncing
                    if (cancelFlag.getValue()) {
                        Log2.info("SyncFilesAsyncTask", "Cancel requested");
                        return true;
                    }
                }

                boolean synced = syncFile(streamItemUrl, account.getId3());
                if (!synced) {
                    Log2.info("SyncFilesAsyncTask", ">> sync failed for file " + streamItemUrl);
                    failedCount++;
                }

                // update the progress
                processedCount++;
                // Reports the running total across all accounts, not a per-account count.
                publishProgress(processedCount);
            }
        }

        // success
        return true;
    }

    /**
     * Sync the file based on url and account id
     * @param streamItemUrl - URL of stream item
     * @param accountId - account ID of user
     * @return true on success, false otherwise
     */
    private boolean syncFile(String streamItemUrl, String accountId) {
        // Stays false when a connector file has no stored credentials, so that file is counted as
        // failed without any request being made.
        boolean success = false;
        // skip syncing blacklisted user ids
        if (blacklistedUserIds.contains(accountId)) {
            Log2.debug("SyncFilesAsyncTask", "User is blacklisted, skip file");
            return false;
        }

        // find the account with the given id
        AccountModel account = ViewModels.getAccountManager().getAccountRepository().findById(accountId);
        // A missing or tokenless account is blacklisted, so its remaining files return false at
        // once without another lookup.
        if (account == null) {
            Log2.errorWithThrowable("SyncFilesAsyncTask", new Exception("Couldn't find user in the database"));
            blacklistedUserIds.add(accountId);
            return false;
        }
        // if the account has no tokens, blacklist it
        if (!account.hasAccessTokens()) {
            Log2.warn("SyncFilesAsyncTask", "No access tokens for user. Skip file");
            blacklistedUserIds.add(accountId);
            return false;
        }

        try {
            /****************************************************************
             * Connector case
             ***************************************************************/
            // get the latest item info from the url
            SFItem sfItem = null;
            // Any URL whose parsed provider type is not the SF type is treated as a connector file
            // and needs stored credentials.
            boolean connectorFile = ProviderType.PROVIDER_TYPE_SF != ProviderType.parse(streamItemUrl);
            if (connectorFile && !credentialStore.hasCredentials(streamItemUrl, accountId)) {
                // no connector credentials, so skip the file
                Log2.warn("SyncFilesAsyncTask", "No stored connector credentials for user. Skip file");
            } else {
                com.pelvaro.sharefile.api.b_2 sharefileClient = SessionFactory.getSession(accountId).getApiClient();
                com.pelvaro.sharefile.api.i.i props = null;
                try {
                    props = sharefileClient
                            .p().a(new URI(streamItemUrl), false).i("Parent");
                } catch (URISyntaxException e) {
                    props = sharefileClient
                            .p().a(new URI(streamItemUrl), false).i("Parent");
                }
                // Fetch the latest item info
                try {
                    // Any exception of type m ends this file with false: an h instance also
                    // blacklists the account, and an i instance first removes the URL from the
                    // file cache.
                    sfItem = (SFItem) sharefileClient.a(props);
                } catch (m e) {
                    if (e instanceof h) {
                        Log2.warn("SyncFilesAsyncTask", "Authorization Error on connector, can't continue...will need new credentials");
                        blacklistedUserIds.add(account.getId3());
                        return false;
                    }

                    if (e instanceof com.pelvaro.sharefile.api.f.i) {
                        // file was deleted remotely
                        clearCachedFile(accountId, streamItemUrl);
                    }

                    return false;
                }

                /********************************************************
                 * Finished fetching item
                 *******************************************************/

                success = processFile(account, streamItemUrl, sfItem);
            }
        } catch (f_2 e) {
            // the session failed, so skip this account from now on
            Log2.errorWithThrowable("SyncFilesAsyncTask", e);
            // A session failure of type f_2 blacklists the account, while a malformed URL is only
            // printed; both leave success false.
            blacklistedUserIds.add(accountId);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Once removed from the cache, the URL is no longer listed for later syncs.
     */
    private void clearCachedFile(String accountId, String streamItemUrl) {
        ServiceLocator2.getFileCache().removeCachedFile(accountId, streamItemUrl);
    }

    /**
     * Sync the file represented by streamItemUrl
     * @param account - the account object
     * @param streamItemUrl - URL of stream item
     * @param sfItem - SFItem representing the file contents
     * @return true on success, false otherwise
     */
    private boolean processFile(AccountModel account, String streamItemUrl, SFItem sfItem) {
        boolean success = false;
        // A result that is not an SFFile counts as a failure. An undownloadable file is removed
        // from the cache and an up-to-date file is left alone, and both of these count as success.
        if (!(sfItem instanceof SFFile)) {
            Log2.errorWithThrowable("SyncFilesAsyncTask",
                    new Exception("getting latest info for item didn't return a file? " + "object  = " + sfItem));
        } else {
            // Check if file is downloadable
            if (!canDownload(sfItem)) {
                // not downloadable, clear the file
                clearCachedFile(account.getId3(), streamItemUrl);
            } else if (isCachedFileOutdated(account.getId3(), streamItemUrl, sfItem)) {
                // the local file is not up to date
                Log2.info("SyncFilesAsyncTask", ">> File " + streamItemUrl + ": local file outdated, add " + "to queue");
                FileViewModel fileViewModel = new FileViewModel(account, (SFFile) sfItem);
                // The file is queued without priority.
                boolean prioritize = false;
                QueueManager.enqueueFile(fileViewModel, prioritize);
            }

            success = true;
        }

        return success;
    }

    /**
     * Returns true when the local copy must be downloaded again. The remote value is the file
     * hash, or the item id when there is no hash. Example: local "abc" and remote "abd" differ,
     * giving true; both "abc" with the file in the store gives false, and with the file missing
     * gives true.
     */
    private boolean isCachedFileOutdated(String accountId, String streamItemUrl, SFItem dto) {
        String cachedLocalUId = ServiceLocator2.getFileCache().getLocalHash(accountId, streamItemUrl);
        String cachedRemoteUId;
        // The cast relies on processFile having already checked that the item is an SFFile.
        if (((SFFile) dto).getHash() == null) {
            cachedRemoteUId = dto.getId();
        } else {
            cachedRemoteUId = ((SFFile) dto).getHash();
        }

        boolean success = false;
        // A null or empty local hash always counts as outdated, even when the file exists in the
        // store.
        if (cachedLocalUId == null || cachedLocalUId.isEmpty() || !cachedLocalUId.equals(cachedRemoteUId)) {
            Log2.debug("SyncFilesAsyncTask", "hash failed for cachedFileIsOutDated localHash:" + cachedLocalUId + " remoteHash:" + cachedRemoteUId);
            success = true;
        } else {
            boolean exists = ServiceLocator2.getFileStore().fileExists(accountId, streamItemUrl);
            if (!exists) {
                Log2.debug("SyncFilesAsyncTask", "local file doesn't exist for stream url: " + streamItemUrl);
            }

            success = !exists;
        }

        return success;
    }

    /**
     * Only an explicit false CanDownload flag blocks a download; a missing info object or a
     * missing flag allows it. Items that are not SFFile are never downloadable.
     */
    private boolean canDownload(SFItem sfitem) {
        boolean success = false;

        if (sfitem instanceof SFFile) {
            SFItemInfo info = ((SFFile) sfitem).getInfo();
            if (info == null || info.getCanDownload() == null || info.getCanDownload()) {
                success = true;
            }
        }

        return success;
    }

    /**
     * The totals build up over the life of this task object and are not reset between calls to
     * syncFiles.
     */
    public int getProcessedCount() {
        return processedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }
}
