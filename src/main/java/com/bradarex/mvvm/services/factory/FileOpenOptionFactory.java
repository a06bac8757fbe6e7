package com.bradarex.mvvm.services.factory;

import com.bradarex.mvvm.file.FileOpenOption;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.EditFileAction;
import com.bradarex.mvvm.model.QueueEditOption;
import com.bradarex.mvvm.model.QueueItemViewModel;

/**
 * The first way offered to open a file where the usual choice does not apply.
 */
public class FileOpenOptionFactory {

    /**
     * A queued upload opens from a temporary copy of its local file.
     */
    public FileOpenOption createOption(QueueItemViewModel item) {
        return new QueueEditOption(item);
    }

    /**
     * On an account with an offline cache, the file is edited in the app from its local copy.
     */
    public FileOpenOption createOfflineOption(FileViewContract file) {
        return new EditFileAction(file, true);
    }
}
