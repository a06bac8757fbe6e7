package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForEditing;

/**
 * InternalEditorService provides this through getNavigationService. Every open method returns a
 * boolean, while canEditFile, canEditPath and canRender answer without opening anything.
 */
public interface OfflineAvailability {

    boolean openForEdit(TempFileForEditing tempFile, boolean b, boolean b1);


    boolean canEditFile(FileViewContract parentItem);

    boolean openForView(FileViewContract parentItem, TempFileForEditing tempFileForEditing, boolean then, boolean viewOnly);

    boolean openPathInEditor(AccountModel accountViewModel, String fileCopy);

    boolean openFileInEditorReadOnly(TempFileForEditing file, boolean then, boolean a);

    boolean canRender(FileViewContract file);

    boolean canEditPath(AccountModel accountViewModel, String file);

    /**
     * Sends the edited copy at localPath back to the item as a new version (queued for upload), and
     * reports whether it was queued.
     */
    void download(FileViewContract item, String localPath, ResultCallback<Boolean> callback);

    default boolean openFile(TempFileForEditing tempFile, boolean canSave, boolean canSaveAs) {
        return openForEdit(tempFile, canSave, canSaveAs);
    }

    default boolean isEditable(AccountModel account, String fileName) {
        return canEditPath(account, fileName);
    }

    /**
     * The local copy a file is edited in: the file at localPath copied into the account's folder.
     */
    default String createLocalPath(FileViewContract item, String localPath, boolean needUniqueNameCheck) throws TempFileForEditing.EditException {
        return ServiceLocator2.getTempFileManager2().copyItemToLocal(item, localPath, needUniqueNameCheck);
    }
}
