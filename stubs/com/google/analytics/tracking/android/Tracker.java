// Stand-in for com.google.analytics.tracking.android.Tracker (Google Analytics for Android v3, not served by
// Maven Central). Values set on the tracker are added to every hit; each hit is kept in memory, with its
// tracking id, in GAServiceManager's local store instead of being sent. As in v3, session control applies
// to the next hit only.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(values);
        if (params != null) {
            hit.putAll(params);
        }
        hit.put("&tid", trackingId);
        values.remove(Fields.SESSION_CONTROL);
        GAServiceManager.getInstance().storeHit(hit);
    }
}
