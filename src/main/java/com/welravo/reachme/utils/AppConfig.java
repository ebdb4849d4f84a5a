/*
 * Stores call, registration and transport settings (call id, tokens, ports, proxy addresses,
 * transport behaviour, push delay) as string, long and boolean entries in one private
 * SharedPreferences file, behind static getters and setters. init caches the application context,
 * the preferences and one shared editor. Most setters write through that editor and commit
 * synchronously, while setReason, setLastProxyConfig and setPnDelayMillis can build an editor from
 * the cached context and apply in the background. Getters return a fixed default when a key is
 * absent, such as "5060" for the UDP port, "tls" for bhv, and null for tokens and ids.
 */
package com.welravo.reachme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welravo.instavoice.R;

/**
 * Static access to the private "welravo.db" preferences. Apart from the few setters that create
 * their own editor, every accessor needs init(Context) to have run, or it throws
 * NullPointerException.
 */
public class AppConfig {

    /**
     * Only init assigns this, and the lazy fallbacks in setReason, setLastProxyConfig,
     * setPnDelayMillis and getPnDelayMillis read it.
     */
    private static Context appContext = null;

    private static final String logTag = "b";
    /**
     * One editor shared by every setter; each put is followed by commit or apply, so any change
     * staged on it is written along with the current setter's value.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences preferences;

   /**
    * commit writes synchronously before returning; clearRtoken uses this to drop the stored
    * refresh token.
    */
   private static void removeKey(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * Only the first call does work, because a non-null preferences is the guard; later calls,
     * even with a different context, keep the first one. Keeping the application context means the
     * static field holds no reference to the caller's own context.
     */
    public static void init(Context context) {
        if (preferences == null) {
            appContext = context.getApplicationContext();
            preferences = context.getSharedPreferences(
                    "welravo.db", context.MODE_PRIVATE);
            editor = preferences.edit();
            if (com.welravo.instavoice.appcore.Engine.DEBUG)
                Log.d("Config.java", "initialize from service");
        } else {
            if (com.welravo.instavoice.appcore.Engine.DEBUG)
                Log.d("Config.java", "Already initialize no need to init again");
        }
    }

    public static String getBhv2(){
        return preferences.getString("bhv2", null);
    }

    public static String getCallId() {
        return preferences.getString("call_id", null);
    }

    public static void setCallId(String callId) {
        editor.putString("call_id", callId);
        editor.commit();
    }

    public static Context getAppContext (){
        return appContext;
    }

    public static void setFromPhone(String from_phone) {
        editor.putString("from_phone", from_phone);
        editor.commit();
    }

    public static void setPhoneNo(String phone_no) {
        editor.putString("phone_no", phone_no);
        editor.commit();
    }

    public static String getRtoken() {
        return preferences.getString("rtoken", null);
    }

    public static void setRtoken(String rtoken) {
        editor.putString("rtoken", rtoken);
        editor.commit();
    }

    public static void setTcpPort(String tcpPort) {
        editor.putString("tcp_port", tcpPort);
        editor.commit();
    }

    public static String getUdpPort() {
        // The UDP, TCP and TLS port getters each return a fixed string port when nothing has been
        // stored, never null.
        return preferences.getString("udp_port", "5060");
    }

    public static String getToPhone() {
        return preferences.getString("to_phone", null);
    }

    public static void setToPhone(String to_phone) {
        editor.putString("to_phone", to_phone);
        editor.commit();
    }

    public static String getIp() {
        return preferences.getString("ip", null);
    }

    public static String getUserToken() {
        return preferences.getString("user_token", null);
    }

    public static void setUserToken(String userToken) {
        editor.putString("user_token", userToken);
        editor.commit();
    }

    public static void setPort(String port) {
        editor.putString("port", port);
        editor.commit();
    }

    public static void setUserId(String userId) {
        editor.putString("user_id", userId);
        editor.commit();
    }

    public static void setBhv2(String bhv2){
        editor.putString("bhv2", bhv2);
        editor.commit();
    }

    public static void setCallAt(String callAt) {
        editor.putString("call_at", callAt);
        editor.commit();
    }

    public static void setVoipIp(String ip) {
        editor.putString("voip_ip", ip);
        editor.commit();
    }

    public static void setReason(String reason) {
        // Builds an editor on the same file when init has not created one; apply writes in the
        // background, unlike the commit used by most setters.
        if(editor == null) {
            editor = appContext.getSharedPreferences(
                    "welravo.db", appContext.MODE_PRIVATE).edit();
        };
        editor.putString("reason", reason).apply();
    }

    public static void setTlsPort(String tlsPort) {
        editor.putString("tls_port", tlsPort);
        editor.commit();
    }

    public static void setUdpPort(String udpPort) {
        editor.putString("udp_port", udpPort);
        editor.commit();
    }

    public static void setIp(String ip) {
        editor.putString("ip", ip);
        editor.commit();
    }

    /**
     * The default is the localized "unknown" string resource, resolved through the passed context;
     * the lookup is done twice when DEBUG is on, once for the log line.
     */
    public static String getRtpStatus(Context context) {
        if(com.welravo.instavoice.appcore.Engine.DEBUG) {
            Log.d(logTag, "Geting   " + preferences.getString("rtpStatus", context.getResources().getString(R.string.unknown)));
        }
        return preferences.getString("rtpStatus", context.getResources().getString(R.string.unknown));
    }

    public static long getCallLimit() {
        // Returns 0 when no limit has been stored.
        return preferences.getLong("call_limit", 0);
    }

    public static String getVoipIp() {
        return preferences.getString("voip_ip", null);
    }
    public static long getPnDelayMillis() {
        // Loads the preferences lazily from appContext without creating the shared editor; returns
        // 0 when no delay has been stored.
        if (preferences == null) {
            preferences = appContext.getSharedPreferences(
                    "welravo.db", Context.MODE_PRIVATE);
        }

        return preferences.getLong("pn_dly_in_millis", 0);
    }

    public static String getTcpPort() {
        return preferences.getString("tcp_port", "5228");
    }

    public static String getTlsPort() {
        return preferences.getString("tls_port", "5328");
    }

    public static String getUserId() {
        return preferences.getString("user_id", null);
    }

    /**
     * Reads the same "user_id" key as getUserId; FirebaseRegisterLog2's constructor uses this one.
     */
    public static String getUserIdAlt() {
        return preferences.getString("user_id", null);
    }

    /**
     * No setter in this class writes "is_udp", so this returns false unless the key is written
     * elsewhere.
     */
    public static boolean isUdp() {
        return preferences.getBoolean("is_udp", false);
    }

    public static void clearRtoken() {
        removeKey("rtoken");
    }

    public static void setRegStartTime(long time) {
        editor.putLong("reg_start_time", time);
        editor.commit();
    }

    public static void setLastProxyConfig(boolean lastProxyConfig) {
        if(editor == null) {
            editor = appContext.getSharedPreferences(
                    "welravo.db", appContext.MODE_PRIVATE).edit();
        };
        editor.putBoolean("last_proxy_config", lastProxyConfig).apply();
    }
    public static void setPnDelayMillis(long millis) {
        if (editor == null) {
            editor = appContext.getSharedPreferences(
                    "welravo.db", appContext.MODE_PRIVATE).edit();
        }
        editor.putLong("pn_dly_in_millis", millis).apply();
    }

    public static String getAppStats() {
        // Returns an empty string rather than null when nothing is stored.
        return preferences.getString("app_stats", "");
    }

    public static String getBhv() {
        // Defaults to "tls", whereas getBhv2 returns null when unset.
        return preferences.getString("bhv", "tls");
    }

    public static void setCallLimit(long callLimit) {
        editor.putLong("call_limit", callLimit);
        editor.commit();
    }

    public static void setBhv(String behaviour) {
        editor.putString("bhv", behaviour);
        editor.commit();
    }
}
