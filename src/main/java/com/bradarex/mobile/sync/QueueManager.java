/*
 * Static front end to the sync store's transfer queue. Enqueue methods persist a download or
 * upload, start TransferService and broadcast the added and content-updated actions;
 * TransferService then pulls work through nextItem and startItem and reports back through
 * finishItem or failItem. Two static holders are shared across threads: pausedHolder, which makes
 * nextItem return null, and currentItemHolder, which records the item being transferred; each is
 * read and written only inside a synchronized block on itself. finishItem and failItem pause the
 * queue, clear tracking, settle the item and resume in a finally block, and resuming starts
 * TransferService again.
 */
package com.bradarex.mobile.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.shared.util.ValueHolder;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.IntentActionMessage;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.account.StringPairEvent;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mobile.sync3.FileSyncAdapter;

import java.io.File;
import java.util.ArrayList;

/***
 * Class used to manage the upload/download queue.
 *
 * This class represents the interface used to add items to the upload
 * and download queue.
 *
 * Items are then processed by the TransferService class one at a time.
 *
 * @see TransferService
 *
 */
public class QueueManager {

    /**
     * Item TransferService is transferring right now, set by startItem and cleared by
     * clearTracked; callers run on different threads, so it is accessed only while synchronized on
     * this holder.
     */
    private static final ValueHolder<QueueItem> currentItemHolder = new ValueHolder<>();
    /**
     * While true, nextItem hands out nothing; finishItem and failItem set it for the length of
     * their update so TransferService cannot take another item mid-settlement.
     */
    private static final ValueHolder<Boolean> pausedHolder = new ValueHolder<>(false);

    /** Enqueues a download for the given file. */
    public static QueueItem enqueueFile(FileViewContract child, boolean relativePath)  {
        // enqueueDownload persists the item first, so the service started by notifyItemQueued can
        // find it in the store.
        return notifyItemQueued(DataManager.getSyncStore().enqueueDownload(child, relativePath));
    }
    /**
     * Shared tail of download enqueueing: starts TransferService if it isn't running, broadcasts
     * downloadAddedAction (which SFSystemMonitor forwards to its listener's onStart) and the
     * type-based content-updated action, then returns the same item for chaining.
     */
    private static QueueItem notifyItemQueued(QueueItem item) {

        Context context = DataManager.getApplication();
        TransferService.startService(context);
        Intent serviceIntent;

        serviceIntent = new Intent(SFSystemMonitor.downloadAddedAction);
        context.sendBroadcast(serviceIntent);

        sendContentUpdatedBroadcast(item);
        return item;
    }

    public static void refreshSyncFolders(FolderItem item) {
        Context context = DataManager.getApplication();
        // Asks FileSyncAdapter to run a sync using the application context.
        FileSyncAdapter.requestSync(context);
    }

    public static QueueItem enqueueUpload(String userId, UploadInfo uploadInfo) {
        // addUpload stores the item before saveUploadInfo starts the service and broadcasts, so
        // the service can find it on its next nextItem call.
        QueueItem item = DataManager.getSyncStore().addUpload(userId, uploadInfo);
        saveUploadInfo(uploadInfo, item);
        return item;
    }

    /**
     * Puts an existing item back in line: resetTransfer is applied first, then notifyUploadAdded
     * broadcasts and writes the item back to the store.
     */
    public static void requeueItem(QueueItem item) {
        item.resetTransfer();
        notifyUploadAdded(item);
    }

    private static void notifyUploadAdded(QueueItem item) {
        Context context = DataManager.getApplication();
        TransferService.startService(context);
        Intent serviceIntent = new Intent(SFSystemMonitor.uploadAddedAction);
        context.sendBroadcast(serviceIntent);
        sendContentUpdatedBroadcast(item);

        // The reset item reaches the store only through this write, which runs after the
        // broadcasts.
        DataManager.getSyncStore().updateItem(item);
    }

    /**
     * Despite its name this does not store uploadInfo: it starts TransferService, broadcasts
     * uploadAddedAction and content-updated, and marks the item for sync only when the upload has
     * a parent name.
     */
    private static void saveUploadInfo(UploadInfo uploadInfo,
                                       QueueItem item) {
        Context context = DataManager.getApplication();
        TransferService.startService(context);
        Intent serviceIntent;
        serviceIntent = new Intent(SFSystemMonitor.uploadAddedAction);
        context.sendBroadcast(serviceIntent);
        sendContentUpdatedBroadcast(item);

        String parent = uploadInfo.getParentName();
        if (parent != null && !parent.isEmpty()) {
            // A null or empty parent name skips markForSync; for example a parent of "" leaves the
            // item unmarked.
            DataManager.getSyncStore().markForSync(item);
        }
    }

    public static QueueItem enqueueUploadWithParent(String userId, UploadInfo uploadInfo,
                                                String parentId) {
        // Same flow as enqueueUpload except that the store call also receives parentId.
        QueueItem item = DataManager.getSyncStore().enqueueUploadForFolder(userId, uploadInfo, parentId);
        saveUploadInfo(uploadInfo, item);
        return item;
    }

    public static boolean updateItem(QueueItem item, boolean newItem) {
        // A non-null result from saveQueueItem is treated as failure: it is logged and false is
        // returned without starting the service.
        if (DataManager.getSyncStore().saveQueueItem(item, newItem) != null) {
            Log2.debug("QueueManager", "Failed to update queue item");
            return false;
        }

        // Only updates of existing items start TransferService; new items are saved without waking
        // it.
        if (!newItem) {
            TransferService.startService(DataManager.getApplication());
        }

        return true;
    }

    public static QueueItem loadItem(String userId) {
        // The current account is read at call time, so the lookup follows whichever account is
        // active when called.
        return DataManager.getSyncStore().findQueuedUpload(ViewModels.getAccountManager().getCurrentAccount().getValue(),userId);
    }

    /**
     * Order matters: the notification keyed by the item's destination file name is cancelled
     * first, then the item is deleted, and only then is the content-updated broadcast sent so
     * listeners reload a list without it.
     */
    public static void removeItem(QueueItem item) {
        cancelNotification(item);
        DataManager.getSyncStore().deleteItem(item);
        sendContentUpdatedBroadcast(item);
    }

    /** Same as removeItem. */
    public static void remove(QueueItem item) {
        removeItem(item);
    }

    /**
     * Called by TransferService; returns null while paused, which makes the service stop until
     * resumeQueue starts it again. Otherwise the store picks the next item for the current account
     * and is told whether sync is blocked.
     */
    protected static QueueItem nextItem() {
        synchronized (pausedHolder) {
            if (pausedHolder.getValue()) {
                return null;
            }
        }
        return DataManager.getSyncStore().takeNextItem(ViewModels.getAccountManager().getCurrentAccount().getValue(), isSyncBlocked());
    }

    public static ArrayList<QueueItem> getQueuedItems() {

        ArrayList<QueueItem> items = DataManager.getSyncStore().listQueue(ViewModels.getAccountManager().getCurrentAccount().getValue(), isSyncBlocked());
        // Callers always get a list, never null: a null or empty store result becomes a new empty
        // ArrayList.
        return (items == null || items.isEmpty() ? new ArrayList<>() : items);
    }

    /** The items the queue screen lists. */
    public static ArrayList<QueueItem> getVisibleToTheUser() {
        return getQueuedItems();
    }

    public static boolean isSyncBlocked() {
        // True when the connection state reports that sync is not allowed; nextItem and
        // getQueuedItems pass this to the store.
        return !ViewModels.getConnectionState().getSyncAllowed().getValue();
    }

    public static void pauseQueue() {
        Log2.debug("QueueManager", "Pause queue");

        synchronized(pausedHolder) {
            pausedHolder.setValue(true);
        }
    }

    /**
     * Clearing the flag alone would leave a stopped service idle, so the service is started again
     * to pick up queued items.
     */
    public static void resumeQueue() {
        Log2.debug("QueueManager", "Resume queue");

        synchronized(pausedHolder) {
            pausedHolder.setValue(false);
        }

        TransferService.startService(DataManager.getApplication());
    }

    /**
     * Called inside finishItem and failItem; logs an error when no item is tracked or the tracked
     * one has a different local id, but clears tracking either way so the next item can start.
     */
    private static void clearTracked(QueueItem item) {
        synchronized (currentItemHolder) {
            if (currentItemHolder.getValue() == null || currentItemHolder.getValue().getLocalId() != item.getLocalId()) {
                Log2.errorWithThrowable("QueueManager", new Exception("our tracking of the item being processed failed!"));
            }

            currentItemHolder.setValue(null);
        }
    }

    /**
     * Settles a successful transfer with the queue paused: clears tracking, deletes the local
     * source for uploads when asked to, sets transferred bytes to the file size so the completion
     * broadcast carries a full count, broadcasts completion and removes the item. The finally
     * block resumes the queue and restarts the service even if a step throws.
     */
    protected static void finishItem(QueueItem item) {

        try {
            pauseQueue();

            // clear the currentItem while in this transaction the TransferService should not try
            // to get the next item.
            clearTracked(item);

            if (!item.isDownload()) {
                deleteUploadedFile(item);
            }

            item.setBytesTransferred(item.getFileSize());
            sendCompletionBroadcast(item);
            removeItem(item);
        } finally {
            resumeQueue();
        }
    }

    /**
     * Settles a failed transfer with the queue paused, then resumes in finally, including after
     * the early return on the retry path.
     */
    protected static void failItem(QueueItem item, String lastErrorMessage) {

        try {
            pauseQueue();

            // clear the currentItem while in this transaction the TransferService should not try
            // to get the next item.
            clearTracked(item);

           // Retry budget: when incrementAttempts returns 1 to 4 the item is retried, and 5 or
           // more makes the failure final.
           final int MAX_ATTEMPTS = 5;
            int attempts = item.incrementAttempts();
            // Retry path: the item is stored as not started, with resume set and the last error
            // recorded, and no error broadcast is sent.
            if( attempts <  MAX_ATTEMPTS) {
                // retry
                item.setStarted(false);
                item.setResume(true);
                item.setLastError( lastErrorMessage);

                DataManager.getSyncStore().updateItem(item);
                return;
            }


            // Reached only after the retry budget is spent; SFSystemMonitor shows this message as
            // a toast.
            sendErrorBroadcast(lastErrorMessage);

            // Final upload failures stay in the queue with resume off, and a retry event carrying
            // the user id and destination file name is posted; final download failures are
            // removed.
            if (item.isUpload()) {
                // for uploads, keep the original item around (so the user gets a chance to see the error and retry)
                // but we must reset the transfer so this item can be re-run
                item.setLastError( lastErrorMessage);
                item.setStarted(false);
                item.setResume(false);
                DataManager.getSyncStore().updateItem(item);
                sendContentUpdatedBroadcast(item);
                notifyRetryScheduled(item);
            } else {
                removeItem(item);
            }
        } finally {
            resumeQueue();
        }
    }

    /**
     * Runs only for finished uploads; deletes the local source when the item asks for
     * delete-after-upload and the file still exists, logging a failed delete instead of throwing
     * so finishItem continues.
     */
    private static void deleteUploadedFile(QueueItem item) {
        if (item.getSfId() != null && !item.getSfId().isEmpty()) {
        }

        if (item.isDeleteAfterUpload()) {
            File sourceFile = new File(item.getLocalSourcePath());
            if (sourceFile.exists()) {
                Log2.debug("QueueManager", "Transfer finished but original file hasn't been deleted yet.");
                boolean deleted = sourceFile.delete();
                if (!deleted) {
                    Log2.errorWithThrowable("QueueManager", new Exception("Failed to delete file that should have been deleted after upload"));
                } else {
                    Log2.debug("QueueManager", "Successfully deleted file after upload");
                }
            }
        }
    }

    /**
     * The action and extra key match what SFSystemMonitor.handleReceive checks before showing the
     * message as a long toast.
     */
    private static void sendErrorBroadcast(String message) {
        Context context = DataManager.getApplication();

        Intent errorIntent = new Intent("com.bradarex.mobile.sfsync.syncerror");
            errorIntent.putExtra("com.bradarex.mobile.sfsync.syncerror_msg",message);
            context.sendBroadcast(errorIntent);
            Log2.debug("QueueManager", "sendErrorBroadcast" + message);
    }

    /**
     * Type 1 sends upload complete plus a NamedToggleEvent for the item's URL; type 0 sends
     * download complete plus a StringPairEvent with the file and parent ids; any other type sends
     * nothing.
     */
    private static void sendCompletionBroadcast(QueueItem item) {
        Context context = DataManager.getApplication();
        Intent notifIntent = null;

        switch (item.getType()) {
            case 1:
                notifIntent = new Intent("com.bradarex.mobile.sfsync.uploadcomplete");
                notifIntent.putExtra("queueItem", item);
                context.sendBroadcast(notifIntent);
                ServiceLocator2.getEventBus().post(new NamedToggleEvent(item.getUrl(), true));
                break;
            case 0:
                notifIntent = new Intent("com.bradarex.mobile.sfsync.downloadcomplete");
                notifIntent.putExtra("queueItem", item);
                context.sendBroadcast(notifIntent);
                ServiceLocator2.getEventBus().post(new StringPairEvent(item.getSfId(), item.getSfParentId()));
                break;
        }
    }

    /**
     * Tells list screens to reload: type 1 gets the upload action, type 0 the download action, and
     * other types get nothing.
     */
    private static void sendContentUpdatedBroadcast(QueueItem item) {
        Context context = DataManager.getApplication();

        Intent intent;
        switch (item.getType()) {
            case 1:
                intent = new Intent("com.bradarex.mobile.sfsync.uploadcontentupdated");
                context.sendBroadcast(intent);
                break;
            case 0:
                intent = new Intent("com.bradarex.mobile.sfsync.downloadcontentupdated");
                context.sendBroadcast(intent);
                break;
        }
    }

    private static void notifyRetryScheduled(QueueItem item) {
        // Posts on the event bus with the item's user id and destination file name; called only
        // for uploads that failed for the last time.
        ServiceLocator2.getEventBus().post(new IntentActionMessage(item.getUserId(), item.getDestinationFileName()));
    }

    private static void cancelNotification(QueueItem item) {
        NotificationManager nm = (NotificationManager)
                DataManager.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag and id must match those used when the notification was posted; 4369 differs from
        // TransferService's foreground id 3102011, so the foreground notification is left alone.
        nm.cancel(item.getDestinationFileName(), 4369);
    }

    /**
     * Records the item as current before marking it started in the store; a null item clears
     * tracking and is returned as is.
     */
    protected static QueueItem startItem(QueueItem item) {

        synchronized (currentItemHolder) {
            currentItemHolder.setValue(item);
            if (item != null) {
                DataManager.getSyncStore().markStarted(item);
            }
            return item;
        }
    }

    public static boolean isTracked(QueueItem qi) {
        synchronized(currentItemHolder) {
            // Compares by local id, not by reference, so a reloaded copy of the current item still
            // counts as tracked.
            return currentItemHolder.getValue() != null && currentItemHolder.getValue().getLocalId() == qi.getLocalId();
        }
    }

    public static void clearQueue() {
        // Clears the store only; it sends no broadcast and leaves currentItemHolder and any
        // running transfer untouched.
        DataManager.getSyncStore().clear();
    }
}
