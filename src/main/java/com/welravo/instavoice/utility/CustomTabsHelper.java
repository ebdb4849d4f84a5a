package com.welravo.instavoice.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the browser to open a URL in a Custom Tab.
 */
public class CustomTabsHelper {

    /**
     * The package of a browser that opens the URL and supports Custom Tabs, the default browser
     * first; null when there is none.
     */
    public static String getPreferredPackage(Context context, String url) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> handlers = pm.queryIntentActivities(viewIntent, PackageManager.MATCH_ALL);
        List<String> packages = new ArrayList<String>();
        for (ResolveInfo info : handlers) {
            if (info.activityInfo != null && !packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return CustomTabsClient.getPackageName(context, packages);
    }
}
