/*
 * Looks up the app's own PackageInfo and builds "key: value" lines for its package name, version
 * name and code, and first-install and last-update times in milliseconds since the epoch. The text
 * is published to a log file opened from the log source under the report's name.
 */
package com.bradarex.mobile.shared.diagnostics.reports.collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;
import com.bradarex.core.log.LogTarget;

/**
 * Reports the app's package, version and install times. Written as one log file of the log source, named after the report.
 */
public class AppDetailsReporter {

    public static void collect(Context context, LogSource source, String name) throws ServiceException {
        StringBuilder text = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            text.append("package: ").append(info.packageName).append('\n')
                    .append("versionName: ").append(info.versionName).append('\n')
                    .append("versionCode: ").append(info.versionCode).append('\n')
                    .append("firstInstallTime: ").append(info.firstInstallTime).append('\n')
                    .append("lastUpdateTime: ").append(info.lastUpdateTime).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the app's own package, the report holds only a
            // not-found line instead of failing.
            text.append("package: ").append(context.getPackageName()).append(" not found\n");
        }
        LogTarget target = source.open(0, name, false);
        target.publishText(text.toString());
        target.release();
    }
}
