/*
 * Schedules a repeating elapsed-time alarm that fires back into this receiver. Each firing hands
 * the expired-account check to PoisonPillIntentService as queued work. create builds an instance
 * and schedules it, and cancel uses the alarm manager and pending intent that schedule stored on
 * that same instance.
 */
package com.bradarex.mobile.wipe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.PendingIntentFactory;
import com.bradarex.mobile.SFBroadcastReceiver;

import java.util.concurrent.TimeUnit;

public class PoisonPillAlarmReceiver extends SFBroadcastReceiver {
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private int startDelayMs = 10 * 1000; // delay before the first check

    private static final String TAG = "PoisonPillAlarmReceiver";

    public PoisonPillAlarmReceiver() {

    }


    @Override
    public void handleReceive(Context context, Intent intent) {
        Log2.debug(TAG, "PoisonPill alarm received");
        try {
            Intent pillIntent = new Intent(context, PoisonPillIntentService.class);
            // Only enqueueing happens here; the lookup and any wipe run later on the service's
            // worker.
            PoisonPillIntentService.enqueuePoisonPill(context, pillIntent);
        } catch (Exception e) {
            Log2.error(TAG,"Error starting PoisonPillIntentService",e);
            cancel();
        }

    }

    static public PoisonPillAlarmReceiver create(Context context) {
        PoisonPillAlarmReceiver pill = new PoisonPillAlarmReceiver();
        pill.schedule(context);
        return pill;
    }

    public void schedule(Context ctx) {
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, PoisonPillAlarmReceiver.class);
        // The pending intent targets this receiver class, so every alarm arrives as a new
        // broadcast to handleReceive.
        pendingIntent = PendingIntentFactory.getBroadcastPendingIntent(ctx, 0, intent, 0);
        long calcDelayMs = SystemClock.elapsedRealtime() + startDelayMs;
        long intervalMs = TimeUnit.MINUTES.toMillis(30);
        // The first firing comes about 10 seconds from now, then roughly every 30 minutes.
        // ELAPSED_REALTIME alarms do not wake a sleeping device, so a firing can be held until the
        // device wakes.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, calcDelayMs, intervalMs, pendingIntent);
    }


    public void cancel() {
        // Does nothing unless schedule ran on this same instance, since only schedule sets
        // alarmManager.
        if (alarmManager!=null) {
            alarmManager.cancel(pendingIntent);
        }
    }


}
