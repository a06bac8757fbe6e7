/*
 * Preview of a file item that shows the file name and works out download readiness from the
 * check-in/out and lock state.
 */
package com.bradarex.mvvm.preview;

import com.bradarex.mvvm.file.FileViewContract;

/**
 * Preview of a file item.
 */
public class FileItemPreview extends DelegatingItemPreview {
    private FileViewContract item;

    public FileItemPreview(FileViewContract item) {
        super(item);
        this.item = item;
    }

    @Override
    public String getName() {
        return item.getFileName();
    }

    @Override
    public boolean isDownloadReady() {
        // Ready when the check-in/out value resets to true, or when a lock state exists whose
        // getOverhang is false and whose reset has a user; a null lock state leaves only the first
        // test.
        return  item.getCanCheckInOut().reset() || (item.getLockState() != null && !item.getLockState().getOverhang() && item.getLockState().reset().hasUser());
    }

}
