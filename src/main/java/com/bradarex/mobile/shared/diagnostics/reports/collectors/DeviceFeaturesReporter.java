package com.bradarex.mobile.shared.diagnostics.reports.collectors;

import android.content.Context;
import android.content.pm.FeatureInfo;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;
import com.bradarex.core.log.LogTarget;

/**
 * Reports the hardware and software features the device declares. Written as one log file of the log source, named after the report.
 */
public class DeviceFeaturesReporter {

    public static void collect(Context context, LogSource source, String name) throws ServiceException {
        StringBuilder text = new StringBuilder();
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                text.append(feature.name != null ? feature.name : "glEsVersion " + feature.getGlEsVersion()).append('\n');
            }
        }
        LogTarget target = source.open(0, name, false);
        target.publishText(text.toString());
        target.release();
    }
}
