package com.bradarex.mobile.transfer;

import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.h.c_2.a_2;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.TempFileForDownloading;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.common.ShareFileUtils;

import java.util.UUID;

/**
 * Runs a queue item that is a download item. The file is downloaded to a local temporary file.
 */
public class DownloadQueueItemTask extends QueueItemTask {
    private FileDownloadTransfer transfer = null;

    /**
     * Returns true only when the download finished; on false, error holds the cause if one was
     * recorded.
     */
    @Override
    protected Boolean runItem(final QueueItem task) {
        try {
            AccountModel accountModel = ServiceLocator2.getAccountService().getAccount(task.getAccountId());

            String localName = task.getLocalName();

            // Without a local name the download proceeds only if the database still has the item,
            // using a random UUID as the name; otherwise it fails with a generic error.
            if (localName == null) {
                if (DataManager.getSyncStore().findSyncItemByFileId(task.getAccountId(), task.getSfId()) != null) {
                    localName = UUID.randomUUID().toString();
                } else {
                    error = new Exception("Unknown Error");
                    return false;
                }
            }

            TempFileForDownloading temp = ServiceLocator2.getTempFileService().createTempFile(accountModel, localName, 1, true);

            //Download the content, update sync table
            transfer = new FileDownloadTransfer(task, new a_2() {
                @Override
                public void a(long progress) {
                    task.setProgress(progress);
                    reportProgress(progress);
                }
                @Override
                public void a(m ex, long pFileId) {
                    error = ex;
                }
                @Override
                public void a(long pFileId, String oldPctCompleted) {
                }
            }, temp) ;

            boolean result = transfer.execute();

            if (result) {
                // The local path is recorded before the download service is told, with the stream
                // and parent urls built from the item URI and the hash the next sync compares.
                DataManager.getSyncStore().setLocalPath(task.getSfId(), temp.getLocalPath());
                Log2.debug("DownloadQueueItemTask", "Download finished successfully");

                String oldMobileFile = ShareFileUtils.replaceIfContains(task.getUrl(),task.getSfId(), task.getStreamId());
                String newMobileFile = ShareFileUtils.replaceIfContains( task.getUrl(),task.getSfId(), task.getSfParentId());
                ServiceLocator2.getDownloadService().updateDownloadedFile(task.getAccountId(),oldMobileFile,newMobileFile, temp.getLocalPath(), task.getHash());
            } else {
                Log2.debug("DownloadQueueItemTask", "Download was not successful");
                //task not finished. there was an error
                error = transfer.getLastException();
            }

            return result;

        } catch (Exception ex) {
            error = ex;
            Log2.errorWithThrowable("DownloadQueueItemTask", ex);
            return false;
        } finally {
            // Clears the transfer on every path, including early returns and exceptions.
            transfer = null;
        }
    }

}
