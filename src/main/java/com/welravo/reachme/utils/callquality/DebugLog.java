/*
 * Thin wrapper sending debug-level messages to Android's Log under a tag.
 */
package com.welravo.reachme.utils.callquality;

import android.util.Log;

public class DebugLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
