// Stand-in for play-services-analytics (com.google.android.gms.analytics: GoogleAnalytics, Tracker,
// HitBuilders, CampaignTrackingReceiver), whose implementation no registry here serves. An analytics
// service is not rebuilt: a plain stand-in that keeps the hits on the device and sends none.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
