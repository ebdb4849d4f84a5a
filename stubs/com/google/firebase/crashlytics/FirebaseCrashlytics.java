// Stand-in for firebase-crashlytics (com.google.firebase.crashlytics), which no registry here serves:
// a crash-report service is not rebuilt. This plain stand-in records each non-fatal exception on the
// device, with the log lines written before it, in logcat and in memory; nothing is uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    /** Like the real service, a report carries only the latest log lines. */
    private static final int MAX_LOG_LINES = 64;
    private static final int MAX_REPORTS = 32;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logLines = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Tags the reports that follow with the user. */
    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void log(String message) {
        if (logLines.size() == MAX_LOG_LINES) logLines.remove(0);
        logLines.add(System.currentTimeMillis() + " " + message);
        Log.d(TAG, message);
    }

    /** Records a non-fatal report: the exception with the log lines since the previous report. */
    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) return;
        String report = (userId != null ? "user " + userId + "\n" : "") + Log.getStackTraceString(throwable) + (logLines.isEmpty() ? "" : "logs:\n" + String.join("\n", logLines));
        logLines.clear();
        if (reports.size() == MAX_REPORTS) reports.remove(0);
        reports.add(report);
        Log.w(TAG, "non-fatal: " + report);
    }
}
