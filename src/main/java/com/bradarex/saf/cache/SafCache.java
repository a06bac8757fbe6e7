/*
 * In-memory cache of folder and file view models, split by account id and then by an id string,
 * usually the item's URI. Caching a folder also caches each of its loaded children. Folder lookups
 * evict entries that are ten minutes old or older, while file lookups check no age. A separate map
 * keeps upload tasks by document id string, and updateUploadTasks drops the target folder of each
 * completed upload so its listing is fetched again.
 */
package com.bradarex.saf.cache;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.HashMap;
import java.util.List;

public class SafCache  {
    /**
     * Pair of maps for one account, created on demand by getOrCreateAccountCache; accounts is
     * private and nothing here removes an entry from it, so a cache is only ever emptied.
     */
    static class AccountCache {
        final HashMap<String, FolderEntry> folders = new HashMap<String, FolderEntry>();
        final HashMap<String, FileEntry> files = new HashMap<String, FileEntry>();

        private AccountCache() {
        }

        public void clear() {
            folders.clear();
            files.clear();
        }
    }

    private final HashMap<String, AccountCache> accounts = new HashMap<>();

    // Cache entry that remembers when it was created
    private static class TimedEntry<T extends ItemViewModel> {
        protected final T item;
        protected long created;

        protected TimedEntry(T item) {
            this.item = item;
            this.created = System.currentTimeMillis();
        }

        public T getItem() {
            return item;
        }

        /**
         * Fresh means under 60000 ms, which is one minute, old; getFolder does not use this test
         * and applies its own ten-minute limit.
         */
        public boolean isFresh() {
            return getAge() < 60000L;
        }

        public long getAge() {
            return System.currentTimeMillis() - created;
        }
    }

    public static class FolderEntry extends TimedEntry<FolderViewModel> {
        protected FolderEntry(FolderViewModel item) {
            super(item);
        }
    }

    public static class FileEntry extends TimedEntry<FileViewModel> {
        protected FileEntry(FileViewModel item) {
            super(item);
        }
    }

    /**
     * Returns null when the account has no cache or the id is absent. An entry aged 600000 ms
     * (10*60*1000) or more is removed from the map as well as skipped; for example, a folder
     * cached 11 minutes ago is evicted and null is returned.
     */
    public FolderEntry getFolder(AccountModel account, String folderId) {
        FolderEntry result = null;
        AccountCache ac = accounts.get(account.getId3());
        if (ac != null) {
            FolderEntry fe = ac.folders.get(folderId);
            if (fe != null) {
                if (fe.getAge() >= 10*60*1000) {
                    Log2.verbose("SAFCache", "Cache is too old, remove it");
                    ac.folders.remove(folderId);
                    fe = null;
                }
            }
            result = fe;
        }
        return result;
    }

    /**
     * Unlike getFolder, this returns a file entry no matter how long ago it was cached.
     */
    public FileEntry getFile(AccountModel account, String id) {
        FileEntry result = null;
        AccountCache ac = accounts.get(account.getId3());
        if (ac != null) {
            result = ac.files.get(id);
        }
        return result;
    }

    private void cacheItemByName(AccountModel account, FolderViewModel folder) {
        String key = folder.getUri().toString();
        cacheItem(account, folder, key);
    }
    /**
     * Stores the folder under the given key, replacing any earlier entry, then adds its loaded
     * children under their URI strings, which also restarts the timestamps of those children.
     */
    public void cacheItem(AccountModel account, FolderViewModel item, String name) {
        AccountCache ac = getAccountCache(account);
        ac.folders.put(name, new FolderEntry(item));
        loadChildren(item, ac);
    }

    /**
     * Creates an empty cache for an unknown account; an id that is not cached leaves the map
     * unchanged.
     */
    public void removeItem(String accountId, String itemId) {
        AccountCache ac = getOrCreateAccountCache(accountId);
        FolderEntry fe = ac.folders.get(itemId);
        if (fe != null) {
            ac.folders.remove(itemId);
        }
    }
    private AccountCache getAccountCache(AccountModel account) {
        return getOrCreateAccountCache(account.getId3());
    }

    private AccountCache getOrCreateAccountCache(String accountId) {
        AccountCache result = accounts.get(accountId);
        if (result == null) {
            result = new AccountCache();
            accounts.put(accountId, result);
        }
        return result;
    }

    /**
     * Does nothing when the children holder is null. An item that is a FileViewContract is handled
     * as a file before the FolderItem check. File children must be FileViewModel instances and
     * folder children FolderViewModel instances, because they are cast directly; any other child
     * is skipped.
     */
    private void loadChildren(FolderItem folder, AccountCache ac) {
        if (!folder.getChildren().isNull()) {
            List<ItemViewModel> children = java.util.Arrays.asList(folder.getChildren().getValue().getAll());
            for (ItemViewModel item : children ) {
                String id = item.getUri().toString();
                if (item instanceof FileViewContract) {
                    FileViewModel fv = (FileViewModel) item;
                    ac.files.put(id, new FileEntry(fv));
                } else if (item instanceof FolderItem) {
                    FolderViewModel fv = (FolderViewModel) item;
                    ac.folders.put(id, new FolderEntry(fv));
                }
            }
        }
    }

    /**
     * The folder is keyed by its own URI string under its own account, which is the same key that
     * loadChildren and updateUploadTasks use.
     */
    public void cacheItemForAccount(FolderViewModel item) {
        cacheItemByName(item.getAccount(), item);
    }

    /**
     * Unlike cacheItem, this stores the file entry alone, with no children to load.
     */
    public void cacheFile(AccountModel account, FileViewModel item, String name) {
        AccountCache ac = getAccountCache(account);
        ac.files.put(name, new FileEntry(item));
    }

    /**
     * Empties every folder and file of the root's account first, then stores the root under the
     * fixed key "top", the item id SafDocumentId gives an account.
     */
    public void cacheTopItem(FolderViewModel rootItem) {
        AccountCache ac = clearAccount(rootItem.getAccount());
        ac.folders.put("top", new FolderEntry(rootItem));
    }

    /**
     * Creates the account cache if needed and returns the same, now empty, instance so callers can
     * fill it.
     */
    public AccountCache clearAccount(AccountModel account) {
        AccountCache ac = getAccountCache(account);
        ac.clear();
        return ac;
    }

    //---- Managing Uploads ----

    private final HashMap<String, UploadTask> uploads = new HashMap<>();

    /**
     * The lookup matches only when the id prints exactly like the key given to putUploadTask; an
     * ExistingFileId prints its file snapshot, not its URI.
     */
    public UploadTask getUploadTask(SafDocumentId id) {
        return uploads.get(id.toString());
    }

    public UploadTask[] getUploadTasks() {
        return uploads.values().toArray(new UploadTask[0]);
    }

    public void putUploadTask(SafDocumentId key, UploadTask task) {
        uploads.put(key.toString(), task);
    }

    /**
     * Called once a queue item of the account has uploaded: the cached folders of the account's
     * completed uploads are dropped, so their listings load again with the new files.
     */
    public void updateUploadTasks(long queueItemId, String accountId) {
        // Iterates over an array copy of the tasks; completed tasks stay in uploads, and
        // queueItemId appears only in the log line.
        for (UploadTask task : getUploadTasks()) {
            if (task.state == UploadTask.UploadState.COMPLETE
                    && accountId.equals(task.folder.getAccount().getId3())) {
                Log2.verbose("SAFCache", "Upload " + queueItemId + " done, reload folder " + task.folder.getUri());
                // The task folder's URI string is the key under which cacheItemByName and
                // loadChildren store folders.
                removeItem(accountId, task.folder.getUri().toString());
            }
        }
    }
}
