/*
 * Background service that runs queued transfers one at a time. Each start command launches
 * workerThread, which calls processNextItem to take an item from QueueManager, track it with
 * startItem, show a foreground progress notification and run a download or upload task on
 * AsyncTask's thread pool. When the task's onPostExecute or the capability callback reports the
 * result, onTransferFinished hands the item to finishItem or failItem, clears currentItem and
 * currentTask and loops back into processNextItem. The service stops itself when the network is
 * down or nextItem returns nothing, and progress is throttled to one notification and broadcast
 * every 500 ms.
 */
package com.bradarex.mobile.sync;

import com.pelvaro.common.async.callback.ResultCallback;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFService;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.progress.ProgressIntents;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.transfer.DownloadQueueItemTask;
import com.bradarex.mobile.transfer.QueueItemTask;
import com.bradarex.mobile.transfer.QueueItemUploadTask;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/***
 * Service responsible for uploads and downloads
 * 
 *         Items are taken from the queue one at a time and
 *         processed in the background.
 * 
 * @see QueueManager
 * 
 */
public class TransferService extends SFService {

    /**
     * Non-null from nextItem until onTransferFinished clears it; processNextItem refuses to start
     * another item while it is set, which keeps transfers to one at a time.
     */
    private QueueItem  currentItem         = null;
    /**
     * Task running currentItem; onTransferFinished reads its error when building the failure
     * message.
     */
    private QueueItemTask currentTask  = null;
    /**
     * Time of the last progress notification; reset to 0 when a transfer starts so its first
     * progress update is always shown.
     */
    private long       lastNotifyTime      = 0;
    /**
     * Scaled app icon, decoded once and reused for every notification.
     */
    private Bitmap     largeIcon           = null;

    /**
     * Created by buildNotification for each item and reused by buildProgressNotification; set to
     * null when the service stops.
     */
    private NotificationCompat.Builder notificationBuilder = null;

    @Override
    public IBinder handleBind(Intent arg) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    @Override
    public int handleStartCommand(Intent intent, int flags, int startId) {
        Log.d("TransferService", "onStartCommand");      
        try {
            // A Thread can be started only once, so a later start command on the same instance
            // throws IllegalThreadStateException here, which is logged; START_STICKY asks Android
            // to recreate the service if its process is killed.
            workerThread.start();
        } catch (Exception e) {
        Log2.errorWithThrowable("TransferService", e);
        }
        return START_STICKY;
    }

    /**
     * True when an active network is connected or connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = 
            (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
          return true;
        }
        return false;
    }

    /**
     * Entry of the processing loop, called from workerThread and again after each finished
     * transfer.
     */
    private void processNextItem() {
        if (currentItem != null) {
            Log2.debug("TransferService", "There is already one item being processed - return");
            return;
        }

        // Without a network the service stops; queued items stay in the store until the next
        // startService.
        if (!isNetworkAvailable()) {
            Log2.info("TransferService", "Network is not available - stop service");
            stopTransferService();
            return;
        }
        
        // Null when the queue is paused or the store has nothing for the current account, in which
        // case the service stops.
        currentItem = QueueManager.nextItem();
        if (currentItem == null) {
            Log2.debug("TransferService", "Nothing left in the queue that can be processed now");
            stopTransferService();
            return;
        }

        try {
            Log2.debug("TransferService", "Process new item");
            startTransfer();
        } catch (Exception e) {
            // A failure while starting goes through failItem, which clears tracking and counts an
            // attempt, then the loop moves on to the next item.
            Log2.errorWithThrowable("TransferService", e);
            QueueManager.failItem(currentItem, "Exception processing transfer");
            currentTask = null;
            currentItem = null;
            processNextItem();
        }
    }
    
    private void startForegroundNotification() {
        if (currentItem == null) {
            return;
        }
        
        lastNotifyTime = 0;
        
        Notification notification = buildNotification();
        // Puts the service in the foreground with id 3102011 and posts the same notification
        // through NotificationManager.
        startForeground(3102011, notification);
        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(3102011, notification);
     }
    
    private void updateProgress(long progress) {
        if (currentItem == null) {
            return;
        }
        
        // Throttled to one update per 500 ms: after an update at 1000 ms, one at 1200 ms is
        // dropped and one at 1500 ms is sent.
        if (System.currentTimeMillis() - lastNotifyTime >= 500) {
            lastNotifyTime = System.currentTimeMillis();
            Notification notification = buildProgressNotification(progress);
            NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(3102011, notification);
            
            String intentName = null;
            // The broadcast action follows the transfer direction; the extras carry the
            // destination name, byte count and the item's local id.
            if (currentItem.isDownload()) {
                intentName = "com.bradarex.mobile.sfsync.downloadprogressupdated";
            }
            else {
                intentName = "com.bradarex.mobile.sfsync.uploadprogressupdated";
            }
            Intent intent = new Intent(intentName);
            intent.putExtra(ProgressIntents.progressDetailsAction, currentItem.getDestinationName());
            intent.putExtra(ProgressIntents.progressAction,progress);
            intent.putExtra("transID",currentItem.getLocalId());
            DataManager.getApplication().sendBroadcast(intent);    
        
        }
    }
    
    private void stopTransferService() {
        Log2.info("TransferService", "Stopping Service");
        // stopSelf ends the service; dropping the builder makes the next item build a fresh
        // notification.
        stopForeground(true);
        stopSelf();      
        notificationBuilder = null;
    }
    
    private void startTransfer() throws Exception {
        if (currentItem == null) {
            return;
        }

        // Tracking and the store's started flag are set before the account check, so a missing
        // account reaches the catch in processNextItem with tracking still to clear.
        currentItem = QueueManager.startItem(currentItem);
        AccountModel account = ServiceLocator2.getAccountRepository().findByUserId(currentItem.getUserId());
        if (account == null) {
            throw new Exception("File transfer error: user not found");
        }

        startForegroundNotification();

        // Type 0 downloads and type 1 uploads; any other type throws so that processNextItem fails
        // the item.
        switch(currentItem.getType()) {
            case 0:
                startDownload();
                break;
            case 1:
                // make sure we have upload capabilities established
                if (currentItem.getUrl() != null) {
                    ServiceLocator2.getCapabilityService().loadCapabilities(account, currentItem.getUrl(), new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            startUpload();
                        }

                        @Override
                        public void onError(int statusCode, String statusMessage, Exception throwable) {
                            Log2.errorWithThrowable("TransferService", new Exception("Cannot upload File since we don't have capabilities loaded"));
                            onTransferFinished(false, throwable);
                        }
                    });
                }
                else {
                    startUpload();
                }
                break;
            default:
                String message = "Invalid Transfer Type";
                throw new Exception(message);
        }
    }
    
    private void startDownload() {
        // The task reports progress into updateProgress and, in onPostExecute, passes its Boolean
        // result and error to onTransferFinished.
        currentTask = new DownloadQueueItemTask() {
            @Override
            protected void reportProgress(long progress) {
                updateProgress(progress);
            }

            @Override
            protected void onPostExecute(Object result) {
                onTaskFinished((Boolean) result);
            }
            
            protected void onTaskFinished(Boolean result) {
                Log2.info("TransferService", "Finished processing download: " + result);
                onTransferFinished(result, this.error);
            }
        };
        
        // Runs on AsyncTask's thread pool with the current item as the only parameter.
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new QueueItem[]{currentItem});
    }
    
    private void startUpload() {
        // Mirrors startDownload with an upload task.
        currentTask = new QueueItemUploadTask() {
            @Override
            protected void reportProgress(long progress) {
                updateProgress(progress);
            }

            @Override
            protected void onPostExecute(Object result) {
                onTaskFinished((Boolean) result);
            }
            
            protected void onTaskFinished(Boolean result) {
                 Log2.info("TransferService", "Finished processing upload: " + result);
                 onTransferFinished(result, this.error);
            }
        };
        
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new QueueItem[]{currentItem});
    }
    
    /**
     * Success goes to finishItem; failure goes to failItem with a message built by b_2.a from the
     * task's error (null when no task was created) and the exception message, or "Unspecified
     * Error" when there is none. Both fields are cleared before the loop continues, because
     * processNextItem refuses to run while currentItem is set.
     */
    private void onTransferFinished(boolean success, Exception error) {
        if (!success) {
            QueueManager.failItem(currentItem, com.pelvaro.sharefile.api.f.b_2.a(currentTask == null ? null : currentTask.getError(), error == null ? "Unspecified Error" : error.getMessage()));
        }
        else {
            QueueManager.finishItem(currentItem);
        }
        
        currentTask = null;
        currentItem = null;
        
        processNextItem();
    }

    @SuppressLint("NewApi")
    private Notification buildNotification() {

        // Percent from the stored byte count, computed in long so large sizes don't overflow: 500
        // of 2000 bytes gives 25, and a zero file size gives 0 instead of dividing by zero.
        int progress = 0;
        if (currentItem.getFileSize() != 0) {
            progress = (int) ((100L * currentItem.getBytesTransferred()) / currentItem
                    .getFileSize());
        }


        // Decoded and scaled to the platform's large-icon size only once; if decoding returns
        // null, scaling is skipped and the next call tries again.
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.icon);

            if (largeIcon != null) {
                int pixelHeight = (int) getResources().getDimension(
                        android.R.dimen.notification_large_icon_height);
                int pixelWidth = (int) getResources().getDimension(
                        android.R.dimen.notification_large_icon_width);
                largeIcon = Bitmap.createScaledBitmap(largeIcon, pixelWidth,
                        pixelHeight, true);
            }
        
        }

        // A new builder per item, ongoing and not auto-cancelled, so the notification stays while
        // the transfer runs.
        notificationBuilder = ServiceLocator2.getNotificationFactory().createBuilder(getApplicationContext(),
                "sync_notification")
                .setContentTitle(currentItem.getDestinationName())
                .setContentText(String.valueOf(progress) + " %")
                .setProgress(100,
                        progress, false)
                .setSmallIcon(R.drawable.sf_notification).setLargeIcon(largeIcon).setAutoCancel(false)
                .setOngoing(true);
        
        return notificationBuilder.build();
    }
    
    @SuppressLint("NewApi")
    private Notification buildProgressNotification(long progress) {
        // Needs the builder made by buildNotification for the current item and updates only the
        // text and bar; 750 of 3000 bytes gives 25 %.
        int percent = 0;
        if (currentItem.getFileSize() != 0) {
            percent = (int) ((100L * progress) / currentItem
                    .getFileSize());
        }

        notificationBuilder
                .setContentText(String.valueOf(percent) + " %").setProgress(100,
                        percent, false);

        return notificationBuilder.build();
    }

    public static void startService(Context context)
    {
        // Starts the service only when AppUtils reports it is not running, so repeated enqueues
        // send no start commands to a running service.
        if (!AppUtils.isServiceRunning(context,com.bradarex.mobile.sync.TransferService.class))
        {
            Log2.debug("TransferService","Starting new Transfer Service !!!");
            Intent transferIntent = new Intent(context, com.bradarex.mobile.sync.TransferService.class);
            context.startService(transferIntent);
        }
    }

    /**
     * Created once per service instance; its run makes the first processNextItem call off the
     * thread that delivered the start command.
     */
    private final Thread workerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            processNextItem();
        }
    });


}
