/*
 * Callback that acts on an intent given with its context.
 */
package com.bradarex.mobile.shared;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {
    void handle(Context context, Intent intent);
}
