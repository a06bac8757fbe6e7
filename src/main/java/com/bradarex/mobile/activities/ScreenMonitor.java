/*
 * Broadcast receiver that forwards screen-off and user-present broadcasts to the abstract hooks
 * onScreenOff and onUserPresent. The Context constructor registers it right away, while the
 * no-argument one needs a separate register call. Any other action is ignored.
 */
package com.bradarex.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFBroadcastReceiver;

/**
 * Base broadcast receiver that reports screen-off and user-present events.
 */
public abstract class ScreenMonitor extends SFBroadcastReceiver {

    private static final String logTag = ScreenMonitor.class.getSimpleName();


    /**
     * A single filter is shared by all instances. The static block adds the screen-off action to
     * it.
     */
    private static final IntentFilter screenEventFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);

    static {
        screenEventFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    public ScreenMonitor() {
    }

    public ScreenMonitor(final Context context) {
        register(context);
    }

    public void register(Context context) {
        // A registration failure is logged, not thrown, so the receiver is simply left
        // unregistered.
        try {
            context.registerReceiver(this, screenEventFilter);
        } catch (Exception e) {
            Log2.error(logTag, "", e);
        }
    }

    @Override
    public void onReceiveIntent(final Context context, final Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Log2.debug(logTag, "Screen Off");

            onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            Log2.debug(logTag, "Unlocked screen");

            onUserPresent();
        }
    }

    protected abstract void onScreenOff();

    protected abstract void onUserPresent();
}
