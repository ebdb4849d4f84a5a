/*
 * Keeps a static in-memory map of registration logs keyed by a Long time value, for creating,
 * finding and dropping one log per registration attempt. init must run before any other method,
 * because the map stays null until then. A repeated init discards every stored log. Creation
 * stamps the creation time and, when the VoIP core can be reached, its user agent.
 */
package com.welravo.reachme.utils;

import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.gson.Gson;
import com.welravo.reachme.voip.VoipManager;

import java.util.HashMap;

public class FirebaseRegisterLogRegistry {
    private static final String logTag = "g";
    private static HashMap<Long, FirebaseRegisterLog2> registerLogs;

    public FirebaseRegisterLogRegistry() {
    }

    public static void init() {
        try {
            registerLogs = new HashMap<>();
            new Gson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasRegisterLog(Long time) {
        return registerLogs.containsKey(time);
    }

    /**
     * Throws for a key already in use; HashMap also accepts a single null key.
     */
    public static FirebaseRegisterLog2 createRegisterLog(Long time) throws Exception {
        if (registerLogs.containsKey(time)) {
            throw new Exception("Instance with " + time + "already exist");
        } else {
            FirebaseRegisterLog2 registerLog = new FirebaseRegisterLog2();
            registerLog.setKey(time);
            registerLog.setCreationTimeObj(Timestamp.now());
            // Any exception while reaching the VoIP core is only logged, leaving userAgent null;
            // the log is still stored and returned.
            try {
                VoipManager.getInstance();
                registerLog.setUserAgent(VoipManager.getCore().getUserAgent());
            } catch (Exception e) {

                Log.d(logTag, "Voip Manager not initialized." );
            }
            registerLogs.put(time, registerLog);
            return registerLog;
        }
    }

    public static boolean removeRegisterLog(Long time) {
        if (hasRegisterLog(time)) {
            registerLogs.remove(time);
            return true;
        }
        return false;
    }

    public static FirebaseRegisterLog2 getRegisterLog(Long key) {
        if (hasRegisterLog(key)) {
            return registerLogs.get(key);
        }
        return null;
    }
}
