package com.bradarex.mvvm.file;

import com.bradarex.common.FileUtils;
import com.bradarex.mvvm.ay.AccountModel;

import java.io.File;

/**
 * Temp file for editing a local file; checking for upload copies the edited contents back to the original file.
 */
public class TempFileForEditingLocalFile extends TempFileForEditing {
    public TempFileForEditingLocalFile(final AccountModel accountModel,
                                       final FileViewModel2 parentItem, final String localPath) {
        super(accountModel, parentItem, localPath);
    }

    /**
     * Here, checking uploadability has a side effect: it copies the edited contents onto the
     * parent's local file and returns whether that copy succeeded.
     */
    @Override
    public boolean isUploadable() {
        final File source = new File(getLocalPath());
        // The constructor only accepts a FileViewModel2 parent, so this cast holds.
        final FileViewModel2 destinationItem = (FileViewModel2) getParentItem();

        return FileUtils.copyFile(source, destinationItem.getLocalFile(), true);
    }

}
