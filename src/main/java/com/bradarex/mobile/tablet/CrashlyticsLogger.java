/*
 * Sends error-level log records to Crashlytics. The constructor starts Crashlytics and attaches
 * the package name, version name and version code as keys, plus a user name from manifest
 * meta-data in development builds. publish forwards only E and WTF records. It sends the message
 * as a log line and the throwable, or a RuntimeException built from the message, as a non-fatal
 * exception. The other LogTarget methods do nothing and return false.
 */
package com.bradarex.mobile.tablet;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.bradarex.core.log.LogLevel;
import com.bradarex.core.log.LogRecord;
import com.bradarex.core.log.LogTarget;
import com.bradarex.mobile.fileactions.AppUtils;

public class CrashlyticsLogger implements LogTarget {

    private void applyUserName(Context context) {
        // Only development builds read the name, from the application's meta-data; a missing
        // meta-data bundle or lookup failure ends in the catch, which logs the error.
        if(AppUtils.DEV_BUILD)
        {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                String userName = ai.metaData.getString("com.bradarex.mobile.userNameForCrashlytics");
                if (!TextUtils.isEmpty(userName)) {
                    Log.d("SFCrashlytics", "Setting Dev user name for crashlytics = " + userName);
                    Crashlytics.setUserName(userName);
                } else {
                    Log.d("SFCrashlytics", "NO Dev user name for crashlytics");
                }
            } catch (Exception ex) {
                Log.e("SFCrashlytics", ex.getLocalizedMessage(), ex);
            }
        }
    }

    private void setupCrashlytics(Context c) {

        if(AppUtils.DEV_BUILD)
        {
            Crashlytics crash = Crashlytics.getInstance();
            // Debug mode is set on the shared instance before start is called, and only in
            // development builds.
            crash.setDebugMode(true);
        }

        Crashlytics.start(c);

        // The ComponentName is used only to get this app's package name for the version lookup.
        ComponentName comp = new ComponentName(c,CrashlyticsLogger.class);
        PackageInfo pinfo;
        try
        {
            pinfo = c.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            Crashlytics.setString("packageName", c.getPackageName());
            Crashlytics.setString("versionName", pinfo.versionName);
            Crashlytics.setInt("versionCode", pinfo.versionCode);
            applyUserName(c);
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    public CrashlyticsLogger(Context c)
    {
        setupCrashlytics(c);
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean flush() {
        return false;
    }

    @Override
    public boolean publish(LogRecord logRecord) {
        boolean processed=false;
        if(logRecord.level.getLevel() == LogLevel.E.getLevel() ||
                logRecord.level.getLevel()==LogLevel.WTF.getLevel() ) {
            // Without a throwable, a null or empty message is dropped and false is returned;
            // otherwise the message is wrapped in a RuntimeException so it still arrives as an
            // exception report.
            if(logRecord.throwable==null) {
                if(logRecord.message!=null&&logRecord.message.length()>0) {
                    Crashlytics.log(logRecord.message);

                    Exception NoThrowableException = new RuntimeException(logRecord.message);
                    Crashlytics.logException(NoThrowableException);
                    processed=true;
                }
            } else {
                //Only show summary information if present.
                if(logRecord.message!=null&&logRecord.message.length()>0) {
                    Crashlytics.log(logRecord.message);
                }
                Crashlytics.logException(logRecord.throwable);
                processed=true;
            }
        }
        return processed;
    }
    @Override
    public boolean publishText(String s) {
        return false;
    }
}
