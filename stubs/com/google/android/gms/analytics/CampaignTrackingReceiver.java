// Stand-in for play-services-analytics (com.google.android.gms.analytics: GoogleAnalytics, Tracker,
// HitBuilders, CampaignTrackingReceiver), whose implementation no registry here serves. An analytics
// service is not rebuilt: a plain stand-in that keeps the hits on the device and sends none.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Takes the utm_* fields of an install referrer; they travel with the next hit. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) return;
        Uri uri = Uri.parse("?" + referrer);
        String[][] fields = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"}, {"utm_term", "&ck"}, {"utm_content", "&cc"}};
        Map<String, String> campaign = new HashMap<>();
        for (String[] f : fields) {
            String v = uri.getQueryParameter(f[0]);
            if (v != null) campaign.put(f[1], v);
        }
        GoogleAnalytics.getInstance(context).setCampaign(campaign);
    }
}
