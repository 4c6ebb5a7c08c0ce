// Stand-in for Google Analytics v4: a tracker that records the hits it is given.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> fields = new HashMap<String, String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("&aip", String.valueOf(enabled));
    }

    public void enableAutoActivityTracking(boolean enabled) {
        fields.put("&aat", String.valueOf(enabled));
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.put("&tid", trackingId);
        hit.putAll(params);
        hits.add(hit);
    }
}
