/*
 * Downloads an item by id through CredentialedDownloadTransfer, passing on the useCredentials flag
 * and the temporary file, and publishes percent progress against the view model's size. The
 * boolean result goes to onDownloadComplete, an empty hook for subclasses.
 */
package com.bradarex.mvvm.services.openfile;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvaro.sharefile.api.f.m;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.transfer.CredentialedDownloadTransfer;
import com.bradarex.mobile.transfer.FileDownloadTransfer;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.file.TempFileForDownloading;

public class DownloadItemAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    protected final ItemViewModel viewModel;
    protected final Context context;
    protected final String itemId;
    private final boolean useCredentials;
    protected FileDownloadTransfer downloader = null;
    /**
     * Holds the last published percent, so repeated callbacks with the same percent publish
     * nothing; because it starts at 0, no 0 percent update is ever sent.
     */
    protected int lastProgress = 0;
    private final TempFileForDownloading tempFile;

    public DownloadItemAsyncTask(ItemViewModel vm, Context context, String itemId, boolean useCredentials, TempFileForDownloading tmpFile) {
        this.viewModel = vm;
        this.context = context;
        this.itemId = itemId;
        this.useCredentials = useCredentials;
        this.tempFile = tmpFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result;
        try {
            downloader = new CredentialedDownloadTransfer(viewModel, itemId, new com.pelvaro.sharefile.api.h.c_2.a_2() {
                @Override
                public void a(long bytes) {
                    int p = AppUtils.toPercent(bytes, viewModel.getSize());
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
            }, this.useCredentials, this.tempFile);

            result = downloader.execute();
        } catch (com.pelvaro.sharefile.api.f.f_2 psException) {
            Log2.errorWithThrowable("DownloadFileAsyncTask", psException);
            // The caught exception type becomes false here, so callers get a plain failure rather
            // than null.
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadComplete(result);
    }

    /**
     * Runs on the main thread after the download; the default does nothing and, unlike
     * DownloadFileAsyncTask, does not touch the file queue.
     */
    protected void onDownloadComplete(Boolean result) {
    }
}
