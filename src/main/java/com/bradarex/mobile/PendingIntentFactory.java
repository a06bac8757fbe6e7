/*
 * Static pass-throughs to PendingIntent.getActivity and getBroadcast that forward every argument
 * unchanged. Callers can create pending intents through one class that can be replaced or
 * intercepted.
 */
package com.bradarex.mobile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentFactory {

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags)
    {
        return PendingIntent.getActivity(context,requestCode, intent, flags);
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags)
    {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
