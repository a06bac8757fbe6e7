/*
 * Implements SyncStore over one SQLite helper and two tables: upload_download_queue, holding
 * pending transfers with type 0 for downloads and type 1 for uploads, and syncmap_table, recording
 * each account's files and folders with their autosync flag and local path. Enqueue methods build
 * a QueueItem and insert it through QueueTableDao; takeNextItem picks the next row, markStarted
 * flags it and complete deletes it. Queue reads join the users table, so per-account settings such
 * as cellular sync filter and order the rows. ORM failures are logged, and reads then return null
 * instead of throwing.
 */
package com.bradarex.mobile.data.access;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradarex.core.log.Log2;
import com.bradarex.core.model.LocationType;
import com.bradarex.mobile.data.SyncStore;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mobile.orm.QueryBuilder;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;

import java.util.ArrayList;

public class TransferQueue implements SyncStore {

    public TransferQueue(Application application) {        
        // Both tables sit behind this one helper; every method below reads or writes through it.
        this.database = SyncMapDatabaseHelper.getInstance(application);
    }

    @Override
    public QueueItem enqueueDownload(FileViewContract file, boolean autoSync) {

        Log2.verbose(TAG, "Add download: " + file.getId());
        // A matching download row still under MAX_ATTEMPTS is returned as is, so two calls for the
        // same file queue only one download.
        QueueItem queueItem = findDownload(file);
        
        if (queueItem != null) {
            Log2.debug(TAG, "The download of this file has already been scheduled.");

        } else {
            queueItem = QueueItem.fromFileInfo(file, autoSync);
            // The sync map row is flagged before the insert, so if the insert fails and null is
            // returned the flag stays set.
            markFileForSync(file);
            queueItem = insertItem(queueItem);
        }

        return queueItem;
    }
    
    /**
     * Finds the sync map row by user, file and parent id; a missing row or failed save is only
     * logged and the download is still queued.
     */
    private void markFileForSync(FileViewContract file) {
        QueryBuilder query = new QueryBuilder()
            .where("user_id=?", file.getAccount().getId()) 
                .where("file_id=?", file.getId())
                .where("parent_id=?", file.getParentId());
        
        try {
            SyncMapItem item = SyncMapItemStore.getInstance().findOne(database, query);

            if (null == item) {
                Log2.errorWithThrowable(TAG,
                        new Exception("Trying to add a file to sync that doesn't exist on local cache. how?"));

            } else {
                item.setCheckAutosync(true);
                if (!saveSyncItem(item)) {
                    Log2.errorWithThrowable(TAG,
                            new Exception("Failed to save changes to the sync map"));
                }
            }

        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }
    }
    
    private QueueItem findDownload(FileViewContract file) {
        return findQueuedDownload(file.getAccount().getId(), file.getId());
    }

    @Override
    public QueueItem findQueuedDownload(String userId, String fileId) {

        // type=0 selects downloads; the newest row comes first (_id desc), so findOne returns the
        // latest one.
        QueryBuilder query = new QueryBuilder();
        query.where("type=0");
        query.where("user_id=?", userId);
        query.where("sf_id=?", fileId);
        // Rows that reached the limit are left out: with MAX_ATTEMPTS 5, a download tried 5 times
        // is not found and enqueueDownload adds a fresh row.
        query.where("attempts<?", String.valueOf(MAX_ATTEMPTS));
        query.orderBy("_id desc");
        QueueItem queueItem = null;

        try {
            queueItem = QueueTableDao.getInstance().findOne(
                                database,
                                query.getTable(),
                                query.getSelection(),
                                query.getSelectionArgs(),
                                query.getOrderBy());
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }
        
        return queueItem;
    }

    @Override
    public QueueItem enqueueUpload(String userId, UploadInfo info) {

        Log2.verbose(TAG, "Add upload: " + info.getLocalPath());
        // Uploads are not deduplicated here; each call inserts a new row, and removeEarlierUploads
        // can prune older unstarted ones for the same target.
        QueueItem queueItem = QueueItem.fromUpload(userId, info);
        return insertItem(queueItem);
    }

    @Override
    public QueueItem enqueueUploadForFolder(String userId, UploadInfo info, String folderId) {

        Log2.verbose(TAG, "Add upload: " + info.getLocalPath());
        QueueItem queueItem = QueueItem.fromUploadWithShare(userId, info, folderId);
        
        return insertItem(queueItem);
    }

    /**
     * Returns the same object on success and null when the insert reports false or throws, so
     * callers test the result for null.
     */
    private QueueItem insertItem(QueueItem queueItem) {

        try {

            if (!QueueTableDao.getInstance().insert(database, queueItem)) {
                Log2.errorWithThrowable(TAG, new Exception("Error adding download to queue"));
                queueItem = null;
            }

        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
            queueItem = null;
        }

        return queueItem;
    }

    @Override
    public void updateItem(QueueItem item)  {
        
        try {

            // A failed update is only logged; callers get no signal that it failed.
            if (!QueueTableDao.getInstance().update(database, item)) {
                Log2.errorWithThrowable(TAG, new Exception("Error updating queue item"));
            }

        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }
    }

    @Override
    public void deleteItem(QueueItem item) {
        
        try {

            if (!QueueTableDao.getInstance().delete(database, item)) {
                Log2.errorWithThrowable(TAG, new Exception("Error deleting item from queue"));
            }

        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }        
    }

    @Override
    public QueueItem findQueuedUpload(AccountModel user, String parentId) {

        QueueItem queueItem = null;
        try {
            // parentId is matched against sf_id of upload rows; unlike findQueuedDownload there is
            // no attempts limit, so a row at MAX_ATTEMPTS is still returned.
            QueryBuilder query = new QueryBuilder().
                where("user_id=?", user.getId()).
                where("sf_id=?", parentId).
                where("type=1").
                orderBy("_id desc");
            
            queueItem = QueueTableDao.getInstance().findOne(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);          
        }

        return queueItem;
    }

    @Override
    public QueueItem takeNextItem(AccountModel user, boolean usingCellular) {

        // Rows of all users are considered, with notStarted true so a started row is not excluded.
        // Because the order begins with started desc, a started row is handed back before anything
        // else; after that the given user's rows win over higher priority: user A's priority 0 row
        // comes before user B's priority 9 row.
        QueryBuilder q = buildQueueQuery(user, usingCellular, false, true);
        QueueItem item = null;

        try {
            // Columns are qualified with the table name because the join also exposes users
            // columns.
            q.where("upload_download_queue.attempts<?", String.valueOf(MAX_ATTEMPTS));
            // Accounts whose override setting equals 2 contribute no rows to this call.
            q.where("users.client_override_sync_settings<>2");
            item = QueueTableDao.getInstance().findOne(database, q);

            if (null != item) {
                // An item that is not ready is filled through populateDefaults with the given
                // account and written back before being returned.
                if (!item.isReadyToTransfer()) {

                    item.populateDefaults(user);
                    updateItem(item);
                }
            }
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
            item = null;
        }

        return item;
    }


    @Override
    public ArrayList<QueueItem> listQueue(AccountModel user, boolean usingCellular) {
        // FILTER_BY_USER limits the list to this account's rows.
        return listItems(user, usingCellular, FILTER_BY_USER);
    }

    private ArrayList<QueueItem> listItems(AccountModel user, boolean usingCellular, boolean filterByUser) {

        QueryBuilder q = buildQueueQuery(user, usingCellular, filterByUser, true);
        ArrayList<QueueItem> list = null;
        // Only rows flagged showinq=1 appear in listings; takeNextItem does not apply this filter.
        q.where("upload_download_queue.showinq=1");

        try {
            list = QueueTableDao.getInstance().query(database, q);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }
        return list;
    }

    /**
     * Builds the joined query that queue reads share; a null user adds neither the user filter nor
     * the user ordering.
     */
    private QueryBuilder buildQueueQuery(AccountModel user, boolean usingCellular, boolean filterByUser, boolean notStarted) {

        QueryBuilder q = new QueryBuilder("upload_download_queue inner join users on users.userid=upload_download_queue.user_id");

        if (filterByUser && (null != user)) {
            q.where("users.userid=?", user.getId());
        }

        // notStarted true leaves started rows in; false adds started=0, keeping only rows not yet
        // begun.
        if (!notStarted) {
            q.where("started=0");
        }

        if (usingCellular) {
            // On cellular, downloads pass only for accounts with cellular sync enabled, while
            // uploads always pass.
            q.where("((upload_download_queue.type=0 and users.client_cellular_sync_enabled=1) or upload_download_queue.type=1)");
        }

        // Held rows are left out of every queue read until clearHolds or setOnHold releases them.
        q.where("upload_download_queue.onhold=0");

        // Order: started row first, then the given user's rows, then highest priority, fewest
        // attempts and lowest _id.
        q.orderBy("upload_download_queue.started desc");

        if (null != user) {
            // Items of the given user first; quotes are doubled since the id is inlined into SQL
            q.orderBy("(case when users.userid='" + String.valueOf(user.getId()).replace("'", "''") + "' then 0 else 1 end)");
        }

        q.orderBy("upload_download_queue.priority desc").
                orderBy("upload_download_queue.attempts").
                orderBy("upload_download_queue._id");

        return q;
    }

    @Override
    public QueueItem setOnHold(QueueItem item, boolean isOnHold) {

        try {
            QueueTableDao dao = QueueTableDao.getInstance();
            // The flag is set on the object before the update, so when the update fails and null
            // is returned, the caller's object still carries the new value.
            item.setOnHold(isOnHold);

            if (!dao.update(database, item)) {
                Log2.debug(TAG, "Failed to put queue item on hold, it may have been removed");
                item = null;
            }

        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
            item = null;
        }

        return item;
    }

    // Remove all uploads for this file that occurred earlier than this
    // one, and have not started.
    @Override
    public void removeEarlierUploads(QueueItem item) {
        
        // Selection args bind in where order: user id, sf_id, then local id; type and started are
        // inlined. For an item with _id 12, unstarted uploads 7 and 10 to the same target are
        // deleted, while 14 and any started row stay.
        QueryBuilder q = new QueryBuilder("upload_download_queue").
                where("user_id=?", item.getUserId()).
                where("sf_id=?", item.getSfId()).
                where("type=1").
                where("_id<?", String.valueOf(item.getLocalId())).
                where("started=0");
        
        String sql = q.toDeleteSql();        
        SQLiteDatabase writeable = database.getWritableDatabase();        
        writeable.execSQL(sql, q.getSelectionArgs());
    }

    @Override
    public void markStarted(QueueItem item) {
        
        SQLiteDatabase writeable = database.getWritableDatabase();
        // One statement rewrites every row: the given _id gets started=1 and all others 0, so at
        // most one row in the queue is marked started. Marking 12 sets it to 1 and resets a
        // previously started 7 to 0.
        String sql = "update upload_download_queue set started=(case when _id=? then 1 else 0 end)";
        writeable.execSQL(sql, new String[]{String.valueOf(item.getLocalId())});
    }

    @Override
    public void clearHolds() {
        SQLiteDatabase writeable = database.getWritableDatabase();
        // Releases holds on every row of every user, so buildQueueQuery's onhold=0 filter admits
        // them again.
        String sql = "update upload_download_queue set onhold=0";
        writeable.execSQL(sql);
    }

    @Override
    public ArrayList<SyncMapItem> listAutoSyncFiles() {

        // Covers all accounts, ordered by user id so each account's files come together.
        QueryBuilder query = new QueryBuilder("syncmap_table").
                where("syncmap_table.check_autosync=1").
                orderBy("syncmap_table.user_id").
                where("type='file'");

        ArrayList<SyncMapItem> list = null;
        try {
            list = SyncMapItemStore.getInstance().query(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }

        return list;
    }

    @Override
    public ArrayList<SyncMapItem> listAutoSyncFilesForUser(String userId) {

        QueryBuilder query = new QueryBuilder("syncmap_table").
                where("syncmap_table.check_autosync=1").
                where("user_id=?", userId).
                where("type='file'");

        ArrayList<SyncMapItem> list = null;
        try {
            list = SyncMapItemStore.getInstance().query(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }

        return list;
    }

    @Override
    public ArrayList<SyncMapItem> listAutoSyncFoldersForUser(String userId) {
        QueryBuilder query = new QueryBuilder("syncmap_table").
                where("syncmap_table.check_autosync=1").
                where("user_id=?", userId).
                where("type='folder'");

        ArrayList<SyncMapItem> list = null;
        try {
            list = SyncMapItemStore.getInstance().query(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }

        return list;
    }

    /**
     * Returns false both when the update reports false and when it throws.
     */
    public boolean saveSyncItem(SyncMapItem item) {

        boolean success = false;
        try {
            success = SyncMapItemStore.getInstance().update(database, item);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }

        return success;
    }

    @Override
    public ArrayList<SyncMapItem> listSyncItems(String userId, String parentId, int filterFlags) {

        QueryBuilder query = new QueryBuilder().
                where("user_id=?", userId);

        // Two location names stand for virtual folders and select by flag instead of parent: the
        // shared view matches shared=1 and favorites matches favorite=1.
        if (LocationType.ALLSHARED.toString().equals(parentId)) {
            query.where("shared=1");
        } else if (LocationType.FAVORITES.toString().equals(parentId)) {
            query.where("favorite=1");
        } else {
            query.where("parent_id=?", parentId);
        }

        // filterFlags is a bitmask; only bit 1 is read, so flags 3 (binary 11) also give folders
        // only.
        if ((filterFlags & ITEM_FOLDERS_ONLY) == ITEM_FOLDERS_ONLY) {
            query.where("type='folder'");
        }

        ArrayList<SyncMapItem> list = null;
        try {
            list = SyncMapItemStore.getInstance().query(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }

        return list;
    }

    @Override
    public SyncMapItem findSyncItemByFileId(String userId, String fileId) {

        QueryBuilder query = new QueryBuilder().
                where("user_id=?", userId).
                where("file_id=?", fileId);

        SyncMapItem item = null;
        try {
            item = SyncMapItemStore.getInstance().findOne(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }

        return item;
    }

    @Override
    public SyncMapItem findSyncItemByStreamId(String userId, String streamId) {

        QueryBuilder query = new QueryBuilder().
                where("user_id=?", userId).
                where("streamId=?", streamId);

        SyncMapItem item = null;

        try {
            item = SyncMapItemStore.getInstance().findOne(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }

        return item;
    }

    @Override
    public void setMigratedFilePath(String fileId, String migratedFilePath) {
        SQLiteDatabase writeable = database.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("migrated_file_path", migratedFilePath);
        // COLLATE NOCASE matches the file id whatever its letter case, so 'AbC' updates a row
        // stored as 'abc', in every account.
        writeable.update("syncmap_table", values, "file_id=? COLLATE NOCASE", new String[]{fileId});
    }


    // The SyncStore names below answer through the queue and sync map methods above.

    @Override
    public void markSynced(String filePath, String md5) {
        ContentValues values = new ContentValues();
        values.put("local_hash", md5);
        // Updates every row with this destination path, across all accounts.
        database.getWritableDatabase().update("syncmap_table", values, "destination_path=?", new String[]{filePath});
    }

    @Override
    public void complete(QueueItem queueItem) {
        deleteItem(queueItem);
    }

    @Override
    public void delete(QueueItem queueItem) {
        deleteItem(queueItem);
    }

    @Override
    public SyncMapItem findSyncItem(String userId, String fileName) {
        // Matches by file name only; if several rows share the name, findOne returns one of them.
        return findOneSyncItem(new QueryBuilder().where("user_id=?", userId).where("filename=?", fileName));
    }

    @Override
    public void update(QueueItem queueItem) {
        updateItem(queueItem);
    }

    @Override
    public ArrayList<SyncMapItem> getChildSyncItems(String parentId) {
        return querySyncItems(new QueryBuilder().where("parent_id=?", parentId));
    }

    /**
     * pending lists only the items not started yet.
     */
    @Override
    public ArrayList<QueueItem> getQueueItems(AccountModel account, boolean pending) {
        // pending is inverted into notStarted: pending true passes false, which adds started=0.
        // Cellular is passed as false, so no cellular filter applies.
        QueryBuilder q = buildQueueQuery(account, false, FILTER_BY_USER, !pending);
        q.where("upload_download_queue.showinq=1");
        ArrayList<QueueItem> list = null;
        try {
            list = QueueTableDao.getInstance().query(database, q);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }
        return list;
    }

    @Override
    public ArrayList<SyncMapItem> getAllSyncItems() {
        return querySyncItems(new QueryBuilder("syncmap_table"));
    }

    /**
     * Removes every queue item, for all users.
     */
    @Override
    public void clear() {
        database.getWritableDatabase().delete(QueueTableDao.TABLE_NAME, null, null);
    }

    /**
     * Removes the user's sync map rows, i.e. the record of the account's offline files.
     */
    @Override
    public void deleteAccount(String userId) {
        database.getWritableDatabase().delete("syncmap_table", "user_id=?", new String[]{userId});
    }

    @Override
    public void remove(QueueItem queueItem) {
        deleteItem(queueItem);
    }

    @Override
    public SyncMapItem getSyncItem(String accountId, String id) {
        return findSyncItemByFileId(accountId, id);
    }

    @Override
    public ArrayList<SyncMapItem> getSyncItems(String folderId) {
        return getChildSyncItems(folderId);
    }

    @Override
    public ArrayList<SyncMapItem> getSyncItems(String userId, String destination, int version) {
        return listSyncItems(userId, destination, version);
    }

    @Override
    public QueueItem queueDownload(String accountId, String fileId) {
        // Only looks up a queued download and returns null when none exists; no row is inserted.
        return findQueuedDownload(accountId, fileId);
    }

    @Override
    public QueueItem addUpload(String accountId, UploadInfo uploadInfo) {
        return enqueueUpload(accountId, uploadInfo);
    }

    @Override
    public QueueItem addUpload(String accountId, UploadInfo uploadInfo, String targetId) {
        return enqueueUploadForFolder(accountId, uploadInfo, targetId);
    }

    @Override
    public QueueItem addFileQueueItem(FileViewContract fileItem, boolean allowCreateDirectory) {
        // The second argument is passed on as the autoSync flag of the new queue item.
        return enqueueDownload(fileItem, allowCreateDirectory);
    }

    @Override
    public QueueItem addAccountQueueItem(AccountModel accountModel, String path) {
        // path is passed as parentId, so it is matched against the sf_id of upload rows.
        return findQueuedUpload(accountModel, path);
    }

    @Override
    public QueueItem addAccountQueueItem(AccountModel accountModel, boolean priority) {
        // priority is passed as usingCellular, so true applies the cellular filter.
        return takeNextItem(accountModel, priority);
    }

    /**
     * Saves the item with its hold flag set to deferIfPossible, through setOnHold. Returns null
     * once saved, else the item that could not be saved.
     */
    @Override
    public QueueItem saveQueueItem(QueueItem queueItem, boolean deferIfPossible) {
        return setOnHold(queueItem, deferIfPossible) == null ? queueItem : null;
    }

    /**
     * Flags the sync map entry of the item's target (sf_id) for autosync, as enqueueDownload does
     * for a file. A missing entry is only logged.
     */
    @Override
    public void markForSync(QueueItem item) {
        // sf_id is used as the file id, and the lookup ignores the parent id, unlike
        // markFileForSync; a failed save is not logged here.
        SyncMapItem syncItem = findSyncItemByFileId(item.getUserId(), item.getSfId());
        if (null == syncItem) {
            Log2.debug(TAG, "No sync map entry to mark for sync: " + item.getSfId());
        } else {
            syncItem.setCheckAutosync(true);
            saveSyncItem(syncItem);
        }
    }

    @Override
    public SyncMapItem findSyncItemByUrl(String userId, java.net.URI url) {
        // String.valueOf turns a null URL into the text "null", which is then matched literally.
        return findOneSyncItem(new QueryBuilder().where("user_id=?", userId).where("v3_url=?", String.valueOf(url)));
    }

    /**
     * Sets the destination path of every sync map row of this file id.
     */
    @Override
    public void setLocalPath(String fileId, String localPath) {
        ContentValues values = new ContentValues();
        values.put("destination_path", localPath);
        database.getWritableDatabase().update("syncmap_table", values, "file_id=?", new String[]{fileId});
    }

    /**
     * Logs an OrmException and returns null, so callers must tell a failed query from an empty
     * list.
     */
    private ArrayList<SyncMapItem> querySyncItems(QueryBuilder query) {
        ArrayList<SyncMapItem> list = null;
        try {
            list = SyncMapItemStore.getInstance().query(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }
        return list;
    }

    /**
     * Returns null both when no row matches and when the lookup throws.
     */
    private SyncMapItem findOneSyncItem(QueryBuilder query) {
        SyncMapItem item = null;
        try {
            item = SyncMapItemStore.getInstance().findOne(database, query);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }
        return item;
    }

    /**
     * Applied in findQueuedDownload and takeNextItem, but not in findQueuedUpload.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Bit tested in listSyncItems' filterFlags.
     */
    private static final int ITEM_FOLDERS_ONLY = 1;
    
    private SQLiteOpenHelper database;

    private final static String TAG = "QueueImplementation";
    /**
     * Names the filterByUser argument of buildQueueQuery at call sites.
     */
    private final static boolean FILTER_BY_USER = true;
}
