// Stand-in for Google Analytics' Tracker. Its implementation is not served to this build: hits are
// kept in memory, never sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Sent with every later hit as "&cd", as the real tracker does.
     */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Keeps a copy of the hit with the tracking id ("&tid") and the current screen name
     * ("&cd") added.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> stored = new HashMap<>(hit);
        stored.put("&tid", trackingId);
        if (screenName != null) {
            stored.put("&cd", screenName);
        }
        hits.add(stored);
    }

    /**
     * The hits this tracker was sent, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(hits);
    }
}
