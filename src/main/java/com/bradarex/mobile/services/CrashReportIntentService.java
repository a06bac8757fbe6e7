/*
 * Turns a queued crash notice into the crash-report screen. startCrashReport queues the caller's
 * intent as background work, and handleWork later opens SendlogActivity with the crash flag set
 * and the original error message attached.
 */
package com.bradarex.mobile.services;

import android.content.Context;
import android.content.Intent;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.SFJobIntentService;
import com.bradarex.mobile.activities.SendlogActivity;

public class CrashReportIntentService extends SFJobIntentService
{
    public static void startCrashReport(Context context, Intent intent)
    {
        Log2.debug("CrashReportIntentService" , "enque CrashReportIntentService to job schedule.");

        enqueueWork(context, CrashReportIntentService.class, 8192 , intent);
    }


    @Override
    protected void handleWork(Intent intent)
    {
        Log2.debug("CrashReportIntentService" , "onHandleWork CrashReportIntentService");

        if (intent == null)
        {
            Log2.debug("CrashReportIntentService" , "onHandleWork intent is null. returning." );
        }
        else
        {
            Context appContext = getApplicationContext();
            // Send crash report screen
            Intent sendLog = new Intent(appContext, SendlogActivity.class);
            // The application context is not an activity, so Android requires a new task in order
            // to start an activity from it.
            sendLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendLog.putExtra("com.bradarex.mobile.activities.SendlogActivity.crash", true);
            // If the incoming intent lacks this extra, null is forwarded and the screen gets no
            // message.
            String extra = intent.getStringExtra("CRASH_ERROR_MESSAGE");

            sendLog.putExtra("CRASH_ERROR_MESSAGE", extra);
            appContext.startActivity(sendLog);
        }
    }
}
