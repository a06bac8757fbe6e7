/*
 * View model for a local copy made for editing, built from a TempFileForEditing. Its local path
 * becomes the underlying file, while its file name is what the user sees. It returns falseFlag for
 * edit, send, delete, copy and move. For non-media files, its open options are an EditFileAction
 * and a ViewFileAction built with false arguments.
 */
package com.bradarex.mvvm.file;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.Observable;
import com.bradarex.common.FileUtils;
import com.bradarex.mvvm.player.VideoPlayerViewModel;
import com.bradarex.mvvm.ay.AccountModel;

import java.io.File;

/**
 * View model for a local copy of a file opened for editing.
 * Most item actions are disabled for it.
 */
public class TempFileViewModel  extends FileViewModel2 {
    private TempFileForEditing editingFile;
    public TempFileViewModel(AccountModel owner, TempFileForEditing file) {
        // The superclass constructor throws if the local path is a directory.
        super(owner,new File(file.getLocalPath()));
        editingFile = file;

    }

    @Override
	protected FileOpenOption createPrimaryAction() {
        // The media check uses the overridden getFileName, which is the editing file's name rather
        // than the name of the local path.
        return FileUtils.isMediaMimeType(getFileName())?
                new VideoPlayerViewModel(this):
                new EditFileAction(this, false, false);
    }

    @Override
    protected FileOpenOption createSecondaryAction() {
        return FileUtils.isMediaMimeType(getFileName())?
                new VideoPlayerViewModel(this):
                 new ViewFileAction(this, false,false);

    }

    @Override
    public void downloadForEditing(int sizeLimitInMb, ResultCallback<TempFileForEditing> callback) {
            // Returns the existing copy synchronously; no new download or copy is made.
            callback.onSuccess(editingFile);
    }


    /** Same as {@link #open(boolean)}: with openCurrent set the copy is viewed in the app. */
    public void setEnabled(boolean openCurrent) {
        open(openCurrent);
    }

    @Override
    public String getEditingName() {
        return editingFile.getFileName();
    }
    @Override
    public String getFileName() {
        return editingFile.getFileName();
    }
    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public Observable<Boolean> getCanEdit() {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> observeSendEnabled() {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> observeDeleteEnabled() {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> observeCopyEnabled() {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> observeMoveEnabled() {
        return falseFlag;
    }

    @Override
    protected Boolean isFavoriteRemote() {
        return false;
    }

}
