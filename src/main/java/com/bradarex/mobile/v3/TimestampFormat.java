/*
 * Holds one shared formatter that writes a date as fourteen digits, from year down to seconds,
 * with the US locale.
 */
package com.bradarex.mobile.v3;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formatter for timestamps
 *
 */
public class TimestampFormat {
    public static final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
}
