package com.welravo.instavoice.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.utility.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * State of the address-book sync (time of the last successful local sync, whether a sync runs,
 * whether the last one completed) and the small helpers the sync adapter uses on numbers, names
 * and server replies.
 * </p>
 * The state is kept in memory; {@link #commit()} writes it to the preferences, from which it is read
 * back on first use. Whether a sync runs is not kept across processes.
 */
public class SyncStatus {

    private static final String PREFS_NAME = "contact_sync_status";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_SYNC_COMPLETED = "sync_completed";
    /** Below this battery percentage, while not charging, no sync work is done. */
    private static final int LOW_BATTERY_PERCENT = 15;

    private static boolean loaded = false;
    private static long lastSyncTime = 0L;
    private static boolean syncCompleted = false;
    private static boolean inProgress = false;

    private SyncStatus() {
    }

    private static SharedPreferences getPrefs() {
        return WelravoApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static synchronized void load() {
        if (!loaded) {
            SharedPreferences prefs = getPrefs();
            lastSyncTime = prefs.getLong(KEY_LAST_SYNC_TIME, 0L);
            syncCompleted = prefs.getBoolean(KEY_SYNC_COMPLETED, false);
            loaded = true;
        }
    }

    public static synchronized long getLastSyncTime() {
        load();
        return lastSyncTime;
    }

    public static synchronized void setLastSyncTime(long time) {
        load();
        lastSyncTime = time;
    }

    public static synchronized boolean isComplete() {
        load();
        return syncCompleted;
    }

    public static synchronized void setSyncCompleted(boolean completed) {
        load();
        syncCompleted = completed;
    }

    public static synchronized boolean isSyncRunning() {
        return inProgress;
    }

    public static synchronized void setInProgress(boolean running) {
        inProgress = running;
    }

    /**
     * Writes the last sync time and the completed flag to the preferences.
     */
    public static synchronized void commit() {
        load();
        getPrefs().edit()
                .putLong(KEY_LAST_SYNC_TIME, lastSyncTime)
                .putBoolean(KEY_SYNC_COMPLETED, syncCompleted)
                .commit();
    }

    /**
     * True when the battery is below 15 % and not charging. Without battery information it is
     * false.
     */
    public static boolean isLowBattery(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (level < 0 || scale <= 0 || plugged != 0) {
            return false;
        }
        return level * 100 / scale < LOW_BATTERY_PERCENT;
    }

    /**
     * A reply the sync can parse: a JSON object.
     */
    public static boolean isValidResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            new JSONObject(response);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A JSON reply whose status is "ok".
     */
    public static boolean isSuccessResponse(String response) {
        if (!isValidResponse(response)) {
            return false;
        }
        try {
            return "ok".equalsIgnoreCase(new JSONObject(response).optString("status"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Sets the contact's data value, the number sent to the server, from its raw number: the
     * international number without "+" when it parses for the country (ISO code), else the raw
     * number's digits; and its formatted number, the one the contact lists show.
     */
    public static void recordContact(ContactBean contactBean, String countryCode) {
        if (contactBean == null || TextUtils.isEmpty(contactBean.getContactDataNumNormalized())) {
            return;
        }
        String raw = contactBean.getContactDataNumNormalized();
        String value = null;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number = util.parse(raw, countryCode);
            if (util.isValidNumber(number)) {
                value = util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
            }
        } catch (NumberParseException e) {
            // not a number for this country; the digits are used
        }
        if (value == null) {
            value = normalizeNumber(raw).replace("+", "");
        }
        contactBean.setContactDataValue(value);
        contactBean.setFormattedNumber(Common.getInternationalFormatNumberIfPossible(WelravoApp.getAppContext(), value, value, false));
    }

    /**
     * The number without formatting: its digits, with a leading "+" kept. "+1 (555) 010-99" gives
     * "+155501099".
     */
    public static String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(number.length());
        String trimmed = number.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The text trimmed, with runs of white space made single spaces.
     */
    public static String sanitizeName(String name) {
        if (name == null) {
            return null;
        }
        return name.trim().replaceAll("\\s+", " ");
    }
}
