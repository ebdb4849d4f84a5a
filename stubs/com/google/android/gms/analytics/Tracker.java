// Stand-in for play-services-analytics (com.google.android.gms.analytics: GoogleAnalytics, Tracker,
// HitBuilders, CampaignTrackingReceiver), whose implementation no registry here serves. An analytics
// service is not rebuilt: a plain stand-in that keeps the hits on the device and sends none.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Sends hits for one tracking id, with the current screen name and the advertising-id switch. */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null && !hit.containsKey("&cd")) hit.put("&cd", screenName);
        hit.put("&ate", advertisingIdCollection ? "1" : "0");
        analytics.keep(hit);
    }
}
