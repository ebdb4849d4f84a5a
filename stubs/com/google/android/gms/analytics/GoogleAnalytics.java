// Stand-in for play-services-analytics (com.google.android.gms.analytics: GoogleAnalytics, Tracker,
// HitBuilders, CampaignTrackingReceiver), whose implementation no registry here serves. An analytics
// service is not rebuilt: a plain stand-in that keeps the hits on the device and sends none.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Makes trackers and keeps every hit they send, with the install campaign for the next hit. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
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
        hits.add(hit);
        android.util.Log.d("GAv4", "hit " + hit);
    }
}
