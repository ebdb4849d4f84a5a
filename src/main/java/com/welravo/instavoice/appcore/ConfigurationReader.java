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

    private static ConfigurationReader instance = null;
    private final Context context;
    private final Gson gson = new Gson();
    public static final String dbName = "instavoice_prefs";
    public int screenWidth;
    public int screenHeight;
    public static boolean debugFlag;
    public static int cachedValue = 500;
    public String loginId;
    public long ivUserId = -1;
    public String clientId;
    public String density;
    public int retryCount;
    public int syncStatus;
    public long lastUpdate;
    public static final String firstSyncDoneKey = "firstSyncDone";
    public static final String ivContactImagesPath = "ContactImages";
    public static final String initialVersionKey = "initialVersion";
    public static String appVersion = "";
    public static int defaultLimit = 100;
    public String currentFlow;
    public String ownNumber;
    public String currentUserId;
    public static final int MAX_SCREEN_NAME_LENGTH = 25;
    public static final int MAX_FIELD_LENGTH = 50;
    public static final int SCREEN_NAME_MAX_LENGTH = 25;
    public static Integer maxFetchRows = 50;
    public String thumbImagesPath = "thumb_";
    public static final String contactSyncKey = "contactSyncJson";
    public static final long ROAM_ALERT_INTERVAL = 24 * 60 * 60 * 1000L;
    public String loginToken;
    public static final String PREFS_NAME = dbName;
    public String additionalMail;
    public String additionalPhone;
    public String numberPrefix = "+";

    protected ConfigurationReader() {
        context = WelravoApp.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            appVersion = "";
        }
    }

    public static synchronized ConfigurationReader getInstance() {
        if (instance == null) {
            instance = new ConfigurationReader();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    // ---- storage helpers ----

    private static SharedPreferences prefsOf(Context ctx) {
        return ctx.getSharedPreferences(dbName, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        return prefsOf(context);
    }

    private Object raw(String key) {
        return prefs().getAll().get(key);
    }

    private String getString(String key, String def) {
        Object v = raw(key);
        return v == null ? def : String.valueOf(v);
    }

    private int getInt(String key, int def) {
        return (int) getLong(key, def);
    }

    private long getLong(String key, long def) {
        Object v = raw(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    private boolean getBoolean(String key, boolean def) {
        Object v = raw(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue() != 0;
        }
        if (v instanceof String) {
            return Boolean.parseBoolean((String) v);
        }
        return def;
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor e = prefs().edit();
        if (value == null) {
            e.remove(key);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else {
            e.putString(key, String.valueOf(value));
        }
        e.apply();
    }

    private void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    private File dir(String name) {
        File f = new File(context.getFilesDir(), name);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    private String toJson(Object o) {
        return o == null ? null : gson.toJson(o);
    }

    private <T> T fromJson(String key, Class<T> type) {
        String s = getString(key, null);
        try {
            return s == null ? null : gson.fromJson(s, type);
        } catch (Exception e) {
            return null;
        }
    }

    private HashMap<String, String> getMap(String key) {
        HashMap<String, String> map = new HashMap<String, String>();
        String s = getString(key, null);
        if (s != null) {
            try {
                JSONObject o = new JSONObject(s);
                Iterator<String> it = o.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    map.put(k, o.optString(k));
                }
            } catch (Exception e) {
                // an unreadable value reads as empty
            }
        }
        return map;
    }

    private void putMap(String key, Map<String, String> map) {
        put(key, map == null ? null : new JSONObject(map).toString());
    }

    private Location getStoredLocation(String key) {
        String s = getString("location", null);
        if (s == null || !s.contains(",")) {
            return null;
        }
        String[] p = s.split(",");
        Location l = new Location("stored");
        try {
            l.setLatitude(Double.parseDouble(p[0]));
            l.setLongitude(Double.parseDouble(p[1]));
        } catch (NumberFormatException e) {
            return null;
        }
        return l;
    }

    private BrokerConfig getBroker(String key) {
        String s = getString(key, null);
        if (s == null) {
            return null;
        }
        String[] p = s.split("\\|", -1);
        BrokerConfig c = new BrokerConfig();
        c.host = p.length > 0 ? p[0] : null;
        try {
            c.port = p.length > 1 ? Integer.parseInt(p[1]) : 0;
        } catch (NumberFormatException e) {
            c.port = 0;
        }
        c.userName = p.length > 2 ? p[2] : null;
        c.password = p.length > 3 ? p[3] : null;
        c.topic = p.length > 4 ? p[4] : null;
        return c;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // ---- server addresses: a run or a test points them at another host through these keys ----

    public static String getIvServerUrl() {
        Context ctx = WelravoApp.getAppContext();
        return prefsOf(ctx).getString("ivServerUrl", ctx.getString(R.string.iv_server_url));
    }

    public static String getServerUrl() {
        Context ctx = WelravoApp.getAppContext();
        return prefsOf(ctx).getString("serverUrl", ctx.getString(R.string.server_url));
    }

    public static String getChannelsBaseUrl() {
        Context ctx = WelravoApp.getAppContext();
        return prefsOf(ctx).getString("channelsBaseUrl", ctx.getString(R.string.channels_base_url));
    }

    public String getDocsUrl() {
        return getString("docsUrl", context.getString(R.string.docs_url));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getLocationShareDisabledText(Context ctx) {
        return ctx.getString(R.string.device_location_disabled);
    }

    // ---- signed-in user ----

    public long getIvUserId() {
        return getLong("ivUserId", -1L);
    }

    public void setIvUserId(String id) {
        put("ivUserId", id);
    }

    public boolean isLoggedIn() {
        return getBoolean("loggedIn", false);
    }

    public boolean hasSession() {
        return isLoggedIn() && !TextUtils.isEmpty(getString("userSecureKey", null));
    }

    /** The secure key stays: the sign-out request that follows carries it, and its answer clears it. */
    public void clearUserSession() {
        put("loggedIn", false);
    }

    public void clearSessionData() {
        clearUserSession();
        remove("ivUserId");
    }

    /**
     * Drops the values that belong to the signed-in user; device and server settings stay.
     */
    public void clearUserCache() {
        SharedPreferences.Editor e = prefs().edit();
        for (String k : new String[]{"ivUserId", "userSecureKey", "password", "loginId", "primaryNumber", "userContacts",
                "userContactsJson", "voiceMailsInfo", "hiddenUserIds", "blockedUserIds", "userPicPath", "userName", "firstEntryDone"}) {
            e.remove(k);
        }
        e.apply();
    }

    public void resetPreferences() {
        prefs().edit().clear().apply();
    }

    public void clearVoicemailMissedCallSettings() {
        remove("voiceMailsInfo");
        remove("voicemailSettings");
    }

    public void clearLocationData() {
        remove("location");
        remove("locationName");
    }

    public void clearCarrier(String number, String carrier) {
        if (number == null) {
            remove("carrierInfo");
        } else {
            setCarrier(null, number);
        }
    }

    public void clearActiveChat() {
        remove("activeChatId");
    }

    public void removeKey(String key) {
        remove(key);
    }

    // ---- device ----

    /**
     * The advertising id the splash stored ("iv..."), else the Android id, else the id the server
     * gave this device at sign-in: requests store "" when no advertising id could be read.
     */
    public String getDeviceId() {
        String id = getString("deviceId", null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return !TextUtils.isEmpty(id) ? id : String.valueOf(getIvUserDeviceId());
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getClientAppVersion() {
        return appVersion;
    }

    public String getSimCountryIso() {
        String iso = getString("simCountryIso", null);
        if (iso == null && telephony() != null) {
            iso = telephony().getSimCountryIso();
        }
        return iso;
    }

    public String getSimCountryIso(TelephonyManager tm) {
        return tm == null ? getSimCountryIso() : tm.getSimCountryIso();
    }

    public String getNetworkCountryIso() {
        return telephony() == null ? null : telephony().getNetworkCountryIso();
    }

    public String getLine1Number(TelephonyManager tm) {
        try {
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getLine1Number() {
        return getLine1Number(telephony());
    }

    /**
     * MCC+MNC of the SIM and of the network, when present.
     */
    public ArrayList<String> getSimMccMnc() {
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
        return getSimMccMnc();
    }

    // ---- folders ----

    public File getDirectoryFor(String name) {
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
        return context.getFilesDir();
    }

    // ---- id sets ----

    public HashSet<String> parseIdSet(String ids) {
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
        return ids == null ? null : TextUtils.join(",", ids);
    }

    public String serializeSet(HashSet<String> ids) {
        return joinIdSet(ids);
    }

    public String buildEventList(HashSet<String> ids) {
        return joinIdSet(ids);
    }

    public HashSet<String> getPushIdSet(String ids) {
        return parseIdSet(ids);
    }

    public String getStoredSetKey() {
        return "storedSet";
    }

    public HashSet<String> getStoredSet(String key) {
        return parseIdSet(getString(key, null));
    }

    public void saveStoredSet(String ids) {
        put(getStoredSetKey(), ids);
    }

    // ---- messaging servers ----

    public void setChatSettings(String topic, String host, int port, String user, String password) {
        put("chatSettings", host + "|" + port + "|" + user + "|" + password + "|" + topic);
    }

    public void setChatConfig(String topic, String host, int port, String user, String password) {
        setChatSettings(topic, host, port, user, password);
    }

    public void setMqttSettings(String host, int port, String user, String password) {
        put("mqttSettings", host + "|" + port + "|" + user + "|" + password + "|");
    }

    public void setMqttConfig(String host, int port, String user, String password) {
        setMqttSettings(host, port, user, password);
    }

    // ---- location ----

    public Location getLocation() {
        return getStoredLocation("location");
    }

    public Location getLastLocation() {
        return getLocation();
    }

    public Location getLastKnownLocation() {
        return getLocation();
    }

    /**
     * Stores the newest fix any enabled provider has; without a fix or permission the stored one
     * stays.
     */
    public void updateLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                put("location", best.getLatitude() + "," + best.getLongitude());
                put("lastLocationFetchTime", System.currentTimeMillis());
            }
        } catch (SecurityException e) {
            // no location permission: keep the stored fix
        }
    }

    public void startUpdateForLocationShare2() {
        updateLocation();
    }

    /**
     * Country, place and street for a position, from the platform geocoder; null when it has none.
     */
    public LocationBean getLocationByCoords(double latitude, double longitude) {
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            LocationBean bean = new LocationBean();
            bean.setLocCountryCode(a.getCountryCode());
            bean.setLocationName(a.getLocality() != null ? a.getLocality() : a.getCountryName());
            bean.setLocationStreet(a.getThoroughfare());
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
            return new JSONObject(getString("carrierInfo", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void setCarrier(CarrierResp carrier, String number) {
        JSONObject map = getCarrierMap();
        try {
            if (carrier == null) {
                map.remove(String.valueOf(number));
            } else {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
                JSONObject entry = new JSONObject(mapper.writeValueAsString(carrier));
                // the line settings (PhoneSettingsCache) read the services the carrier offers from the entry
                JSONObject services = new JSONObject(TextUtils.isEmpty(carrier.getUssd_string()) ? "{}" : carrier.getUssd_string());
                for (String key : new String[] {"rm_vm", "rm_home", "rm_intl", "tw_handle"}) {
                    entry.putOpt(key, services.opt(key));
                }
                map.put(String.valueOf(number), entry);
            }
        } catch (Exception e) {
            return;
        }
        put("carrierInfo", map.toString());
    }

    public void saveCarrier(CarrierResp carrier, String number) {
        setCarrier(carrier, number);
    }

    public void saveCarrierSelection(CarrierResp carrier, String number) {
        setCarrier(carrier, number);
    }

    public void setCarrierForNumber(CarrierResp carrier, String number) {
        setCarrier(carrier, number);
    }

    public void updateCarrierFromSettings(UserSettingsBean settings, String number) {
        put("userSettings_" + number, toJson(settings));
    }

    public void setSelfCallStarted(boolean started, String number) {
        put("selfCallStarted_" + number, started);
    }

    public void setVoicemailActive(boolean active, String number) {
        put("voicemailActive", active);
    }

    // ---- interrupted drafts ----

    public void saveTextMessage(String text) {
        put("interruptText", text);
    }

    public void setInterruptedTextMessage(String text) {
        put("interruptText", text);
    }

    public void saveOtherMessage(String path) {
        put("interruptAudio", path);
    }

    public void setInterruptedMessage(String path) {
        put("interruptAudio", path);
    }

    /**
     * Test-and-set of the first-entry mark: 0 the first time after sign-in, 1 afterwards.
     */
    public int setTempValue() {
        int previous = getInt("firstEntryDone", 0);
        put("firstEntryDone", 1);
        return previous;
    }

    public void setTempValue(String value) {
        put("tempValue", value);
    }

    public void applyUpdateFlag(boolean updated) {
        put("updateFlag", updated);
    }

    /**
     * Makes sure the folder a captured image is written to exists.
     */
    public void prepareImageCapture() {
        getImagesDir();
    }

    /**
     * The phone number kept for the sign-in screens and where it came from (0 the SIM).
     */
    public void setStoredPhoneNumber(String number, int sourceMode) {
        put("storedPhoneNumber", number);
        put("simSourceMode", sourceMode);
    }

    public void setStoredPhoneNumber(String number) {
        put("storedPhoneNumber", number);
    }

    // ---- stored values ----
    public Long getIvUserDeviceId() { return getLong("ivUserDeviceId", -1L); }
    public String getIvUserIdStr() { return getString("ivUserId", null); }
    public String getUserSecureKey() { return getString("userSecureKey", null); }
    public String getAppSecureKey() { return getString("appSecureKey", null); }
    public void setVoipSettingsFetched(boolean a0) { put("voipSettingsFetched", a0); }
    public void setOnboardingState(int a0) { put("onboardingState", a0); }
    public String getLoginId() { return getString("loginId", null); }
    public String getUserId() { return getString("ivUserId", null); }
    public boolean isSimDetailsFetched() { return getBoolean("simDetailsFetched", false); }
    public String getUserContacts() { return getString("userContactsJson", null); }
    public void setSimDetailsFetched(boolean a0) { put("simDetailsFetched", a0); }
    public void setAnalyticsLocationEnabled(boolean a0) { put("analyticsLocationEnabled", a0); }
    public boolean isAnalyticsLocationEnabled() { return getBoolean("analyticsLocationEnabled", false); }
    public int getVoicemailScreenStatus() { return getInt("onboardingState", -1); }
    public void setVoicemailScreenStatus(int a0) { put("onboardingState", a0); }
    public String getSelectedCountry() { return getString("selectedCountry", null); }
    public String getLoginIdFormatted() {
        String loginId = getLoginId();
        return com.welravo.instavoice.utility.Common.normalizePhoneNumber(context, loginId, loginId);
    }
    public boolean isAppInstallPending() { return getBoolean("appInstallPending", false); }
    public void setAppInstallPending(boolean a0) { put("appInstallPending", a0); }
    public String getAccountToken() { return getString("accountToken", null); }
    public boolean isAccountTokenSynced() { return getBoolean("accountTokenSynced", false); }
    public boolean isLoggingEnabled() { return getBoolean("loggingEnabled", false); }
    public void setLoggingEnabled(boolean a0) { put("loggingEnabled", a0); }
    public int getFirstSyncStatus() { return getInt("firstSyncDone", 0); }
    public void setFbLinked(boolean a0) { put("fbConnected", a0); }
    public void setMsgCount(int a0) { put("msgCount", a0); }
    public void setSyncFlag(boolean a0) { put("syncFlag", a0); }
    public void setRetryLimit(int a0) { put("retryLimit", a0); }
    public void setLastFetchedActivityId(Long a0) { put("lastFetchedActivityId", a0); }
    public void setUpdateCount(int a0) { put("updateCount", a0); }
    public void setPurgeEnabled(boolean a0) { put("purgeEnabled", a0); }
    public void setCallingEnabled(boolean a0) { put("callingEnabled", a0); }
    public void setRoamingEnabled(boolean a0) { put("roamingEnabled", a0); }
    public void setSyncDone(boolean a0) { put("syncDone", a0); }
    public void setContactsImported(boolean a0) { put("contactsImported", a0); }
    public void setAutoSync(boolean a0) { put("autoSync", a0); }
    public void setSelectedCountry(Object a0) { put("selectedCountry", a0 == null ? null : String.valueOf(a0)); }
    public void setOptedIn(boolean a0) { put("optedIn", a0); }
    public void setNotificationsEnabled(boolean a0) { put("notificationsEnabled", a0); }
    public void setBackgroundEnabled(boolean a0) { put("backgroundEnabled", a0); }
    public void setLastSeenTime(long a0) { put("lastSeenTime", a0); }
    public void setLastSyncTime(long a0) { put("lastSyncTime", a0); }
    public void setLocaleTag(String a0) { put("localeTag", a0); }
    public boolean getContactSyncFlag() { return getBoolean("contactSyncFlag", false); }
    public String getUnverifiedUserContacts() { return getString("unverifiedUserContacts", null); }
    public void setUnverifiedUserContacts(String a0) { put("unverifiedUserContacts", a0); }
    public String getUserGender() { return getString("gender", null); }
    public String getUserDob() { return getString("birthday", null); }
    public String getUserPicPath() { return getString("userPicPath", null); }
    public void setVoicemail(String a0) { put("voicemail", a0); }
    public void setVoicemailVerified(boolean a0) { put("voicemailVerified", a0); }
    public void setVsmsLimits(String a0) { put("vsmsLimits", a0); }
    public void setInviteSmsText(String a0) { put("inviteSmsText", a0); }
    public void setPassword(String a0) { put("password", a0); }
    public void setUserSecureKey(String a0) { put("userSecureKey", a0); }
    public void resetPrimaryContact() { remove("primaryContact"); }
    public File getProfilePicsDir() { return dir("profilePicsDir"); }
    public String getTempValue() { return getString("tempValue", null); }
    public void setPrimaryContactId(String a0) { put("primaryContactId", a0); }
    public void setPrimaryCountryCode(String a0) { put("primaryCountryCode", a0); }
    public void setUserContactsJson(String a0) { put("userContactsJson", a0); }
    public String getUserContactNumbersJson() { return getString("userContactsJson", null); }
    public String getLoggedInIdString() { return getString("ivUserId", null); }
    public String getLoggedInId() { return getString("ivUserId", null); }
    public void setLastUpdate(Long a0) { put("lastUpdate", a0); }
    public void setCounterValue(int a0) { put("counterValue", a0); }
    public void setRingExpiry(long a0) { put("ringExpiry", a0); }
    public void setRingExpiry(int a0) { put("ringExpiry", a0); }
    public void setShowPending(boolean a0) { put("showPending", a0); }
    public void setSyncEnabled(boolean a0) { put("syncEnabled", a0); }
    public void setEmailVerified(boolean a0) { put("emailVerified", a0); }
    public void setTagValue(Object a0) { put("tagValue", a0 == null ? null : String.valueOf(a0)); }
    public void setDefaultPath(Object a0) { put("defaultPath", a0 == null ? null : String.valueOf(a0)); }
    public void setShortKey(Object a0) { put("shortKey", a0 == null ? null : String.valueOf(a0)); }
    public void setSyncDoneFlag(boolean a0) { put("syncDoneFlag", a0); }
    public void setNeedsSync(boolean a0) { put("needsSync", a0); }
    public void setLocationEnabled(boolean a0) { put("locationEnabled", a0); }
    public void setSyncStarted(boolean a0) { put("syncStarted", a0); }
    public void setSyncCursor(long a0) { put("syncCursor", a0); }
    public void setInviteUrlSms(Object a0) { put("inviteUrlSms", a0 == null ? null : String.valueOf(a0)); }
    public void setIpApiCountryCode(Object a0) { put("ipApiCountryCode", a0 == null ? null : String.valueOf(a0)); }
    public void setLastSyncCount(int a0) { put("lastSyncCount", a0); }
    public void setLastMsgId(Long a0) { put("lastMsgId", a0); }
    public void setLoginId(String a0) { put("loginId", a0); }
    public void setInitialized(boolean a0) { put("initialized", a0); }
    public void setRegistered(boolean a0) { put("registered", a0); }
    public void setLocationTracking(boolean a0) { put("locationTracking", a0); }
    public void setSyncRetryLimit(int a0) { put("syncRetryLimit", a0); }
    public void setLoggedIn(boolean a0) { put("loggedIn", a0); }
    public SharedPreferences getPrefs() { return prefs(); }
    public String getAppTrackerData() { return getString("appTrackerData", null); }
    public void setLoginMode(String a0) { put("loginMode", a0); }
    public String getCloudSecureKey() { return getString("fcmToken", null); }
    public String getRegSecureKeyValue() { return getString("regSecureKey", null); }
    public String getCountryCode() { return getString("countryCode", null); }
    public String getCountryCode(String a0) { return getString("countryCode_" + a0, null); }
    public void setDeviceId(String a0) { put("deviceId", a0); }
    public void setMacAddress(String a0) { put("macAddress", a0); }
    public void setIvUserDeviceId(Long a0) { put("ivUserDeviceId", a0); }
    public void setIvUserDeviceId(long a0) { put("ivUserDeviceId", a0); }
    public void setIvUserDeviceId(int a0) { put("ivUserDeviceId", a0); }
    public void setDocsUrl(String a0) { put("docsUrl", a0); }
    public void setPnsAppId(String a0) { put("pnsAppId", a0); }
    public void setCountryIsd(String a0) { put("countryIsd", a0); }
    public void setPhoneLen(String a0) { put("phoneLength", a0); }
    public void setLoginType(String a0) { put("loginType", a0); }
    public void setFacebookConnected(boolean a0) { put("fbConnected", a0); }
    public void setTwitterConnected(boolean a0) { put("twConnected", a0); }
    public void setFbConnectUrl(String a0) { put("fbConnectUrl", a0); }
    public void setTwConnectUrl(String a0) { put("twConnectUrl", a0); }
    public void setPhoneVerified(boolean a0) { put("phoneVerified", a0); }
    public String getPassword() { return getString("password", null); }
    public void setRegSecureKey(String a0) { put("regSecureKey", a0); }
    public void setNewUser(Boolean a0) { put("newUser", a0); }
    public void setObdTimeGap(long a0) { put("obdTimeGap", a0); }
    public void setNewUserFlag(boolean a0) { put("newUser", a0); }
    public void setOnboardingDone(boolean a0) { put("onboardingDone", a0); }
    public void setNumberState(String a0, int a1) { put("numberState_" + a0, a1); }
    public boolean isUpdateRequired(String a0) { return getBoolean("updateRequired_" + a0, false); }
    public void setUserFetched(boolean a0) { put("userFetched", a0); }
    public void setPurchasePending(boolean a0) { put("purchasePending", a0); }
    public String getVoiceMailsInfo() { return getString("voiceMailsInfo", null); }
    public String getCarrierCarrierJson(String a0) { JSONObject o = getCarrierMap().optJSONObject(String.valueOf(a0)); return o == null ? null : o.toString(); }
    public String getSecureKey() { return getString("userSecureKey", null); }
    public long getCarrierTrnFor(String a0) { return getLong("carrierListTrn_" + a0, -1L); }
    public void setFetchPending(boolean a0) { put("fetchPending", a0); }
    public void setFbConnected(boolean a0) { put("fbConnected", a0); }
    public void setTwConnected(boolean a0) { put("twConnected", a0); }
    public void setFbPostEnabled(boolean a0) { put("fbPostEnabled", a0); }
    public void setTwPostEnabled(boolean a0) { put("twPostEnabled", a0); }
    public void setActiDeactUpdate(boolean a0) { put("actiDeactUpdate", a0); }
    public void setCarrierListTrn(String a0, long a1) { put("carrierListTrn_" + a0, a1); }
    public void setHlrStatus(String a0, String a1, boolean a2, long a3) { put("hlrStatus_" + a0, String.valueOf(a1 + "|" + a2 + "|" + a3)); }
    public void setHlrStatus(String a0, String a1, boolean a2, int a3) { put("hlrStatus_" + a0, String.valueOf(a1 + "|" + a2 + "|" + a3)); }
    public void setUssdErr(String a0, String a1) { put("ussdErr_" + a0, a1); }
    public void setUssdSim(String a0, String a1) { put("ussdSim_" + a0, a1); }
    public void setUssdPh(String a0, String a1) { put("ussdPh_" + a0, a1); }
    public void setTwMsgOpr(String a0) { put("twMsgOpr", a0); }
    public void setTwMsgRm(String a0) { put("twMsgRm", a0); }
    public void setGoogleInAppBillingAllowed(boolean a0) { put("googleInAppBillingAllowed", a0); }
    public void setRingExpiryMin(int a0) { put("ringExpiryMin", a0); }
    public void setCountryManualTrans(boolean a0) { put("countryManualTrans", a0); }
    public void setUsrManualTrans(boolean a0) { put("usrManualTrans", a0); }
    public void setVoicemailFlag(boolean a0) { put("voicemailFlag", a0); }
    public boolean isNewUser() { return getBoolean("newUser", false); }
    public void setLogoHomeShow(Boolean a0) { put("logoHomeShow", a0); }
    public void setLogoSplashShow(Boolean a0) { put("logoSplashShow", a0); }
    public void setLogoSupportUrl(String a0) { put("logoSupportUrl", a0); }
    public void setCarrierNetworkName(String a0) { put("carrierNetworkName", a0); }
    public String getCarrierUrl() { return getString("logoSupportUrl", null); }
    public String getCarrierName() { return getString("carrierNetworkName", null); }
    public String getCarrierKey() { return getString("carrierKey", null); }
    public void setCarrierKey(String a0) { put("carrierKey", a0); }
    public String getLogoPath() { return getString("carrierLogoPath", null); }
    public void setLogoPath(Object a0) { put("carrierLogoPath", a0 == null ? null : String.valueOf(a0)); }
    public String getIvHomeLogo() { return getString("carrierLogoHomePath", null); }
    public void setIvHomeLogo(Object a0) { put("carrierLogoHomePath", a0 == null ? null : String.valueOf(a0)); }
    public String getSupportLogoPath() { return getString("supportLogoPath", null); }
    public void setSupportLogoPath(Object a0) { put("supportLogoPath", a0 == null ? null : String.valueOf(a0)); }
    public void setOttSupport(String a0) { put("ottSupport", a0); }
    public boolean isVobolShowStatus() { return getBoolean("vobolShowStatus", false); }
    public String getReceiverId() { return getString("receiverId", null); }
    public String getUserPhoneNumber() { return getString("loginId", null); }
    public boolean isVsmsLimitsSet() { return getBoolean("vsmsFlag", false); }
    public void setVsmsFlag(boolean a0) { put("vsmsFlag", a0); }
    public void setVsmsPayload(Object a0) { put("vsmsPayload", a0 == null ? null : String.valueOf(a0)); }
    public void setVnSubsPending(boolean a0) { put("vnSubsPending", a0); }
    public void setVnSubsPayload(Object a0) { put("vnSubsPayload", a0 == null ? null : String.valueOf(a0)); }
    public void setCreditsPurchaseInProgress(boolean a0) { put("creditsPurchaseInProgress", a0); }
    public String getSubsDetails() { return getString("vnSubsPayload", null); }
    public boolean isSubsPending() { return getBoolean("vnSubsPending", false); }
    public boolean isTestCarrierEnabled() { return getBoolean("testCarrierAdded", false); }
    public boolean isInAppPromoImageEnabled() { return getBoolean("inAppPromoImageEnabled", false); }
    public void setCarrierLogoHomeShow(boolean a0) { put("logoHomeShow", a0); }
    public void setCarrierLogoSplashShow(boolean a0) { put("logoSplashShow", a0); }
    public void setCarrierSupportUrl(String a0) { put("logoSupportUrl", a0); }
    public String getCarrierThemeKey() { return getString("carrierThemeKey", null); }
    public void setCarrierThemeKey(String a0) { put("carrierThemeKey", a0); }
    public String getCarrierLogoPath() { return getString("carrierLogoPath", null); }
    public void setCarrierLogoPath(String a0) { put("carrierLogoPath", a0); }
    public String getCarrierLogoHomePath() { return getString("carrierLogoHomePath", null); }
    public void setCarrierLogoHomePath(String a0) { put("carrierLogoHomePath", a0); }
    public String getPromoImagePath() { return getString("promoImagePath", null); }
    public void setPromoImagePath(Object a0) { put("promoImagePath", a0 == null ? null : String.valueOf(a0)); }
    public boolean isContactSyncPending() { return getBoolean("contactSyncPending", false); }
    public long getFetchAfterTrno() { return getLong("lastTrno", 0L); }
    public Long getFetchAfterGroupTrno() { return getLong("lastGrno", 0L); }
    public void setContactSyncDone(boolean a0) { put("contactSyncDone", a0); }
    public boolean isNameSyncPending() { return getBoolean("nameSyncPending", false); }
    public void setNameSyncPending(boolean a0) { put("nameSyncPending", a0); }
    public File getIvImagesDir() { return dir("ivImagesDir"); }
    public void setContactSyncTime(long a0) { put("contactSyncTime", a0); }
    public File getFacebookImagesDir() { return dir("facebookImagesDir"); }
    public HashMap<String,String> getContactMap() { return getMap("extraMap"); }
    public File getStorageDir() { return dir("storageDir"); }
    public void addPendingContacts(HashMap<String,String> a0) { putMap("addPendingContacts", a0); }
    public void setLastTrno(long a0) { put("lastTrno", a0); }
    public void setLastGrno(long a0) { put("lastGrno", a0); }
    public File getFbImagesDir() { return dir("fbImagesDir"); }
    public void storeVsmsLimits(String a0) { put("vsmsLimits", a0); }
    public com.welravo.instavoice.respbeans.MinEnquireRes getMinEnquireRes() { return fromJson("minEnquireRes", MinEnquireRes.class); }
    public String getStoredIds() { return getString("storedIds", null); }
    public void setStoredIds(String a0) { put("storedIds", a0); }
    public boolean getPendingFlag() { return getBoolean("pendingFlag", false); }
    public void setPendingFlag(boolean a0) { put("pendingFlag", a0); }
    public long getLastSyncTime() { return getLong("lastSyncTime", 0L); }
    public Long getMaxMsgId() { return getLong("maxMsgId", 0L); }
    public Long getLastFetchedActivityId() { return getLong("lastFetchedActivityId", 0L); }
    public boolean isLoadIvUserList() { return getBoolean("ivUsersPending", false); }
    public void setIvUsersPending(boolean a0) { put("ivUsersPending", a0); }
    public void setExtraMap(HashMap<String,String> a0) { putMap("extraMap", a0); }
    public String getPendingDeleteLock() { return getString("pendingDeleteLock", "pendingDeleteLock"); }
    public String getPendingDeleteJson() { return getString("pendingDeleteJson", null); }
    public void setMaxMsgId(long a0) { put("maxMsgId", a0); }
    public String getVsmsLimits() { return getString("vsmsLimits", null); }
    public Set<String> getSupportedProfileTypes() { return getIvContactIds(); }
    public void setPhoneNumberRefreshNeeded(boolean a0) { put("phoneNumberRefreshNeeded", a0); }
    /** The app users whose chats are kept: the user's own id, the stored set of app users (contact sync, chats, support contacts) and the support ids. */
    public Set<String> getIvContactIds() {
        HashSet<String> ids = getStoredSet(getStoredSetKey());
        ids.addAll(parseIdSet(getString("supportIvIds", null)));
        ids.addAll(parseIdSet(getIvUserIdStr()));
        return ids;
    }
    public void setLastMsgActivityId(long a0) { put("lastFetchedActivityId", a0); }
    public void onTranscriptionReceived(long a0) { put("onTranscriptionReceived", a0); }
    public String getSupportIds() { return getString("supportIvIds", ""); }
    public String getSelfContactId() { return getString("ivUserId", null); }
    public String getSelfPhoneNumber() { return getString("loginId", null); }
    public boolean isShareMyLocation() { return getBoolean("shareLocation", false); }
    public String getLocationName() { return getString("locationName", null); }
    public String getLocale() { return getString("localeTag", null); }
    public Set<String> getDefaultHiddenIds() { return parseIdSet(getString("supportIvIds", null)); }
    public void setLastFetchedMsgId(long a0) { put("maxMsgId", a0); }
    public void setLastFetchedMsgActivityId(long a0) { put("lastFetchedActivityId", a0); }
    public boolean isInitialized() { return getBoolean("initialized", false); }
    public String getPhoneNumber() { return getString("loginId", null); }
    public long getLastGroupTrno() { return getLong("lastGroupTrno", 0L); }
    public void setGroupDescription(String a0) { put("groupDescription", a0); }
    public void setLastGroupTrno(long a0) { put("lastGroupTrno", a0); }
    public String getIvUserIdString() { return getString("ivUserId", null); }
    public static void setCreatingGroup(boolean a0) { getInstance().put("creatingGroup", a0); }
    public void setSelectedCarrierName(String a0) { put("selectedCarrierName", a0); }
    public void onTranscriptionColumnsAdded() { put("onTranscriptionColumnsAdded", true); }
    public void setContactsResyncRequired(boolean a0) { put("contactsResyncRequired", a0); }
    public void setProfilesResyncRequired(boolean a0) { put("profilesResyncRequired", a0); }
    public String getPrimaryNumber() { return getString("primaryNumber", null); }
    public void setBundleScheduleTime(long a0) { put("bundleScheduleTime", a0); }
    public void refreshUserContacts() { put("refreshUserContacts", true); }
    public void refreshUserProfile() { put("refreshUserProfile", true); }
    public void setCachedPrimaryNumber(Object a0) { put("cachedPrimaryNumber", a0 == null ? null : String.valueOf(a0)); }
    public void setCachedContacts(Object a0) { put("cachedContacts", a0 == null ? null : String.valueOf(a0)); }
    public void setCachedProfile(Object a0) { put("cachedProfile", a0 == null ? null : String.valueOf(a0)); }
    public String getUserContactsJson() { return getString("userContactsJson", null); }
    public String getMobileNumber() { return getString("loginId", null); }
    public long getLastCheckTime() { return getLong("lastCheckTime", 0L); }
    public void setLastCheckTime(long a0) { put("lastCheckTime", a0); }
    public String getPendingReceiverId() { return getString("pendingReceiverId", null); }
    public boolean isBatteryWhitelisted() { return getBoolean("batteryWhitelisted", false); }
    public String getUtmTerm() { return getString("utmTerm", null); }
    public boolean isUserAcceptedPrivacy() { return getBoolean("userAcceptedPrivacy", false); }
    public boolean isCarrierLogoAvailable() { return getBoolean("logoSplashShow", false); }
    public boolean isInstallPending() { return getBoolean("appInstallPending", false); }
    public void setInstallPending(boolean a0) { put("appInstallPending", a0); }
    public String getUtmGroup() { return getString("utmFeature", null); }
    public String getUtmValue() { return getString("utmCountry", null); }
    public void setOnboardingStep(int a0) { put("onboardingState", a0); }
    public String getStoredPhoneNumber() { return getString("storedPhoneNumber", null); }
    public void setStoredIsdCode(String a0) { put("storedIsdCode", a0); }
    public void setStoredCountryIso(String a0) { put("storedCountryIso", a0); }
    public void setStoredMinLength(String a0) { put("storedMinLength", a0); }
    public void setStoredCarrierCode(String a0) { put("storedCarrierCode", a0); }
    public Boolean getSpeakerDisabledFlag() { return getBoolean("speakerDisabledFlag", false); }
    public int getSpeakerMode() { return getInt("speakerMode", 0); }
    public void setSpeakerMode(int a0) { put("speakerMode", a0); }
    public boolean isVoicemailOnboard() { return getBoolean("voicemailOnboard", false); }
    public void setHlrScreenMode(int a0) { put("hlrScreenMode", a0); }
    public String getIdentifiedIvUsers() { return getString("identifiedIvUsers", null); }
    public void setSupportIvIds(Set<String> a0) { put("supportIvIds", joinIdSet(a0)); }
    public String getPendingCallRecord() { return getString("pendingCallRecord", null); }
    public String getCallType() { return getString("callType", null); }
    public String getCallMode() { return getString("callMode", null); }
    public String getCallId() { return getString("callId", null); }
    public void setCallStatus(int a0) { put("callStatus", a0); }
    public void setCallStatusUpdated(boolean a0) { put("callStatusUpdated", a0); }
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
    public void setVoicemailSettings(String a0) { put("voicemailSettings", a0); }
    public void setVoicemailSettingsChanged(boolean a0) { put("voicemailSettingsChanged", a0); }
    public String getCountryIso() { return getString("countryIso", null); }
    public String getCountryPhoneCode() { return getString("countryIsd", null); }
    public String getExtraMapJson() { return getString("callSummary", null); }
    public String getSelCountryIso() { return getString("selCountryIso", null); }
    public void setSelCountryIso(String a0) { put("selCountryIso", a0); }
    public String getSyncLock() { return getString("syncLock", "syncLock"); }
    public String getWithdrawDeleteMsgs() { return getString("withdrawDeleteMsgs", null); }
    public void setWithdrawDeleteMsgs(String a0) { put("withdrawDeleteMsgs", a0); }
    public String getIsSamsung() { return getString("isSamsung", null); }
    public void setIsSamsung(String a0) { put("isSamsung", a0); }
    public String getPhoneDetailsJson() { return getString("phoneDetails", null); }
    public String getCachedIntValue() { return getString("cachedIntValue", null); }
    public void setCachedIntValue(String a0) { put("cachedIntValue", a0); }
    public File getAudioImagesDir() { return dir("audioImagesDir"); }
    public String getPhoneDetails() { return getString("phoneDetails", null); }
    public void setPhoneDetails(String a0) { put("phoneDetails", a0); }
    public ArrayList<String> getIvUserIds() { return new ArrayList<String>(parseIdSet(getString("ivUserIds", null))); }
    public String getCarrierInfo() { return getString("carrierInfo", null); }
    public boolean isEmailNotificationEnabled() { return getBoolean("emailNotificationEnabled", false); }
    public void setVoiceMailsInfo(String a0) { put("voiceMailsInfo", a0); }
    public boolean isCallStateUpdated() { return getBoolean("callStatusUpdated", false); }
    public int getOnboardingState() { return getInt("onboardingState", -1); }
    public String getPhoneNumberWithoutIsd() {
        String number = getPhoneNumber();
        String isd = getCountryPhoneCode();
        return number != null && isd != null && number.startsWith(isd) ? number.substring(isd.length()) : number;
    }
    public int getVoipStatus() { return getInt("voipStatus", 0); }
    public String getUserContactId() { return getString("primaryContactId", null); }
    public void setCustomSettings(String a0) { put("customSettings", a0); }
    public void setVbEnabled(boolean a0) { put("vbEnabled", a0); }
    public void setShareLocation(boolean a0) { put("shareLocation", a0); }
    public void setCarrierInfo(String a0) { put("carrierInfo", a0); }
    public void setVoiceMailInfo(String a0) { put("voiceMailsInfo", a0); }
    public boolean isVbEnabled() { return getBoolean("vbEnabled", false); }
    public String getPrimaryPhoneNumber() { return getString("primaryNumber", null); }
    public boolean isCarrierNotInList() { return getBoolean("carrierNotInList", false); }
    public File getImageDirectory() { return dir("imageDirectory"); }
    public void setCustomLogoPath(Object a0) { put("customLogoPath", a0 == null ? null : String.valueOf(a0)); }
    public void setVoiceMailInfoJson(String a0) { put("voiceMailsInfo", a0); }
    public String getUserSettings() { return getString("userSettings", null); }
    public void setUserSettings(String a0) { put("userSettings", a0); }
    public String getCarrierActiveSupportJson() { return getString("carrierActiveSupportJson", null); }
    public int getAppState() { return getInt("onboardingState", 0); }
    public void prepareForRecording() { put("prepareForRecording", true); }
    public File getRecordingDirectory() { return dir("recordingDirectory"); }
    public void setConversationOpenTime(long a0) { put("conversationOpenTime", a0); }
    public void setActiveChatId(int a0) { put("activeChatId", a0); }
    public String getBlockedContactIds() { return getString("blockedUserIds", ""); }
    public String getProfilePicPath() { return getString("userPicPath", null); }
    public void setProfilePicPath(String a0) { put("userPicPath", a0); }
    public int getCurrentUserId() { return getInt("ivUserId", 0); }
    public String getInterruptAudio() { return getString("interruptAudio", null); }
    public String getInterruptText() { return getString("interruptText", null); }
    public int getKeyboardHeight() { return getInt("keyboardHeight", 0); }
    public void setKeyboardHeight(int a0) { put("keyboardHeight", a0); }
    public void markUserActive() { put("userActive", true); }
    public boolean isFacebookConnected() { return getBoolean("fbConnected", false); }
    public File getRecordingDir() { return dir("recordingDir"); }
    public HashSet<String> getHiddenUserIds() { return parseIdSet(getString("hiddenUserIds", null)); }
    public long getUserIvId() { return getLong("ivUserId", 0L); }
    public String getLoggedInNumber() { return getString("loginId", null); }
    public String getHiddenUsers() { return getString("hiddenUserIds", ""); }
    public long getTransMsgId() { return getLong("transMsgId", 0L); }
    public boolean isBlurEnabled() { return getBoolean("blurEnabled", false); }
    public void setTransMsgId(long a0) { put("transMsgId", a0); }
    public boolean isTranscriptionEnabled() { return getBoolean("voiceToTextEnabled", false); }
    public String getPlaybackSource() { return getString("playbackSource", null); }
    public String getVoicemailInfo() { return getString("voiceMailsInfo", null); }
    public void setTimeZoneId(String a0) { put("timeZoneId", a0); }
    public boolean isVoicemailActive() { return getBoolean("voicemailActive", false); }
    public String getTimeZoneName() { return getString("timeZoneName", null); }
    public String getTimeZoneId() { return getString("timeZoneId", null); }
    public void setVoicemailInfo(String a0) { put("voiceMailsInfo", a0); }
    public void setTimeZoneName(String a0) { put("timeZoneName", a0); }
    public void setVoicemailAuto(boolean a0) { put("voicemailAuto", a0); }
    public String getCurrentUserKey() { return getString("userSecureKey", null); }
    public String getLoginPhoneNumber() { return getString("loginId", null); }
    public void setNumberActivationStatus(String a0, int a1) { put("numberActivationStatus_" + a0, a1); }
    public void setActivationStatus(int a0) { put("activationStatus", a0); }
    public int getActivationCount() { return getInt("activationCount", 0); }
    public String getSelectedCarrier() { return getString("carrierInfo", null); }
    public void setActivationCallNumber(String a0) { put("activationCallNumber", a0); }
    public void setScreenState(int a0) { put("screenState", a0); }
    public void setVoicemailSetupShown(boolean a0) { put("voicemailSetupShown", a0); }
    public int getScreenState() { return getInt("screenState", 0); }
    public int getActivationStatus() { return getInt("activationStatus", 0); }
    public boolean getLastRoute() { return getBoolean("carrierSelectionRequired", false); }
    public void setLastScreen(int a0) { put("lastScreen", a0); }
    public boolean isVoiceMailEnabled() { return getBoolean("voiceMailEnabled", false); }
    public String getDefaultCountryIso() { return getString("defaultCountryIso", null); }
    public String getIsdCode() { return getString("countryIsd", null); }
    public int getResendCodeTimeout() { return getInt("obdTimeGap", 30000); }
    public long getCodeRequestTime() { return getLong("codeRequestTime", 0L); }
    public void setIsdCode(String a0) { put("countryIsd", a0); }
    public void setCountryIso(String a0) { put("countryIso", a0); }
    public void setMinPhoneLength(String a0) { put("minPhoneLength", a0); }
    public void setPhoneLength(String a0) { put("phoneLength", a0); }
    public void setPhoneSuffix(String a0) { put("phoneSuffix", a0); }
    public void setPhoneEditable(boolean a0) { put("phoneEditable", a0); }
    public int getPhoneLength() { return getInt("phoneLength", 0); }
    public boolean hasSavedPhone() { return getBoolean("savedPhone", false); }
    public String getSavedPhone() { return getString("savedPhone", null); }
    public void setCodeRequestTime(long a0) { put("codeRequestTime", a0); }
    public void setPermissionsHandled(boolean a0) { put("permissionsHandled", a0); }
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
    public void markActivationChecked(String a0) { put("activationChecked", a0); }
    public String getSessionToken() { return getString("sessionToken", null); }
    public String getCarrierJson() { return getString("carrierInfo", null); }
    public String getPendingActivationNumbers() { return getString("pendingActivationNumbers", null); }
    public void setTestCarrierAdded(boolean a0) { put("testCarrierAdded", a0); }
    public void setPendingReceiverId(String a0) { put("pendingReceiverId", a0); }
    public void setPendingReceiverId(org.json.JSONObject a0) { put("pendingReceiverId", a0 == null ? null : a0.toString()); }
    public String getSavedCountryCode() { return getString("savedCountryCode", null); }
    public void setLastBackHome(Object a0) { put("lastBackHome", a0 == null ? null : String.valueOf(a0)); }
    public void setLastContactSync(Object a0) { put("lastContactSync", a0 == null ? null : String.valueOf(a0)); }
    public void setContactsSynced(boolean a0) { put("contactsSynced", a0); }
    public void setLoginPhoneNumber(String a0) { put("loginId", a0); }
    public void setSignedIn(Boolean a0) { put("loginPhone", a0); }
    public void setPrimaryNumber(String a0) { put("primaryNumber", a0); }
    public void setDisplayNumber(String a0) { put("displayNumber", a0); }
    public String getSavedCountryIsd() { return getString("savedCountryIsd", null); }
    public String getSavedCountryType() { return getString("savedCountryType", null); }
    public boolean isLoginPhone() { return getBoolean("loginPhone", false); }
    public String getStoredIsd() { return getString("countryIsd", null); }
    public void setCountryIsdCode(String a0) { put("countryIsd", a0); }
    public void setSimIso(String a0) { put("selCountryIso", a0); }
    public void setCountryCode(String a0) { put("countryCode", a0); }
    public boolean isPrimaryPasswordSet() { return getBoolean("primaryPasswordSet", false); }
    public void setLastAddress(Object a0) { put("lastAddress", a0 == null ? null : String.valueOf(a0)); }
    public void setShortCode(Object a0) { put("shortCode", a0 == null ? null : String.valueOf(a0)); }
    public void setUserName(Object a0) { put("userName", a0 == null ? null : String.valueOf(a0)); }
    public int getAccountType() { return getInt("accountType", 0); }
    public void setHelpPostType(int a0) { put("helpPostType", a0); }
    public void setScheduledTime(long a0) { put("scheduledTime", a0); }
    public void setScheduledTime(int a0) { put("scheduledTime", a0); }
    public long getScheduledTime() { return getLong("scheduledTime", -1L); }
    public void setPurchaseToken(String a0) { put("purchaseToken", a0); }
    public void setPurchaseStarted(boolean a0) { put("purchaseStarted", a0); }
    public void setSavedProductId(int a0) { put("savedProductId", a0); }
    public int getSavedProductId() { return getInt("savedProductId", 0); }
    public void setSetupStep(int a0) { put("onboardingState", a0); }
    public void setSelectedScreen(int a0) { put("onboardingState", a0); }
    public void setLinguaData(String a0) { put("linguaData", a0); }
    public void setVmSettingsChanged(boolean a0) { put("voicemailSettingsChanged", a0); }
    public String getCarrierSettings() { return getString("carrierInfo", null); }
    public void setCarrierSettings(String a0) { put("carrierInfo", a0); }
    public long getScheduledActivationTime() { return getLong("scheduledTime", -1L); }
    public void setScheduledActivationTime(long a0) { put("scheduledTime", a0); }
    public void setTimeoutSeconds(int a0) { put("timeoutSeconds", a0); }
    public boolean getLaunchScreen() { return getBoolean("carrierSelectionRequired", false); }
    public void setSubIdForProduct(String a0, int a1) { put("subIdForProduct_" + a0, a1); }
    public int getSubIdForProduct(String a0) { return getInt("subIdForProduct_" + a0, 0); }
    public void savePendingProductId(String a0) { put("pendingProductId", a0); }
    public void setPendingVnPurchase(boolean a0) { put("vnSubsPending", a0); }
    public void setPendingVnPurchase(String a0) { put("vnSubsPayload", a0); }
    public void setPendingVnPurchaseJson(String a0) { put("vnSubsPayload", a0); }
    public void setSubId(String a0, int a1) { put("subId_" + a0, a1); }
    public int getSubId(String a0) { return getInt("subId_" + a0, 0); }
    public void setVnPurchasePending(boolean a0) { put("vnSubsPending", a0); }
    public String getContactNumbersData() { return getString("userContactsJson", null); }
    public String getUserCountryCode() { return getString("countryCode", null); }
    public void setBuyInProgress(boolean a0) { put("buyInProgress", a0); }
    public void setProductId(int a0) { put("productId", a0); }
    public void setPurchaseFlag(boolean a0) { put("purchaseFlag", a0); }
    public void setOrderId(String a0) { put("orderId", a0); }
    public int getProductId() { return getInt("productId", 0); }
    public void setReachMeIntroShown(boolean a0) { put("reachMeIntroShown", a0); }
    public void setLaunchState(int a0) { put("onboardingState", a0); }
    public void setRingtoneForNumber(String a0, String a1) { put("ringtoneForNumber_" + a1, a0); }
    public void setNotificationTone(String a0) { put("notificationTone", a0); }
    public void setIntlRoamingAlertTime(long a0) { put("lastRoamActi", a0); }
    public void setHomeRoamingAlertTime(long a0) { put("lastBackHome", a0); }
    public void setSelectedPhone(String a0) { put("selectedPhone", a0); }
    public void setHlrKey(String a0) { put("hlrKey", a0); }
    public boolean isShareLocationEnabled() { return getBoolean("shareLocation", false); }
    public void setShareLocationEnabled(boolean a0) { put("shareLocation", a0); }
    public void setContactUploadEnabled(boolean a0) { put("contactUploadEnabled", a0); }
    public String getPasswordMode() { return getString("passwordMode", null); }
    public boolean isNeedToReqPermission() { return getBoolean("needToReqPermission", false); }
    public void setVoboloEnabled(boolean a0) { put("voboloEnabled", a0); }
    public boolean isVoboloEnabled() { return getBoolean("voboloEnabled", true); }
    public long getLastUpdate() { return getLong("lastUpdate", 0L); }
    public void setAuthToken(Object a0) { put("authToken", a0 == null ? null : String.valueOf(a0)); }
    public boolean isUploadHidden() { return getBoolean("uploadHidden", false); }
    public String getPrimaryNumberLabel() { return getString("primaryNumberLabel", null); }
    public String getBlockedNumbers() { return getString("blockedNumbers", ""); }
    public String getContactsJson() { return getString("userContactsJson", null); }
    public String getPendingContactsJson() { return getString("unverifiedUserContacts", null); }
    public long getResendDelay() { return getLong("obdTimeGap", 30000L); }
    public String getCreditsJson() { return getVsmsLimits(); }
    public void setMaxLevel(int a0) { put("maxLevel", a0); }
    public void setBadgeCount(int a0) { put("badgeCount", a0); }
    public void setAlertShown(boolean a0) { put("alertShown", a0); }
    public void setSetupComplete(boolean a0) { put("setupComplete", a0); }
    public String getUserFilePath() { return getString("userFilePath", null); }
    public String getUserMediaPath() { return getString("userMediaPath", null); }
    public String getUserCachePath() { return getString("userCachePath", null); }
    public void setSyncToken(Object a0) { put("syncToken", a0 == null ? null : String.valueOf(a0)); }
    public void setSyncTimestamp(Object a0) { put("syncTimestamp", a0 == null ? null : String.valueOf(a0)); }
    public void setSyncCache(Object a0) { put("syncCache", a0 == null ? null : String.valueOf(a0)); }
    public void setPendingContactsJson(String a0) { put("unverifiedUserContacts", a0); }
    public int getOtpResendInterval() { return getInt("obdTimeGap", 30000); }
    public boolean isCarrierSelectionRequired() { return getBoolean("carrierSelectionRequired", false); }
    public void setPinReceivedTime(long a0) { put("pinReceivedTime", a0); }
    public long getPinReceivedTime() { return getLong("pinReceivedTime", 0L); }
    public void setVoiceMailState(int a0) { put("voiceMailState", a0); }
    public String getDisplayPhoneNumber() { return getString("displayNumber", null); }
    public void setVoiceMailSkipped(boolean a0) { put("voiceMailSkipped", a0); }
    public File getAudioDirectory() { return getGreetingsDir(); }
    public void setVoiceToTextEnabled(boolean a0) { put("voiceToTextEnabled", a0); }
    public boolean isVoiceToTextEnabled() { return getBoolean("voiceToTextEnabled", false); }
    public String getFbConnectUrl() { return getString("fbConnectUrl", null); }
    public String getTwConnectUrl() { return getString("twConnectUrl", null); }
    public boolean isClearDataPending() { return getBoolean("clearDataPending", false); }
    public void setClearDataPending(boolean a0) { put("clearDataPending", a0); }
    public SharedPreferences getPreferences() { return prefs(); }
    public void setOtpRequestTime(long a0) { put("pinReceivedTime", a0); }
    public String getCountryName() { return getString("countryName", null); }
    public void savePassword(String a0) { put("password", a0); }
    public boolean getOnboardingRoute() { return getBoolean("carrierSelectionRequired", false); }
    public String getFullPhoneNumber() { return getString("loginId", ""); }
    public void setGender(String a0) { put("gender", a0); }
    public void setBirthday(long a0) { put("birthday", a0); }
    public void setBirthday(int a0) { put("birthday", a0); }
    public void setProfileDataSaved(boolean a0) { put("profileDataSaved", a0); }
    public void setEnteredPhoneNumber(String a0) { put("enteredPhoneNumber", a0); }
    public void setCountrySelected(boolean a0) { put("countrySelected", a0); }
    public void setNormalizedNumber(String a0) { put("normalizedNumber", a0); }
    public void setLoginNumber(String a0) { put("loginId", a0); }
    public File getAppStorageDir() { return dir("appStorageDir"); }
    public void setTempPhoneNumber(String a0) { put("tempPhoneNumber", a0); }
    public String getCountryIsdCode() { return getString("countryIsd", null); }
    public void setSimCountryIso(String a0) { put("simCountryIso", a0); }
    public void setPhoneNumLength(String a0) { put("phoneLength", a0); }
    public void setMinPhoneNumLength(String a0) { put("minPhoneLength", a0); }
    public String getCountryCodeIso() { return getString("countryIso", null); }
    public boolean hasSavedPhoneNumber() { return getBoolean("savedPhoneNumber", false); }
    public String getCachedPhoneNumber() { return getString("cachedPhoneNumber", null); }
    public long getResendIntervalSeconds() { return getLong("obdTimeGap", 30000L); }
    public boolean isVoicemailEnabled() { return getBoolean("voiceMailEnabled", false); }
    public void setVoicemailPending(boolean a0) { put("voicemailPending", a0); }
    public void setVoicemailStatus(int a0) { put("voicemailStatus", a0); }
    public void setLoggedInPassword(String a0) { put("password", a0); }
    public String getUserIdentity() { return getString("userIdentity", null); }
    public void setUserIdentity(String a0) { put("userIdentity", a0); }
    public String getFirstName() { return getString("firstName", null); }
    public String getEmailId() { return getString("emailId", null); }
    public Date getUserDobDate() { return getLong("birthday", 0L) == 0L ? null : new Date(getLong("birthday", 0L)); }
    public String getDbName() { return getString("dbName", null); }
    public String getIpApiCountryName() { return getString("ipApiCountry", null); }
    public HashSet<String> getBlockedUserIds() { return parseIdSet(getString("blockedUserIds", null)); }
    public void setBlockedUserIds(HashSet<String> a0) { put("blockedUserIds", joinIdSet(a0)); }
    public void setHiddenUserIds(HashSet<String> a0) { put("hiddenUserIds", joinIdSet(a0)); }
    public void setFcmToken(String a0) { put("fcmToken", a0); }
    public String getRegistrationId() { return getString("fcmToken", null); }
    public int getVoipEnableValue() { return getInt("voipEnableValue", 0); }
    public boolean isFcmTokenRegistered() { return getBoolean("fcmTokenRegistered", false); }
    public boolean isVoipTokenRegistered() { return getBoolean("voipTokenRegistered", false); }
    public com.welravo.instavoice.mqtt.BrokerConfig getBrokerConfig() { return getBroker("mqttSettings"); }
    public com.welravo.instavoice.mqtt.BrokerConfig getPublishBrokerConfig() { return getBroker("chatSettings"); }
    public boolean isActiDeactiUpdatePending() { return getBoolean("actiDeactUpdate", false); }
    public String getPendingExchangeRequest() { return getString("pendingExchangeRequest", null); }
    public long getTempUpdateTime() { return getLong("tempUpdateTime", 0L); }
    public String getStoredStatus() { return getString("storedStatus", null); }
    public void setApiCountryCode(String a0) { put("apiCountryCode", a0); }
    public long getLastRoamActi() { return getLong("lastRoamActi", 0L); }
    public long getLastBackHome() { return getLong("lastBackHome", 0L); }
    public long getRoamingEnableTime() { return getLong("roamingEnableTime", 0L); }
    public long getRoamingDisableTime() { return getLong("roamingDisableTime", 0L); }
    public void setReferrer(String a0) { put("appTrackerData", a0); }
    public void setUtmTerm(String a0) { put("utmTerm", a0); }
    public void setUtmCountry(String a0) { put("utmCountry", a0); }
    public void setUtmFeature(String a0) { put("utmFeature", a0); }
    public void setUtmCarrier(String a0) { put("utmCarrier", a0); }
    public void setDeviceInfoUpdatePending(boolean a0) { put("deviceInfoUpdatePending", a0); }
    public void setSimOperatorFlag(boolean a0) { put("simOperatorFlag", a0); }
    public boolean isSyncPermitted() { return getBoolean("syncPermitted", false); }
    public boolean getSelContactSyncPerm() { return getBoolean("selContactSyncPerm", false); }
    public long getLastFetchMsgReqTime() { return getLong("lastFetchMsgReqTime", 0L); }
    public void setLastFetchMsgReqTime(long a0) { put("lastFetchMsgReqTime", a0); }
    public long getPurgeDate() { return getLong("purgeDate", 0L); }
    public boolean isGroupContactsPending() { return getBoolean("groupContactsPending", false); }
    public void setGroupContactsPending(boolean a0) { put("groupContactsPending", a0); }
    public String getInviteUrlSms() { return getString("inviteUrlSms", null); }
    public com.welravo.instavoice.mqtt.BrokerConfig getMqttConfig() { return getBroker("mqttSettings"); }
    public void setDownloadList(String a0) { put("downloadList", a0); }
    public long getLastLocationFetchTime() { return getLong("lastLocationFetchTime", 0L); }
    public void setImagePath(String a0) { put("imagePath", a0); }
    public void setBundlePurchasedBeforeRoaming(boolean a0) { put("bundlePurchasedBeforeRoaming", a0); }
    public boolean isRoamingFlagSet() { return getBoolean("roamingFlagSet", false); }
    public void setRoamingState(boolean a0) { put("roamingState", a0); }
    public void setLinguaResult(String a0) { put("linguaResult", a0); }
    public void setPendingVoicemailSave(boolean a0) { put("pendingVoicemailSave", a0); }
    public void setBundleListSynced(boolean a0) { put("bundleListSynced", a0); }
    public String getLoginToken() { return getString("loginToken", null); }
    public String getNotificationToneData() { return getString("notificationTone", null); }
    public void setBundleRenewal(boolean a0) { put("bundleRenewal", a0); }
    public void setLastRoamActi(Object a0) { put("lastRoamActi", a0 == null ? null : String.valueOf(a0)); }
    public void setSyncPending(boolean a0) { put("syncPending", a0); }
    public void setSyncBatchSize(int a0) { put("syncBatchSize", a0); }
    public void setRetryCount(int a0) { put("retryCount", a0); }
    public void setFirstSyncDone(boolean a0) { put("firstSyncDone", a0); }
    public void setContactSyncEnabled(boolean a0) { put("contactSyncEnabled", a0); }
    public String getNameAudioPath() { return getString("nameAudioPath", null); }
    public String getWelcomeAudioPath() { return getString("welcomeAudioPath", null); }
    public void setIvUserName(Object a0) { put("ivUserName", a0 == null ? null : String.valueOf(a0)); }
    public String getCallingRatesJson() { return getString("callingRatesJson", null); }
    public String getCarrier() { return getString("carrierInfo", null); }
    public boolean isCarrierFetched() { return getBoolean("carrierFetched", false); }
    public long getCarrierListTime(String a0) { return getLong("carrierListTrn_" + a0, -1L); }
    public void setCallSummary(String a0) { put("callSummary", a0); }
    public void setCarrierFetched(boolean a0) { put("carrierFetched", a0); }
    public void setPermissionGranted(boolean a0) { put("permissionGranted", a0); }
    public void setLastUpdateTime(long a0) { put("lastUpdateTime", a0); }
    public String getLineSettings() { return getString("carrierInfo", null); }
    public String getLineActiveStatus(String a0) { return getString("lineActiveStatus_" + a0, null); }
    public void setRingExpiryMinutes(int a0) { put("ringExpiryMin", a0); }
    public void setUserManualTrans(boolean a0) { put("usrManualTrans", a0); }
    public void setVoicemailEnabled(boolean a0) { put("voiceMailEnabled", a0); }
    public boolean isCarrierImageEnabled() { return getBoolean("carrierImageEnabled", false); }
    public String getLogoHomePath() { return getString("carrierLogoHomePath", null); }
    public void setLogoHomePath(Object a0) { put("carrierLogoHomePath", a0 == null ? null : String.valueOf(a0)); }
    public String getLogoSupportPath() { return getString("supportLogoPath", null); }
    public void setLogoSupportPath(Object a0) { put("supportLogoPath", a0 == null ? null : String.valueOf(a0)); }
    public void setFacebookConnection(Boolean a0) { put("fbConnected", a0); }
    public void setTwitterConnection(Boolean a0) { put("twConnected", a0); }
    public String getJsonQuotaStr() { return getString("jsonQuotaStr", null); }
    public String getOfflineReadMsg() { return getString("offlineReadMsg", null); }
    public String getLPushId() { return getString("lPushId", null); }
    public String getSPushId() { return getString("sPushId", null); }
    public String getFcmToken() { return getString("fcmToken", null); }
    public int getOnboardingScreen() { return getInt("onboardingState", -1); }
    public void setOnboardingScreen(int a0) { put("onboardingState", a0); }
    public boolean isFirstLaunch() { return getBoolean("firstLaunch", false); }
    public void setFirstLaunch(boolean a0) { put("firstLaunch", a0); }
    public String getCountry() { return getString("country", null); }
    public boolean isCountrySynced() { return getBoolean("countrySynced", false); }
    public String getCountryIsd() { return getString("countryIsd", null); }
    public String getCarrierBrand() { return getString("carrierBrand", null); }
    public String getBrandLogo() { return getString("brandLogo", null); }
    public String getContactNumbers() { return getString("userContactsJson", null); }
    public String getSubUserId() { return getString("ivUserId", null); }
    public boolean isVoipServerRegistered() { return getBoolean("voipServerRegistered", false); }
    public String getLoginType() { return getString("loginType", null); }
    public void setAppIntroShown(boolean a0) { put("appIntroShown", a0); }
    public boolean isContactSyncEnabled() { return getBoolean("contactSyncEnabled", false); }
    public void setNetworkFailureCount(int a0) { put("networkFailureCount", a0); }
    public int getNetworkToastMsg() { return getInt("networkFailureCount", 0); }
    public void setCurrentCountry(String a0) { put("ipApiCountry", a0); }
    public void setCurrentCountryCode(String a0) { put("ipApiCountryCode", a0); }
    public boolean isBannerDismissed() { return getBoolean("bannerDismissed", false); }
    public void setBannerDismissed(boolean a0) { put("bannerDismissed", a0); }
    public void setHomeScreenLaunched(boolean a0) { put("homeScreenLaunched", a0); }
    public String getIpApiCountryCode() { return getString("ipApiCountryCode", null); }
    public void setPrivacyAccepted(boolean a0) { put("userAcceptedPrivacy", a0); }
    public void setIpCountry(String a0) { put("ipApiCountry", a0); }
    public void setIpCountryCode(String a0) { put("ipApiCountryCode", a0); }
    public void setTermsAccepted(boolean a0) { put("termsAccepted", a0); }
    public void setWelcomeShown(boolean a0) { put("welcomeShown", a0); }
    public void refreshAnalyticsConfig() { put("refreshAnalyticsConfig", true); }
    public Boolean getUpdateFlag() { return getBoolean("updateFlag", false); }
    public void setCountryName(String a0) { put("countryName", a0); }
    public void setIpApiCountry(String a0) { put("ipApiCountry", a0); }
    public String getHomeLabel() { return getString("homeLabel", null); }
    public void setOfflineReadMsg(Object a0) { put("offlineReadMsg", a0 == null ? null : String.valueOf(a0)); }
    public void setPermissionsGranted(boolean a0) { put("permissionGranted", a0); }
    public String getToneUri(String a0) { return getString("ringtoneForNumber_" + a0, null); }
    public void updateState(int a0) { put("permissionState", a0); }
    public String getInviteSmsText() { return getString("inviteSmsText", null); }
    public String getPrimaryContactId() { return getString("primaryContactId", null); }
    public Long getLastFetchedMsgId() { return getLong("maxMsgId", 0L); }
    public void setPrimaryCountryIso(String a0) { put("primaryCountryIso", a0); }
    public String getLoggedInUserPassword() { return getString("password", null); }
    public String getEmailAddress() { return getString("emailId", null); }
    public String getPhoneNumberValue() { return getString("loginId", null); }
    public boolean isShareLocation() { return getBoolean("shareLocation", false); }
    public void setUiType(int a0) { put("uiType", a0); }
    public int getSimSourceMode() { return getInt("simSourceMode", 0); }
    public String getCustomCarrierData() { return getString("customCarrierData", null); }
    public void setCustomCarrierData(String a0) { put("customCarrierData", a0); }
    public String getCarrierUssdData() { return getString("carrierUssdData", null); }
    public void setCarrierUssdData(String a0) { put("carrierUssdData", a0); }
    public void setLoginStatus(int a0) { put("loginStatus", a0); }
    public String getRingtoneJson(String a0) { return getString("ringtoneForNumber_" + a0, ""); }
    public String getNotificationTone() { return getString("notificationTone", null); }
    public String getTransactionInfo() { return getString("transactionInfo", null); }
    public void setSimOperators(ArrayList<String> a0) { put("simOperators", a0); }
    public String getOttInfo() { return getString("ottSupport", null); }
    public String getSavedCountryIso() { return getString("savedCountryIso", null); }
    public void setDetectedCountryIso(String a0) { put("savedCountryIso", a0); }
    public void setNumberLength(String a0) { put("numberLength", a0); }
    public void setCountryIndex(String a0) { put("countryIndex", a0); }
    public File getExternalDir() { return dir("externalDir"); }
    public File getMediaDir() { return dir("mediaDir"); }
    public File getThumbnailDir() { return dir("thumbnailDir"); }
    public void setSyncContacts(Boolean a0) { put("syncContacts", a0); }
    public void setUploadPending(Boolean a0) { put("uploadPending", a0); }
    public void setUploadedContactCount(int a0) { put("uploadedContactCount", a0); }
    public boolean isContactSyncFlagSet() { return getBoolean("syncContacts", false); }
    public boolean isContactSyncComplete() { return getBoolean("contactSyncDone", false); }
    public Boolean isProfileFetched() { return getBoolean("profileFetched", false); }
    public String getImagePrefix() { return getString("imagePrefix", "IMG"); }
    public int getPlaybackMode() { return getInt("playbackMode", 0); }
    public String getFeatureFlags() { return getString("featureFlags", null); }
    public long getOttStartTime() { return getLong("ottStartTime", 0L); }
    public long getOttEndTime() { return getLong("ottEndTime", 0L); }
    public boolean isCreditPurchaseSupported() { return getBoolean("creditPurchaseSupported", false); }
    public String getSelectedTimeZoneCountry() { return getString("timeZoneId", null); }
    public void setContactsUploaded(boolean a0) { put("contactsUploaded", a0); }
    public void setContactUploadRetryCount(int a0) { put("contactUploadRetryCount", a0); }
    public Long getPnDeviceId() { return getLong("ivUserDeviceId", -1L); }
    public String getCurrentLanguage() { return getString("localeTag", null); }
    public String getVoipDetails() { return getString("voipDetails", null); }
}
