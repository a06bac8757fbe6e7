/*
 * Receives system events (battery, media removal, background data setting, phone state, screen on)
 * and the app's own sync actions, and turns them into calls on a ProgressListener and short
 * toasts. handleReceive compares each intent action against Android constants and the public
 * action strings declared here, some of which QueueManager broadcasts, and dispatches to one
 * private handler; unmatched actions are only logged. Most handlers do nothing while syncListener
 * is null, and the sync-error handler shows the message QueueManager.sendErrorBroadcast put in the
 * intent.
 */
package com.bradarex.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFBroadcastReceiver;
import com.bradarex.mobile.shared.progress.ProgressListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;

public class SFSystemMonitor extends SFBroadcastReceiver {

    /**
     * Fetched lazily on the first received intent and kept for the receiver's lifetime.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Target of most handlers; while it is null those handlers return without effect.
     */
    private ProgressListener syncListener;
    /**
     * Must be true, together with a listener, for resumeAction to reach onResume.
     */
    private boolean resumePending;
    
    /**
     * Used by the storage-removal, background-data and sync-error handlers.
     */
    public void showToast(Context ctx, String txt, int duration){
        Toast toast = Toast.makeText(ctx, txt , duration);
        toast.show();
    }
    
    /**
     * Action strings compared in handleReceive; QueueManager builds its added broadcasts from
     * downloadAddedAction and uploadAddedAction.
     */
    public static  String downloadUpdateReadyAction = "com.bradarex.mobile.sfsync.downloadupdateready";
    public static  String uploadUpdateReadyAction = "com.bradarex.mobile.sfsync.uploadupdateready";
    public static String cancelDownloadAction = "com.bradarex.mobile.sfsync.canceldownload";
    public static String cancelUploadAction = "com.bradarex.mobile.sfsync.cancelupload";
    public static String uploadDoneAction = "com.bradarex.mobile.sfsync.uploaddone";
    public static String pauseDownloadAction = "com.bradarex.mobile.sfsync.pausedownload";
    public static String resumeAction = "com.bradarex.mobile.sfsync.resume";
    public static String downloadAddedAction = "com.bradarex.mobile.sfsync.downloadadded";
    public static String uploadAddedAction = "com.bradarex.mobile.sfsync.uploadadded";
    public static String syncItemAddedAction = "com.bradarex.mobile.sfsync.syncitemadded";
    public static String syncItemRemovedAction = "com.bradarex.mobile.sfsync.syncitemremoved";
    /**
     * Boolean extra key read by handleShutdown; it holds the same text as
     * showShutdownMessageAction.
     */
    public static String showShutdownExtra = "com.bradarex.mobile.sfsync.showshutdownmessage";
    public static String showShutdownMessageAction = "com.bradarex.mobile.sfsync.showshutdownmessage";
    public static String shutdownAction = "com.bradarex.mobile.sfsync.shutdown";

    @Override
    public void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // Battery intents are dispatched before the log call, so they are never logged; every
        // other action is logged, then matched in order, and an unmatched action leaves only the
        // log line.
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            handleBatteryChanged(intent);            
        }
        else
        {
            
            Log2.debug("SFSystemMonitor", action);

            // Sent by QueueManager.sendErrorBroadcast once an item runs out of retries.
            if (action.equals("com.bradarex.mobile.sfsync.syncerror")) {
                handleSyncError(context, intent);
            }
            else if (action.equals(Intent.ACTION_MEDIA_REMOVED) ||
                     action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                     action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)){
                // Media removal, unmount and bad removal are handled alike.
                handleStorageRemoved(context);
            }
            else if (action.equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
                handleBackgroundDataChanged(context);
            }
            else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                handlePhoneState(intent);
            }
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                handleScreenOn();
            }
            else if (action.equals(cancelDownloadAction) ||
                     action.equals(cancelUploadAction)) {
                     // Both cancel actions go to the same listener call.
                     handleCancel();
            }
            else if (action.equals(resumeAction)) {
                handleResume();
            }
            else if (action.equals(downloadAddedAction)) {
                handleDownloadAdded();
            }
            else if (action.equals(uploadAddedAction)) {
                handleUploadAdded();
            }
            else if (action.equals(pauseDownloadAction)) {
                handleDownloadPaused();
            }
            else if (action.equals("com.bradarex.mobile.sfsync.downloaddeleted")) {
                handleDownloadDeleted(intent);
            }
            else if (action.equals("com.bradarex.mobile.sfsync.uploaddeleted")) {
                handleUploadDeleted(intent);
            }
            else if (action.equals("com.bradarex.mobile.sfsync.foldersyncremoved")) {
                handleFolderSyncRemoved(intent);
            }
            else if (action.equals(shutdownAction)) {
                handleShutdown(intent);
            }
            else if (action.equals(syncItemAddedAction)) {
                handleSyncItemAdded();
            }
            else if (action.equals(syncItemRemovedAction)) {
                handleSyncItemRemoved();
            }
        }
    }

    /**
     * syncItemRemovedAction reaches the listener as onFinish.
     */
    private void handleSyncItemRemoved() {
        if (syncListener != null) {
            syncListener.onFinish();
        }
    }

    /**
     * syncItemAddedAction reaches the listener as onError.
     */
    private void handleSyncItemAdded() {
        if (syncListener != null) {
            syncListener.onError();
        }
    }

    /**
     * The flag is the shutdown extra when present and true otherwise, including for a null intent;
     * an extra of false gives setIndeterminate(false).
     */
    private void handleShutdown(Intent intent) {
        boolean message = true;
        if (intent != null) {
            message = message & intent.getBooleanExtra(showShutdownExtra, true);
        }    
        if (syncListener != null) {
            syncListener.setIndeterminate(message);
        }
    }

    private void handleFolderSyncRemoved(Intent intent) {
        String sfid = intent.getStringExtra("sfid");
        String userId = intent.getStringExtra("userid");
        long treeId  = intent.getLongExtra("treeid", 0L);
        if (syncListener != null) {
           // Forwards sfid and userid only when both extras are present.
           if (sfid != null && userId != null) {
               syncListener.setStatus(sfid, userId);
           }
        }
    }

    /**
     * An id of 0, which is also the default when the extra is missing, is ignored; any other id
     * goes to setTotal.
     */
    private void handleUploadDeleted(Intent intent) {
        long id = intent.getLongExtra("id", 0);
        if (syncListener != null) {
            if (id != 0) {
                syncListener.setTotal(id);
            }
        }
    }

    /**
     * Same id rule as handleUploadDeleted, but the id goes to setProgress.
     */
    private void handleDownloadDeleted(Intent intent) {
        long id = intent.getLongExtra("id", 0);
        if (syncListener != null) {
           if (id != 0) {
               syncListener.setProgress(id);
           } 
        }
    }

    private void handleDownloadPaused() {
        if (syncListener != null) {
            syncListener.onPause();
        }
    }

    private void handleUploadAdded() {
        if (syncListener != null) {
            syncListener.onComplete();
        }
    }

    private void handleDownloadAdded() {
        if (syncListener  != null) {
            syncListener.onStart();
        }
    }

    private void handleResume() {
        if (syncListener  != null && resumePending) {
            syncListener.onResume();
        }
    }

    private void handleCancel() {
        if (syncListener != null) {
            syncListener.onCancel();
        }
    }

    private void handleScreenOn() {
        
    }

    /**
     * Only the idle state resumes the listener; ringing and off-hook states leave it as is.
     */
    private void handlePhoneState(Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && syncListener != null) {
            syncListener.onResume();
        }
    }

    private void handleBackgroundDataChanged(Context context) {

        // Connectivity is read from the app's connection state, not from the intent.
        boolean connected = ViewModels.getConnectionState().getConnected().getValue();
        
        Log2.debug("SFSystemMonitor", "onReceived: ACTION_BACKGROUND_DATA_SETTING_CHANGED: connected?" + connected);
        // Disconnected: pause and show a short toast, both only when a listener exists. Connected:
        // resume only if the listener reports itself cancelled.
        if (!connected) {
            if (syncListener != null) {
                syncListener.onPause();
                showToast(context, context.getString(R.string.strSyncOffPauseDownload), Toast.LENGTH_SHORT);
            }
        }
        else {
            if (syncListener != null) {
                if (syncListener.isCancelled()) {
                    syncListener.onResume();
                }
            }
        }
    }

    /**
     * Pauses the listener and shows a toast; any exception from these calls is logged instead of
     * escaping the receiver.
     */
    private void handleStorageRemoved(Context context) {
        try {
            if (syncListener != null) {
                syncListener.onPause();
                showToast(context, context.getString(R.string.strExStorageRemoved), Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e) {
            Log2.errorWithThrowable("SFSystemMonitor", e);
        }
    }

    private void handleBatteryChanged(Intent intent) {
        // Level, scale and status fall back to -1 when the extra is missing.
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        int status = intent.getIntExtra("status", -1);

        int percentage = 0;
        if (scale > -1 || level > -1) {
          // Integer division truncates: level 9 with scale 100 gives 9, and level 45 with scale 50
          // gives 90.
          percentage =  (100 * level) / scale;
        }

        if (percentage < 10) {
            // we are below 10%
            if (status != BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                    }
            }
        }
    }

    private void handleSyncError(Context context, Intent intent) {
        // Extra key matches the one QueueManager.sendErrorBroadcast writes; the message is shown
        // as a long toast.
        String message = intent.getStringExtra("com.bradarex.mobile.sfsync.syncerror_msg");
        showToast(context, message, Toast.LENGTH_LONG);
        }

   
}
