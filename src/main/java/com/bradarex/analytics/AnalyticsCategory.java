package com.bradarex.analytics;

/**
 * The analytics event categories, one per group of app events.
 */
public enum AnalyticsCategory {
    Application,
    Login,
    Settings,
    Create,
    Items,
    Transfer,
    Security,
    Share,
    Queue,
    Request,
    Adduser,
    Sync,
    Dashboard,
    Workflows,
    Migration,
    NPS,
    Misc,
    PushNotification
}
