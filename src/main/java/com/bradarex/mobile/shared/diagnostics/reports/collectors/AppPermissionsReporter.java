/*
 * Lists every permission the app's manifest requests, with granted or denied, one per line, and
 * publishes the text to a log file opened from the log source under the report's name.
 */
package com.bradarex.mobile.shared.diagnostics.reports.collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;
import com.bradarex.core.log.LogTarget;

/**
 * Reports each permission the app requests and whether it is granted. Written as one log file of the log source, named after the report.
 */
public class AppPermissionsReporter {

    public static void collect(Context context, LogSource source, String name) throws ServiceException {
        StringBuilder text = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the app requests no permissions, and then an empty
            // report is written.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // checkCallingOrSelfPermission checks the current IPC caller, or else this
                    // app. Any result other than PERMISSION_GRANTED is written as denied, for
                    // example "android.permission.CAMERA: denied".
                    boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    text.append(permission).append(granted ? ": granted\n" : ": denied\n");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            text.append("package: ").append(context.getPackageName()).append(" not found\n");
        }
        LogTarget target = source.open(0, name, false);
        target.publishText(text.toString());
        target.release();
    }
}
