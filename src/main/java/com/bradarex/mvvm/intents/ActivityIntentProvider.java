/*
 * Contract for launching an activity: build the intent, supply its request code, handle the result
 * and release any held resources.
 */
package com.bradarex.mvvm.intents;

import android.app.Activity;
import android.content.Intent;

import com.bradarex.mvvm.DateFormats;

public interface ActivityIntentProvider extends DateFormats {
    Intent createIntent();

    int getRequestCode();

    boolean onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    void cleanUp();
}
