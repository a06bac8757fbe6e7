package com.bradarex.mobile.sync;

import com.pelvaro.sharefile.api.g.a.c_2;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.services.ServiceLocator2;

public class SyncTask extends ExecutorAsyncTask {

    private final FolderItem syncTarget;
    private final SyncTask.SyncCallback listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return runSync((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object success) {
        notifyResult((Boolean) success);
    }

    public interface SyncCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * SyncTask constructor
     *
     * @param target   item used to trigger the sync.
     * @param listener A listener for handling the result of the sync task.
     */
    public SyncTask(FolderItem target, SyncCallback listener) {
        syncTarget = target;
        this.listener = listener;
    }

    protected Boolean runSync(Void... arg0) {
        c_2 syncRequest = new c_2();
        
        // The target's account id and URI select what is synced.
        return ServiceLocator2.getSyncApi().startSync(syncTarget.getAccount().getId(), syncTarget.getUri().toString(), syncRequest);
    }

    protected void notifyResult(Boolean result) {
        if (result) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public static void start(FolderItem target, SyncCallback listener) {
        // Executes the task so runSync runs in the background. Listener callbacks
        // come only from onPostExecute when the task is executed.
        new SyncTask(target, listener).execute((Void[]) null);
    }

}
