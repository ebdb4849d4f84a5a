// Stand-in for play-services-analytics (com.google.android.gms.analytics: GoogleAnalytics, Tracker,
// HitBuilders, CampaignTrackingReceiver), whose implementation no registry here serves. An analytics
// service is not rebuilt: a plain stand-in that keeps the hits on the device and sends none.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Makes trackers and keeps the latest hits they send, the install campaign going with the next hit. */
public class GoogleAnalytics {
    private static final int MAX_HITS = 500;
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = new ArrayList<>();
    private final Map<String, String> pendingCampaign = new HashMap<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void setCampaign(Map<String, String> campaign) {
        pendingCampaign.clear();
        pendingCampaign.putAll(campaign);
    }

    synchronized void keep(Map<String, String> hit) {
        hit.putAll(pendingCampaign);
        pendingCampaign.clear();
        if (hits.size() == MAX_HITS) hits.remove(0);
        hits.add(hit);
        android.util.Log.d("GAv4", "hit " + hit);
    }
}
