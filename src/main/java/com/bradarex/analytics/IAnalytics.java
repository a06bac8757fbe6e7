/*
 * Declares the calls AnalyticsWriter makes into an analytics back end. These cover events with
 * enum or string labels, numeric values and a warn flag, screens, dimension properties, and
 * session start and end. An implementation is passed to AnalyticsWriter's constructor and must be
 * non-null.
 */
package com.bradarex.analytics;

import com.bradarex.core.event.SessionInfoValues;

/**
 * Wrapper to the Analytics framework.
 */
public interface IAnalytics {
    void flush();

    void trackEvent(AnalyticsCategory category, AnalyticsAction action, AnalyticsLabel label, long value);

    void trackEventFlagged(AnalyticsCategory category, AnalyticsAction action, AnalyticsLabel label, long value, boolean warn);

    void trackLabelEvent(AnalyticsCategory category, AnalyticsAction action, String label, long value, boolean warn);

    void trackEventWithInfo(AnalyticsCategory category, AnalyticsAction action, String label, SessionInfoValues info);

    void setProperty(AnalyticsDimension key, String value);

    void setSessionInfo(SessionInfoValues info);

    void trackScreen(String screen);

    void endSession();
}
