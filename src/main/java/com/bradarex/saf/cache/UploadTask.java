/*
 * Mutable record of one upload: the target folder, file name, key and MIME type, plus a state that
 * starts at NEW, optional upload info and a message that starts empty.
 */
package com.bradarex.saf.cache;

import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mvvm.browse.FolderItem;

public class UploadTask {
    public enum UploadState {
        NEW,
        PENDING,
        COMPLETE
    }

    public final FolderItem folder;
    public final String fileName;
    public final String key;
    public final String mimeType;
    /**
     * SafCache.updateUploadTasks acts only on tasks whose state is COMPLETE.
     */
    public UploadState state;
    public UploadInfo uploadInfo = null;
    public String message = "";

    public UploadTask(FolderItem folder, String key, String fileName, String mimeType) {
        this.folder = folder;
        this.fileName = fileName;
        this.key = key;
        this.mimeType = mimeType;
        this.state = UploadState.NEW;
    }
}
