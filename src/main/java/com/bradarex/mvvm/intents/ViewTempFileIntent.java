/*
 * Opens a temp file in a viewer with ACTION_VIEW and deletes the local copy once the viewer
 * returns. createIntent returns null when the local copy is gone. Otherwise it sets the file's URI
 * together with its MIME type when one is known. An optional action item names the exact target
 * activity. The result handler and cleanUp both delete the file through deleteTempFile.
 */
package com.bradarex.mvvm.intents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.file.MimeTypes;
import com.bradarex.mvvm.file.TempFileForEditing;

import java.io.File;

/**
 * A simple view intent that opens a TempFileForEditing
 */
public class ViewTempFileIntent implements ActivityIntentProvider {

    private final TempFileForEditing tempFile;
    private final ActionItem component;

    public ViewTempFileIntent(TempFileForEditing tempFile, ActionItem component) {

        this.tempFile = tempFile;
        this.component = component;
    }

    /**
     * Returns an intent to view the temp file, or null if the file does not exist
     */
    @Override
    public Intent createIntent() {
        Intent intent;
        File file = new File(tempFile.getLocalPath());
        if (!file.exists()) {
            // deleteLocalFile is still called here, although the local path does not exist, before
            // null is returned.
            deleteTempFile();
            intent = null;
        } else {
            String mime = MimeTypes.getMimeTypeForName(tempFile.getFileName());
            Uri uri = tempFile.getUri();

            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Without a MIME type only the data URI is set, so the receiving side must work out
            // the type from the URI itself.
            if (mime == null || mime.length() == 0) {
                intent.setData(uri);
            } else {
                intent.setDataAndType(uri, mime);
            }
            if (component != null) {
                // The action item's subtitle is used as the package name and its description as
                // the class name, which makes the intent explicit.
                intent.setComponent(new ComponentName(component.getSubtitle(), component.getDescription()));
            }
        }
        return intent;
    }

    @Override
    public int getRequestCode() {
        return 273;
    }

    /**
     * Deletes the temp file and returns false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Deletion happens for every result code, so a cancelled viewer also loses the temp file.
        cleanUp();
        return false;
    }

    @Override
    public void cleanUp() {
        deleteTempFile();
    }

    /**
     * Protected so that subclasses can change deletion; both the missing-file path in createIntent
     * and cleanUp go through it.
     */
    protected void deleteTempFile() {
        tempFile.deleteLocalFile();
    }
}
