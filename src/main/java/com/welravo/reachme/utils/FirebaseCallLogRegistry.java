/*
 * Keeps a static in-memory map from call id to FirebaseCallLog2, so one log object per call can be
 * created, found and dropped from anywhere. init must run first, because the map stays null until
 * then and every other method dereferences it. A repeated init replaces the map and discards all
 * stored logs.
 */
package com.welravo.reachme.utils;

import com.google.firebase.Timestamp;
import com.google.gson.Gson;

import java.util.HashMap;

public class FirebaseCallLogRegistry {
    private static HashMap<String, FirebaseCallLog2> callLogs;

    public FirebaseCallLogRegistry() {
    }

    public static void init() {
        try {
            callLogs = new HashMap<>();
            new Gson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasCallLog(String callId) {
        return callLogs.containsKey(callId);
    }

    /**
     * Rejects a null or already-registered id with a plain Exception; otherwise the new log gets
     * the id and the current time before being stored.
     */
    public static FirebaseCallLog2 createCallLog(String callId) throws Exception {
        if (callId == null) {
            throw new Exception("Call ID is null and cannot be instantiated");
        } else if (callLogs.containsKey(callId)) {
            throw new Exception("Instance with " + callId + "already exist");
        } else {
            FirebaseCallLog2 cl = new FirebaseCallLog2();
            cl.setCallId(callId);
            cl.setCreationTimeObj(Timestamp.now());
            callLogs.put(callId, cl);
            return cl;
        }
    }

    /**
     * Returns false and changes nothing when the id is unknown.
     */
    public static boolean removeCallLog(String id) {
        if (hasCallLog(id)) {
            callLogs.remove(id);
            return true;
        }
        return false;
    }

    public static FirebaseCallLog2 getCallLog(String callId) {
        if (hasCallLog(callId)) {
            return callLogs.get(callId);
        }
        return null;
    }

}
