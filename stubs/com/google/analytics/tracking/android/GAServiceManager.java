// Stand-in for com.google.analytics.tracking.android.GAServiceManager (Google Analytics for Android v3, not
// served by Maven Central). Keeps the hits of every tracker in memory (the most recent MAX_HITS); there is
// no server, so dispatching sends nothing and the hits stay stored.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {
    private static final int MAX_HITS = 1000;
    private static final GAServiceManager instance = new GAServiceManager();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static GAServiceManager getInstance() {
        return instance;
    }

    synchronized void storeHit(Map<String, String> hit) {
        if (hits.size() >= MAX_HITS) {
            hits.remove(0);
        }
        hits.add(hit);
    }

    public synchronized void dispatchLocalHits() {
    }

    /** The stored hits, oldest first (what a dispatch would send; read by the app's tests). */
    public synchronized List<Map<String, String>> getLocalHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
