/*
 * Opens a URI in whatever app handles ACTION_VIEW for it, and reports the launch to the tracker as
 * an external browser start.
 */
package com.bradarex.mvvm.intents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;

/**
 * A filter for a view intent
 */
public class BrowserIntent implements ActivityIntentProvider {

    private final Uri uri;


    public BrowserIntent(Uri uri) {
        this.uri = uri;

    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The start is tracked each time the intent is built, whether or not the caller then
        // launches it.
        Tracker2.sendStartLabel(Event.External, "browser",true);
        intent.setData(uri);
        return intent;
    }

    @Override
    public int getRequestCode() {
        // Request code 0; the result is not handled and nothing is held, so cleanUp has nothing to
        // release.
        return 0;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        return false;
    }

    @Override
    public void cleanUp() {

    }
}
