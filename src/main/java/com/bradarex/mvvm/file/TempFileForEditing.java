/*
 * Temporary file used while an item is edited. It keeps a display file name, taken from the parent
 * item when there is one or else from the path, and an optional parent FileViewContract. Edit
 * tracking reports to the transfer manager only while editCallback is set, then clears it so each
 * report is sent at most once. create asks the edit service for a path and wraps it with the given
 * item as parent.
 */
package com.bradarex.mvvm.file;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;

public class TempFileForEditing extends TempFile {

    private final FileViewContract parentItem;

    private ValueHolder<TimedState> editCallback = null;
    private String fileName;

    public TempFileForEditing(final AccountModel accountModel, final String localPath) {
        super(accountModel, localPath);

        // With no parent, the name is the last path segment, e.g. "/x/report.docx" gives
        // "report.docx".
        this.parentItem = null;
        this.fileName = new File(localPath).getName();
    }

    public TempFileForEditing(final FileViewContract parentItem, String localPath) {
        this(parentItem.getAccountModel(), parentItem, localPath);
    }

    public TempFileForEditing(final AccountModel accountModel, final FileViewContract parentItem, String localPath) {
        super(accountModel, localPath);

        this.parentItem = parentItem;
        // The name comes from the parent, not the path; for an AutoSavedFile parent it is the name
        // with the ".auto." prefix stripped.
        this.fileName = parentItem.getName();
    }

    private static String getExtension(final String filename) {
        final int index = filename.lastIndexOf('.');

        // Examples: "Report.DOCX" gives "docx"; "notes" and "file." both give "" because there is
        // no dot or it is the last character.
        final String extension = (index < 0 || index >= filename.length() - 1) ? "" : filename.substring(index + 1).toLowerCase();
        return extension;
    }

    public void startEditTracking() {
        if (editCallback != null) {
            final File file = new File(getLocalPath());
            // The label uses the extension of localPath, not fileName, plus the current file size.
            // Clearing the callback makes a second call a no-op.
            ServiceLocator2.getTransferManager().trackCancelledLabelAt(com.bradarex.core.event.Event.EditFile, "editfile_" + getExtension(localPath), file.length(), editCallback);
            editCallback = null;
        }
    }

    public void stopEditTracking() {
        if (editCallback != null) {
            final File file = new File(getLocalPath());
            // Same label and size as startEditTracking; only the transfer-manager call differs.
            ServiceLocator2.getTransferManager().trackStopCancelledLabelAt(com.bradarex.core.event.Event.EditFile, "editfile_" + getExtension(localPath), file.length(), editCallback);
            editCallback = null;
        }
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        // Only the display name is carried, under a fixed key.
        bundle.putString("com.bradarex.mobile.editing.fileName", getFileName());
        return bundle;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(final String fileName) {
        // A null name is ignored and the previous name is kept.
        if (fileName != null) {
            this.fileName = fileName;
        }
    }

    public FileViewContract getParentItem() {
        return this.parentItem;
    }

    /**
     * Find out if this edited file is suitable for upload. Derived classes may override this.
     *
     * @return true if the file can be uploaded
     */
    public boolean isUploadable() {
        // Delegates to the upload validator; TempFileForEditingLocalFile overrides this to copy
        // the contents back instead.
        return ServiceLocator2.getUploadValidator().isUploadable(this);
    }

    /**
     * Save an edited file back to the server: its local copy is uploaded as the item's new version.
     */
    public void refreshFromServer(final ResultCallback<Boolean> callback) {
        // Calls the edit service's download with the parent item and this file's local path,
        // passing the callback through.
        ServiceLocator2.getEditService().download(this.parentItem, getLocalPath(), callback);
    }

    public void attachToIntent(final Intent intent) {
        // A null parent fails instanceof and takes the regular-file branch.
        if (this.parentItem instanceof AutoSavedFile) {
            Log2.debug(TAG, "Editing an autosaved file!!!");

            // The extra is the autosaved item's own local file path, not this temp file's path.
            intent.putExtra("com.bradarex.mobile.editing.autosavefile", ((AutoSavedFile) this.parentItem).getLocalFile().getPath());
        } else {
            Log2.debug(TAG, "Editing a regular file");
        }
    }

    private final static String TAG = "TempFileForEditing";

    public static class EditException extends Exception {
        public EditException(final String detailMessage) {
            super(detailMessage);
        }

        public EditException(final Throwable throwable) {
            super((throwable));
        }
    }

    /**
     * The edit service builds the path from the item and the extension, creating the directory
     * only when the flag is set.
     */
    public static TempFileForEditing create(final FileViewContract fileItem,
                                            String extension,
                                            final boolean createDirectoryIfNecessary
                                            ) throws EditException {

        String localPath = ServiceLocator2.getEditService()
                .createLocalPath(fileItem, extension, createDirectoryIfNecessary);

        return new TempFileForEditing(fileItem, localPath);
    }
}
