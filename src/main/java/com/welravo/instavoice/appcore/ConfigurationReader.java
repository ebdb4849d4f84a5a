/*
 * Keeps the app's lasting settings in one private SharedPreferences file and hands them out
 * through one lazily built instance, plus a few static readers for the server addresses. Every
 * accessor goes through a small set of helpers: raw reads whatever type a key holds, getString,
 * getLong, getInt and getBoolean convert it, and put writes it, removing the key when the value is
 * null. So a key written as text, a Boolean, an Integer or a Long reads back through any of the
 * typed getters, and many differently named methods read or write the same key. Composite values
 * are packed into one string: JSON for the per-number carrier map, string maps and Gson beans;
 * pipe-joined fields for the broker settings and HLR status; comma-joined id sets; and "lat,lng"
 * text for the stored position. Folders are created on demand under the app's files folder.
 */
package com.welravo.instavoice.appcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welravo.instavoice.R;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.mqtt.BrokerConfig;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.MinEnquireRes;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings: one SharedPreferences file (dbName) holding the signed-in user, the carrier,
 * onboarding and sync state, server addresses and the other values the screens and models keep
 * between runs. Each getter reads the key named after it and each setter writes it; a getter with
 * one String argument reads the value kept for that argument (a number, a product). Several names
 * that callers use for the same value share one key. The folders the app writes to are under the
 * app's files folder.
 */
public class ConfigurationReader {

    /**
     * The one shared instance, built by getInstance on first use and dropped by resetInstance.
     */
    private static ConfigurationReader instance = null;
    /**
     * The application context, taken once in the constructor; every preference read, folder
     * lookup, resource string and system service in the instance methods goes through it.
     */
    private final Context context;
    /**
     * One Gson reused for the bean values that are stored as JSON text (user settings per number,
     * the stored MinEnquireRes).
     */
    private final Gson gson = new Gson();
    /**
     * Name of the preference file; prefsOf opens it for the static server-address readers and the
     * instance alike, so both see the same values.
     */
    public static final String dbName = "instavoice_prefs";
    public int screenWidth;
    public int screenHeight;
    public static boolean debugFlag;
    public static int cachedValue = 500;
    public String loginId;
    /**
     * Starts at -1, the same value getIvUserId returns for a missing key, but this field is
     * separate from the stored "ivUserId" and the stored-value accessors of this class do not
     * write it.
     */
    public long ivUserId = -1;
    public String clientId;
    public String density;
    public int retryCount;
    public int syncStatus;
    public long lastUpdate;
    /**
     * The same text as the key that setFirstSyncDone writes and getFirstSyncStatus reads.
     */
    public static final String firstSyncDoneKey = "firstSyncDone";
    public static final String ivContactImagesPath = "ContactImages";
    public static final String initialVersionKey = "initialVersion";
    /**
     * Static, so it can be read without an instance, but it stays "" until the constructor has run
     * and also when the version name cannot be read.
     */
    public static String appVersion = "";
    public static int defaultLimit = 100;
    public String currentFlow;
    public String ownNumber;
    public String currentUserId;
    /**
     * Holds the same value, 25, as SCREEN_NAME_MAX_LENGTH below.
     */
    public static final int MAX_SCREEN_NAME_LENGTH = 25;
    public static final int MAX_FIELD_LENGTH = 50;
    public static final int SCREEN_NAME_MAX_LENGTH = 25;
    public static Integer maxFetchRows = 50;
    /**
     * A name prefix kept per instance; changing it on one instance does not reach an instance
     * built after resetInstance.
     */
    public String thumbImagesPath = "thumb_";
    public static final String contactSyncKey = "contactSyncJson";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day; the L suffix makes the product a
     * long.
     */
    public static final long ROAM_ALERT_INTERVAL = 24 * 60 * 60 * 1000L;
    public String loginToken;
    /**
     * Another name for dbName, so code that opens PREFS_NAME reaches the same file.
     */
    public static final String PREFS_NAME = dbName;
    public String additionalMail;
    public String additionalPhone;
    public String numberPrefix = "+";

    /**
     * Protected and only reached through getInstance in this class; it captures the context before
     * anything reads preferences.
     */
    protected ConfigurationReader() {
        context = WelravoApp.getAppContext();
        try {
            // Flags 0 asks only for the basic package record, which carries versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a version name yields "" rather than null, so getAppVersion never
            // returns null after construction.
            appVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            // Any failure, such as the package not being found, leaves the version as "" instead
            // of stopping construction.
            appVersion = "";
        }
    }

    /**
     * Synchronized so that two threads calling at once on first use still end up with a single
     * instance.
     */
    public static synchronized ConfigurationReader getInstance() {
        if (instance == null) {
            instance = new ConfigurationReader();
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh object and reads the version again; stored values are
     * untouched because they live in the file, not in the object.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    // ---- storage helpers ----

    private static SharedPreferences prefsOf(Context ctx) {
        // MODE_PRIVATE keeps the file readable only by this app; the platform hands back the same
        // SharedPreferences object for the same name.
        return ctx.getSharedPreferences(dbName, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        // Opens the file through the captured context on each call rather than holding the
        // SharedPreferences in a field.
        return prefsOf(context);
    }

    private Object raw(String key) {
        // getAll returns each value with the type it was stored with, which lets the typed readers
        // below convert instead of hitting the ClassCastException that SharedPreferences' typed
        // getters raise when a key holds another type.
        return prefs().getAll().get(key);
    }

    private String getString(String key, String def) {
        Object v = raw(key);
        // Any stored type is turned into text, so a Long 42 reads as "42" and a Boolean reads as
        // "true"; only a missing key yields def.
        return v == null ? def : String.valueOf(v);
    }

    private int getInt(String key, int def) {
        // Reads through getLong and narrows with a plain cast, so an id stored as "5000000000"
        // becomes 705032704 because the high bits are dropped.
        return (int) getLong(key, def);
    }

    private long getLong(String key, long def) {
        Object v = raw(key);
        // Integer, Long and a stored Float all land here; longValue truncates, so 2.7f reads as 2.
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            // Boolean flags read as 1 or 0, which is how getFirstSyncStatus turns the Boolean
            // written by setFirstSyncDone into a number.
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                // Text is trimmed before parsing, so " 12345 " gives 12345; this is how
                // getIvUserId reads the id that setIvUserId stores as a String.
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                // Text that is not a whole number, such as "abc" or "1.5", falls back to def.
                return def;
            }
        }
        // Any other stored type, such as a string set written by another writer, also gives def.
        return def;
    }

    private boolean getBoolean(String key, boolean def) {
        Object v = raw(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // A number counts as true when it is not zero: 2 gives true, 0 gives false.
            return ((Number) v).longValue() != 0;
        }
        if (v instanceof String) {
            // Boolean.parseBoolean ignores case, so "TRUE" reads as true, while any other text,
            // including "1" or "yes", reads as false rather than def.
            return Boolean.parseBoolean((String) v);
        }
        // Only a missing key, or a type none of the branches handle, returns def.
        return def;
    }

    /**
     * Picks the typed editor call from the runtime type of the value; this is what decides whether
     * a later getString sees "true" or a number.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor e = prefs().edit();
        // A null value deletes the key, so every getter afterwards returns its own default; this
        // is how the setters clear values.
        if (value == null) {
            e.remove(key);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else {
            // Every other type is stored as its text form: Doubles, Floats, Strings, JSON text,
            // and lists through their toString.
            e.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory map at once and writes the file in the background; each put
        // is its own edit, so a method that calls put twice makes two separate commits.
        e.apply();
    }

    private void remove(String key) {
        // Removal also goes through apply, so a read right after it already sees the key missing.
        prefs().edit().remove(key).apply();
    }

    private File dir(String name) {
        // Each named folder sits directly under the app's private files folder.
        File f = new File(context.getFilesDir(), name);
        if (!f.exists()) {
            // Created together with any missing parents on first use; the File is returned
            // whatever mkdirs reports.
            f.mkdirs();
        }
        return f;
    }

    private String toJson(Object o) {
        // A null object stays null, so passing it to put removes the key instead of storing the
        // text "null".
        return o == null ? null : gson.toJson(o);
    }

    private <T> T fromJson(String key, Class<T> type) {
        String s = getString(key, null);
        try {
            // A missing key gives null without calling Gson; text that Gson cannot read as the
            // requested type is caught below and also gives null.
            return s == null ? null : gson.fromJson(s, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a fresh flat string map from a JSON object kept as text; the caller can change the
     * result without touching the stored value.
     */
    private HashMap<String, String> getMap(String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        String s = getString(key, null);
        if (s != null) {
            try {
                JSONObject o = new JSONObject(s);
                Iterator<String> it = o.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    // optString turns any value into text, so {"a":1} yields "a" mapped to "1" and
                    // nested objects come back as their JSON text.
                    map.put(k, o.optString(k));
                }
            } catch (Exception e) {
                // an unreadable value reads as empty
            }
        }
        // Never null: a missing key or unreadable text returns an empty map.
        return map;
    }

    private void putMap(String key, Map<String, String> map) {
        // Stores the map as one JSON object's text; a null map removes the key.
        put(key, map == null ? null : new JSONObject(map).toString());
    }

    /**
     * Rebuilds a Location from the "lat,lng" text that updateLocation stores under "location".
     */
    private Location getStoredLocation(String key) {
        String s = getString("location", null);
        // No stored text, or text without a comma, means no stored position and returns null.
        if (s == null || !s.contains(",")) {
            return null;
        }
        // The first two comma-separated parts are latitude and longitude: "12.5,77.25" gives
        // latitude 12.5 and longitude 77.25.
        String[] p = s.split(",");
        // Only the coordinates are restored; the provider name is "stored" and the fix time,
        // accuracy and altitude keep their zero or unset values.
        Location l = new Location("stored");
        try {
            l.setLatitude(Double.parseDouble(p[0]));
            l.setLongitude(Double.parseDouble(p[1]));
        } catch (NumberFormatException e) {
            // A part that is not a number returns null instead of a half-filled Location.
            return null;
        }
        return l;
    }

    /**
     * Splits the "host|port|user|password|topic" text written by setChatSettings or
     * setMqttSettings into a BrokerConfig.
     */
    private BrokerConfig getBroker(String key) {
        String s = getString(key, null);
        if (s == null) {
            return null;
        }
        // The -1 limit keeps trailing empty fields: "h|1883|u|p|" splits into five parts and gives
        // an empty topic, where the default split would drop it and leave topic null.
        String[] p = s.split("\\|", -1);
        BrokerConfig c = new BrokerConfig();
        // Each field is read only if the split produced it; a shorter text leaves the remaining
        // fields null.
        c.host = p.length > 0 ? p[0] : null;
        try {
            // Port is the second field; a missing field gives 0.
            c.port = p.length > 1 ? Integer.parseInt(p[1]) : 0;
        } catch (NumberFormatException e) {
            // A port that is not a number, including the text "null", also gives 0.
            c.port = 0;
        }
        c.userName = p.length > 2 ? p[2] : null;
        c.password = p.length > 3 ? p[3] : null;
        c.topic = p.length > 4 ? p[4] : null;
        return c;
    }

    private TelephonyManager telephony() {
        // getSystemService can return null on a device without telephony, which is why the callers
        // below check for null before use.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // ---- server addresses: a run or a test points them at another host through these keys ----

    public static String getIvServerUrl() {
        // Static so it can be used without an instance; it fetches the application context on each
        // call and reads the "ivServerUrl" key, falling back to the bundled resource string when
        // that key is absent.
        Context ctx = WelravoApp.getAppContext();
        // Uses SharedPreferences.getString directly, so the key must hold a String; unlike the
        // instance getters this path does not convert other types.
        return prefsOf(ctx).getString("ivServerUrl", ctx.getString(R.string.iv_server_url));
    }

    public static String getServerUrl() {
        // Same pattern as getIvServerUrl for the "serverUrl" key and its resource default.
        Context ctx = WelravoApp.getAppContext();
        return prefsOf(ctx).getString("serverUrl", ctx.getString(R.string.server_url));
    }

    public static String getChannelsBaseUrl() {
        // Same pattern for the channels base address, key "channelsBaseUrl".
        Context ctx = WelravoApp.getAppContext();
        return prefsOf(ctx).getString("channelsBaseUrl", ctx.getString(R.string.channels_base_url));
    }

    public String getDocsUrl() {
        // The instance version goes through the converting getString, with the bundled docs
        // address as default; setDocsUrl writes the override.
        return getString("docsUrl", context.getString(R.string.docs_url));
    }

    public static long getCurrentTime() {
        // Wall-clock milliseconds since the epoch, so it moves when the user changes the device
        // clock.
        return System.currentTimeMillis();
    }

    public static String getLocationShareDisabledText(Context ctx) {
        // Reads the resource through the caller's context, which lets the text follow that
        // context's locale.
        return ctx.getString(R.string.device_location_disabled);
    }

    // ---- signed-in user ----

    public long getIvUserId() {
        // Returns -1 when the id is absent or is text that is not a whole number.
        return getLong("ivUserId", -1L);
    }

    public void setIvUserId(String id) {
        // Stored as text, so getIvUserIdStr and the other String readers return it as given while
        // getIvUserId parses it; a null id removes the key.
        put("ivUserId", id);
    }

    public boolean isLoggedIn() {
        // Reads false when the flag was never written or was removed.
        return getBoolean("loggedIn", false);
    }

    public boolean hasSession() {
        // Both parts are needed: the signed-in flag and a secure key that is neither missing nor
        // empty.
        return isLoggedIn() && !TextUtils.isEmpty(getString("userSecureKey", null));
    }

    /** The secure key stays: the sign-out request that follows carries it, and its answer clears it. */
    public void clearUserSession() {
        put("loggedIn", false);
    }

    public void clearSessionData() {
        // The flag is turned off first and then the user id is removed; the two steps are separate
        // commits.
        clearUserSession();
        remove("ivUserId");
    }

    /**
     * Drops the values that belong to the signed-in user; device and server settings stay.
     */
    public void clearUserCache() {
        // All removals go through one editor and one apply, so they land as one change; keys not
        // listed, such as "loggedIn", the device id and the server addresses, keep their values.
        SharedPreferences.Editor e = prefs().edit();
        for (String k : new String[]{"ivUserId", "userSecureKey", "password", "loginId", "primaryNumber", "userContacts",
                "userContactsJson", "voiceMailsInfo", "hiddenUserIds", "blockedUserIds", "userPicPath", "userName", "firstEntryDone"}) {
            e.remove(k);
        }
        e.apply();
    }

    public void resetPreferences() {
        // Removes every key in the file, including server address overrides and the device id, so
        // later reads fall back to the resource strings and the coded defaults.
        prefs().edit().clear().apply();
    }

    public void clearVoicemailMissedCallSettings() {
        // Drops both voicemail-related keys; getVoiceMailsInfo and getVoicemailSettings then
        // return null.
        remove("voiceMailsInfo");
        remove("voicemailSettings");
    }

    public void clearLocationData() {
        // Drops the stored position and its place name; getLocation then returns null until
        // updateLocation stores a new fix.
        remove("location");
        remove("locationName");
    }

    public void clearCarrier(String number, String carrier) {
        // A null number removes the whole per-number carrier map; any other number removes only
        // that number's entry through setCarrier.
        if (number == null) {
            remove("carrierInfo");
        } else {
            setCarrier(null, number);
        }
    }

    public void clearActiveChat() {
        // Removes the stored id, so a later read of "activeChatId" falls to the reader's default.
        remove("activeChatId");
    }

    public void removeKey(String key) {
        // Deletes any key by name; the next read of it returns the reader's default.
        remove(key);
    }

    // ---- device ----

    /**
     * The advertising id the splash stored ("iv..."), else the Android id, else the id the server
     * gave this device at sign-in: requests store "" when no advertising id could be read.
     */
    public String getDeviceId() {
        // The stored id wins when it is non-empty; an empty stored value counts as missing.
        String id = getString("deviceId", null);
        if (TextUtils.isEmpty(id)) {
            // Falls back to the platform's Android id.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Last fallback is the id stored at sign-in; when that key is also absent the result is
        // the text "-1", the default of getIvUserDeviceId.
        return !TextUtils.isEmpty(id) ? id : String.valueOf(getIvUserDeviceId());
    }

    public String getAppVersion() {
        // The value read by the constructor, the same one getClientAppVersion returns.
        return appVersion;
    }

    public String getClientAppVersion() {
        return appVersion;
    }

    public String getSimCountryIso() {
        // Only a missing key falls back to the SIM; a stored value, even an empty one, is returned
        // as it is.
        String iso = getString("simCountryIso", null);
        if (iso == null && telephony() != null) {
            iso = telephony().getSimCountryIso();
        }
        return iso;
    }

    public String getSimCountryIso(TelephonyManager tm) {
        // With a given TelephonyManager the SIM is asked directly and the stored override is
        // skipped; a null one falls back to the method above.
        return tm == null ? getSimCountryIso() : tm.getSimCountryIso();
    }

    public String getNetworkCountryIso() {
        // Null when the device has no telephony service.
        return telephony() == null ? null : telephony().getNetworkCountryIso();
    }

    public String getLine1Number(TelephonyManager tm) {
        try {
            // Returns null when no TelephonyManager is given.
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            // Reading the line number needs a phone permission; without it the platform throws
            // SecurityException, which reads as null here.
            return null;
        }
    }

    public String getLine1Number() {
        // Uses the system TelephonyManager, which may be null and then yields null.
        return getLine1Number(telephony());
    }

    /**
     * MCC+MNC of the SIM and of the network, when present.
     */
    public ArrayList<String> getSimMccMnc() {
        // SIM operator first, then the network operator if it differs, so a SIM and network both
        // reporting "12345" give a one-entry list; without telephony or operator codes the list is
        // empty.
        ArrayList<String> list = new ArrayList<String>();
        TelephonyManager tm = telephony();
        if (tm != null) {
            if (!TextUtils.isEmpty(tm.getSimOperator())) {
                list.add(tm.getSimOperator());
            }
            if (!TextUtils.isEmpty(tm.getNetworkOperator()) && !list.contains(tm.getNetworkOperator())) {
                list.add(tm.getNetworkOperator());
            }
        }
        return list;
    }

    public ArrayList<String> getMccMncList() {
        // The same list as getSimMccMnc, built anew on each call.
        return getSimMccMnc();
    }

    // ---- folders ----

    public File getDirectoryFor(String name) {
        // Any folder name works; the folder is made under the files folder on first request.
        return dir(name);
    }

    public File getImagesDir() {
        return dir("images");
    }

    public File getProfilePicDir() {
        return dir("profile");
    }

    public File getSentDir() {
        return dir("sent");
    }

    public File getReceivedDir() {
        return dir("received");
    }

    public File getGreetingsDir() {
        return dir("greetings");
    }

    public File getDataDir() {
        // The files folder itself; unlike the other folder getters it creates nothing.
        return context.getFilesDir();
    }

    // ---- id sets ----

    public HashSet<String> parseIdSet(String ids) {
        // Splits comma text, trims each part, skips blank parts and drops repeats: " 5, ,7,5"
        // gives {"5", "7"}; null or empty text gives an empty set.
        HashSet<String> set = new HashSet<String>();
        if (!TextUtils.isEmpty(ids)) {
            for (String s : ids.split(",")) {
                if (!TextUtils.isEmpty(s.trim())) {
                    set.add(s.trim());
                }
            }
        }
        return set;
    }

    public String joinIdSet(Set<String> ids) {
        // Comma-joins the ids in the set's iteration order, which for a HashSet is not fixed, so
        // the stored text may list ids in any order; a null set yields null, which put turns into
        // removal, and an empty set yields "".
        return ids == null ? null : TextUtils.join(",", ids);
    }

    public String serializeSet(HashSet<String> ids) {
        // Same text as joinIdSet.
        return joinIdSet(ids);
    }

    public String buildEventList(HashSet<String> ids) {
        // Same text as joinIdSet.
        return joinIdSet(ids);
    }

    public HashSet<String> getPushIdSet(String ids) {
        // Same parsing as parseIdSet.
        return parseIdSet(ids);
    }

    public String getStoredSetKey() {
        // The one key used for the stored id set, shared by saveStoredSet and getIvContactIds.
        return "storedSet";
    }

    public HashSet<String> getStoredSet(String key) {
        // Reads any key as an id set; a missing key gives an empty set.
        return parseIdSet(getString(key, null));
    }

    public void saveStoredSet(String ids) {
        // Stores the comma text as given, without parsing or trimming; parsing happens only on
        // read.
        put(getStoredSetKey(), ids);
    }

    // ---- messaging servers ----

    public void setChatSettings(String topic, String host, int port, String user, String password) {
        // The topic comes first as an argument but is stored last, in the field order getBroker
        // reads; a null argument is written as the text "null", and a value containing '|' would
        // shift the fields after it.
        put("chatSettings", host + "|" + port + "|" + user + "|" + password + "|" + topic);
    }

    public void setChatConfig(String topic, String host, int port, String user, String password) {
        // Writes the same "chatSettings" key as setChatSettings, with the same argument order.
        setChatSettings(topic, host, port, user, password);
    }

    public void setMqttSettings(String host, int port, String user, String password) {
        // Same layout with an empty topic field, so getBrokerConfig and getMqttConfig read topic
        // as "" rather than null.
        put("mqttSettings", host + "|" + port + "|" + user + "|" + password + "|");
    }

    public void setMqttConfig(String host, int port, String user, String password) {
        // Writes the same "mqttSettings" key as setMqttSettings.
        setMqttSettings(host, port, user, password);
    }

    // ---- location ----

    public Location getLocation() {
        // Reads the "lat,lng" text under "location".
        return getStoredLocation("location");
    }

    public Location getLastLocation() {
        // Returns the same stored position as getLocation.
        return getLocation();
    }

    public Location getLastKnownLocation() {
        // Returns the same stored position as getLocation.
        return getLocation();
    }

    /**
     * Stores the newest fix any enabled provider has; without a fix or permission the stored one
     * stays.
     */
    public void updateLocation() {
        try {
            // Asks the platform location service directly each time; no listener is registered, so
            // only fixes the providers already hold are seen.
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // getProviders(true) lists only providers that are currently enabled.
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                // Keeps the fix with the latest time: a GPS fix at time 1000 and a network fix at
                // time 2000 leave the network one.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                // Written as double text joined by a comma, the form getStoredLocation parses
                // back, together with the time it was fetched.
                put("location", best.getLatitude() + "," + best.getLongitude());
                // getLastLocationFetchTime reads this time, which changes only when a fix was
                // found.
                put("lastLocationFetchTime", System.currentTimeMillis());
            }
        } catch (SecurityException e) {
            // no location permission: keep the stored fix
        }
    }

    public void startUpdateForLocationShare() {
        // Only refreshes the stored fix once from the providers' last known positions.
        updateLocation();
    }

    /**
     * Country, place and street for a position, from the platform geocoder; null when it has none.
     */
    public LocationBean getLocationByCoords(double latitude, double longitude) {
        try {
            // Asks the platform geocoder for at most one address; when no geocoding service is
            // reachable it throws, which the catch below turns into null.
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            LocationBean bean = new LocationBean();
            bean.setLocCountryCode(a.getCountryCode());
            // The town when the address has one, else the country name.
            bean.setLocationName(a.getLocality() != null ? a.getLocality() : a.getCountryName());
            bean.setLocationStreet(a.getThoroughfare());
            // Also keeps the name for getLocationName; when both town and country name are null,
            // put removes the stored name.
            put("locationName", bean.getLocationName());
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- carrier kept per number ----

    /**
     * The carrier JSON (key carrierInfo) maps each number to its carrier, in the server's field
     * names: user settings upload it whole (getCarrierJson, getCarrier, getSelectedCarrier) and
     * getLineSettings reads it. A null carrier drops the number's entry.
     */
    private JSONObject getCarrierMap() {
        try {
            // A missing key reads as "{}", an empty map.
            return new JSONObject(getString("carrierInfo", "{}"));
        } catch (Exception e) {
            // Text that is not a JSON object also reads as empty, so the next setCarrier writes a
            // map holding only its own entry over the old text.
            return new JSONObject();
        }
    }

    public void setCarrier(CarrierResp carrier, String number) {
        // Read, change and write back the whole map; the map is not kept between calls.
        JSONObject map = getCarrierMap();
        try {
            if (carrier == null) {
                // A null carrier removes the number's entry; removing an entry that is not there
                // changes nothing.
                map.remove(String.valueOf(number));
            } else {
                ObjectMapper mapper = new ObjectMapper();
                // With null properties left out, the entry holds only the fields the carrier
                // actually has.
                mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
                // The carrier bean goes through Jackson into JSON text and back into a JSONObject,
                // so the entry uses the bean's serialized field names.
                JSONObject entry = new JSONObject(mapper.writeValueAsString(carrier));
                // the line settings (PhoneSettingsCache) read the services the carrier offers from the entry
                JSONObject services = new JSONObject(TextUtils.isEmpty(carrier.getUssd_string()) ? "{}" : carrier.getUssd_string());
                // Only these four service keys are copied from the carrier's USSD JSON to the top
                // of the entry; putOpt skips null values, so a service the JSON lacks adds no key
                // and, for example, {"rm_vm":..., "other":1} copies only rm_vm.
                for (String key : new String[] {"rm_vm", "rm_home", "rm_intl", "tw_handle"}) {
                    entry.putOpt(key, services.opt(key));
                }
                // The key is String.valueOf(number), so a null number files the entry under the
                // text "null".
                map.put(String.valueOf(number), entry);
            }
        } catch (Exception e) {
            // Any failure, such as a USSD string that is not JSON, returns before writing, so the
            // stored map stays as it was.
            return;
        }
        // The whole map is written back as one JSON text under "carrierInfo".
        put("carrierInfo", map.toString());
    }

    public void saveCarrier(CarrierResp carrier, String number) {
        // Same behaviour as setCarrier.
        setCarrier(carrier, number);
    }

    public void saveCarrierSelection(CarrierResp carrier, String number) {
        // Same behaviour as setCarrier.
        setCarrier(carrier, number);
    }

    public void setCarrierForNumber(CarrierResp carrier, String number) {
        // Same behaviour as setCarrier.
        setCarrier(carrier, number);
    }

    public void updateCarrierFromSettings(UserSettingsBean settings, String number) {
        // Stores the settings as Gson JSON under a key built from the number; null settings remove
        // that key.
        put("userSettings_" + number, toJson(settings));
    }

    public void setSelfCallStarted(boolean started, String number) {
        // Kept per number under "selfCallStarted_" plus the number.
        put("selfCallStarted_" + number, started);
    }

    public void setVoicemailActive(boolean active, String number) {
        put("voicemailActive", active);
    }

    // ---- interrupted drafts ----

    public void saveTextMessage(String text) {
        // Keeps the unsent text for getInterruptText; null clears it.
        put("interruptText", text);
    }

    public void setInterruptedTextMessage(String text) {
        // Writes the same "interruptText" key as saveTextMessage.
        put("interruptText", text);
    }

    public void saveOtherMessage(String path) {
        // Keeps a media path for getInterruptAudio; null clears it.
        put("interruptAudio", path);
    }

    public void setInterruptedMessage(String path) {
        // Writes the same "interruptAudio" key as saveOtherMessage.
        put("interruptAudio", path);
    }

    /**
     * Test-and-set of the first-entry mark: 0 the first time after sign-in, 1 afterwards.
     */
    public int setTempValue() {
        // Returns the mark before setting it: the first call after clearUserCache sees no key and
        // returns 0, later calls return 1; a Boolean stored under the key reads as 1 or 0 through
        // getLong.
        int previous = getInt("firstEntryDone", 0);
        put("firstEntryDone", 1);
        return previous;
    }

    public void setTempValue(String value) {
        // A separate "tempValue" key, read back by getTempValue; it does not touch the first-entry
        // mark.
        put("tempValue", value);
    }

    public void applyUpdateFlag(boolean updated) {
        // Stored as a Boolean and read back by getUpdateFlag.
        put("updateFlag", updated);
    }

    /**
     * Makes sure the folder a captured image is written to exists.
     */
    public void prepareImageCapture() {
        // Called only for its side effect of creating the images folder.
        getImagesDir();
    }

    /**
     * The phone number kept for the sign-in screens and where it came from (0 the SIM).
     */
    public void setStoredPhoneNumber(String number, int sourceMode) {
        // Two separate writes; a reader between them could see the new number with the old source
        // mode.
        put("storedPhoneNumber", number);
        put("simSourceMode", sourceMode);
    }

    public void setStoredPhoneNumber(String number) {
        // Leaves the stored source mode as it was.
        put("storedPhoneNumber", number);
    }

    // ---- stored values ----
    public Long getIvUserDeviceId() { return getLong("ivUserDeviceId", -1L); }
    /**
     * The id as stored text, null when absent, without the parsing getIvUserId does.
     */
    public String getIvUserIdStr() { return getString("ivUserId", null); }
    public String getUserSecureKey() { return getString("userSecureKey", null); }
    public String getAppSecureKey() { return getString("appSecureKey", null); }
    public void setVoipSettingsFetched(boolean value) { put("voipSettingsFetched", value); }
    public void setOnboardingState(int value) { put("onboardingState", value); }
    public String getLoginId() { return getString("loginId", null); }
    public String getUserId() { return getString("ivUserId", null); }
    public boolean isSimDetailsFetched() { return getBoolean("simDetailsFetched", false); }
    public String getUserContacts() { return getString("userContactsJson", null); }
    public void setSimDetailsFetched(boolean value) { put("simDetailsFetched", value); }
    public void setAnalyticsLocationEnabled(boolean value) { put("analyticsLocationEnabled", value); }
    public boolean isAnalyticsLocationEnabled() { return getBoolean("analyticsLocationEnabled", false); }
    /**
     * Reads the shared "onboardingState" key with -1 as default, while getAppState reads the same
     * key with 0.
     */
    public int getVoicemailScreenStatus() { return getInt("onboardingState", -1); }
    public void setVoicemailScreenStatus(int value) { put("onboardingState", value); }
    public String getSelectedCountry() { return getString("selectedCountry", null); }
    public String getLoginIdFormatted() {
        // The stored login id is passed as both number arguments to Common.normalizePhoneNumber,
        // whose result is returned as it is.
        String loginId = getLoginId();
        return com.welravo.instavoice.utility.Common.normalizePhoneNumber(context, loginId, loginId);
    }
    public boolean isAppInstallPending() { return getBoolean("appInstallPending", false); }
    public void setAppInstallPending(boolean value) { put("appInstallPending", value); }
    public String getAccountToken() { return getString("accountToken", null); }
    public boolean isAccountTokenSynced() { return getBoolean("accountTokenSynced", false); }
    public boolean isLoggingEnabled() { return getBoolean("loggingEnabled", false); }
    public void setLoggingEnabled(boolean value) { put("loggingEnabled", value); }
    /**
     * setFirstSyncDone stores a Boolean; getInt reads it as 1 for true and 0 for false, and a
     * missing key gives 0.
     */
    public int getFirstSyncStatus() { return getInt("firstSyncDone", 0); }
    public void setFbLinked(boolean value) { put("fbConnected", value); }
    public void setMsgCount(int value) { put("msgCount", value); }
    public void setSyncFlag(boolean value) { put("syncFlag", value); }
    public void setRetryLimit(int value) { put("retryLimit", value); }
    public void setLastFetchedActivityId(Long value) { put("lastFetchedActivityId", value); }
    public void setUpdateCount(int value) { put("updateCount", value); }
    public void setPurgeEnabled(boolean value) { put("purgeEnabled", value); }
    public void setCallingEnabled(boolean value) { put("callingEnabled", value); }
    public void setRoamingEnabled(boolean value) { put("roamingEnabled", value); }
    public void setSyncDone(boolean value) { put("syncDone", value); }
    public void setContactsImported(boolean value) { put("contactsImported", value); }
    public void setAutoSync(boolean value) { put("autoSync", value); }
    /**
     * Any object is stored as its text form; null removes the key.
     */
    public void setSelectedCountry(Object value) { put("selectedCountry", value == null ? null : String.valueOf(value)); }
    public void setOptedIn(boolean value) { put("optedIn", value); }
    public void setNotificationsEnabled(boolean value) { put("notificationsEnabled", value); }
    public void setBackgroundEnabled(boolean value) { put("backgroundEnabled", value); }
    public void setLastSeenTime(long value) { put("lastSeenTime", value); }
    public void setLastSyncTime(long value) { put("lastSyncTime", value); }
    public void setLocaleTag(String value) { put("localeTag", value); }
    public boolean getContactSyncFlag() { return getBoolean("contactSyncFlag", false); }
    public String getUnverifiedUserContacts() { return getString("unverifiedUserContacts", null); }
    public void setUnverifiedUserContacts(String value) { put("unverifiedUserContacts", value); }
    public String getUserGender() { return getString("gender", null); }
    public String getUserDob() { return getString("birthday", null); }
    public String getUserPicPath() { return getString("userPicPath", null); }
    public void setVoicemail(String value) { put("voicemail", value); }
    public void setVoicemailVerified(boolean value) { put("voicemailVerified", value); }
    public void setVsmsLimits(String value) { put("vsmsLimits", value); }
    public void setInviteSmsText(String value) { put("inviteSmsText", value); }
    public void setPassword(String value) { put("password", value); }
    public void setUserSecureKey(String value) { put("userSecureKey", value); }
    public void resetPrimaryContact() { remove("primaryContact"); }
    public File getProfilePicsDir() { return dir("profilePicsDir"); }
    public String getTempValue() { return getString("tempValue", null); }
    public void setPrimaryContactId(String value) { put("primaryContactId", value); }
    public void setPrimaryCountryCode(String value) { put("primaryCountryCode", value); }
    public void setUserContactsJson(String value) { put("userContactsJson", value); }
    public String getUserContactNumbersJson() { return getString("userContactsJson", null); }
    public String getLoggedInIdString() { return getString("ivUserId", null); }
    public String getLoggedInId() { return getString("ivUserId", null); }
    public void setLastUpdate(Long value) { put("lastUpdate", value); }
    public void setCounterValue(int value) { put("counterValue", value); }
    /**
     * The long overload stores through putLong and the int overload below through putInt; readers
     * that go through getLong accept both.
     */
    public void setRingExpiry(long a0) { put("ringExpiry", a0); }
    public void setRingExpiry(int a0) { put("ringExpiry", a0); }
    public void setShowPending(boolean value) { put("showPending", value); }
    public void setSyncEnabled(boolean value) { put("syncEnabled", value); }
    public void setEmailVerified(boolean value) { put("emailVerified", value); }
    public void setTagValue(Object value) { put("tagValue", value == null ? null : String.valueOf(value)); }
    public void setDefaultPath(Object value) { put("defaultPath", value == null ? null : String.valueOf(value)); }
    public void setShortKey(Object value) { put("shortKey", value == null ? null : String.valueOf(value)); }
    public void setSyncDoneFlag(boolean value) { put("syncDoneFlag", value); }
    public void setNeedsSync(boolean value) { put("needsSync", value); }
    public void setLocationEnabled(boolean value) { put("locationEnabled", value); }
    public void setSyncStarted(boolean value) { put("syncStarted", value); }
    public void setSyncCursor(long value) { put("syncCursor", value); }
    public void setInviteUrlSms(Object value) { put("inviteUrlSms", value == null ? null : String.valueOf(value)); }
    public void setIpApiCountryCode(Object value) { put("ipApiCountryCode", value == null ? null : String.valueOf(value)); }
    public void setLastSyncCount(int value) { put("lastSyncCount", value); }
    public void setLastMsgId(Long value) { put("lastMsgId", value); }
    public void setLoginId(String value) { put("loginId", value); }
    public void setInitialized(boolean value) { put("initialized", value); }
    public void setRegistered(boolean value) { put("registered", value); }
    public void setLocationTracking(boolean value) { put("locationTracking", value); }
    public void setSyncRetryLimit(int value) { put("syncRetryLimit", value); }
    public void setLoggedIn(boolean value) { put("loggedIn", value); }
    public SharedPreferences getPrefs() { return prefs(); }
    public String getAppTrackerData() { return getString("appTrackerData", null); }
    public void setLoginMode(String value) { put("loginMode", value); }
    /**
     * Reads "fcmToken", the same key as getFcmToken and getRegistrationId.
     */
    public String getCloudSecureKey() { return getString("fcmToken", null); }
    public String getRegSecureKeyValue() { return getString("regSecureKey", null); }
    public String getCountryCode() { return getString("countryCode", null); }
    /**
     * A separate key for each argument, "countryCode_" plus the argument, apart from the plain
     * "countryCode".
     */
    public String getCountryCode(String a0) { return getString("countryCode_" + a0, null); }
    public void setDeviceId(String value) { put("deviceId", value); }
    public void setMacAddress(String value) { put("macAddress", value); }
    /**
     * A null Long removes the key, so getIvUserDeviceId goes back to -1.
     */
    public void setIvUserDeviceId(Long value) { put("ivUserDeviceId", value); }
    public void setIvUserDeviceId(long value) { put("ivUserDeviceId", value); }
    /**
     * The int overload stores through putInt; getIvUserDeviceId reads it through getLong either
     * way.
     */
    public void setIvUserDeviceId(int value) { put("ivUserDeviceId", value); }
    public void setDocsUrl(String value) { put("docsUrl", value); }
    public void setPnsAppId(String value) { put("pnsAppId", value); }
    public void setCountryIsd(String value) { put("countryIsd", value); }
    public void setPhoneLen(String value) { put("phoneLength", value); }
    public void setLoginType(String value) { put("loginType", value); }
    public void setFacebookConnected(boolean value) { put("fbConnected", value); }
    public void setTwitterConnected(boolean value) { put("twConnected", value); }
    public void setFbConnectUrl(String value) { put("fbConnectUrl", value); }
    public void setTwConnectUrl(String value) { put("twConnectUrl", value); }
    public void setPhoneVerified(boolean value) { put("phoneVerified", value); }
    public String getPassword() { return getString("password", null); }
    public void setRegSecureKey(String value) { put("regSecureKey", value); }
    public void setNewUser(Boolean value) { put("newUser", value); }
    public void setObdTimeGap(long value) { put("obdTimeGap", value); }
    public void setNewUserFlag(boolean value) { put("newUser", value); }
    public void setOnboardingDone(boolean value) { put("onboardingDone", value); }
    /**
     * Kept per number under "numberState_" plus the number.
     */
    public void setNumberState(String a0, int a1) { put("numberState_" + a0, a1); }
    public boolean isUpdateRequired(String a0) { return getBoolean("updateRequired_" + a0, false); }
    public void setUserFetched(boolean value) { put("userFetched", value); }
    public void setPurchasePending(boolean a0) { put("purchasePending", a0); }
    public String getVoiceMailsInfo() { return getString("voiceMailsInfo", null); }
    /**
     * The number's entry from the carrier map as JSON text; null when the number has no entry or
     * the map text cannot be read.
     */
    public String getCarrierCarrierJson(String a0) { JSONObject o = getCarrierMap().optJSONObject(String.valueOf(a0)); return o == null ? null : o.toString(); }
    public String getSecureKey() { return getString("userSecureKey", null); }
    /**
     * -1 when no transaction number was stored for that key; setCarrierListTrn writes it and
     * getCarrierListTime reads the same key.
     */
    public long getCarrierTrnFor(String a0) { return getLong("carrierListTrn_" + a0, -1L); }
    public void setFetchPending(boolean value) { put("fetchPending", value); }
    public void setFbConnected(boolean value) { put("fbConnected", value); }
    public void setTwConnected(boolean value) { put("twConnected", value); }
    public void setFbPostEnabled(boolean value) { put("fbPostEnabled", value); }
    public void setTwPostEnabled(boolean value) { put("twPostEnabled", value); }
    public void setActiDeactUpdate(boolean value) { put("actiDeactUpdate", value); }
    public void setCarrierListTrn(String a0, long a1) { put("carrierListTrn_" + a0, a1); }
    /**
     * Packs three fields with '|' into one text under the number's key: number "n", carrier "x",
     * flag true and time 5 store "x|true|5" under "hlrStatus_n".
     */
    public void setHlrStatus(String a0, String a1, boolean a2, long a3) { put("hlrStatus_" + a0, String.valueOf(a1 + "|" + a2 + "|" + a3)); }
    /**
     * Same layout for an int time.
     */
    public void setHlrStatus(String a0, String a1, boolean a2, int a3) { put("hlrStatus_" + a0, String.valueOf(a1 + "|" + a2 + "|" + a3)); }
    public void setUssdErr(String a0, String a1) { put("ussdErr_" + a0, a1); }
    public void setUssdSim(String a0, String a1) { put("ussdSim_" + a0, a1); }
    public void setUssdPh(String a0, String a1) { put("ussdPh_" + a0, a1); }
    public void setTwMsgOpr(String value) { put("twMsgOpr", value); }
    public void setTwMsgRm(String value) { put("twMsgRm", value); }
    public void setGoogleInAppBillingAllowed(boolean a0) { put("googleInAppBillingAllowed", a0); }
    public void setRingExpiryMin(int a0) { put("ringExpiryMin", a0); }
    public void setCountryManualTrans(boolean value) { put("countryManualTrans", value); }
    public void setUsrManualTrans(boolean value) { put("usrManualTrans", value); }
    public void setVoicemailFlag(boolean value) { put("voicemailFlag", value); }
    public boolean isNewUser() { return getBoolean("newUser", false); }
    public void setLogoHomeShow(Boolean value) { put("logoHomeShow", value); }
    public void setLogoSplashShow(Boolean value) { put("logoSplashShow", value); }
    public void setLogoSupportUrl(String value) { put("logoSupportUrl", value); }
    public void setCarrierNetworkName(String value) { put("carrierNetworkName", value); }
    public String getCarrierUrl() { return getString("logoSupportUrl", null); }
    public String getCarrierName() { return getString("carrierNetworkName", null); }
    public String getCarrierKey() { return getString("carrierKey", null); }
    public void setCarrierKey(String value) { put("carrierKey", value); }
    public String getLogoPath() { return getString("carrierLogoPath", null); }
    public void setLogoPath(Object value) { put("carrierLogoPath", value == null ? null : String.valueOf(value)); }
    public String getIvHomeLogo() { return getString("carrierLogoHomePath", null); }
    public void setIvHomeLogo(Object value) { put("carrierLogoHomePath", value == null ? null : String.valueOf(value)); }
    public String getSupportLogoPath() { return getString("supportLogoPath", null); }
    public void setSupportLogoPath(Object value) { put("supportLogoPath", value == null ? null : String.valueOf(value)); }
    public void setOttSupport(String value) { put("ottSupport", value); }
    public boolean isVobolShowStatus() { return getBoolean("vobolShowStatus", false); }
    public String getReceiverId() { return getString("receiverId", null); }
    public String getUserPhoneNumber() { return getString("loginId", null); }
    public boolean isVsmsLimitsSet() { return getBoolean("vsmsFlag", false); }
    public void setVsmsFlag(boolean value) { put("vsmsFlag", value); }
    public void setVsmsPayload(Object value) { put("vsmsPayload", value == null ? null : String.valueOf(value)); }
    public void setVnSubsPending(boolean a0) { put("vnSubsPending", a0); }
    public void setVnSubsPayload(Object a0) { put("vnSubsPayload", a0 == null ? null : String.valueOf(a0)); }
    public void setCreditsPurchaseInProgress(boolean a0) { put("creditsPurchaseInProgress", a0); }
    public String getSubsDetails() { return getString("vnSubsPayload", null); }
    public boolean isSubsPending() { return getBoolean("vnSubsPending", false); }
    public boolean isTestCarrierEnabled() { return getBoolean("testCarrierAdded", false); }
    public boolean isInAppPromoImageEnabled() { return getBoolean("inAppPromoImageEnabled", false); }
    public void setCarrierLogoHomeShow(boolean value) { put("logoHomeShow", value); }
    public void setCarrierLogoSplashShow(boolean value) { put("logoSplashShow", value); }
    public void setCarrierSupportUrl(String value) { put("logoSupportUrl", value); }
    public String getCarrierThemeKey() { return getString("carrierThemeKey", null); }
    public void setCarrierThemeKey(String value) { put("carrierThemeKey", value); }
    public String getCarrierLogoPath() { return getString("carrierLogoPath", null); }
    public void setCarrierLogoPath(String value) { put("carrierLogoPath", value); }
    public String getCarrierLogoHomePath() { return getString("carrierLogoHomePath", null); }
    public void setCarrierLogoHomePath(String value) { put("carrierLogoHomePath", value); }
    public String getPromoImagePath() { return getString("promoImagePath", null); }
    public void setPromoImagePath(Object value) { put("promoImagePath", value == null ? null : String.valueOf(value)); }
    public boolean isContactSyncPending() { return getBoolean("contactSyncPending", false); }
    /**
     * 0 when no transaction number was stored; setLastTrno writes this key.
     */
    public long getFetchAfterTrno() { return getLong("lastTrno", 0L); }
    /**
     * Reads "lastGrno", written by setLastGrno; getLastGroupTrno reads a different key,
     * "lastGroupTrno".
     */
    public Long getFetchAfterGroupTrno() { return getLong("lastGrno", 0L); }
    public void setContactSyncDone(boolean value) { put("contactSyncDone", value); }
    public boolean isNameSyncPending() { return getBoolean("nameSyncPending", false); }
    public void setNameSyncPending(boolean value) { put("nameSyncPending", value); }
    public File getIvImagesDir() { return dir("ivImagesDir"); }
    public void setContactSyncTime(long value) { put("contactSyncTime", value); }
    public File getFacebookImagesDir() { return dir("facebookImagesDir"); }
    /**
     * Reads the "extraMap" JSON that setExtraMap writes; the result is a new map each call and
     * empty when nothing is stored.
     */
    public HashMap<String,String> getContactMap() { return getMap("extraMap"); }
    public File getStorageDir() { return dir("storageDir"); }
    /**
     * Replaces the whole stored map rather than adding to it; null removes it.
     */
    public void addPendingContacts(HashMap<String,String> value) { putMap("addPendingContacts", value); }
    public void setLastTrno(long value) { put("lastTrno", value); }
    public void setLastGrno(long value) { put("lastGrno", value); }
    public File getFbImagesDir() { return dir("fbImagesDir"); }
    public void storeVsmsLimits(String value) { put("vsmsLimits", value); }
    /**
     * Null when nothing is stored or the text does not match MinEnquireRes.
     */
    public com.welravo.instavoice.respbeans.MinEnquireRes getMinEnquireRes() { return fromJson("minEnquireRes", MinEnquireRes.class); }
    public String getStoredIds() { return getString("storedIds", null); }
    public void setStoredIds(String value) { put("storedIds", value); }
    public boolean getPendingFlag() { return getBoolean("pendingFlag", false); }
    public void setPendingFlag(boolean value) { put("pendingFlag", value); }
    public long getLastSyncTime() { return getLong("lastSyncTime", 0L); }
    public Long getMaxMsgId() { return getLong("maxMsgId", 0L); }
    public Long getLastFetchedActivityId() { return getLong("lastFetchedActivityId", 0L); }
    public boolean isLoadIvUserList() { return getBoolean("ivUsersPending", false); }
    public void setIvUsersPending(boolean value) { put("ivUsersPending", value); }
    public void setExtraMap(HashMap<String,String> value) { putMap("extraMap", value); }
    /**
     * When the key is absent the default is the key's own text, so callers always get a non-null
     * string.
     */
    public String getPendingDeleteLock() { return getString("pendingDeleteLock", "pendingDeleteLock"); }
    public String getPendingDeleteJson() { return getString("pendingDeleteJson", null); }
    public void setMaxMsgId(long value) { put("maxMsgId", value); }
    public String getVsmsLimits() { return getString("vsmsLimits", null); }
    /**
     * Returns the same set as getIvContactIds.
     */
    public Set<String> getSupportedProfileTypes() { return getIvContactIds(); }
    public void setPhoneNumberRefreshNeeded(boolean value) { put("phoneNumberRefreshNeeded", value); }
    /** The app users whose chats are kept: the user's own id, the stored set of app users (contact sync, chats, support contacts) and the support ids. */
    public Set<String> getIvContactIds() {
        // Starts from the stored set, a new HashSet the caller may change.
        HashSet<String> ids = getStoredSet(getStoredSetKey());
        // Adds the support ids; ids already present are not doubled.
        ids.addAll(parseIdSet(getString("supportIvIds", null)));
        // Adds the signed-in user's own id: stored set "1,2", support ids "2,3" and user id "4"
        // give {"1","2","3","4"}.
        ids.addAll(parseIdSet(getIvUserIdStr()));
        return ids;
    }
    public void setLastMsgActivityId(long value) { put("lastFetchedActivityId", value); }
    public void onTranscriptionReceived(long value) { put("onTranscriptionReceived", value); }
    /**
     * "" when absent, the same key that getDefaultHiddenIds parses into a set.
     */
    public String getSupportIds() { return getString("supportIvIds", ""); }
    public String getSelfContactId() { return getString("ivUserId", null); }
    public String getSelfPhoneNumber() { return getString("loginId", null); }
    public boolean isShareMyLocation() { return getBoolean("shareLocation", false); }
    public String getLocationName() { return getString("locationName", null); }
    public String getLocale() { return getString("localeTag", null); }
    /**
     * Parses the support ids; absent or empty text gives an empty set.
     */
    public Set<String> getDefaultHiddenIds() { return parseIdSet(getString("supportIvIds", null)); }
    public void setLastFetchedMsgId(long value) { put("maxMsgId", value); }
    public void setLastFetchedMsgActivityId(long value) { put("lastFetchedActivityId", value); }
    public boolean isInitialized() { return getBoolean("initialized", false); }
    public String getPhoneNumber() { return getString("loginId", null); }
    public long getLastGroupTrno() { return getLong("lastGroupTrno", 0L); }
    public void setGroupDescription(String value) { put("groupDescription", value); }
    public void setLastGroupTrno(long value) { put("lastGroupTrno", value); }
    public String getIvUserIdString() { return getString("ivUserId", null); }
    /**
     * Static, so it reaches the stored value through getInstance.
     */
    public static void setCreatingGroup(boolean value) { getInstance().put("creatingGroup", value); }
    public void setSelectedCarrierName(String value) { put("selectedCarrierName", value); }
    public void onTranscriptionColumnsAdded() { put("onTranscriptionColumnsAdded", true); }
    public void setContactsResyncRequired(boolean value) { put("contactsResyncRequired", value); }
    public void setProfilesResyncRequired(boolean value) { put("profilesResyncRequired", value); }
    public String getPrimaryNumber() { return getString("primaryNumber", null); }
    public void setBundleScheduleTime(long value) { put("bundleScheduleTime", value); }
    public void refreshUserContacts() { put("refreshUserContacts", true); }
    public void refreshUserProfile() { put("refreshUserProfile", true); }
    public void setCachedPrimaryNumber(Object value) { put("cachedPrimaryNumber", value == null ? null : String.valueOf(value)); }
    public void setCachedContacts(Object value) { put("cachedContacts", value == null ? null : String.valueOf(value)); }
    public void setCachedProfile(Object value) { put("cachedProfile", value == null ? null : String.valueOf(value)); }
    public String getUserContactsJson() { return getString("userContactsJson", null); }
    public String getMobileNumber() { return getString("loginId", null); }
    public long getLastCheckTime() { return getLong("lastCheckTime", 0L); }
    public void setLastCheckTime(long value) { put("lastCheckTime", value); }
    public String getPendingReceiverId() { return getString("pendingReceiverId", null); }
    public boolean isBatteryWhitelisted() { return getBoolean("batteryWhitelisted", false); }
    public String getUtmTerm() { return getString("utmTerm", null); }
    public boolean isUserAcceptedPrivacy() { return getBoolean("userAcceptedPrivacy", false); }
    public boolean isCarrierLogoAvailable() { return getBoolean("logoSplashShow", false); }
    public boolean isInstallPending() { return getBoolean("appInstallPending", false); }
    public void setInstallPending(boolean value) { put("appInstallPending", value); }
    public String getUtmGroup() { return getString("utmFeature", null); }
    public String getUtmValue() { return getString("utmCountry", null); }
    public void setOnboardingStep(int value) { put("onboardingState", value); }
    public String getStoredPhoneNumber() { return getString("storedPhoneNumber", null); }
    public void setStoredIsdCode(String value) { put("storedIsdCode", value); }
    public void setStoredCountryIso(String value) { put("storedCountryIso", value); }
    public void setStoredMinLength(String value) { put("storedMinLength", value); }
    public void setStoredCarrierCode(String value) { put("storedCarrierCode", value); }
    public Boolean getSpeakerDisabledFlag() { return getBoolean("speakerDisabledFlag", false); }
    public int getSpeakerMode() { return getInt("speakerMode", 0); }
    public void setSpeakerMode(int value) { put("speakerMode", value); }
    public boolean isVoicemailOnboard() { return getBoolean("voicemailOnboard", false); }
    public void setHlrScreenMode(int value) { put("hlrScreenMode", value); }
    public String getIdentifiedIvUsers() { return getString("identifiedIvUsers", null); }
    /**
     * Comma text as joinIdSet builds it; a null set removes the key.
     */
    public void setSupportIvIds(Set<String> value) { put("supportIvIds", joinIdSet(value)); }
    public String getPendingCallRecord() { return getString("pendingCallRecord", null); }
    public String getCallType() { return getString("callType", null); }
    public String getCallMode() { return getString("callMode", null); }
    public String getCallId() { return getString("callId", null); }
    public void setCallStatus(int value) { put("callStatus", value); }
    public void setCallStatusUpdated(boolean value) { put("callStatusUpdated", value); }
    public boolean isMissedCall() { return getBoolean("missedCall", false); }
    public String getLoginNumber() { return getString("loginId", null); }
    /** The user's credits, {"limit": N}: the vsms_limits that the server's answers carry. */
    public String getFreeCreditsLimitJson() { return getVsmsLimits(); }
    public String getUserNumbersJson() { return getString("userContactsJson", null); }
    public boolean isRateAppSelected() { return getBoolean("rateAppPropertySent", false); }
    public void markRateAppPropertySent() { put("rateAppPropertySent", true); }
    public String getNetworkDetails(String a0) { return getString("networkDetails_" + a0, null); }
    public String getVoicemailSettings() { return getString("voicemailSettings", null); }
    public String getTimeZone() { return getString("timeZoneId", null); }
    public void setVoicemailSettings(String value) { put("voicemailSettings", value); }
    public void setVoicemailSettingsChanged(boolean value) { put("voicemailSettingsChanged", value); }
    public String getCountryIso() { return getString("countryIso", null); }
    public String getCountryPhoneCode() { return getString("countryIsd", null); }
    public String getExtraMapJson() { return getString("callSummary", null); }
    public String getSelCountryIso() { return getString("selCountryIso", null); }
    public void setSelCountryIso(String value) { put("selCountryIso", value); }
    /**
     * Like getPendingDeleteLock, the default is the key's own text, so the result is never null.
     */
    public String getSyncLock() { return getString("syncLock", "syncLock"); }
    public String getWithdrawDeleteMsgs() { return getString("withdrawDeleteMsgs", null); }
    public void setWithdrawDeleteMsgs(String value) { put("withdrawDeleteMsgs", value); }
    public String getIsSamsung() { return getString("isSamsung", null); }
    public void setIsSamsung(String value) { put("isSamsung", value); }
    public String getPhoneDetailsJson() { return getString("phoneDetails", null); }
    public String getCachedIntValue() { return getString("cachedIntValue", null); }
    public void setCachedIntValue(String value) { put("cachedIntValue", value); }
    public File getAudioImagesDir() { return dir("audioImagesDir"); }
    public String getPhoneDetails() { return getString("phoneDetails", null); }
    public void setPhoneDetails(String value) { put("phoneDetails", value); }
    /**
     * Built from a HashSet, so the list holds no repeats and its order is not fixed.
     */
    public ArrayList<String> getIvUserIds() { return new ArrayList<String>(parseIdSet(getString("ivUserIds", null))); }
    public String getCarrierInfo() { return getString("carrierInfo", null); }
    public boolean isEmailNotificationEnabled() { return getBoolean("emailNotificationEnabled", false); }
    public void setVoiceMailsInfo(String value) { put("voiceMailsInfo", value); }
    public boolean isCallStateUpdated() { return getBoolean("callStatusUpdated", false); }
    public int getOnboardingState() { return getInt("onboardingState", -1); }
    public String getPhoneNumberWithoutIsd() {
        String number = getPhoneNumber();
        String isd = getCountryPhoneCode();
        // Strips the stored country dialling code only when the number starts with it: "441234567"
        // with "44" gives "1234567"; otherwise, or when either value is missing, the number comes
        // back unchanged.
        return number != null && isd != null && number.startsWith(isd) ? number.substring(isd.length()) : number;
    }
    public int getVoipStatus() { return getInt("voipStatus", 0); }
    public String getUserContactId() { return getString("primaryContactId", null); }
    public void setCustomSettings(String value) { put("customSettings", value); }
    public void setVbEnabled(boolean value) { put("vbEnabled", value); }
    public void setShareLocation(boolean value) { put("shareLocation", value); }
    public void setCarrierInfo(String value) { put("carrierInfo", value); }
    public void setVoiceMailInfo(String value) { put("voiceMailsInfo", value); }
    public boolean isVbEnabled() { return getBoolean("vbEnabled", false); }
    public String getPrimaryPhoneNumber() { return getString("primaryNumber", null); }
    public boolean isCarrierNotInList() { return getBoolean("carrierNotInList", false); }
    public File getImageDirectory() { return dir("imageDirectory"); }
    public void setCustomLogoPath(Object value) { put("customLogoPath", value == null ? null : String.valueOf(value)); }
    public void setVoiceMailInfoJson(String value) { put("voiceMailsInfo", value); }
    public String getUserSettings() { return getString("userSettings", null); }
    public void setUserSettings(String value) { put("userSettings", value); }
    public String getCarrierActiveSupportJson() { return getString("carrierActiveSupportJson", null); }
    /**
     * Reads "onboardingState" with 0 as default, unlike getOnboardingState and
     * getOnboardingScreen, which use -1.
     */
    public int getAppState() { return getInt("onboardingState", 0); }
    public void prepareForRecording() { put("prepareForRecording", true); }
    public File getRecordingDirectory() { return dir("recordingDirectory"); }
    public void setConversationOpenTime(long value) { put("conversationOpenTime", value); }
    public void setActiveChatId(int value) { put("activeChatId", value); }
    /**
     * "" when nothing is stored, so callers get a non-null string.
     */
    public String getBlockedContactIds() { return getString("blockedUserIds", ""); }
    public String getProfilePicPath() { return getString("userPicPath", null); }
    public void setProfilePicPath(String value) { put("userPicPath", value); }
    /**
     * Narrows the stored id to int through getInt, so ids above the int range do not read back as
     * stored; a missing id gives 0.
     */
    public int getCurrentUserId() { return getInt("ivUserId", 0); }
    public String getInterruptAudio() { return getString("interruptAudio", null); }
    public String getInterruptText() { return getString("interruptText", null); }
    public int getKeyboardHeight() { return getInt("keyboardHeight", 0); }
    public void setKeyboardHeight(int value) { put("keyboardHeight", value); }
    public void markUserActive() { put("userActive", true); }
    public boolean isFacebookConnected() { return getBoolean("fbConnected", false); }
    public File getRecordingDir() { return dir("recordingDir"); }
    public HashSet<String> getHiddenUserIds() { return parseIdSet(getString("hiddenUserIds", null)); }
    /**
     * The same key as getIvUserId, but with 0 instead of -1 as the default.
     */
    public long getUserIvId() { return getLong("ivUserId", 0L); }
    public String getLoggedInNumber() { return getString("loginId", null); }
    public String getHiddenUsers() { return getString("hiddenUserIds", ""); }
    public long getTransMsgId() { return getLong("transMsgId", 0L); }
    public boolean isBlurEnabled() { return getBoolean("blurEnabled", false); }
    public void setTransMsgId(long value) { put("transMsgId", value); }
    public boolean isTranscriptionEnabled() { return getBoolean("voiceToTextEnabled", false); }
    public String getPlaybackSource() { return getString("playbackSource", null); }
    public String getVoicemailInfo() { return getString("voiceMailsInfo", null); }
    public void setTimeZoneId(String value) { put("timeZoneId", value); }
    public boolean isVoicemailActive() { return getBoolean("voicemailActive", false); }
    public String getTimeZoneName() { return getString("timeZoneName", null); }
    public String getTimeZoneId() { return getString("timeZoneId", null); }
    public void setVoicemailInfo(String value) { put("voiceMailsInfo", value); }
    public void setTimeZoneName(String value) { put("timeZoneName", value); }
    public void setVoicemailAuto(boolean value) { put("voicemailAuto", value); }
    public String getCurrentUserKey() { return getString("userSecureKey", null); }
    public String getLoginPhoneNumber() { return getString("loginId", null); }
    public void setNumberActivationStatus(String a0, int a1) { put("numberActivationStatus_" + a0, a1); }
    public void setActivationStatus(int value) { put("activationStatus", value); }
    public int getActivationCount() { return getInt("activationCount", 0); }
    public String getSelectedCarrier() { return getString("carrierInfo", null); }
    public void setActivationCallNumber(String value) { put("activationCallNumber", value); }
    public void setScreenState(int value) { put("screenState", value); }
    public void setVoicemailSetupShown(boolean value) { put("voicemailSetupShown", value); }
    public int getScreenState() { return getInt("screenState", 0); }
    public int getActivationStatus() { return getInt("activationStatus", 0); }
    public boolean getLastRoute() { return getBoolean("carrierSelectionRequired", false); }
    public void setLastScreen(int value) { put("lastScreen", value); }
    public boolean isVoiceMailEnabled() { return getBoolean("voiceMailEnabled", false); }
    public String getDefaultCountryIso() { return getString("defaultCountryIso", null); }
    public String getIsdCode() { return getString("countryIsd", null); }
    /**
     * 30000 when "obdTimeGap" was never stored; getResendDelay, getOtpResendInterval and
     * getResendIntervalSeconds read the same key with the same default.
     */
    public int getResendCodeTimeout() { return getInt("obdTimeGap", 30000); }
    public long getCodeRequestTime() { return getLong("codeRequestTime", 0L); }
    public void setIsdCode(String value) { put("countryIsd", value); }
    public void setCountryIso(String value) { put("countryIso", value); }
    public void setMinPhoneLength(String value) { put("minPhoneLength", value); }
    public void setPhoneLength(String value) { put("phoneLength", value); }
    public void setPhoneSuffix(String value) { put("phoneSuffix", value); }
    public void setPhoneEditable(boolean value) { put("phoneEditable", value); }
    public int getPhoneLength() { return getInt("phoneLength", 0); }
    public boolean hasSavedPhone() { return getBoolean("savedPhone", false); }
    public String getSavedPhone() { return getString("savedPhone", null); }
    public void setCodeRequestTime(long value) { put("codeRequestTime", value); }
    public void setPermissionsHandled(boolean value) { put("permissionsHandled", value); }
    public boolean isPurchaseEnabled() { return getBoolean("googleInAppBillingAllowed", false); }
    public boolean isCustomLogoEnabled() { return getBoolean("logoHomeShow", false); }
    public boolean isPermissionsHandled() { return getBoolean("permissionsHandled", false); }
    public void onHomeResumed() { put("onHomeResumed", true); }
    public int getVoipEnabled() { return getInt("voipEnabled", 0); }
    public String getPurchaseFlags() { return getString("featureFlags", null); }
    public long getOttDisableTime() { return getLong("ottDisableTime", -1L); }
    public long getDeactivateTime() { return getLong("deactivateTime", -1L); }
    public int getOnHoldCallState() { return getInt("onHoldCallState", 0); }
    public int getAudioOutputMode() { return getInt("speakerMode", 0); }
    public String getAuthToken() { return getString("authToken", null); }
    public String getBlockedList() { return getString("blockedUserIds", ""); }
    public int getActivationState(String a0) { return getInt("activationState_" + a0, 0); }
    public void setActivationState(String a0, int a1) { put("activationState_" + a0, a1); }
    public void markActivationChecked(String value) { put("activationChecked", value); }
    public String getSessionToken() { return getString("sessionToken", null); }
    public String getCarrierJson() { return getString("carrierInfo", null); }
    public String getPendingActivationNumbers() { return getString("pendingActivationNumbers", null); }
    public void setTestCarrierAdded(boolean value) { put("testCarrierAdded", value); }
    public void setPendingReceiverId(String value) { put("pendingReceiverId", value); }
    /**
     * Stores the object's JSON text; getPendingReceiverId returns that text.
     */
    public void setPendingReceiverId(org.json.JSONObject value) { put("pendingReceiverId", value == null ? null : value.toString()); }
    public String getSavedCountryCode() { return getString("savedCountryCode", null); }
    public void setLastBackHome(Object value) { put("lastBackHome", value == null ? null : String.valueOf(value)); }
    public void setLastContactSync(Object value) { put("lastContactSync", value == null ? null : String.valueOf(value)); }
    public void setContactsSynced(boolean value) { put("contactsSynced", value); }
    public void setLoginPhoneNumber(String value) { put("loginId", value); }
    /**
     * Writes "loginPhone", the key isLoginPhone reads; null removes it.
     */
    public void setSignedIn(Boolean value) { put("loginPhone", value); }
    public void setPrimaryNumber(String value) { put("primaryNumber", value); }
    public void setDisplayNumber(String value) { put("displayNumber", value); }
    public String getSavedCountryIsd() { return getString("savedCountryIsd", null); }
    public String getSavedCountryType() { return getString("savedCountryType", null); }
    public boolean isLoginPhone() { return getBoolean("loginPhone", false); }
    public String getStoredIsd() { return getString("countryIsd", null); }
    public void setCountryIsdCode(String value) { put("countryIsd", value); }
    public void setSimIso(String value) { put("selCountryIso", value); }
    public void setCountryCode(String value) { put("countryCode", value); }
    public boolean isPrimaryPasswordSet() { return getBoolean("primaryPasswordSet", false); }
    public void setLastAddress(Object value) { put("lastAddress", value == null ? null : String.valueOf(value)); }
    public void setShortCode(Object value) { put("shortCode", value == null ? null : String.valueOf(value)); }
    public void setUserName(Object value) { put("userName", value == null ? null : String.valueOf(value)); }
    public int getAccountType() { return getInt("accountType", 0); }
    public void setHelpPostType(int value) { put("helpPostType", value); }
    public void setScheduledTime(long value) { put("scheduledTime", value); }
    /**
     * The int overload stores through putInt; getScheduledTime reads either through getLong.
     */
    public void setScheduledTime(int value) { put("scheduledTime", value); }
    /**
     * -1 when no time is stored; getScheduledActivationTime reads the same key.
     */
    public long getScheduledTime() { return getLong("scheduledTime", -1L); }
    public void setPurchaseToken(String a0) { put("purchaseToken", a0); }
    public void setPurchaseStarted(boolean a0) { put("purchaseStarted", a0); }
    public void setSavedProductId(int value) { put("savedProductId", value); }
    public int getSavedProductId() { return getInt("savedProductId", 0); }
    public void setSetupStep(int value) { put("onboardingState", value); }
    public void setSelectedScreen(int value) { put("onboardingState", value); }
    public void setLinguaData(String value) { put("linguaData", value); }
    public void setVmSettingsChanged(boolean value) { put("voicemailSettingsChanged", value); }
    public String getCarrierSettings() { return getString("carrierInfo", null); }
    public void setCarrierSettings(String value) { put("carrierInfo", value); }
    public long getScheduledActivationTime() { return getLong("scheduledTime", -1L); }
    public void setScheduledActivationTime(long value) { put("scheduledTime", value); }
    public void setTimeoutSeconds(int value) { put("timeoutSeconds", value); }
    public boolean getLaunchScreen() { return getBoolean("carrierSelectionRequired", false); }
    public void setSubIdForProduct(String a0, int a1) { put("subIdForProduct_" + a0, a1); }
    public int getSubIdForProduct(String a0) { return getInt("subIdForProduct_" + a0, 0); }
    public void savePendingProductId(String value) { put("pendingProductId", value); }
    public void setPendingVnPurchase(boolean a0) { put("vnSubsPending", a0); }
    public void setPendingVnPurchase(String a0) { put("vnSubsPayload", a0); }
    public void setPendingVnPurchaseJson(String a0) { put("vnSubsPayload", a0); }
    public void setSubId(String a0, int a1) { put("subId_" + a0, a1); }
    public int getSubId(String a0) { return getInt("subId_" + a0, 0); }
    public void setVnPurchasePending(boolean a0) { put("vnSubsPending", a0); }
    public String getContactNumbersData() { return getString("userContactsJson", null); }
    public String getUserCountryCode() { return getString("countryCode", null); }
    public void setBuyInProgress(boolean value) { put("buyInProgress", value); }
    public void setProductId(int value) { put("productId", value); }
    public void setPurchaseFlag(boolean a0) { put("purchaseFlag", a0); }
    public void setOrderId(String value) { put("orderId", value); }
    public int getProductId() { return getInt("productId", 0); }
    public void setReachMeIntroShown(boolean value) { put("reachMeIntroShown", value); }
    public void setLaunchState(int value) { put("onboardingState", value); }
    /**
     * The key comes from the second argument and the tone from the first, so getToneUri and
     * getRingtoneJson look the tone up by the number alone.
     */
    public void setRingtoneForNumber(String a0, String a1) { put("ringtoneForNumber_" + a1, a0); }
    public void setNotificationTone(String value) { put("notificationTone", value); }
    /**
     * Stored as a Long here, while setLastRoamActi stores the same key as text; getLastRoamActi
     * parses either.
     */
    public void setIntlRoamingAlertTime(long value) { put("lastRoamActi", value); }
    /**
     * Stored as a Long, while setLastBackHome stores text under the same key; getLastBackHome
     * reads both through getLong.
     */
    public void setHomeRoamingAlertTime(long value) { put("lastBackHome", value); }
    public void setSelectedPhone(String value) { put("selectedPhone", value); }
    public void setHlrKey(String value) { put("hlrKey", value); }
    public boolean isShareLocationEnabled() { return getBoolean("shareLocation", false); }
    public void setShareLocationEnabled(boolean value) { put("shareLocation", value); }
    public void setContactUploadEnabled(boolean value) { put("contactUploadEnabled", value); }
    public String getPasswordMode() { return getString("passwordMode", null); }
    public boolean isNeedToReqPermission() { return getBoolean("needToReqPermission", false); }
    public void setVoboloEnabled(boolean value) { put("voboloEnabled", value); }
    /**
     * Defaults to true when the key is missing, unlike most flags here.
     */
    public boolean isVoboloEnabled() { return getBoolean("voboloEnabled", true); }
    public long getLastUpdate() { return getLong("lastUpdate", 0L); }
    public void setAuthToken(Object value) { put("authToken", value == null ? null : String.valueOf(value)); }
    public boolean isUploadHidden() { return getBoolean("uploadHidden", false); }
    public String getPrimaryNumberLabel() { return getString("primaryNumberLabel", null); }
    public String getBlockedNumbers() { return getString("blockedNumbers", ""); }
    public String getContactsJson() { return getString("userContactsJson", null); }
    public String getPendingContactsJson() { return getString("unverifiedUserContacts", null); }
    public long getResendDelay() { return getLong("obdTimeGap", 30000L); }
    public String getCreditsJson() { return getVsmsLimits(); }
    public void setMaxLevel(int value) { put("maxLevel", value); }
    public void setBadgeCount(int value) { put("badgeCount", value); }
    public void setAlertShown(boolean value) { put("alertShown", value); }
    public void setSetupComplete(boolean value) { put("setupComplete", value); }
    public String getUserFilePath() { return getString("userFilePath", null); }
    public String getUserMediaPath() { return getString("userMediaPath", null); }
    public String getUserCachePath() { return getString("userCachePath", null); }
    public void setSyncToken(Object value) { put("syncToken", value == null ? null : String.valueOf(value)); }
    public void setSyncTimestamp(Object value) { put("syncTimestamp", value == null ? null : String.valueOf(value)); }
    public void setSyncCache(Object value) { put("syncCache", value == null ? null : String.valueOf(value)); }
    public void setPendingContactsJson(String value) { put("unverifiedUserContacts", value); }
    public int getOtpResendInterval() { return getInt("obdTimeGap", 30000); }
    public boolean isCarrierSelectionRequired() { return getBoolean("carrierSelectionRequired", false); }
    public void setPinReceivedTime(long value) { put("pinReceivedTime", value); }
    public long getPinReceivedTime() { return getLong("pinReceivedTime", 0L); }
    public void setVoiceMailState(int value) { put("voiceMailState", value); }
    public String getDisplayPhoneNumber() { return getString("displayNumber", null); }
    public void setVoiceMailSkipped(boolean value) { put("voiceMailSkipped", value); }
    public File getAudioDirectory() { return getGreetingsDir(); }
    public void setVoiceToTextEnabled(boolean value) { put("voiceToTextEnabled", value); }
    public boolean isVoiceToTextEnabled() { return getBoolean("voiceToTextEnabled", false); }
    public String getFbConnectUrl() { return getString("fbConnectUrl", null); }
    public String getTwConnectUrl() { return getString("twConnectUrl", null); }
    public boolean isClearDataPending() { return getBoolean("clearDataPending", false); }
    public void setClearDataPending(boolean value) { put("clearDataPending", value); }
    /**
     * The same file object as getPrefs; writes made through it bypass put but are seen by every
     * accessor here.
     */
    public SharedPreferences getPreferences() { return prefs(); }
    public void setOtpRequestTime(long value) { put("pinReceivedTime", value); }
    public String getCountryName() { return getString("countryName", null); }
    public void savePassword(String value) { put("password", value); }
    public boolean getOnboardingRoute() { return getBoolean("carrierSelectionRequired", false); }
    /**
     * "" rather than null when no login id is stored.
     */
    public String getFullPhoneNumber() { return getString("loginId", ""); }
    public void setGender(String value) { put("gender", value); }
    public void setBirthday(long value) { put("birthday", value); }
    /**
     * The int overload stores through putInt; getUserDobDate reads either through getLong.
     */
    public void setBirthday(int value) { put("birthday", value); }
    public void setProfileDataSaved(boolean value) { put("profileDataSaved", value); }
    public void setEnteredPhoneNumber(String value) { put("enteredPhoneNumber", value); }
    public void setCountrySelected(boolean value) { put("countrySelected", value); }
    public void setNormalizedNumber(String value) { put("normalizedNumber", value); }
    public void setLoginNumber(String value) { put("loginId", value); }
    public File getAppStorageDir() { return dir("appStorageDir"); }
    public void setTempPhoneNumber(String value) { put("tempPhoneNumber", value); }
    public String getCountryIsdCode() { return getString("countryIsd", null); }
    public void setSimCountryIso(String value) { put("simCountryIso", value); }
    public void setPhoneNumLength(String value) { put("phoneLength", value); }
    public void setMinPhoneNumLength(String value) { put("minPhoneLength", value); }
    public String getCountryCodeIso() { return getString("countryIso", null); }
    public boolean hasSavedPhoneNumber() { return getBoolean("savedPhoneNumber", false); }
    public String getCachedPhoneNumber() { return getString("cachedPhoneNumber", null); }
    public long getResendIntervalSeconds() { return getLong("obdTimeGap", 30000L); }
    public boolean isVoicemailEnabled() { return getBoolean("voiceMailEnabled", false); }
    public void setVoicemailPending(boolean value) { put("voicemailPending", value); }
    public void setVoicemailStatus(int value) { put("voicemailStatus", value); }
    public void setLoggedInPassword(String value) { put("password", value); }
    public String getUserIdentity() { return getString("userIdentity", null); }
    public void setUserIdentity(String value) { put("userIdentity", value); }
    public String getFirstName() { return getString("firstName", null); }
    public String getEmailId() { return getString("emailId", null); }
    /**
     * A stored birthday is read as milliseconds since the epoch; a missing key, unreadable text or
     * 0 all give null.
     */
    public Date getUserDobDate() { return getLong("birthday", 0L) == 0L ? null : new Date(getLong("birthday", 0L)); }
    /**
     * Reads a stored key that happens to be named "dbName"; it is separate from the static dbName
     * file name.
     */
    public String getDbName() { return getString("dbName", null); }
    public String getIpApiCountryName() { return getString("ipApiCountry", null); }
    public HashSet<String> getBlockedUserIds() { return parseIdSet(getString("blockedUserIds", null)); }
    /**
     * Comma text as joinIdSet builds it; getBlockedUserIds parses it back and getBlockedContactIds
     * returns the raw text.
     */
    public void setBlockedUserIds(HashSet<String> value) { put("blockedUserIds", joinIdSet(value)); }
    public void setHiddenUserIds(HashSet<String> value) { put("hiddenUserIds", joinIdSet(value)); }
    public void setFcmToken(String value) { put("fcmToken", value); }
    public String getRegistrationId() { return getString("fcmToken", null); }
    public int getVoipEnableValue() { return getInt("voipEnableValue", 0); }
    public boolean isFcmTokenRegistered() { return getBoolean("fcmTokenRegistered", false); }
    public boolean isVoipTokenRegistered() { return getBoolean("voipTokenRegistered", false); }
    /**
     * Reads the "mqttSettings" text into a BrokerConfig; null when nothing was stored.
     */
    public com.welravo.instavoice.mqtt.BrokerConfig getBrokerConfig() { return getBroker("mqttSettings"); }
    /**
     * Reads the "chatSettings" text written by setChatSettings.
     */
    public com.welravo.instavoice.mqtt.BrokerConfig getPublishBrokerConfig() { return getBroker("chatSettings"); }
    public boolean isActiDeactiUpdatePending() { return getBoolean("actiDeactUpdate", false); }
    public String getPendingExchangeRequest() { return getString("pendingExchangeRequest", null); }
    public long getTempUpdateTime() { return getLong("tempUpdateTime", 0L); }
    public String getStoredStatus() { return getString("storedStatus", null); }
    public void setApiCountryCode(String value) { put("apiCountryCode", value); }
    public long getLastRoamActi() { return getLong("lastRoamActi", 0L); }
    public long getLastBackHome() { return getLong("lastBackHome", 0L); }
    public long getRoamingEnableTime() { return getLong("roamingEnableTime", 0L); }
    public long getRoamingDisableTime() { return getLong("roamingDisableTime", 0L); }
    public void setReferrer(String value) { put("appTrackerData", value); }
    public void setUtmTerm(String value) { put("utmTerm", value); }
    public void setUtmCountry(String value) { put("utmCountry", value); }
    public void setUtmFeature(String value) { put("utmFeature", value); }
    public void setUtmCarrier(String value) { put("utmCarrier", value); }
    public void setDeviceInfoUpdatePending(boolean value) { put("deviceInfoUpdatePending", value); }
    public void setSimOperatorFlag(boolean value) { put("simOperatorFlag", value); }
    public boolean isSyncPermitted() { return getBoolean("syncPermitted", false); }
    public boolean getSelContactSyncPerm() { return getBoolean("selContactSyncPerm", false); }
    public long getLastFetchMsgReqTime() { return getLong("lastFetchMsgReqTime", 0L); }
    public void setLastFetchMsgReqTime(long value) { put("lastFetchMsgReqTime", value); }
    public long getPurgeDate() { return getLong("purgeDate", 0L); }
    public boolean isGroupContactsPending() { return getBoolean("groupContactsPending", false); }
    public void setGroupContactsPending(boolean value) { put("groupContactsPending", value); }
    public String getInviteUrlSms() { return getString("inviteUrlSms", null); }
    /**
     * Returns the same parsed "mqttSettings" value as getBrokerConfig.
     */
    public com.welravo.instavoice.mqtt.BrokerConfig getMqttConfig() { return getBroker("mqttSettings"); }
    public void setDownloadList(String value) { put("downloadList", value); }
    public long getLastLocationFetchTime() { return getLong("lastLocationFetchTime", 0L); }
    public void setImagePath(String value) { put("imagePath", value); }
    public void setBundlePurchasedBeforeRoaming(boolean a0) { put("bundlePurchasedBeforeRoaming", a0); }
    public boolean isRoamingFlagSet() { return getBoolean("roamingFlagSet", false); }
    public void setRoamingState(boolean value) { put("roamingState", value); }
    public void setLinguaResult(String value) { put("linguaResult", value); }
    public void setPendingVoicemailSave(boolean value) { put("pendingVoicemailSave", value); }
    public void setBundleListSynced(boolean value) { put("bundleListSynced", value); }
    public String getLoginToken() { return getString("loginToken", null); }
    public String getNotificationToneData() { return getString("notificationTone", null); }
    public void setBundleRenewal(boolean value) { put("bundleRenewal", value); }
    /**
     * Stores the text form of any value; getLastRoamActi parses it as a whole number and falls
     * back to 0 when it is not one.
     */
    public void setLastRoamActi(Object value) { put("lastRoamActi", value == null ? null : String.valueOf(value)); }
    public void setSyncPending(boolean value) { put("syncPending", value); }
    public void setSyncBatchSize(int value) { put("syncBatchSize", value); }
    public void setRetryCount(int value) { put("retryCount", value); }
    public void setFirstSyncDone(boolean value) { put("firstSyncDone", value); }
    public void setContactSyncEnabled(boolean value) { put("contactSyncEnabled", value); }
    public String getNameAudioPath() { return getString("nameAudioPath", null); }
    public String getWelcomeAudioPath() { return getString("welcomeAudioPath", null); }
    public void setIvUserName(Object value) { put("ivUserName", value == null ? null : String.valueOf(value)); }
    public String getCallingRatesJson() { return getString("callingRatesJson", null); }
    public String getCarrier() { return getString("carrierInfo", null); }
    public boolean isCarrierFetched() { return getBoolean("carrierFetched", false); }
    public long getCarrierListTime(String a0) { return getLong("carrierListTrn_" + a0, -1L); }
    public void setCallSummary(String value) { put("callSummary", value); }
    public void setCarrierFetched(boolean value) { put("carrierFetched", value); }
    public void setPermissionGranted(boolean value) { put("permissionGranted", value); }
    public void setLastUpdateTime(long value) { put("lastUpdateTime", value); }
    public String getLineSettings() { return getString("carrierInfo", null); }
    public String getLineActiveStatus(String a0) { return getString("lineActiveStatus_" + a0, null); }
    public void setRingExpiryMinutes(int a0) { put("ringExpiryMin", a0); }
    public void setUserManualTrans(boolean value) { put("usrManualTrans", value); }
    public void setVoicemailEnabled(boolean value) { put("voiceMailEnabled", value); }
    public boolean isCarrierImageEnabled() { return getBoolean("carrierImageEnabled", false); }
    public String getLogoHomePath() { return getString("carrierLogoHomePath", null); }
    public void setLogoHomePath(Object value) { put("carrierLogoHomePath", value == null ? null : String.valueOf(value)); }
    public String getLogoSupportPath() { return getString("supportLogoPath", null); }
    public void setLogoSupportPath(Object value) { put("supportLogoPath", value == null ? null : String.valueOf(value)); }
    public void setFacebookConnection(Boolean value) { put("fbConnected", value); }
    public void setTwitterConnection(Boolean value) { put("twConnected", value); }
    public String getJsonQuotaStr() { return getString("jsonQuotaStr", null); }
    public String getOfflineReadMsg() { return getString("offlineReadMsg", null); }
    public String getLPushId() { return getString("lPushId", null); }
    public String getSPushId() { return getString("sPushId", null); }
    public String getFcmToken() { return getString("fcmToken", null); }
    public int getOnboardingScreen() { return getInt("onboardingState", -1); }
    public void setOnboardingScreen(int value) { put("onboardingState", value); }
    public boolean isFirstLaunch() { return getBoolean("firstLaunch", false); }
    public void setFirstLaunch(boolean value) { put("firstLaunch", value); }
    public String getCountry() { return getString("country", null); }
    public boolean isCountrySynced() { return getBoolean("countrySynced", false); }
    public String getCountryIsd() { return getString("countryIsd", null); }
    public String getCarrierBrand() { return getString("carrierBrand", null); }
    public String getBrandLogo() { return getString("brandLogo", null); }
    public String getContactNumbers() { return getString("userContactsJson", null); }
    public String getSubUserId() { return getString("ivUserId", null); }
    public boolean isVoipServerRegistered() { return getBoolean("voipServerRegistered", false); }
    public String getLoginType() { return getString("loginType", null); }
    public void setAppIntroShown(boolean value) { put("appIntroShown", value); }
    public boolean isContactSyncEnabled() { return getBoolean("contactSyncEnabled", false); }
    public void setNetworkFailureCount(int value) { put("networkFailureCount", value); }
    /**
     * Reads the failure count that setNetworkFailureCount writes, 0 when absent.
     */
    public int getNetworkToastMsg() { return getInt("networkFailureCount", 0); }
    public void setCurrentCountry(String value) { put("ipApiCountry", value); }
    public void setCurrentCountryCode(String value) { put("ipApiCountryCode", value); }
    public boolean isBannerDismissed() { return getBoolean("bannerDismissed", false); }
    public void setBannerDismissed(boolean value) { put("bannerDismissed", value); }
    public void setHomeScreenLaunched(boolean value) { put("homeScreenLaunched", value); }
    public String getIpApiCountryCode() { return getString("ipApiCountryCode", null); }
    public void setPrivacyAccepted(boolean value) { put("userAcceptedPrivacy", value); }
    public void setIpCountry(String value) { put("ipApiCountry", value); }
    public void setIpCountryCode(String value) { put("ipApiCountryCode", value); }
    public void setTermsAccepted(boolean value) { put("termsAccepted", value); }
    public void setWelcomeShown(boolean value) { put("welcomeShown", value); }
    public void refreshAnalyticsConfig() { put("refreshAnalyticsConfig", true); }
    public Boolean getUpdateFlag() { return getBoolean("updateFlag", false); }
    public void setCountryName(String value) { put("countryName", value); }
    public void setIpApiCountry(String value) { put("ipApiCountry", value); }
    public String getHomeLabel() { return getString("homeLabel", null); }
    public void setOfflineReadMsg(Object value) { put("offlineReadMsg", value == null ? null : String.valueOf(value)); }
    public void setPermissionsGranted(boolean value) { put("permissionGranted", value); }
    /**
     * Looks the tone up by number, matching the key setRingtoneForNumber builds.
     */
    public String getToneUri(String a0) { return getString("ringtoneForNumber_" + a0, null); }
    public void updateState(int value) { put("permissionState", value); }
    public String getInviteSmsText() { return getString("inviteSmsText", null); }
    public String getPrimaryContactId() { return getString("primaryContactId", null); }
    public Long getLastFetchedMsgId() { return getLong("maxMsgId", 0L); }
    public void setPrimaryCountryIso(String value) { put("primaryCountryIso", value); }
    public String getLoggedInUserPassword() { return getString("password", null); }
    public String getEmailAddress() { return getString("emailId", null); }
    public String getPhoneNumberValue() { return getString("loginId", null); }
    public boolean isShareLocation() { return getBoolean("shareLocation", false); }
    public void setUiType(int value) { put("uiType", value); }
    public int getSimSourceMode() { return getInt("simSourceMode", 0); }
    public String getCustomCarrierData() { return getString("customCarrierData", null); }
    public void setCustomCarrierData(String value) { put("customCarrierData", value); }
    public String getCarrierUssdData() { return getString("carrierUssdData", null); }
    public void setCarrierUssdData(String value) { put("carrierUssdData", value); }
    public void setLoginStatus(int value) { put("loginStatus", value); }
    /**
     * Same key as getToneUri, but "" when absent.
     */
    public String getRingtoneJson(String a0) { return getString("ringtoneForNumber_" + a0, ""); }
    public String getNotificationTone() { return getString("notificationTone", null); }
    public String getTransactionInfo() { return getString("transactionInfo", null); }
    /**
     * A list is not one of put's typed cases, so it is stored as its toString text, such as "[a,
     * b]".
     */
    public void setSimOperators(ArrayList<String> value) { put("simOperators", value); }
    public String getOttInfo() { return getString("ottSupport", null); }
    public String getSavedCountryIso() { return getString("savedCountryIso", null); }
    public void setDetectedCountryIso(String value) { put("savedCountryIso", value); }
    public void setNumberLength(String value) { put("numberLength", value); }
    public void setCountryIndex(String value) { put("countryIndex", value); }
    public File getExternalDir() { return dir("externalDir"); }
    public File getMediaDir() { return dir("mediaDir"); }
    public File getThumbnailDir() { return dir("thumbnailDir"); }
    public void setSyncContacts(Boolean value) { put("syncContacts", value); }
    public void setUploadPending(Boolean value) { put("uploadPending", value); }
    public void setUploadedContactCount(int value) { put("uploadedContactCount", value); }
    public boolean isContactSyncFlagSet() { return getBoolean("syncContacts", false); }
    public boolean isContactSyncComplete() { return getBoolean("contactSyncDone", false); }
    public Boolean isProfileFetched() { return getBoolean("profileFetched", false); }
    /**
     * "IMG" when no prefix was stored.
     */
    public String getImagePrefix() { return getString("imagePrefix", "IMG"); }
    public int getPlaybackMode() { return getInt("playbackMode", 0); }
    public String getFeatureFlags() { return getString("featureFlags", null); }
    public long getOttStartTime() { return getLong("ottStartTime", 0L); }
    public long getOttEndTime() { return getLong("ottEndTime", 0L); }
    public boolean isCreditPurchaseSupported() { return getBoolean("creditPurchaseSupported", false); }
    public String getSelectedTimeZoneCountry() { return getString("timeZoneId", null); }
    public void setContactsUploaded(boolean value) { put("contactsUploaded", value); }
    public void setContactUploadRetryCount(int value) { put("contactUploadRetryCount", value); }
    /**
     * Same key and default as getIvUserDeviceId.
     */
    public Long getPnDeviceId() { return getLong("ivUserDeviceId", -1L); }
    public String getCurrentLanguage() { return getString("localeTag", null); }
    /**
     * Null when no VoIP details are stored.
     */
    public String getVoipDetails() { return getString("voipDetails", null); }
}
