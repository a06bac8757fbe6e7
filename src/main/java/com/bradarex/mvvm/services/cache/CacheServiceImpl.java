/*
 * Implements LocalStore on top of database tables reached through ServiceLocator2.getDatabase().
 * It covers cached folder JSON with parent links, folder and file sync state, folder-to-link
 * mappings, provider capabilities, connectors, widgets, recent items, interaction counters, a
 * scheduled time, local file records and push registrations. Each public method opens the matching
 * DataAccess and does a lookup, save, query or delete. A DaoException is logged and turned into
 * false, null or zero, so callers only ever see failure as those values. The sync methods behave
 * as a tree: adding a file or folder climbs parent links to create missing folder sync rows
 * through saveFolderSyncState, and deleting climbs back through removeSyncTree, dropping folder
 * rows once no child is tracked. The class holds no fields, so all state lives in the database.
 */
package com.bradarex.mvvm.services.cache;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.cache.UpdateCacheTask;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.item.SharefileItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.SymbolicLinkItemViewModel;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.localfile.LocalFile;
import com.bradarex.mvvm.localfile.LocalFileInfo;
import com.bradarex.mvvm.link.LinkNavigator;
import com.bradarex.mvvm.note.NoteView;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.database.DaoException;
import com.bradarex.mvvm.database.DataAccess;
import com.bradarex.mvvm.database.QueryBuilder;
import com.bradarex.mvvm.storage.entity.AccountRecord;
import com.bradarex.mvvm.storage.entity.ColumnNames;
import com.bradarex.mvvm.storage.entity.ConnectorRecord;
import com.bradarex.mvvm.storage.entity.FileRecord;
import com.bradarex.mvvm.storage.entity.FolderLinkRecord;
import com.bradarex.mvvm.storage.entity.InteractionRecord;
import com.bradarex.mvvm.storage.entity.ItemRecord;
import com.bradarex.mvvm.storage.entity.LocalStreamRecord;
import com.bradarex.mvvm.storage.entity.LogRecord;
import com.bradarex.mvvm.storage.entity.ProviderInfoRecord;
import com.bradarex.mvvm.storage.entity.StreamRecord;
import com.bradarex.mvvm.storage.entity.SyncFolderRecord;
import com.bradarex.mvvm.storage.entity.WidgetRecord;

import java.util.ArrayList;
import java.util.List;

public class CacheServiceImpl implements LocalStore {


    // Single Folder Save
    @Override
    public boolean cacheFolder(AccountModel account, SFFolder folder, String json) {
        // A fresh ItemRecord is built from the folder and the given JSON. The result is true once
        // saveFolderRecord gets through its save call without a DaoException.
        ItemRecord record = createFolderRecord(folder, json);
        return saveFolderRecord(account, record);
    }

    /**
     * Only SFFolder objects are cached, and any other SFODataObject is ignored without a result.
     * The JSON stored with the folder is the string returned by from.i().
     */
    @Override
    public void saveObject(i from, AccountModel account, SFODataObject object) {
        if (object instanceof SFFolder) {
            cacheFolder(account, (SFFolder) object, from.i());
        }
    }

    /**
     * Hands the folder to an UpdateCacheTask on the shared ExecutorAsyncTask pool and returns at
     * once. Nothing reports back to the caller whether the update worked.
     */
    @Override
    public void saveFolder(FolderItem file) {
        Log2.info("CacheService", "Update cache for " + file.getItemId());
        UpdateCacheTask updateCacheTask = new UpdateCacheTask(file);
        updateCacheTask.executeOnExecutor(ExecutorAsyncTask.threadPoolExecutor);
    }

    /**
     * Returns the parentUrl column of the item row keyed by itemId, or null when the row is absent
     * or the read throws. removeSyncTree and saveFolderSyncState use it to climb one level up the
     * folder tree.
     */
    public String getParentUrl(String accountId, String itemId) {
        DataAccess<ItemRecord> itemDataAccess = ServiceLocator2.getDatabase().getItemAccess(accountId);

        try {
            ItemRecord itemrecord = itemDataAccess.findById(itemId);
            if (itemrecord != null)
                return itemrecord.parentUrl;
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not retrieve parent folder list", e);
        }
        return null;

    }

    /**
     * Updates only an existing item row and never creates one, so an unknown itemId gives false.
     * Empty arguments, and ids for which isRootOrTop is true, are rejected before any database
     * access.
     */
    @Override
    public boolean setParentUrl(String userId, String itemId, String parentId) {
        ItemRecord record = null;
        if (anyEmpty(userId, itemId, parentId)) {
            return false;
        }
        if (isRootOrTop(itemId)) {
            return false;
        }

        DataAccess<ItemRecord> itemDataAccess = null;
        itemDataAccess = ServiceLocator2.getDatabase().getItemAccess(userId);
        try {
            record = itemDataAccess.findById(itemId);
            if (record != null) {
                record.parentUrl = parentId;
                // The same guard appears in saveFolderRecord: a null name is logged with a fresh
                // Exception, for its stack trace, and replaced by an empty string before saving.
                if (record.name == null) {
                    Log2.error("CacheService", "Folder Name null, JSON :" + record.folderJson, new Exception("Folder Name null, JSON :" + record.folderJson));
                    record.name = "";
                }
                return itemDataAccess.save(record);
            }

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        } catch (SQLiteException e) {
            Log2.error("CacheService", "Set Parent failed : JSON" + (record != null ? record.folderJson : ""), new Exception("Set Parent failed : JSON" + (record != null ? record.folderJson : "")));
        }
        return false;
    }

    /**
     * Builds the record from a FolderItem view model rather than an SFFolder.
     * createItemFolderRecord casts the folder to SharefileItemViewModel, so callers must pass that
     * kind of object or the cast throws.
     */
    @Override
    public boolean markSynced(FolderItem folder, String json) {
        ItemRecord record = createItemFolderRecord(folder, json);
        return saveFolderRecord(folder.getAccount(), record);
    }

    /**
     * The boolean returned by save is not consulted. True here means only that no DaoException was
     * thrown, and false means one was caught and logged.
     */
    private boolean saveFolderRecord(AccountModel account, ItemRecord record) {
        DataAccess<ItemRecord> itemDataAccess = ServiceLocator2.getDatabase().getItemAccess(account.getAccountId());
        try {
            if (record.name == null) {
                Log2.error("CacheService", "Folder Name null, JSON :" + record.folderJson, new Exception("Folder Name null, JSON :" + record.folderJson));
                record.name = "";
            }
            itemDataAccess.save(record);
            return true;
        } catch (DaoException e) {
            Log2.error("CacheService", "Could ot add or update Folder record", e);
            return false;
        }

    }

    /**
     * The parent URL is stored only when the underlying item's parent passes isFolderItem;
     * otherwise parentUrl is null. The progeny edit date is kept as its toString text, or as null
     * when absent.
     */
    private ItemRecord createItemFolderRecord(FolderItem folder, String json) {
        ItemRecord record = new ItemRecord();
        record.itemUrl = folder.getUrl().toString();
        record.name = folder.getName();
        record.progenyEditDate = folder.getProgenyEditDate() == null ? null : folder.getProgenyEditDate().toString();
        SFItem parent = ((SharefileItemViewModel) folder).getItem().getParent();
        record.parentUrl = isFolderItem(parent) ? parent.geturl().toString() : null;
        record.folderJson = json;
        return record;
    }

    /**
     * The name falls back to getFileName when getName is null. If both are null, saveFolderRecord
     * later replaces the null with an empty string.
     */
    private ItemRecord createFolderRecord(SFFolder folder, String json) {
        ItemRecord record = new ItemRecord();
        record.itemUrl = folder.geturl().toString();
        record.name = folder.getName() != null ? folder.getName() : folder.getFileName();
        record.progenyEditDate = folder.getProgenyEditDate() == null ? null : folder.getProgenyEditDate().toString();
        SFItem parent = folder.getParent();
        record.parentUrl = isFolderItem(parent) ? parent.geturl().toString() : null;
        record.folderJson = json;
        return record;
    }

    /**
     * True only when a sync row exists for folderUrl and its isSynced flag is set. Empty
     * arguments, a missing row or a read error all give false.
     */
    @Override
    public boolean isSyncEnabled(String accountId, String folderUrl) {
        if (anyEmpty(accountId, folderUrl)) {
            return false;
        }
        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
        try {
            SyncFolderRecord rcd = syncFolderRecordDataAccess.findById(folderUrl);
            return rcd != null && rcd.isSynced;
        } catch (DaoException e) {
            Log2.error("CacheService", "Error reading folder sync record", e);
        }
        return false;
    }

    /**
     * Upserts the capabilities string for a link. The stored linkUrl is lowercased, which matches
     * fetchCapabilities, since that method looks the row up by linkUrl.toLowerCase().
     */
    @Override
    public boolean saveLink(AccountModel account, String linkUrl, String capabilities) {
        DataAccess<ProviderInfoRecord> providerDataAccess = ServiceLocator2.getDatabase().getProviderInfoAccess(account.getAccountId());
        try {
            ProviderInfoRecord rcd = providerDataAccess.findById(linkUrl);
            if (rcd == null) {
                rcd = new ProviderInfoRecord();
            }
            rcd.linkUrl = linkUrl.toLowerCase();
            rcd.capabilities = capabilities;
            return providerDataAccess.save(rcd);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * The first lookup uses itemUrl directly. On a miss, a folder link record keyed by
     * c_2.a(itemUrl) is tried, and the item row under that record's linkUrl is read. A folder
     * reached through a link can therefore return the JSON cached for its link target.
     */
    @Override
    public String getCachedFolderJson(String userId, String itemUrl) {
        if (anyEmpty(userId, itemUrl)) {
            return null;
        }
        DataAccess<ItemRecord> itemDataAccess = null;
        itemDataAccess = ServiceLocator2.getDatabase().getItemAccess(userId);
        try {
            ItemRecord record = itemDataAccess.findById(itemUrl);
            if (record == null) {
                FolderLinkRecord folderLinkRecord = getFolderLinkRecord(userId, com.pelvaro.sharefile.api.l.c_2.a(itemUrl));
                if (folderLinkRecord != null) {
                    record = itemDataAccess.findById(folderLinkRecord.linkUrl);
                }
            }

            // A row that exists but holds no JSON is reported the same way as a missing row, with
            // null.
            return (record != null && record.folderJson != null) ? record.folderJson : null;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }

    /**
     * Returns the item row only when it carries folder JSON. Empty arguments, a missing row or a
     * DaoException give null.
     */
    public ItemRecord getFolderRecord(String userId, String folderItemId){
        if(anyEmpty(userId, folderItemId)){
            return null;
        }

        DataAccess<ItemRecord> itemDataAccess = ServiceLocator2.getDatabase().getItemAccess(userId);
        try {
            ItemRecord result = itemDataAccess.findById(folderItemId);
            // A row with null json counts as absent; hasFolder relies on this.
            if(result != null && result.folderJson != null) {
                return result;
            }
        } catch (DaoException e) {
            Log2.error("CacheService" ,"Error retrieving the json", e);
        }
        return null;

    }

    @Override
    public boolean hasFolder(String userId, String folderItemId) {
        return getFolderRecord(userId, folderItemId) != null;
    }

    /**
     * A parent counts only when it is an SFFolder with both an id and a URL. Null parents, files
     * and incomplete folders give false, which leaves parentUrl null in the record builders.
     */
    private boolean isFolderItem(SFItem item) {
        return item != null && (item instanceof SFFolder) && item.getId() != null && item.geturl() != null;
    }

    /**
     * Stops at the first null or empty argument according to TextUtils.isEmpty. For example,
     * anyEmpty("a", "", null) returns true on the second value, and a call with no arguments
     * returns false.
     */
    private static boolean anyEmpty(String... args) {
        boolean result = false;
        for (String s : args) {
            if (TextUtils.isEmpty(s)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Collects the folderJson value of every row in the account's folders table, not the row keys.
     * It returns null rather than an empty list when no rows are found, and also when accountId is
     * empty or the query fails.
     */
    @Override
    public ArrayList<String> getFolderIds(String accountId) {
        if (anyEmpty(accountId)) {
            return null;
        }
        DataAccess<ItemRecord> itemDataAccess = ServiceLocator2.getDatabase().getItemAccess(accountId);
        ArrayList<String> ids = new ArrayList<String>();
        try {
            ArrayList<ItemRecord> records = itemDataAccess.query(new QueryBuilder(ColumnNames.forAccount("folders", accountId)), 0);
            if (records == null || records.size() <= 0)
                return null;

            for (ItemRecord record : records) {
                ids.add(record.folderJson);
            }
            return ids;

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return null;
    }

    /**
     * Parses the stored capabilities string with c_2.a and a new c_2 instance. The result is
     * returned only when it is an SFODataFeed. The cast to a feed of SFCapability is unchecked, so
     * element types are not verified here.
     */
    @Override
    public SFODataFeed<SFCapability> fetchCapabilities(AccountModel account, String linkUrl) {
        DataAccess<ProviderInfoRecord> providerDataAccess = ServiceLocator2.getDatabase().getProviderInfoAccess(account.getAccountId());
        try {
            ProviderInfoRecord rcd = providerDataAccess.findById(linkUrl.toLowerCase());
            if (rcd == null) {
                return null;
            }
            SFODataObject result = com.pelvaro.sharefile.api.l.c_2.a(rcd.capabilities, new com.pelvaro.sharefile.api.g.a.c_2());
            if (result instanceof SFODataFeed<?>) {
                return (SFODataFeed<SFCapability>) result;
            }

        } catch (DaoException e) {
            Log2.error("CacheService", "Error retrieving capability", e);

        }
        return null;
    }


    /*
    File Cache
     */

    /**
     * @param userID   : Account to which stream belongs to
     * @param streamID : Stream url of the file
     **/
    @Override
    public boolean addSyncFile(String userID, String streamID, String parentId, String rootOfSync,
                                    boolean forceUpdateFolderSyncState) {
        // Upserts the file sync row keyed by streamID, setting its parent and sync root. localPath
        // and localHash keep whatever an existing row already held. The return value reflects only
        // this row's save, and the result of saveFolderSyncState is discarded.
        if (anyEmpty(userID, streamID, parentId, rootOfSync)) {
            return false;
        }
        Log2.debug("CacheService", "addOrUpdateSyncedFile accountId:" + userID + " streamUrl:" + streamID + " parentUrl:" + parentId + " rootOfSync:" + rootOfSync + " forceUpdateFolderSyncState:" + Boolean.toString(forceUpdateFolderSyncState));
        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userID);

        try {
            LocalStreamRecord record = localStreamDataAccess.findById(streamID);
            if (record == null) {
                record = new LocalStreamRecord();
            }
            record.streamUrl = streamID;
            record.parentUrl = parentId;
            record.rootOfSync = rootOfSync;
            boolean isAdded = localStreamDataAccess.save(record);
            // When forced, the folder sync rows for parentId and its missing ancestors are
            // created, inheriting state from linked parents, with rootOfSync as the sync root for
            // each new row.
            if (forceUpdateFolderSyncState) {
                saveFolderSyncState(userID, parentId, rootOfSync);

            }
            return isAdded;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * Returns null for an unknown account. It also returns null when global sync is off and the
     * account's sync state is neither set nor true, and when the account's Wi-Fi state is neither
     * set nor true. After those checks, only file rows whose streamUrl equals their rootOfSync,
     * ignoring case, are returned, so files that are their own sync root.
     */
    @Override
    public ArrayList<String> getCachedFiles(String userId) {
        AccountModel account = ViewModels.getAccountManager().getAccounts().getAccount(userId);
        if(account == null) {
            return null;
        }
        if (!ViewModels.getSettings().getSyncState().get() && !account.getSyncState().isSet()
                && !account.getSyncState().get()) {
            return null;
        }
        if (!account.getWifiState().isSet() && !account.getWifiState().get()) {
            return null;
        }
        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userId);
        try {
            ArrayList<LocalStreamRecord> records = localStreamDataAccess.query(new QueryBuilder(ColumnNames.forAccount("synced_files", userId)), 0);
            ArrayList<String> streamIds = new ArrayList<String>();
            // For example, a row with streamUrl "X/Items(1)" and rootOfSync "x/items(1)" is
            // included, while a file whose rootOfSync names its parent folder is skipped.
            for (LocalStreamRecord record : records) {
                if (record.streamUrl.equalsIgnoreCase(record.rootOfSync))
                    streamIds.add(record.streamUrl);
            }

            return streamIds;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return null;
    }

    /**
     * True only when a file sync row exists and its localPath is non-empty. A row alone is not
     * enough; the path is stored by addFileInfo.
     */
    @Override
    public boolean fileExists(String userID, String streamID) {

        if (anyEmpty(userID, streamID)) {
            return false;
        }
        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userID);

        try {
            LocalStreamRecord record = localStreamDataAccess.findById(streamID);
            return record == null ? false : !record.localPath.isEmpty();
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;

    }

    /**
     * Checks only that a file sync row exists, whether or not a local path has been stored yet.
     * isTracked relies on this presence check when deciding if a folder still has tracked
     * children.
     */
    @Override
    public boolean isFileInSyncTable(String userID, String linkUrl) {
        if (anyEmpty(userID, linkUrl)) {
            return false;
        }
        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userID);
        try {
            LocalStreamRecord record = localStreamDataAccess.findById(linkUrl);
            return record != null;

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * The steps run in a fixed order. The cached copy is deleted through the temp file manager,
     * then the row is deleted, then removeSyncTree climbs from the row's parent, using the record
     * still held in memory. The return value is removeSyncTree's, and a missing row gives false
     * without touching the cache.
     */
    @Override
    public boolean deleteSyncFile(String userID, String streamID) {
        if (anyEmpty(userID, streamID)) {
            return false;
        }
        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userID);

        try {
            LocalStreamRecord record = localStreamDataAccess.findById(streamID);
            if (record != null) {
                ServiceLocator2.getTempFileManager2().deleteCachedFile(userID, streamID);
                localStreamDataAccess.delete(record);
                return removeSyncTree(userID, record.parentUrl);
            }
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * Returns the rootOfSync stored on the file sync row, or null when the row is missing or the
     * read fails.
     */
    @Override
    public String getSyncState(String userID, String streamID) {
        if (anyEmpty(userID, streamID)) {
            return null;
        }
        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userID);
        try {
            LocalStreamRecord record = localStreamDataAccess.findById(streamID);
            if (record != null)
                return record.rootOfSync;

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return null;
    }

    /**
     * parentId is the one argument not checked for emptiness. When no row exists, the problem is
     * logged and a row is created with streamUrl and parentUrl only, so its rootOfSync stays null.
     * The following saveFolderSyncState then inherits the sync root from the linked parent's sync
     * row.
     */
    @Override
    public boolean addFileInfo(String userID, String streamID, String parentId, String localPath, String localHash) {
        if (anyEmpty(userID, streamID, localHash, localPath)) {
            return false;
        }
        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userID);
        try {
            LocalStreamRecord record = localStreamDataAccess.findById(streamID);

            if (record == null) {
                Log2.errorWithThrowable("CacheService", new Exception("data object is null for streamUrl:" + streamID + " parentUrl:" + parentId + " localPath:" + localPath + "localHash:" + localHash));
                record = new LocalStreamRecord();
                record.streamUrl = streamID;
                record.parentUrl = parentId;
            }
            record.localPath = localPath;
            record.localHash = localHash;
            boolean isSaved = localStreamDataAccess.save(record);
            // saveFolderSyncState runs whatever save returned, and its own result is ignored; the
            // method returns the file row's save result.
            saveFolderSyncState(userID, parentId, record.rootOfSync);
            return isSaved;

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * An empty stored hash is returned as null, so callers only ever see a real hash or null.
     */
    @Override
    public String getFileHash(String userID, String streamID) {

        if (anyEmpty(userID, streamID)) {
            return null;
        }

        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userID);
        try {
            LocalStreamRecord record = localStreamDataAccess.findById(streamID);
            if (record != null)
                return TextUtils.isEmpty(record.localHash) ? null : record.localHash;

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }

    /**
     * Returns the stored localPath as it is, which may be null or empty when the row was created
     * without file information.
     */
    @Override
    public String findLocalPath(String userID, String streamID) {

        if (anyEmpty(userID, streamID)) {
            return null;
        }

        DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(userID);
        try {
            LocalStreamRecord record = localStreamDataAccess.findById(streamID);
            if (record != null)
                return record.localPath;

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }

    // Removes the sync state of a folder once nothing below it is tracked, then walks up to the parent
    private boolean removeSyncTree(String userID, String streamID) {

        // Root folders and favorites end the climb and count as success, so their sync rows are
        // never removed by this walk.
        if (ShareFileUtils.isRootFolder(userID, streamID) || isFavorite(userID, streamID))
            return true;

        // The JSON is read through the LocalStore registered with ServiceLocator2 rather than
        // through this instance. Without cached JSON the walk stops with false and nothing is
        // removed.
        String folderJson = ServiceLocator2.getLocalStore().getCachedFolderJson(userID, streamID);
        if (folderJson == null) {
            return false;
        }
        SFODataObject object = com.pelvaro.sharefile.api.l.c_2.a(folderJson, new com.pelvaro.sharefile.api.g.a.c_2());
        // For a folder, any child that still has a folder or file sync row stops the walk with
        // true. Otherwise this folder's sync rows are removed and the walk repeats on its parent
        // from the item table. For example, a folder whose only file row was just deleted and
        // whose subfolder has no sync row is removed, and then its parent is examined.
        if (object instanceof SFFolder) {
            SFFolder folder = (SFFolder) object;
            for (SFItem item : folder.getChildren()) {
                if (isTracked(userID, item))
                    return true;
            }
            removeSyncFolder(userID, streamID);
            String parentId = getParentUrl(userID, streamID);
            return parentId == null ? false : removeSyncTree(userID, parentId);
        }
        // JSON that does not parse to a folder is handled only when the URL contains
        // "/Items(box)", and is then treated as a feed of files. This branch removes the folder's
        // sync rows when no file is tracked but never climbs further, and it returns false unless
        // a tracked file stopped it.
        if (streamID.contains("/Items(box)")) {
            if (object instanceof SFODataFeed<?>) {
                List<SFFile> files = ((SFODataFeed<SFFile>) object).getFeed();
                for (SFFile file : files) {
                    if (isTracked(userID, file))
                        return true;
                }
            }
            removeSyncFolder(userID, streamID);
        }
        return false;
    }

    /**
     * Creates sync rows upward only where they are missing, and stops with true at the first
     * folder that already has one, or at an empty or root URL. A new row copies isSynced and
     * favorite from the sync row of the folder's linked parent. Its rootOfSync is saveState, or
     * that parent's rootOfSync when saveState is null.
     */
    private boolean saveFolderSyncState(String userID, String streamID, String saveState) {
        if (anyEmpty(streamID) || ShareFileUtils.isRootFolder(userID, streamID)) {
            return true;
        }
        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(userID);
        try {
            if (getFolderSyncState(userID, streamID) == null) {
                // Two different parents are involved. The inherited flags come from the folder
                // link record's folderUrl, while the next step of the climb follows the item
                // table's parentUrl from getParentUrl.
                SyncFolderRecord parentRecord = getFolderSyncState(userID, getFolderSyncParentUrl(userID, streamID));
                String parentId = getParentUrl(userID, streamID);
                SyncFolderRecord record = new SyncFolderRecord();
                record.folderUrl = streamID;
                record.isSynced = parentRecord != null ? parentRecord.isSynced : false;
                record.favorite = parentRecord != null ? parentRecord.favorite : false;
                record.rootOfSync = saveState == null ? (parentRecord != null ? parentRecord.rootOfSync : null) : saveState;
                syncFolderRecordDataAccess.save(record);
                // The new row stays saved even when no parent URL is stored, but the method then
                // reports false because the climb could not continue.
                return parentId != null && saveFolderSyncState(userID, parentId, saveState);
            }
            return true;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * The value from c_2.a is compared to "root" and "top" ignoring case. Callers use a true
     * result to skip setParentUrl and to treat a folder as always available.
     */
    private boolean isRootOrTop(String streamID) {
        String itemID = com.pelvaro.sharefile.api.l.c_2.a(streamID);
        if (itemID.equalsIgnoreCase("root") || itemID.equalsIgnoreCase("top")) {
            return true;
        }
        return false;
    }

    /**
     * Upserts a folder sync row. When the row already exists, a null remoteId or remoteTag keeps
     * the stored value instead of clearing it. Only streamUrl is checked for emptiness, though an
     * empty accountId makes getFolderSyncState return null, so a new row is built.
     */
    @Override
    public boolean addSyncFolder(String accountId,
                                      String streamUrl,
                                      boolean isSynced,
                                      boolean isFavorite,
                                      String rootOfSync,
                                      String parentUrl,
                                      String remoteId,
                                      String remoteTag) {

        if (anyEmpty(streamUrl)) {
            return false;
        }
        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
        try {
            SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);
            SyncFolderRecord parentRecord = getFolderSyncState(accountId, getFolderSyncParentUrl(accountId, streamUrl));
            if (record == null) {
                record = new SyncFolderRecord();

            } else {
                if (remoteId == null) {
                    remoteId = record.remoteId;
                }
                if (remoteTag == null) {
                    remoteTag = record.remoteTag;
                }
            }

            record.folderUrl = streamUrl;
            // The linked parent's state takes priority. For example, a parent with isSynced true
            // and an argument of false stores true, and with no parent row the argument is stored
            // as given. favorite is forced to true the same way, and a null rootOfSync inherits
            // the parent's.
            record.isSynced = parentRecord != null ? parentRecord.isSynced || isSynced : isSynced;
            record.favorite = parentRecord != null && parentRecord.favorite ? true : isFavorite;
            record.rootOfSync = rootOfSync == null ? (parentRecord != null ? parentRecord.rootOfSync : null) : rootOfSync;
            record.remoteId = remoteId;
            record.remoteTag = remoteTag;

            // Ancestor rows are created from parentUrl only after this row saved; a failed save
            // returns false without climbing.
            return syncFolderRecordDataAccess.save(record) ? saveFolderSyncState(accountId, parentUrl, rootOfSync) : false;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * Deletes the folder's sync row and also the sync row of the folderUrl in any link record
     * keyed by c_2.a(streamUrl). The return value reflects only the first delete, and the linked
     * delete's result is ignored.
     */
    public boolean removeSyncFolder(String accountId, String streamUrl) {
        if (anyEmpty(accountId, streamUrl)) {
            return false;
        }
        boolean deleted = false;
        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
        try {
            SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);
            if (record != null) {
                deleted = syncFolderRecordDataAccess.delete(record);
            }
            FolderLinkRecord folderLinkRecord = getFolderLinkRecord(accountId, com.pelvaro.sharefile.api.l.c_2.a(streamUrl));
            if (folderLinkRecord != null) {
                SyncFolderRecord linkedRecord = getFolderSyncState(accountId, folderLinkRecord.folderUrl);
                if (linkedRecord != null) {
                    syncFolderRecordDataAccess.delete(linkedRecord);
                }
            }

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return deleted;
    }

    /**
     * The gating differs from getCachedFiles. The account's sync state is checked only when global
     * sync is off, and a null account sync state lets the call pass. The Wi-Fi check is the same
     * as in getCachedFiles. The query returns every folder URL whose is_synced column equals "1",
     * and an empty list when there are none.
     */
    @Override
    public ArrayList<String> getSyncedFolderUrls(String userId) {
        AccountModel account = ViewModels.getAccountManager().getAccounts().getAccount(userId);
        if(account == null) {
            return null;
        }
        if (!ViewModels.getSettings().getSyncState().get()) {
            Settable<Boolean> accountSyncState = account.getSyncState();
            if (accountSyncState != null && !accountSyncState.isSet() && !accountSyncState.get().booleanValue()) {
                return null;
            }
        }
        if (!account.getWifiState().isSet() && !account.getWifiState().get()) {
            return null;
        }

        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(userId);
        try {
            QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("folder_sync_state", userId));
            qb.where("is_synced=?", "1");
            ArrayList<SyncFolderRecord> records = syncFolderRecordDataAccess.query(qb, 0);
            ArrayList<String> streamIds = new ArrayList<String>();
            for (SyncFolderRecord record : records) {
                streamIds.add(record.folderUrl);
            }

            return streamIds;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }

        return null;

    }

    /**
     * Root, top and special folders are always available. Otherwise a folder is available when it
     * has its own sync row. On a miss, a link record is checked: it returns true outright when
     * ProviderType.parse of the link URL gives the one provider type tested here. If not, and the
     * record's folderUrl matches streamUrl, the sync row stored under the link URL is used.
     */
    @Override
    public boolean isFolderAvailable(String accountId, String streamUrl) {
        if (isRootOrTop(streamUrl) || ShareFileUtils.isSpecialFolder(accountId, streamUrl)) {
            return true;
        }

        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
        try {
            SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);
            if (record == null) {
                FolderLinkRecord folderLinkRecord = getFolderLinkRecord(accountId, com.pelvaro.sharefile.api.l.c_2.a(streamUrl));
                if (folderLinkRecord != null) {
                    if (ProviderType.parse(folderLinkRecord.linkUrl) == ProviderType.PROVIDER_TYPE_SHAREPOINT) {
                        return true;
                    }
                    if (folderLinkRecord.folderUrl.equals(streamUrl)) {
                        record = syncFolderRecordDataAccess.findById(folderLinkRecord.linkUrl);
                    }
                }
            }
            return record != null;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return false;
    }

    /**
     * Empty arguments and read errors both give null, so callers cannot tell a failed read from a
     * missing row.
     */
    private SyncFolderRecord getFolderSyncState(String accountId, String streamUrl) {
        SyncFolderRecord record = null;
        if (anyEmpty(accountId, streamUrl)) {
            return null;
        }
        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
        try {
            record = syncFolderRecordDataAccess.findById(streamUrl);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return record;
    }

    /**
     * The parent is taken from the folder link record keyed by c_2.a(streamUrl) and is null when
     * there is none. The method is static so that it can call the static getFolderLinkRecord.
     */
    private static String getFolderSyncParentUrl(String accountId, String streamUrl) {
        String url = null;
        FolderLinkRecord folderLinkRecord = getFolderLinkRecord(accountId, com.pelvaro.sharefile.api.l.c_2.a(streamUrl));
        if (folderLinkRecord != null) {
            url = folderLinkRecord.folderUrl;
        }
        return url;
    }

    /**
     * A folder without a sync row is never a favorite.
     */
    @Override
    public boolean isFavorite(String accountId, String streamUrl) {
        SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);
        return record == null ? false : record.favorite;
    }

    @Override
    public String getSyncRoot(String accountId, String streamUrl) {
        SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);
        return record == null ? null : record.rootOfSync;
    }

    public boolean isFolderInSyncTable(String accountId, String streamUrl) {
        return getFolderSyncState(accountId, streamUrl) != null;
    }

    /**
     * When a sync row exists, it is deleted and removeSyncTree climbs from the item row's parent,
     * which may be null. Whether or not a row existed, the cached children are then walked.
     * Subfolders recurse, and files leave the upload queue and lose their file sync rows. The
     * method returns true whenever no DaoException escapes.
     */
    @Override
    public boolean deleteSyncFolder(String accountId, String streamUrl, com.pelvaro.sharefile.api.g.a.c_2 parser) {
        if (anyEmpty(accountId, streamUrl)) {
            return false;
        }
        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
        DataAccess<ItemRecord> itemDataAccess = ServiceLocator2.getDatabase().getItemAccess(accountId);
        try {
            SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);
            if (record != null) {
                syncFolderRecordDataAccess.delete(record);
                ItemRecord itemRecord = itemDataAccess.findById(streamUrl);
                removeSyncTree(accountId, itemRecord == null ? null : itemRecord.parentUrl);
            }

            String folderJson = ServiceLocator2.getLocalStore().getCachedFolderJson(accountId, streamUrl);
            if (folderJson != null) {
                // The cached JSON must parse to an SFFolder, because the cast here is unchecked.
                SFFolder folder = (SFFolder) com.pelvaro.sharefile.api.l.c_2.a(folderJson, parser);
                for (SFItem item : folder.getChildren()) {
                    if (item instanceof SFFolder) {
                        deleteSyncFolder(accountId, item.geturl().toString(), parser);
                    } else if (item instanceof SFFile) {
                        QueueItem queueItem = DataManager.getQueueStore().getQueueItem(accountId, item.getId());
                        if (queueItem != null) {
                            QueueManager.remove(queueItem);
                        }
                        // The stream URL is built from the same three parts that isTracked uses,
                        // so the row deleted here is the one that isTracked checks.
                        deleteSyncFile(accountId, ShareFileUtils.buildStreamUrl(item.geturl().toString(), item.getId(), item.getStreamID()));
                    }

                }
            }
            return true;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return false;
    }

    @Override
    public String getRemoteId(String accountId, String streamUrl) {
        SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);
        return record == null ? null : record.remoteId;
    }

    /**
     * Only an existing row is changed, and a missing one gives false. The boolean returned by save
     * is ignored, so true means only that the row was found and no exception was thrown.
     */
    @Override
    public boolean updateSyncFolder(String accountId, String streamUrl, String remoteId, String remoteTag) {

        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
        try {
            SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);

            if (record != null) {
                record.remoteId = remoteId;
                record.remoteTag = remoteTag;
                syncFolderRecordDataAccess.save(record);
                return true;
            }

        } catch (DaoException e) {
            Log2.error("CacheService", "Error retrieving the json", e);
        }
        return false;
    }

    @Override
    public String getRemoteTag(String accountId, String streamUrl) {
        SyncFolderRecord record = getFolderSyncState(accountId, streamUrl);
        return record == null ? null : record.remoteTag;
    }

    /**
     * Empties the folder sync and file sync tables for the account but leaves cached folder JSON
     * and link records in place. Unlike deleteSyncFile, it does not delete any cached file through
     * the temp file manager.
     */
    @Override
    public boolean clearSyncData(String accountId) {
        if (anyEmpty(accountId)) {
            return false;
        }
        DataAccess<SyncFolderRecord> syncFolderRecordDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
        DataAccess<LocalStreamRecord> localStreamRecordDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(accountId);
        try {
            syncFolderRecordDataAccess.deleteAll();
            localStreamRecordDataAccess.deleteAll();
            return true;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return false;
    }

    /**
     * The link URL comes from a LinkedProvider's link URI, or from the redirection URI of a
     * FolderViewModel's SFFolder. Any other folder, or one without a redirection URI, stores
     * nothing and gives false. The stored link URL goes through AppUtils.normalizeUrlScheme, and
     * folder.getParent() must not be null.
     */
    @Override
    public boolean rememberFolder(FolderItem folder) {
        String linkUrl = null;
        if (folder instanceof LinkedProvider) {
            linkUrl = ((LinkedProvider) folder).getLinkUri().toString();
        } else if (folder instanceof FolderViewModel) {
            SFFolder actualItem = ((FolderViewModel) folder).getSfFolder();
            if (actualItem != null && actualItem.getRedirection() != null && actualItem.getRedirection().getUri() != null) {
                linkUrl = actualItem.getRedirection().getUri().toString();
            }
        }

        if (linkUrl != null) {
            DataAccess<FolderLinkRecord> folderLinkDataAccess = ServiceLocator2.getDatabase().getFolderLinkAccess(folder.getAccount().getAccountId());
            try {
                FolderLinkRecord record = new FolderLinkRecord();
                record.itemId = folder.getItemId();
                record.folderUrl = folder.getUrl().toString();
                record.linkUrl = AppUtils.normalizeUrlScheme(linkUrl);
                record.parentUrl = folder.getParent().getUrl().toString();
                return folderLinkDataAccess.save(record);
            } catch (DaoException e) {
                Log2.errorWithThrowable("CacheService", e);
            }
        }
        return false;
    }

    /**
     * Unlike the internal callers of getFolderLinkRecord, the streamUrl is used as the key exactly
     * as passed, with no c_2.a applied first.
     */
    @Override
    public String getOverrideUrl(String accountId, String streamUrl) {
        FolderLinkRecord linkRecord = getFolderLinkRecord(accountId, streamUrl);
        return linkRecord != null ? linkRecord.linkUrl : null;
    }


    /**
     * Empty arguments or a read error give null. The method is static so that
     * getFolderSyncParentUrl can call it.
     */
    private static FolderLinkRecord getFolderLinkRecord(String accountId, String streamUrl) {
        FolderLinkRecord record = null;
        if (anyEmpty(accountId, streamUrl)) {
            return null;
        }
        DataAccess<FolderLinkRecord> folderLinkDataAccess = ServiceLocator2.getDatabase().getFolderLinkAccess(accountId);
        try {
            record = folderLinkDataAccess.findById(streamUrl);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }

        return record;
    }

    /**
     * Searches link records by folder_url and returns a linkUrl only when exactly one row matches.
     * No match and several matches both give null.
     */
    @Override
    public String getLinkUrl(String userId, String streamUrl) {
        if (anyEmpty(userId, streamUrl)) {
            return null;
        }
        DataAccess<FolderLinkRecord> folderLinkRecord = ServiceLocator2.getDatabase().getFolderLinkAccess(userId);
        try {
            QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("folder_link", userId));
            qb.where("folder_url=?", streamUrl);
            ArrayList<FolderLinkRecord> records = folderLinkRecord.query(qb, 0);
            if (records != null && records.size() == 1) {
                return records.get(0).linkUrl;
            }

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }

    /**
     * Searches by link_url and returns the parentUrl of the single matching record, not its
     * folderUrl. No match or several matches give null.
     */
    @Override
    public String getStoredUrl(String userId, String linkUrl) {
        if (anyEmpty(userId, linkUrl)) {
            return null;
        }
        DataAccess<FolderLinkRecord> folderLinkRecord = ServiceLocator2.getDatabase().getFolderLinkAccess(userId);
        try {
            QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("folder_link", userId));
            qb.where("link_url=?", linkUrl);
            ArrayList<FolderLinkRecord> records = folderLinkRecord.query(qb, 0);
            if (records != null && records.size() == 1) {
                return records.get(0).parentUrl;
            }

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }

    /**
     * All five values must be non-empty. A new ConnectorRecord is built on every call rather than
     * being loaded first.
     */
    @Override
    public boolean saveConnector(String accountId, String folderUrl, String connectorUrl, String connectorId, String connectorName) {
        if (anyEmpty(accountId, folderUrl, connectorUrl, connectorId, connectorName)) {
            return false;
        }
        DataAccess<ConnectorRecord> connectorRecordDataAccess = ServiceLocator2.getDatabase().getConnectorAccess(accountId);
        try {
            ConnectorRecord record = new ConnectorRecord();
            record.folderUrl = folderUrl;
            record.connectorUrl = connectorUrl;
            record.connectorId = connectorId;
            record.connectorName = connectorName;

            return connectorRecordDataAccess.save(record);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return false;
    }

    /**
     * The connector row is located by connectorId, and a missing row gives false without a delete.
     */
    @Override
    public boolean deleteConnector(String accountId, String connectorId) {
        if (anyEmpty(accountId, connectorId)) {
            return false;
        }
        DataAccess<ConnectorRecord> connectorRecordDataAccess = ServiceLocator2.getDatabase().getConnectorAccess(accountId);
        try {
            ConnectorRecord record = connectorRecordDataAccess.findById(connectorId);
            return record != null ? connectorRecordDataAccess.delete(record) : false;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return false;
    }

    /**
     * Returns every row of the account's connector table, or null when accountId is empty or the
     * query fails.
     */
    @Override
    public ArrayList<ConnectorRecord> getConnectors(String accountId) {
        if (anyEmpty(accountId)) {
            return null;
        }

        DataAccess<ConnectorRecord> connectorRecordDataAccess = ServiceLocator2.getDatabase().getConnectorAccess(accountId);
        try {

            return connectorRecordDataAccess.query(new QueryBuilder(ColumnNames.forAccount("StandAloneConnector", accountId)), 0);

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }

    /**
     * The widget table is shared by all accounts, since getWidgetAccess takes no account id. The
     * account id is therefore stored in each row, and updateLocation filters on it.
     */
    @Override
    public boolean saveWidget(String accountId, int widgetId, String folderUrl, String folderName) {
        if (anyEmpty(accountId, folderUrl, folderName)) {
            return false;
        }

        DataAccess<WidgetRecord> boxWidgetDataAccess = ServiceLocator2.getDatabase().getWidgetAccess();
        try {
            WidgetRecord record = new WidgetRecord();
            record.accountId = accountId;
            record.widgetId = widgetId;
            record.folderUrl = folderUrl;
            record.folderName = folderName;
            return boxWidgetDataAccess.save(record);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return false;
    }

    /**
     * Retargets every widget of the account that points at folderUrl to the new URL and name. The
     * result is true when at least one widget matched. The save result for each row is ignored,
     * and only accountId is checked for emptiness.
     */
    @Override
    public boolean updateLocation(String accountId, String folderNewUrl, String folderUrl, String folderNewName) {
        if (anyEmpty(accountId)) {
            return false;
        }

        DataAccess<WidgetRecord> boxWidgetDataAccess = ServiceLocator2.getDatabase().getWidgetAccess();
        try {

            // The shared table is named plainly rather than through ColumnNames.forAccount. Both
            // where clauses are applied so that only this account's widgets match.
            QueryBuilder qb = new QueryBuilder("folder_widget");
            qb.where("folder_url=?", folderUrl);
            qb.where("account_id=?", accountId);
            ArrayList<WidgetRecord> records = boxWidgetDataAccess.query(qb, 0);
            if (records != null && records.size() > 0) {

                for (WidgetRecord rcd : records) {
                    rcd.folderName = folderNewName;
                    rcd.folderUrl = folderNewUrl;
                    boxWidgetDataAccess.save(rcd);
                }
                return true;
            }
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);

        }
        return false;
    }

    /**
     * Reads a widget from the shared table by its numeric id, and gives null when there is none or
     * the read fails.
     */
    @Override
    public WidgetRecord find(int widgetId) {

        DataAccess<WidgetRecord> boxWidgetDataAccess = ServiceLocator2.getDatabase().getWidgetAccess();
        try {
            return boxWidgetDataAccess.findById(widgetId);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }

    /**
     * Returns true even when no widget row exists or the delete itself reports false. Only a
     * DaoException makes it false.
     */
    @Override
    public boolean remove(int widgetId) {
        DataAccess<WidgetRecord> boxWidgetDataAccess = ServiceLocator2.getDatabase().getWidgetAccess();
        try {

            WidgetRecord record = boxWidgetDataAccess.findById(widgetId);

            if (record != null)
                boxWidgetDataAccess.delete(record);

            return true;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;

    }

    /**
     * Calls clear for each registered account and ignores each result. The method returns true
     * whenever at least one account exists, even if some clears failed.
     */
    @Override
    public boolean clearAllAccountData() {
        boolean purged = false;
        if (ViewModels.getAccountManager().getAccounts().getCount() != 0) {
            AccountModel[] accounts = ViewModels.getAccountManager().getAccounts().getAll();
            for (AccountModel account : accounts) {
                clear(account.getAccountId());
            }
            purged = true;

        }
        return purged;
    }

    /**
     * Drops the account's item, sync, link, file sync, capability, connector and recent item
     * tables, then calls the database's account table cleanup and the cache store's deleteAccount.
     * A DaoException part way through leaves the earlier drops done and skips the rest. The recent
     * item table uses dropTableIfExists, so it need not exist yet.
     */
    @Override
    public boolean clear(String accountId) {
        try {
            if (anyEmpty(accountId))
                return false;
            DataAccess<ItemRecord> itemDataAccess = ServiceLocator2.getDatabase().getItemAccess(accountId);
            DataAccess<SyncFolderRecord> syncFolderDataAccess = ServiceLocator2.getDatabase().getSyncFolderAccess(accountId);
            DataAccess<FolderLinkRecord> folderLinkDataAccess = ServiceLocator2.getDatabase().getFolderLinkAccess(accountId);
            DataAccess<LocalStreamRecord> localStreamDataAccess = ServiceLocator2.getDatabase().getLocalStreamAccess(accountId);
            DataAccess<ProviderInfoRecord> providerDataAccess = ServiceLocator2.getDatabase().getProviderInfoAccess(accountId);
            DataAccess<ConnectorRecord> connectorRecordDataAccess = ServiceLocator2.getDatabase().getConnectorAccess(accountId);
            DataAccess<StreamRecord> streamRecordDataAccess = ServiceLocator2.getDatabase().getStreamAccess(accountId);

            itemDataAccess.dropTable();
            syncFolderDataAccess.dropTable();
            folderLinkDataAccess.dropTable();
            localStreamDataAccess.dropTable();
            providerDataAccess.dropTable();
            connectorRecordDataAccess.dropTable();
            streamRecordDataAccess.dropTableIfExists();
            ServiceLocator2.getDatabase().deleteAccountTables(accountId);
            DataManager.getCacheStore().deleteAccount(accountId);
            return true;
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }

        return false;
    }

    /**
     * Deletes a row from the recent item table, keyed by stream id. A missing row gives false.
     */
    @Override
    public boolean removeItem(String accountId, String streamId) {
        DataAccess<StreamRecord> recordDataAccess = ServiceLocator2.getDatabase().getStreamAccess(accountId);
        try {
            StreamRecord record = recordDataAccess.findById(streamId);
            return record != null ? recordDataAccess.delete(record) : false;
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not remove recent item record", e);
        }
        return false;
    }

    /**
     * Rows are ordered by last access, newest first. An optional stream id is left out, and count
     * is passed straight to the query as its second argument.
     */
    @Override
    public ArrayList<StreamRecord> getRecentItems(String accountId, String excludedFolderId, int count) {
        DataAccess<StreamRecord> recordDataAccess = ServiceLocator2.getDatabase().getStreamAccess(accountId);
        try {
            QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("recent_items", accountId))
                    .addOrderBy("last_accessed_date").setSortOrder(QueryBuilder.SortOrder.DESCENDING);

            if (excludedFolderId != null) {
                qb.where("stream_id!=?", excludedFolderId);
            }
            return recordDataAccess.query(qb, count);
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not get recent items", e);
        }
        return null;
    }

    /**
     * Temporary file view models are never recorded. createRecentItem returns null for unsupported
     * or incomplete items, and saveRecentItem then reports false.
     */
    @Override
    public boolean saveItem(ItemViewModel item) {
        if (item instanceof TempFileViewModel) {
            return false;
        }
        return saveRecentItem(item.getAccount().getAccountId(), createRecentItem(item));

    }

    /**
     * Refreshes the stored recent item rather than removing it. The existing row is rebuilt from
     * the item's current values but keeps its old access time, then written with update. A missing
     * row, a temporary file or a rebuild failure gives false.
     */
    @Override
    public boolean deleteItem(ItemViewModel item) {
        if (item instanceof TempFileViewModel) {
            return false;
        }

        StreamRecord record = findRecentItem(item.getAccount().getAccountId(), item);
        return updateRecentItemRecord(item.getAccount().getAccountId(), refreshRecentItem(record, item));
    }

    /**
     * Inserts or replaces through save, and a null record from createRecentItem gives false
     * without touching the database.
     */
    private boolean saveRecentItem(String accountId, StreamRecord record) {
        if (record != null) {
            DataAccess<StreamRecord> recordDataAccess = ServiceLocator2.getDatabase().getStreamAccess(accountId);
            try {
                return recordDataAccess.save(record);
            } catch (DaoException e) {
                Log2.error("CacheService", "Could not add or update recent item record", e);
            }
        }
        return false;
    }

    /**
     * Uses update rather than save, so only a row that already exists is meant to change, and a
     * null record gives false.
     */
    private boolean updateRecentItemRecord(String accountId, StreamRecord record) {
        if (record != null) {
            DataAccess<StreamRecord> recordDataAccess = ServiceLocator2.getDatabase().getStreamAccess(accountId);
            try {
                return recordDataAccess.update(record);
            } catch (DaoException e) {
                Log2.error("CacheService", "Could not update recent item record", e);
            }
        }
        return false;
    }

    /**
     * An item without a stream id is not looked up and yields null, which makes deleteItem return
     * false.
     */
    private StreamRecord findRecentItem(String accountId, ItemViewModel item) {
        StreamRecord record = null;
        if (item != null && item.getStreamId() != null) {
            DataAccess<StreamRecord> recordDataAccess = ServiceLocator2.getDatabase().getStreamAccess(accountId);
            try {
                record = recordDataAccess.findById(item.getStreamId());

            } catch (DaoException e) {
                Log2.error("CacheService", "Could not get recent item record", e);
            }
        }
        return record;
    }

    /**
     * Keeps the item's place in the recent list. For example, a stored access time of 1000
     * replaces the current time that createRecentItem set, so a refresh does not move the item to
     * the top.
     */
    private StreamRecord refreshRecentItem(StreamRecord record, ItemViewModel item) {
        if (record != null) {
            StreamRecord modifiedRecord = createRecentItem(item);
            if (modifiedRecord != null) {
                modifiedRecord.lastAccessedDate = record.lastAccessedDate;
                return modifiedRecord;
            }
        }
        return null;
    }

    /**
     * Only folders, file views, notes and link navigators are recorded. Fields are checked in
     * order, and the first missing URL, parent URL, stream id or name returns null. A parent that
     * is a symbolic link stores its link URI as parentUrl, and only folders get a file count.
     */
    private StreamRecord createRecentItem(ItemViewModel item) {
        if (item instanceof FolderItem || item instanceof FileViewContract || item instanceof NoteView || item instanceof LinkNavigator) {
            StreamRecord record = new StreamRecord();
            if (item.getUrl() == null || anyEmpty(item.getUrl().toString())) {
                return null;
            }

            record.itemUrl = item.getUrl().toString();

            if (item.getParent() == null || item.getParent().getUrl() == null || anyEmpty(item.getParent().getUrl().toString())) {
                return null;
            }

            if (item.getParent() instanceof SymbolicLinkItemViewModel) {
                if (((SymbolicLinkItemViewModel) item.getParent()).getLinkUri() == null || anyEmpty(((SymbolicLinkItemViewModel) item.getParent()).getLinkUri().toString())) {
                    return null;
                }
                record.parentUrl = ((SymbolicLinkItemViewModel) item.getParent()).getLinkUri().toString();
            } else {
                record.parentUrl = item.getParent().getUrl().toString();
            }

            record.lastAccessedDate = System.currentTimeMillis();

            if (anyEmpty(item.getStreamId())) {
                return null;
            }

            record.streamId = item.getStreamId();

            if (anyEmpty(item.getName())) {
                return null;
            }

            record.name = item.getName();
            record.size = item.getSize();
            record.type = item.getItemType();
            if (item instanceof FolderItem) {
                record.numFiles = ((FolderItem) item).getFileCount();
            }
            return record;
        }
        return null;
    }

    /**
     * A type seen for the first time gets a new row with count 1, and an existing row has its
     * count raised by one and saved back.
     */
    @Override
    public void incrementInteraction(String accountId, String interactionType) {
        try {
            DataAccess<InteractionRecord> recordDataAccess = ServiceLocator2.getDatabase().getInteractionAccess(accountId);
            InteractionRecord record = getInteraction(accountId, interactionType);
            if (record != null) {
                record.count++;
                recordDataAccess.save(record);
            } else {
                record = new InteractionRecord();
                record.type = interactionType;
                record.count = 1;
                recordDataAccess.save(record);
            }
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not update user interaction", e);
        }

    }

    /**
     * Returns the first row whose interaction_type matches, or null when none matches or the query
     * fails.
     */
    private InteractionRecord getInteraction(String accountId, String interactionType) {
        DataAccess<InteractionRecord> dao = ServiceLocator2.getDatabase().getInteractionAccess(accountId);
        try {
            QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("user_interaction", accountId));
            qb.where("interaction_type== ?", interactionType);
            ArrayList<InteractionRecord> records = dao.query(qb, 0);
            if (records != null && records.size() > 0) {
                return records.get(0);
            }
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not get user interaction object", e);
        }
        return null;
    }

    /**
     * Sums the count column over all of the account's interaction rows, and returns 0 when the sum
     * cannot be read.
     */
    @Override
    public long getTotalInteractionCount(String accountId) {
        DataAccess<InteractionRecord> dao = ServiceLocator2.getDatabase().getInteractionAccess(accountId);
        try {
            return dao.sumColumn("interaction_count");
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not get Interactions count", e);
        }
        return 0;
    }

    /**
     * Reads the count of the first matching row directly, so an unknown type and a query error
     * both give 0.
     */
    @Override
    public long getInteractionCount(String accountId, String interactionType) {
        DataAccess<InteractionRecord> dao = ServiceLocator2.getDatabase().getInteractionAccess(accountId);
        try {
            QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("user_interaction", accountId));
            qb.where("interaction_type== ?", interactionType);
            ArrayList<InteractionRecord> records = dao.query(qb, 0);
            if (records != null && records.size() > 0) {
                return records.get(0).count;
            }
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not get Interactions count", e);
        }
        return 0;
    }

    /**
     * Upserts the single log row of type "nps" with the new time. It then deletes all of the
     * account's interaction counts, so counting starts again after each scheduled time. If the log
     * save throws, the counts are kept.
     */
    @Override
    public void setNpsDisplayTime(String accountId, long scheduledTime) {
        DataAccess<LogRecord> dao = ServiceLocator2.getDatabase().getLogAccess(accountId);
        try {
            QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("log_time", accountId));
            qb.where("log_type== ?", "nps");
            ArrayList<LogRecord> records = dao.query(qb, 0);
            if (records != null && records.size() > 0) {
                LogRecord rcd = records.get(0);
                rcd.time = scheduledTime;
                dao.save(rcd);

            } else {
                LogRecord log = new LogRecord();
                log.type = "nps";
                log.time = scheduledTime;
                dao.save(log);
            }
            clearInteractions(accountId);
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not update NPS display time", e);
        }
    }

    /**
     * Returns the stored time of the "nps" log row, or 0 when none exists or the read fails.
     */
    @Override
    public long getNpsDisplayTime(String accountId) {
        DataAccess<LogRecord> dao = ServiceLocator2.getDatabase().getLogAccess(accountId);
        try {
            QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("log_time", accountId));
            qb.where("log_type== ?", "nps");
            ArrayList<LogRecord> records = dao.query(qb, 0);
            if (records != null && records.size() > 0) {
                return records.get(0).time;
            }
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not update NPS display time", e);
        }
        return 0;
    }

    /**
     * Deletes every interaction row for the account; setNpsDisplayTime calls it after storing the
     * new time.
     */
    public void clearInteractions(String accountId) {
        DataAccess<InteractionRecord> interactionDao = ServiceLocator2.getDatabase().getInteractionAccess(accountId);
        try {
            interactionDao.deleteAll();
        } catch (DaoException e) {
            Log2.error("CacheService", "Could not delete NPS data", e);
        }
    }

    /**
     * A folder is tracked when it has a folder sync row, and a file when it has a file sync row
     * under its built stream URL. Any other item type never counts.
     */
    private boolean isTracked(String accountId, SFItem sfItem) {
        if (sfItem instanceof SFFolder) {
            return isFolderInSyncTable(accountId, sfItem.geturl().toString());
        } else if (sfItem instanceof SFFile) {
            return isFileInSyncTable(accountId, ShareFileUtils.buildStreamUrl(sfItem.geturl().toString(), sfItem.getId(), sfItem.getStreamID()));
        }
        return false;
    }

    /**
     * Dashes in the account id become underscores, so "ab-cd" gives "capabilities_ab_cd". A null
     * accountId throws.
     */
    public static String getCapabilitiesTableName(String accountId) {
        String tableName = "capabilities_";
        tableName += accountId.replace("-", "_");
        return tableName;

    }
    /* Local File */

    @Override
    public LocalFileInfo getLocalFile(String accountId, String itemId, boolean isFromProvider) {
        // With isFromProvider set, the provider table is searched by item_id and the first row is
        // wrapped. Otherwise the row keyed by itemId is read directly. Errors are printed with
        // printStackTrace rather than logged, and then null is returned.
        DataAccess<FileRecord> fileRecordDataAccess = ServiceLocator2.getDatabase().getFileAccess(accountId);
        try {
            if (isFromProvider) {
                QueryBuilder qb = new QueryBuilder(ColumnNames.forAccount("provider", accountId));
                qb.where("item_id=?", itemId);
                ArrayList<FileRecord> list = fileRecordDataAccess.query(qb, 1);
                if (list.size() > 0) {
                    return new LocalFile(list.get(0));
                }
                return null;
            }

            FileRecord fileRecord = fileRecordDataAccess.findById(itemId);
            if (fileRecord != null) {
                return new LocalFile(fileRecord);
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Deletes the local file row keyed by itemId, and a missing row gives false.
     */
    @Override
    public boolean deleteLocalFile(String accountId, String itemId) {
        DataAccess<FileRecord> fileRecordDataAccess = ServiceLocator2.getDatabase().getFileAccess(accountId);
        try {
            FileRecord fileRecord = fileRecordDataAccess.findById(itemId);
            if (fileRecord != null)
                return fileRecordDataAccess.delete(fileRecord);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * The table is chosen by the record's own accountId, so that field must be set before saving.
     */
    @Override
    public boolean saveFileRecord(FileRecord file) {
        DataAccess<FileRecord> fileRecordDataAccess = ServiceLocator2.getDatabase().getFileAccess(file.accountId);
        try {
            return fileRecordDataAccess.save(file);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /* ACCOUNTS */

    @Override
    public void registerAccount(String accountId, String name, String registeredID, String pushUrl, String key) {
        // Inserts a registration only when none exists for the account. An existing row is left
        // untouched even when the name, push URL or key passed in differ.
        try {
            DataAccess<AccountRecord> accountsRecordDataAccess = ServiceLocator2.getDatabase().getAccountAccess();
            AccountRecord record = accountsRecordDataAccess.findById(accountId);
            if (record == null) {
                record = new AccountRecord();
                record.accountId = accountId;
                record.name = name;
                record.registrationId = registeredID;
                record.pushUrl = pushUrl;
                record.key = key;
                accountsRecordDataAccess.save(record);
            }

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
    }

    /**
     * Deletes the registration row for the account, and a missing row gives false.
     */
    @Override
    public boolean unregisterAccount(String accountId) {
        try {
            DataAccess<AccountRecord> accountsRecordDataAccess = ServiceLocator2.getDatabase().getAccountAccess();
            AccountRecord record = accountsRecordDataAccess.findById(accountId);
            if (record != null)
                return accountsRecordDataAccess.delete(record);
        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return false;
    }

    /**
     * Reads from the shared registration table, which takes no account id, and returns null on a
     * read error.
     */
    @Override
    public AccountRecord getAccountRecord(String accountId) {
        try {
            DataAccess<AccountRecord> accountsRecordDataAccess = ServiceLocator2.getDatabase().getAccountAccess();
            return accountsRecordDataAccess.findById(accountId);

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }

    /**
     * Returns every row of the shared push_notification_registration table, or null when the query
     * fails.
     */
    @Override
    public List<AccountRecord> getAccountRecords() {
        try {
            DataAccess<AccountRecord> accountsRecordDataAccess = ServiceLocator2.getDatabase().getAccountAccess();
            return accountsRecordDataAccess.query(new QueryBuilder("push_notification_registration"), 0);

        } catch (DaoException e) {
            Log2.errorWithThrowable("CacheService", e);
        }
        return null;
    }


}
