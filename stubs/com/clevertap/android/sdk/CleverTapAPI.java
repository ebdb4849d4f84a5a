// Stand-in for the CleverTap SDK (com.clevertap.android.sdk), which no registry here serves: an
// analytics and engagement service is not rebuilt. This plain stand-in keeps the user profile and
// the events on the device (in memory, and in logcat) and sends nothing; it posts CleverTap pushes
// as local notifications.
package com.clevertap.android.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {
    private static final String TAG = "CleverTap";
    /** The key that marks a push payload as CleverTap's; "nt" and "nm" hold its title and text. */
    private static final String PUSH_MARK = "wzrk_pn";
    private static final int MAX_EVENTS = 500;
    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler(this);
    public final ProfileHandler profile = new ProfileHandler(this);
    public final DataHandler data = new DataHandler(this);

    private final Map<String, Object> userProfile = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private String pushToken;
    private boolean personalization;
    private boolean deviceNetworkInfoReporting;

    private CleverTapAPI() {
    }

    /** Needs the CLEVERTAP_ACCOUNT_ID and CLEVERTAP_TOKEN manifest meta-data and the INTERNET permission. */
    public static synchronized CleverTapAPI getInstance(Context context) throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance != null) return instance;
        Bundle meta;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            meta = null;
        }
        if (meta == null || meta.get("CLEVERTAP_ACCOUNT_ID") == null || meta.get("CLEVERTAP_TOKEN") == null) {
            throw new CleverTapMetaDataNotFoundException("CLEVERTAP_ACCOUNT_ID and CLEVERTAP_TOKEN meta-data are missing from the manifest");
        }
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            throw new CleverTapPermissionsNotSatisfied("android.permission.INTERNET is required");
        }
        instance = new CleverTapAPI();
        return instance;
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras != null && extras.containsKey(PUSH_MARK));
    }

    /** Shows a CleverTap push ("nt" title, "nm" text) as a notification; other payloads are ignored. */
    public static void createNotification(Context context, Bundle extras) {
        if (!getNotificationInfo(extras).fromCleverTap) return;
        String title = extras.getString("nt", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        String text = extras.getString("nm", "");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            String channel = extras.getString("wzrk_cid", "clevertap");
            if (nm.getNotificationChannel(channel) == null) {
                nm.createNotificationChannel(new NotificationChannel(channel, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(text).setAutoCancel(true);
        nm.notify((title + text).hashCode(), builder.build());
    }

    public synchronized void enablePersonalization() {
        personalization = true;
    }

    public synchronized void enableDeviceNetworkInfoReporting(boolean enable) {
        deviceNetworkInfoReporting = enable;
    }

    /** A new login: the profile starts again from the given properties. */
    public synchronized void onUserLogin(Map<String, Object> profile) {
        userProfile.clear();
        mergeProfile(profile);
    }

    /** Takes the utm_* fields of an install-referrer intent into the profile. */
    public void pushInstallReferrer(Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) return;
        Uri uri = Uri.parse("?" + referrer);
        Map<String, Object> install = new HashMap<>();
        for (String key : new String[]{"utm_source", "utm_medium", "utm_campaign"}) {
            String v = uri.getQueryParameter(key);
            if (v != null) install.put(key, v);
        }
        record("App Installed", install);
    }

    synchronized void mergeProfile(Map<String, Object> properties) {
        if (properties == null) return;
        userProfile.putAll(properties);
        Log.d(TAG, "profile " + userProfile.keySet());
    }

    synchronized void record(String eventName, Map<String, Object> properties) {
        if (eventName == null || eventName.isEmpty()) return;
        if (events.size() == MAX_EVENTS) events.remove(0);
        String entry = System.currentTimeMillis() + " " + eventName + " " + (properties != null ? properties : "{}");
        events.add(entry);
        Log.d(TAG, "event " + entry);
    }

    synchronized void setPushToken(String token) {
        pushToken = token;
    }
}
