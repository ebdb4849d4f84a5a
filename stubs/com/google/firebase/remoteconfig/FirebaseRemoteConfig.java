// Stand-in for firebase-config (com.google.firebase.remoteconfig), which no registry here serves.
// It keeps the in-app defaults (the R.xml defaults map), the fetch throttle and the fetched and
// active sets. There is no Remote Config backend here, so a fetch brings no new values: the
// defaults stay in force.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /** Reads the defaults map resource: &lt;defaultsMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;…. */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser xml = appContext().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                    if ("entry".equals(tag)) key = value = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = xml.getText();
                    else if ("value".equals(tag)) value = xml.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName()) && key != null) read.put(key, value != null ? value : "");
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read the defaults map " + resourceId, e);
            return;
        }
        defaults.clear();
        defaults.putAll(read);
    }

    /**
     * Served from the cache when the last fetch is younger than the given age; otherwise a new
     * fetch, which has no backend to ask and so finds no values.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetched != null && now - lastFetchMillis < cacheExpirationSeconds * 1000L) return Tasks.forResult(null);
        fetched = new HashMap<>();
        lastFetchMillis = now;
        return Tasks.forResult(null);
    }

    /** Makes the last fetched set the active one; false when there was none to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String v = active.get(key);
        if (v == null) v = defaults.get(key);
        return new FirebaseRemoteConfigValue(v != null ? v : "");
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    /** The value as a number, or 0 when it is none. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The context of the default FirebaseApp, else the running application's. */
    private static Context appContext() throws ReflectiveOperationException {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException noDefaultApp) {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
    }
}
