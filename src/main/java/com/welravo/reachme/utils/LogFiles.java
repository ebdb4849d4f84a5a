/*
 * Supplies the external-storage directory used for log files and clears the VoIP log. Clearing
 * deletes voip.txt in that directory and, when a VoIP core exists, resets that core's log
 * collection.
 */
package com.welravo.reachme.utils;

import android.os.Build;
import android.os.Environment;

import com.welravo.reachme.voip.VoipManager;

import java.io.File;
import java.text.SimpleDateFormat;

public class LogFiles {

    /**
     * Resolved once at class load as <external storage root>/welravo/reachme.
     */
    public final static String storageDir = Environment.getExternalStorageDirectory() + File.separator  + "welravo" + File.separator + "reachme";

    public static void ignoreMessage(String msg) {
    }

    static {
        {
            String info = Build.MANUFACTURER + "  "
                    + Build.MODEL + "  " + Build.PRODUCT + "   "
                    + Build.SERIAL + "   " + Build.VERSION.RELEASE + "  "
                    + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

        }
    }
    public static void clearVoipLogs() {
        File logFile = new File(storageDir, "voip.txt");
        // The result of delete is ignored, so a file that cannot be removed stays without notice.
        if (logFile.exists()) {
            logFile.delete();
        }
        // The core reset runs after the file step; getCoreIfAvailable skips it when no core
        // exists, and any exception is only printed.
        try {
            if (VoipManager.getCoreIfAvailable() != null) {
                VoipManager.getCore().resetLogCollection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
