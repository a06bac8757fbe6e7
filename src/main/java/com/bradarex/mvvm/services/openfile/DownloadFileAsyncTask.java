/*
 * Downloads a file item to the URI of a second item through FileDownloadTransfer and publishes
 * percent progress against the second item's file size. The file queue is paused in onPreExecute
 * and resumed in onDownloadComplete. cancelListener lets an observed value stop the transfer while
 * it runs.
 */
package com.bradarex.mvvm.services.openfile;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.f.m;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.transfer.FileDownloadTransfer;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForDownloading;

public class DownloadFileAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    protected final FileViewContract item;
    protected final FileViewContract otherItem;
    protected final Context context;

    protected FileDownloadTransfer downloader = null;
    /**
     * Written from the transfer's progress callback, so publishProgress fires only when the
     * percent changes.
     */
    protected int lastProgress = 0;
    protected final TempFileForDownloading tempFile;

    public DownloadFileAsyncTask(FileViewContract file, FileViewContract otherFile, Context ctx, TempFileForDownloading tmpFile) {
        item = file;
        otherItem = otherFile;
        context = ctx;
        tempFile = tmpFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The target is the other item's URI, while the item itself is the download source.
        final String targetPath = otherItem.getUri().toString();
        Boolean result;
        try {
            downloader = new FileDownloadTransfer(item, targetPath, new com.pelvaro.sharefile.api.h.c_2.a_2() {
                @Override
                public void a(long bytes) {
                    int p = AppUtils.toPercent(bytes, otherItem.getFileSize());
                    if (p != lastProgress) {
                        lastProgress = p;
                        publishProgress(lastProgress);
                    }
                }

                @Override
                public void a(m error, long progress) {
                }

                @Override
                public void a(long bytesSoFar, String errorMessage) {
                }
            }, tempFile);

            result = downloader.execute();
        } catch (com.pelvaro.sharefile.api.f.f_2 psException) {
            Log2.errorWithThrowable("DownloadFileAsyncTask", psException);
            // When the caught exception type is thrown, the result is null rather than a value
            // from execute.
            result = null;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        /* Pause the file queue while the download runs */
        QueueManager.pauseQueue();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadComplete(result);
    }

    /**
     * Subclasses that override this must still call it, or the queue paused in onPreExecute stays
     * paused.
     */
    protected void onDownloadComplete(Boolean result) {
        /* Once the work is done the queue can resume to process the next item in the queue. */
        QueueManager.resumeQueue();
    }


    public final ValueListener<Boolean> cancelListener = new ValueListener<Boolean>() {
        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            // Any change of the observed value cancels, whatever the new value is.
            cancelDownload();
        }
    };

    private void cancelDownload() {
        // Before doInBackground creates the transfer, downloader is null and a change does
        // nothing.
        if (downloader != null) {
            downloader.cancel();
        }
    }
}
