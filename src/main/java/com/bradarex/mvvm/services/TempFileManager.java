package com.bradarex.mvvm.services;

import com.bradarex.mvvm.file.TempFileForEditing;

/**
 * Queues edited temporary files for upload. SyncTransferService provides this through
 * getTempFileManager in ServiceLocator3 (ServiceLocator2.getUploadQueue).
 */
public interface TempFileManager {
    void clearQueue();

    /**
     * The boolean result reports whether the file was queued for upload.
     */
    boolean queueForUpload(TempFileForEditing file);
}
