// Stand-in for com.google.analytics.tracking.android.Fields (Google Analytics for Android v3, not served by
// Maven Central): Measurement Protocol parameter names.
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
    public static final String SESSION_CONTROL = "&sc";

    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
