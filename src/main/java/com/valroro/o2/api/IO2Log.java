package com.valroro.o2.api;

/**
 * The engine's logging and analytics hooks, held in O2Log.instance; a client installs its own.
 */
public interface IO2Log {

    void analyticsDimension(int dimensionIndex, String dimensionValue);

    void analyticsEvent(String category, String action, String label, Long value);

    void analyticsMetric(int metricIndex, float metricValue);

    void analyticsScreenName(String name);

    void caughtException(Throwable throwable);

    void println(int priority, String tag, String message, Throwable throwable);

    /**
     * Stores a key/value pair that goes with later crash reports.
     */
    void put(String key, Object value);
}
