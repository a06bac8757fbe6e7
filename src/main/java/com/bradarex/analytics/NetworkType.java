package com.bradarex.analytics;

/*
 * Available levels of network as reported to analytics.
 */
public enum NetworkType {
    /**
     * toString returns the lowercase label, not the constant name.
     */
    OFFLINE("offline"),
    ONLINE("online"),
    WIFI("wifi"),
    CELLULAR("cellular"),

    ;

    private String label;

    private NetworkType(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
