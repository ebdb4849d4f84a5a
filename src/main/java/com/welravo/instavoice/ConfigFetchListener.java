/*
 * Handles the end of the remote-config fetch that SplashScreenActivity.fetchRemoteConfig starts,
 * and runs on that activity's single-thread executor. On success with a non-empty name from
 * Common.getCurrentThemeName, it first checks the comma-separated restricted list. Once the
 * configured number of hours has passed since the stored last check time, it then compares against
 * the current version. Either match launches AppUpdateActivity and returns without proceeding.
 * Otherwise it logs UTM data through handleUtmInfo and posts a runnable to the UI thread that
 * calls proceedAfterDelay; a failed fetch posts the failure runnable, which takes the same path.
 */
package com.welravo.instavoice;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;

import java.util.concurrent.TimeUnit;

class ConfigFetchListener implements OnCompleteListener<Void> {
    /**
     * Both proceed runnables reach the activity through this field, and the activity also supplies
     * remoteConfig and logTag.
     */
    final SplashScreenActivity activity;
    /**
     * Wall-clock millis taken when the fetch began; proceedAfterDelay measures the splash's
     * minimum display time from it.
     */
    final long startTime;

    ConfigFetchListener(SplashScreenActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            String appThemeName = Common.getCurrentThemeName();
            if (!TextUtils.isEmpty(appThemeName)) {
                // These values are read before activateFetched below, so they come from the config
                // that was already active or from the XML defaults, not from this fetch.
                String latestVersion = activity.remoteConfig.getString("android_current_version");
                String forceUpdateVersions = activity.remoteConfig.getString("android_restricted_versions");
                String alertMsg = activity.remoteConfig.getString("android_current_version_msg");
                String forceMsg = activity.remoteConfig.getString("android_restricted_versions_msg");
                long timeoutHours = activity.remoteConfig.getLong("app_update_timeout_hr");
                activity.remoteConfig.activateFetched();
                Log.d(SplashScreenActivity.logTag, "utm info fetch:" + activity.remoteConfig.getString("utm_info"));
                boolean forceUpdateNeeded = false;
                if (!TextUtils.isEmpty(forceUpdateVersions)) {
                    // Entries are matched with equals and are not trimmed: "1.0,1.1" restricts
                    // both versions, while "1.0, 1.1" only matches the text " 1.1".
                    String[] forceUpdateArray = forceUpdateVersions.split(",");
                    if (forceUpdateArray.length > 0) {
                        for (String forceUpdateVersion : forceUpdateArray) {
                            if (appThemeName.equals(forceUpdateVersion)) {
                                forceUpdateNeeded = true;
                                if (Engine.loggingEnabled) {
                                    Log.d(SplashScreenActivity.logTag, "Force update for : " + forceUpdateVersion);
                                }
                                // Passes true and request code 101; nothing is posted to the UI
                                // thread afterwards, so the splash does not proceed on its own
                                // from here.
                                AppUpdateActivity.launch(this.activity, forceUpdateNeeded, latestVersion, forceMsg, 101);
                                return;
                            }
                        }
                    }
                }
                try {
                    ConfigurationReader reader = ConfigurationReader.getInstance();
                    // toHours truncates, so 24 h 59 min counts as 24 and does not exceed a 24-hour
                    // timeout, while 25 h does. The last check time is not updated in this class.
                    if (TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - reader.getLastCheckTime()) > timeoutHours) {
                        // Versions are compared segment by segment as integers: "1.2.3" is below
                        // "1.2.4", so an update is offered. Non-numeric text throws,
                        // skips the prompt and continues.
                        if (compareVersions(appThemeName, latestVersion) < 0) {
                            if (Engine.loggingEnabled) {
                                Log.d(SplashScreenActivity.logTag, "Update available : " + latestVersion);
                            }
                            // Request code 102 is the one SplashScreenActivity.onActivityResult
                            // answers by resuming checkPermissionsAndProceed.
                            AppUpdateActivity.launch(this.activity, forceUpdateNeeded, latestVersion, alertMsg, 102);
                            return;
                        }
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

                activity.handleUtmInfo();
            }
            // Uses runOnUiThread because this callback runs on the fetch executor. The post is
            // also reached when the current name is empty and every check was skipped.
            activity.runOnUiThread(new ProceedAfterFetchRunnable(this));
        } else {
            activity.runOnUiThread(new ProceedAfterFailureRunnable(this));
        }
    }

    /**
     * Returns -1, 0 or 1. The shorter version is padded with zero segments, so "1.2" equals
     * "1.2.0", and "1.10" is above "1.9" because segments compare as numbers.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
