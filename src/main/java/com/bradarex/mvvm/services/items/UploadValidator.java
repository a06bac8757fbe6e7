package com.bradarex.mvvm.services.items;

import com.bradarex.mvvm.file.TempFileForEditing;

import java.io.File;

/**
 * Whether an edited copy can be uploaded in place of its file.
 */
public class UploadValidator {

    /**
     * Only a copy whose local file is still there can be uploaded.
     */
    public boolean isUploadable(TempFileForEditing file) {
        return new File(file.getLocalPath()).isFile();
    }
}
