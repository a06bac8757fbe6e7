/*
 * Common share-intent building and result handling for the intents that send temp files.
 * Subclasses supply createIntent and cleanUp and may use buildShareIntent for the ACTION_SEND
 * intent. They inherit request code 273 and a result handler that calls cleanUp.
 */
package com.bradarex.mvvm.intents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.mvvm.file.MimeTypes;

/**
 * Base class for intents that send temp files to other apps.
 * Must be overridden to provide the uri
 */
public abstract class ShareIntentBase implements ActivityIntentProvider {

    protected Intent buildShareIntent(Uri uri, String fileName) {
        String mime = MimeTypes.getMimeTypeForName(fileName);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A null or empty MIME type falls back to text/plain.
        if (mime == null || mime.isEmpty()) {
            shareIntent.setType("text/plain");;
        } else {
            shareIntent.setType(mime);
        }
        // The read grant lets the receiving app open the content URI in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
    }

    @Override
    public int getRequestCode() {
        return 273;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // cleanUp runs for every result code, so the subclass releases its file whether the target
        // app succeeded or was cancelled; false is returned.
        cleanUp();
        return false;
    }

}
