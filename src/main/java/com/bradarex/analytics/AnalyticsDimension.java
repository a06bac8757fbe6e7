/*
 * Lists the dimensions that analytics properties can be keyed by, each carrying a numeric code and
 * a string label. toString yields the label, and IAnalytics.setProperty takes a dimension as its
 * key.
 */
package com.bradarex.analytics;

/**
 * Perspectives from which we can analyze analytics data.
 */
public enum AnalyticsDimension {
    ManagementType(1, "mgmt_type"),
    AppCp(2, "appCP"),
    ApiCp(3, "apiCP"),
    Subdomain(4, "subdomain"),
    Connection(5, "connection"),
    MenuType(6, "menu_type"),
    AppType(7, "app_type"),
    PlanTrack(8, "plan_track"),
    PlanType(9, "plan_type"),
    AccountId(10, "accountId"),
    UserId(11, "userId"),
    ;

    private int code;
    private String label;

    private AnalyticsDimension(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String toString() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
