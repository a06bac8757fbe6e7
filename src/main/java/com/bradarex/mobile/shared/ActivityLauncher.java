/*
 * Starts the given activity class with an explicit intent unless a scan of the app's declared
 * activities, read from the package manager, sets the match flag first. A failed package lookup is
 * logged and nothing is started.
 */
package com.bradarex.mobile.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradarex.core.log.Log2;

public class ActivityLauncher {
    public static void launchIfAbsent(Context context, Class activityClass){
        try {
            // GET_ACTIVITIES is needed for packageInfo.activities to be filled in, and the loop
            // below reads that array.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfo = packageInfo.activities;
            boolean isLaunched = false;
            for(ActivityInfo ai : activityInfo){
                if(activityClass.getCanonicalName().equalsIgnoreCase(ai.getClass().getCanonicalName()) ){
                    isLaunched = true;
                    break;
                }
            }

            if(!isLaunched){
                Intent launchIntent = new Intent(context, activityClass);
                context.startActivity(launchIntent);
            }


        } catch (PackageManager.NameNotFoundException e) {
            Log2.errorWithThrowable("", e);
        }
    }
}
