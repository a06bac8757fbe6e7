/*
 * Writes the default display's pixel width and height, density scale, dpi and current orientation
 * as "key: value" lines. The text is published to a log file opened from the log source under the
 * report's name.
 */
package com.bradarex.mobile.shared.diagnostics.reports.collectors;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bradarex.core.ServiceException;
import com.bradarex.core.log.LogSource;
import com.bradarex.core.log.LogTarget;

/**
 * Reports the size and density of the default display. Written as one log file of the log source, named after the report.
 */
public class DisplayInfoReporter {

    public static void collect(Context context, LogSource source, String name) throws ServiceException {
        StringBuilder text = new StringBuilder();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // orientation is the raw Configuration constant, for example 1 for portrait and 2 for
        // landscape.
        text.append("widthPixels: ").append(metrics.widthPixels).append('\n')
                .append("heightPixels: ").append(metrics.heightPixels).append('\n')
                .append("density: ").append(metrics.density).append('\n')
                .append("densityDpi: ").append(metrics.densityDpi).append('\n')
                .append("orientation: ").append(context.getResources().getConfiguration().orientation).append('\n');
        LogTarget target = source.open(0, name, false);
        target.publishText(text.toString());
        target.release();
    }
}
