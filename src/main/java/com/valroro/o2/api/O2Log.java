/*
 * Routes the SDK's logging and analytics calls through one replaceable IO2Log held in a public
 * static field. Every static method here forwards to whatever object that field holds at call
 * time. The default object writes everything to the Android log, with analytics as debug lines and
 * caught exceptions as warnings.
 */
package com.valroro.o2.api;

import android.util.Log;

/**
 * SDK's logging hooks. Clients may replace the instance to provide their own logging.
 */

public final class O2Log {
    /**
     * Assigning a new implementation redirects all later calls at once, because the field is
     * public and non-final.
     */
    public static IO2Log instance = new IO2Log() {
        @Override
        public void analyticsDimension (int dimension_index, String dimension_value) {
            Log.d("O2Log",  "Dimension Index=" + dimension_index
                                    + " Value=" + dimension_value);
        }

        @Override
        public void analyticsEvent (String category, String action, String label, Long value) {
            Log.d ("O2Log", "Event Category=" + category
                                    + " Action=" + action
                                    + " Label=" + label
                                    + " Value=" + value);
        }

        @Override
        public void analyticsMetric(int metric_index, float metric_value) {
            Log.d("O2Log", "Metric Index=" + metric_index
                                    + " Value=" + metric_value);
        }

        @Override
        public void analyticsScreenName (String name) {
            Log.d ("O2Log", "Screen Name=" + name);
        }

        @Override
        public void caughtException(Throwable throwable) {
            // Calls this object's own println, so a caught exception goes to the Android log at
            // WARN under the tag "O2Log", with its stack trace.
            println (Log.WARN, "O2Log", "caught exception", throwable);
        }

        @Override
        public void println (int priority, String tag, String message, Throwable throwable) {
            // A non-null throwable adds its stack trace after a newline; with null the message is
            // logged as given.
            if (throwable != null)
                message += "\n" + Log.getStackTraceString(throwable);

            Log.println(priority, tag, message);
        }

        @Override
        public void put(String key, Object value) {
            // Key-value pairs are logged at WARN rather than DEBUG, so log filters that hide debug
            // output still show them.
            Log.println (Log.WARN, "O2Log", "key=" + key + " value='" + value + "'");
        }
    };

    /**
     * Private constructor: only the static members are used.
     */
    private O2Log() {
    }

    /**
     * Overloads without a throwable pass null, so no stack trace is appended.
     */
    public static void d (String tag, String message) {
        instance.println (Log.DEBUG, tag, message, null);
    }

    public static void d (String tag, String message, Throwable error) {
        instance.println (Log.DEBUG, tag, message, error);
    }

    /**
     * Logs an error.
     */
    public static void e (String tag, String message, Throwable e) {
        instance.println (Log.ERROR, tag, message, e);
    }

    public static void e (String tag, String message) {
        instance.println (Log.ERROR, tag, message, null);
    }

    public static void i (String tag, String message) {
        instance.println (Log.INFO, tag, message, null);
    }

    public static void i (String tag, String message, Throwable error) {
        instance.println (Log.INFO, tag, message, error);
    }

    /**
     * Logs a warning.
     */
    public static void w (String tag, String message, Throwable e) {
        instance.println (Log.WARN, tag, message, e);
    }

    public static void w (String tag, String message) {
        instance.println (Log.WARN, tag, message, null);
    }

    // logs an analytics screen with the specified name
    static public void analyticsScreenName (String name) {
        instance.analyticsScreenName (name);
    }

    // logs an analytics event
    static public void analyticsEvent (String category, String action, String label, Long value) {
        instance.analyticsEvent (category, action, label, value);
    }

    // log a dimension value
    static public void analyticsDimension (int dimension_index, String dimension_value) {
        instance.analyticsDimension (dimension_index, dimension_value);
    }

    // log a metric value
    static public void analyticsMetric (int dimension_index, float metric_value) {
        instance.analyticsMetric (dimension_index, metric_value);
    }

    // logs a caught exception, regardless of whether it should be ignored or investigated

    public static void caughtException (Throwable exception) {
        instance.caughtException (exception);
    }
}
