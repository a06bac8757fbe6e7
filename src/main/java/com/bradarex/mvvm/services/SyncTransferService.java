/*
 * Queues an edited local file for upload with overwrite set, or clears the upload queue, through
 * QueueManager; getTempFileManager in ServiceLocator3 provides it.
 */
package com.bradarex.mvvm.services;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mvvm.file.TempFileForEditing;

import java.io.File;

public class SyncTransferService implements TempFileManager {

    @Override
    public void clearQueue() {
        QueueManager.clearQueue();
    }

    @Override
    public boolean queueForUpload(TempFileForEditing file) {
        boolean result = false;
        File f = new File(file.getLocalPath());
        // A missing or unreadable file is logged and rejected before any upload info is built.
        if (!f.exists() || !f.canRead()){
            Log2.errorWithThrowable("TransferQueueService", new Exception("File doesn't exist or can't be read"));
            return false;
        }

        UploadInfo uploadInfo = UploadInfo.fromFileItem(f, file.getParentItem());
        if (uploadInfo != null) {
            // The edited copy replaces the file on the server as its new version.
            uploadInfo.setOverwrite(true);
        }
        // Gives true only when upload info was built and QueueManager returned a non-null entry
        // for it.
        if (uploadInfo != null && null != QueueManager.enqueueUpload(file.getItemName(), uploadInfo)){
            result = true;
        }

        return result;
    }
}
