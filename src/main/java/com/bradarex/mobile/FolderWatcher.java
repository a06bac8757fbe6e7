/*
 * Keeps an account's decrypted folder emptied. On start it removes the folder's contents except
 * locally kept queue items, then watches the folder and deletes each file some time after it is
 * closed or moved in. startMonitoring runs monitorDirectory in the background, which starts a
 * DirectoryEventObserver; its events reach onFileEvent, which starts at most one DeleteTask per
 * pending file name. The pendingDeletes list is shared between the observer's thread and the
 * delete tasks, and every use of it goes through a synchronized method of the watcher. A delete
 * waits 20 seconds, and each further close or move of that name restarts the wait.
 */
package com.bradarex.mobile;

import android.os.FileObserver;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderWatcher extends ExecutorAsyncTask<String, Object, Object> {
    private static String logTag = "SFDecryptedDirectoryObserver";
    private final String path;
    private final AccountModel account;
    /**
     * 20 000 ms; onFileEvent stores it in an entry as 20 seconds.
     */
    private final long delayMs = 20*1000;
    /**
     * Set by monitorDirectory and cleared by stopMonitoring.
     */
    private DirectoryEventObserver observer;

    public FolderWatcher(AccountModel account) {
        this.account = account;
        // The folder path is resolved once here and kept for the watcher's life.
        path = ServiceLocator2.getFileStorage().getDecryptedFolder(account,false).getAbsolutePath();
    }
    public String getPath() {
        return path;
    }

    /**
     * One entry per file name waiting for deletion; names compare case-insensitively, so
     * "Report.PDF" and "report.pdf" share an entry.
     */
    ArrayList<PendingDelete> pendingDeletes = new ArrayList<>();
    private class PendingDelete{
        public PendingDelete(File file, long waitSeconds) {
            this.file = file;
            this.waitSeconds = waitSeconds;
        }
        File file;
        /**
         * Seconds to wait before the next check; 0 means no wait has been requested since the
         * delete task last looked.
         */
        long waitSeconds;
    }

    /**
     * Swaps in a new wait and returns the old one, or 0 when no entry has this name; the delete
     * task passes 0, so each call both reads and consumes the pending wait.
     */
    private synchronized long updateWaitTime(File file,long waitSeconds){
        String fileName = file.getName();
        for(PendingDelete pendingDelete:pendingDeletes){
            if(pendingDelete.file.getName().equalsIgnoreCase(fileName)){
                long oldWaitSeconds = pendingDelete.waitSeconds;
                pendingDelete.waitSeconds = waitSeconds;
                return oldWaitSeconds;
            }
        }
        return 0;
    }
    /**
     * Returns whether a delete is already pending for this name; with addDelay the wait becomes 20
     * seconds again, which the delete task picks up after its current sleep.
     */
    private synchronized boolean rescheduleIfPending(File file,boolean addDelay){
        boolean pending = false;
        String fileName = file.getName();
        for(PendingDelete pendingDelete:pendingDeletes){
            if(pendingDelete.file.getName().equalsIgnoreCase(fileName)){
                pending = true;
                Log2.debug(logTag, "is already scheuled for delete. Update wait timer: " + fileName);
                if(addDelay) {
                    pendingDelete.waitSeconds = 20;
                }
                break;
            }
        }
        return pending;
    }
    private synchronized void removePending(File file){
        String fileName = file.getName();
        for(PendingDelete pendingDelete:pendingDeletes){
            if(pendingDelete.file.getName().equalsIgnoreCase(fileName)){
                Log2.debug(logTag, "Removed from delete list: " + fileName);
                // Leaves the loop straight after removing, because continuing a for-each over the
                // changed ArrayList would throw ConcurrentModificationException.
                pendingDeletes.remove(pendingDelete);
                break;
            }
        }
    }
    public synchronized void onFileEvent(String file, int eventType) {
        // Events are compared with ==, so only a value equal to one of these three constants
        // counts; any other value, including one with extra flag bits, is ignored.
        if (eventType == FileObserver.CLOSE_NOWRITE || eventType == FileObserver.CLOSE_WRITE
                || eventType == FileObserver.MOVED_TO) {
            File f = new File(file);
            if (!f.getName().contains(".ctxdec")) {
                // Trace: a CLOSE_WRITE for a.docx adds an entry with 20 seconds and starts a task;
                // a CLOSE_NOWRITE for it 5 seconds later finds the entry, resets it to 20 and
                // starts nothing. Names containing ".ctxdec" never get here.
                if(!rescheduleIfPending(f, true)) {
                    // The delete task runs in the background, so the wait and the delete do not
                    // block this thread. Its entry is added here first, so a later event for the
                    // same name resets the wait instead of starting a second delete.
                    pendingDeletes.add(new PendingDelete(f, delayMs / 1000));
                    new DeleteTask(f).executeAsync(new String[0]);
                }
            }
        }
    }
    
    private List<String> getIgnoredPaths(){
        ArrayList<String> ignoredPaths = new ArrayList<>();
        // Lists only items kept locally; their local paths are passed to deleteChildren so those
        // files survive the start-up clear.
        for(final QueueItem queueItem :DataManager.getSyncStore().getQueueItems(account,false)){
            if(queueItem.isKeptLocally()){
                String path = queueItem.getLocalPath();
                ignoredPaths.add(path);
                Log2.debug(logTag, "FileWatcher will ignore: " + path);
            }//end if
        }//end for
        return ignoredPaths;
    }
    protected Object monitorDirectory(String... params) {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The observer is started before the clear, so a file closed while the clear runs still
        // reaches onFileEvent.
        observer = new DirectoryEventObserver(path);
        observer.startWatching();
        boolean deleteStatus = AppUtils.deleteChildren(directory,getIgnoredPaths());

        Log2.debug(logTag, "Start monitor for : " + path + "Content deletion status: " + deleteStatus);
        // The task ends here, while FileObserver keeps delivering events on its own thread until
        // stopWatching is called.
        return null;
    }

    public void stopMonitoring() {
        if (observer != null) {
            observer.stopWatching();
            // Null after stopping, so a second call skips this step.
            observer = null;
        }

        if (!isCancelled()) {
            // Cancels the monitoring task itself; DeleteTasks already started are separate tasks
            // and keep running.
            cancel(true);
        }
    }

    public void startMonitoring() {
        // Starts the task with an empty parameter array; doInBackground then calls
        // monitorDirectory.
        executeAsync(new String[0]);
    }

    class DirectoryEventObserver extends FileObserver {
        /**
         * FileObserver reports names relative to the watched folder, so onEvent joins this path
         * and the name to build the path handed to onFileEvent.
         */
        String watchPath;

        public DirectoryEventObserver(String path) {
            super(path);
            this.watchPath = path;
        }

        /**
         * Logs only when verbose is set, and marks the event handled on any match.
         */
        private boolean matchEvent(int mask, int eventType, String eventTypeName, String file, boolean verbose) {
            if (mask == eventType) {
                if (verbose) {
                    Log2.verbose(logTag, "File: " + file + " Event: " + eventTypeName + "(" + mask + ")");
                }
                eventHandled = true;
                return true;
            }
            return false;
        }
        /**
         * Reset at the start of each onEvent and set by any matching constant, so an event that
         * matches none is logged as UN_IDENTIFIED.
         */
        boolean eventHandled;
        @Override
        public void onEvent(int event, String file) {
            eventHandled = false;
            /**
             * Data was read from a file
             */
            matchEvent(event, FileObserver.ACCESS, "FileObserver.ACCESS", file, false);
            /**
             * Metadata (permissions, owner, timestamp) was changed explicitly
             */
            matchEvent(event, FileObserver.ATTRIB, "FileObserver.ATTRIB", file, true);
            /**
             * Someone had this file open for read, and has closed it
             */
            matchEvent(event, FileObserver.CLOSE_NOWRITE, "FileObserver.CLOSE_NOWRITE", file, true);
            /**
             * Someone had this file open for write, and has closed it
             */
            matchEvent(event, FileObserver.CLOSE_WRITE, "FileObserver.CLOSE_WRITE", file, true);
            /**
             * File or directory was created inside watched directory
             */
            matchEvent(event, FileObserver.CREATE, "FileObserver.CREATE", file, true);
            /**
             * File or directory was deleted inside watched directory
             */
            matchEvent(event, FileObserver.DELETE, "FileObserver.DELETE", file, true);
            /**
             * File was modified
             */
            matchEvent(event, FileObserver.MODIFY, "FileObserver.MODIFY", file, false);
            /**
             * File was moved from X
             */
            matchEvent(event, FileObserver.MOVED_FROM, "FileObserver.MOVED_FROM", file, true);
            /**
             * File was moved to Y
             */
            matchEvent(event, FileObserver.MOVED_TO, "FileObserver.MOVED_TO", file, true);
            /**
             * Watched file or directory was moved
             */
            matchEvent(event, FileObserver.MOVE_SELF, "FileObserver.MOVE_SELF", file, true);
            /**
             * Watched file or directory was opened
             */
            matchEvent(event, FileObserver.OPEN, "FileObserver.OPEN", file, true);
            // Every event is forwarded, matched or not; onFileEvent does the filtering.
            onFileEvent(watchPath + File.separator + file, event);
            if (!eventHandled) {
                Log2.verbose(logTag, "File: " + file + " Event: UN_IDENTIFIED(" + event + ")");
            }
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        return monitorDirectory(params);
    }

    private class DeleteTask extends ExecutorAsyncTask{
        private File file;
        public DeleteTask(File file) {
            this.file = file;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // params is the empty String array that onFileEvent passes to executeAsync.
            return runScheduledDelete((String[]) params);
        }
        /**
         * Tries up to retryTimes deletes, stopping at the first success; a thrown exception is
         * logged and counts as a failed try. With 5 tries and addDelay, a file that never deletes
         * costs 5 attempts and 5 sleeps of 50 ms, 250 ms in all, since a sleep follows the last
         * failed try too.
         */
        private boolean deleteWithRetries(File target,int retryTimes,boolean addDelay) throws Exception
        {
            Log2.debug(logTag, "deleteFileWithRetriesAndPauses");
            boolean res = false;
            int retry = 0;
            do {
                try {
                    res = target.delete();
                } catch (Exception e) {
                    Log2.errorWithThrowable(logTag, e);
                }
                if(!res&&addDelay){
                    Thread.sleep(50);
                }
                retry++;
            } while (retry < retryTimes && !res);
            Log2.debug(logTag, target.getName() + "delete = " + res);

            return res;
        }

        protected Integer runScheduledDelete(String... params) {
            try {
                Log2.debug(logTag, "Scheduled delete of : " + file.getName());
                // Reads the 20-second wait of the entry added by onFileEvent and zeroes it. Each
                // pass sleeps, then picks up any wait set meanwhile by rescheduleIfPending. The
                // loop ends when no new wait was set.
                long waitSeconds = updateWaitTime(file, 0);
                // Trace: an event at 0 s stores 20; the task takes 20 and sleeps; an event at 12 s
                // stores 20 again; at 20 s the task takes that 20 and sleeps to 40 s, then finds 0
                // and deletes.
                while(waitSeconds>0){
                    Thread.sleep(waitSeconds*1000);
                    waitSeconds = updateWaitTime(file, 0);
                    if (waitSeconds>0){
                        Log2.debug(logTag, "Re-Scheduled delete of : " + file.getName());
                    }
                }
                boolean delete = deleteWithRetries(file, 5, true/*add delay*/);
                Log2.debug(logTag, "Delete Status for: " + file.getName() + " = " + delete);
                // Dropping the entry lets a later event for this name start a new task.
                removePending(file);
            } catch (Exception e) {
                Log2.errorWithThrowable(logTag, e);
            }
            return null;
        }
    }
}
