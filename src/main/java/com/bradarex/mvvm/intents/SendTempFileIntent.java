/*
 * Shares a temp file through an ACTION_SEND intent built from the file's URI and name, and returns
 * null when the local copy is missing. When the receiving app returns, onActivityResult posts a
 * progress message if the result is OK and then lets ShareIntentBase call cleanUp, which deletes
 * the local file. The request code 273 comes from the base class.
 */
package com.bradarex.mvvm.intents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bradarex.mvvm.account.ShowProgressMessage;
import com.bradarex.mvvm.file.MimeTypes;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;

/**
 * Sends a temp file to other apps and posts a progress message
 * when the target app returns successfully.
 */
public class SendTempFileIntent extends ShareIntentBase {

    private final TempFileForEditing tempFile;

    public SendTempFileIntent(TempFileForEditing tempFile) {

        this.tempFile = tempFile;
    }

    @Override
    public Intent createIntent() {

        Intent result ;

        // Existence is checked on the local path, while the intent itself carries the temp file's
        // URI.
        File file = new File(tempFile.getLocalPath());
        if (!file.exists()) {
            result = null;
        } else {
            result = buildShareIntent(tempFile.getUri(),tempFile.getFileName());
        }
        return result;

    }

    @Override
    protected Intent buildShareIntent(Uri uri, String fileName) {

        String mimeType = MimeTypes.getMimeTypeForName(fileName);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // TextUtils.isEmpty treats null and "" alike, so a name with no known MIME type is shared
        // as text/plain.
        if( !TextUtils.isEmpty(mimeType)) {
            shareIntent.setType(mimeType);
        }else {
            shareIntent.setType("text/plain");
        }
        // The read grant lets the receiving app open the content URI passed in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        return shareIntent;
    }


    @Override
    public void cleanUp() {

        tempFile.deleteLocalFile();

    }


    /**
     * Posts a progress message when the result is OK, then lets the base class clean up.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {

        if( resultCode == Activity.RESULT_OK) {
            ServiceLocator2.getEventBus().post(new ShowProgressMessage());
        }

        // The base call runs cleanUp, so the local file is deleted for every result code,
        // including a cancel, and false is returned.
        return super.onActivityResult(requestCode, resultCode, data, activity);
    }



}
