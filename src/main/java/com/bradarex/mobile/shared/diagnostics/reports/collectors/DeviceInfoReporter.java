package com.bradarex.mobile.shared.diagnostics.reports.collectors;

import android.content.Context;
import android.os.Build;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;
import com.bradarex.core.log.LogTarget;

/**
 * Reports the device model and the Android build it runs. Written as one log file of the log source, named after the report.
 */
public class DeviceInfoReporter {

    public static void collect(Context context, LogSource source, String name) throws ServiceException {
        StringBuilder text = new StringBuilder();
        text.append("manufacturer: ").append(Build.MANUFACTURER).append('\n')
                .append("model: ").append(Build.MODEL).append('\n')
                .append("device: ").append(Build.DEVICE).append('\n')
                .append("release: ").append(Build.VERSION.RELEASE).append('\n')
                .append("sdk: ").append(Build.VERSION.SDK_INT).append('\n')
                .append("fingerprint: ").append(Build.FINGERPRINT).append('\n');
        LogTarget target = source.open(0, name, false);
        target.publishText(text.toString());
        target.release();
    }
}
