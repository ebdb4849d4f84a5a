/*
 * Runs Android runtime permission requests one at a time and reports the outcome to a
 * PermissionResultListener. requestPermissions() chooses between an immediate grant, a pending
 * report, a rationale hand-off or a system request. onRequestPermissionsResult() must be called
 * from the activity's result callback to finish a system request. Both share two static fields:
 * the last listener and a flag marking that a system request is in flight. Rationale and denial
 * reports carry a RationaleHandler through which the listener can launch the system request later.
 */
package com.welravo.instavoice.utility;

import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.welravo.instavoice.analytics.AnalyticsEvents;

import java.util.HashMap;

public final class RuntimePermissionHandler {
    /**
     * Set when a system permission dialog is requested and cleared by
     * onRequestPermissionsResult(); while it is set, new requests are answered with
     * DENIED_REASON.PENDING.
     */
    private static boolean awaitingResult;
    /**
     * Replaced by each requestPermissions() call with non-null arguments and never cleared, so
     * results go to the most recent listener.
     */
    private static PermissionResultListener callback;
    private static final DefaultRationaleHandler defaultHandler = new DefaultRationaleHandler();

    public interface PermissionResultListener {
        void onPermissionGranted(int requestCode, String[] permissions);

        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

        void handleRationale(RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] permissions);

        void handleDenied(RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] permissions, int[] grantResults, DENIED_REASON reason);
    }

    public interface RationaleHandler {
        void showRationale(Activity activity, int requestCode, String... permissions);

        void launchPermissionRequest(Activity activity, int requestCode, String... permissions);
    }

    private static final class DefaultRationaleHandler implements RationaleHandler {
        private DefaultRationaleHandler() {
        }

        @Override
        public void showRationale(Activity activity, int requestCode, String... permissions) {
            HashMap<String, Integer> permissionStates = RuntimePermissionHandler.getPermissionStates(activity, permissions, null);
            // The array is sized by the map, so duplicate permissions shrink it: for [A, A] the
            // map has one entry and only permissions[0] is read.
            int[] grantedStatus = new int[permissionStates.size()];
            for (int permissionIndex = 0; permissionIndex < grantedStatus.length; permissionIndex++) {
                grantedStatus[permissionIndex] = permissionStates.get(permissions[permissionIndex]);
            }
            if (RuntimePermissionHandler.callback != null) {
                RuntimePermissionHandler.callback.handleDenied(RuntimePermissionHandler.defaultHandler, activity, requestCode, permissions, grantedStatus, DENIED_REASON.USER);
            }
            RuntimePermissionHandler.awaitingResult = false;
        }

        @Override
        public void launchPermissionRequest(Activity activity, int requestCode, String... permissions) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            RuntimePermissionHandler.awaitingResult = true;
        }
    }

    public enum DENIED_REASON {
        USER,
        PENDING
    }

    /**
     * Does nothing when activity or permissions is null, leaving the previous listener in place.
     * Branch order matters: a pending request is reported before permissions are checked, so even
     * permissions already held get PENDING while a dialog is open.
     */
    public static synchronized void requestPermissions(int requestCode, Activity activity, PermissionResultListener listener, String... permissions) {
        if (activity != null) {
            if (permissions != null) {
                callback = listener;
                // Before API 23 permissions are granted at install, so success is reported without
                // a check.
                if (Build.VERSION.SDK_INT < 23) {
                    if (callback != null) {
                        callback.onPermissionGranted(requestCode, permissions);
                    }
                    awaitingResult = false;
                } else if (awaitingResult) {
                    HashMap<String, Integer> permissionStates = getPermissionStates(activity, permissions, null);
                    int[] grantedStatus = new int[permissionStates.size()];
                    for (int permissionIndex = 0; permissionIndex < grantedStatus.length; permissionIndex++) {
                        grantedStatus[permissionIndex] = permissionStates.get(permissions[permissionIndex]);
                    }
                    if (callback != null) {
                        callback.handleDenied(defaultHandler, activity, requestCode, permissions, grantedStatus, DENIED_REASON.PENDING);
                    }
                } else if (PermissionUtil.hasPermissions(activity, permissions)) {
                    if (callback != null) {
                        callback.onPermissionGranted(requestCode, permissions);
                    }
                    awaitingResult = false;
                } else if (PermissionUtil.shouldShowRationale(activity, permissions)) {
                    if (callback != null) {
                        callback.handleRationale(defaultHandler, activity, requestCode, permissions);
                    }
                    awaitingResult = false;
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    awaitingResult = true;
                }
            }
        }
    }

    /**
     * The pending flag is cleared before anything else, even when the arrays are empty or no
     * listener is set, so a cancelled dialog still lets new requests through.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        awaitingResult = false;
        if (permissions.length >= 1 && grantResults.length >= 1 && callback != null) {
            // Success is reported when every result is granted or the permissions are all held
            // now. On denial, a true shouldShowRationale gives a USER denial; false passes the raw
            // results to onPermissionResult and sends the flagged analytics event with true.
            if (!PermissionUtil.allGranted(grantResults) && !PermissionUtil.hasPermissions(activity, permissions)) {
                if (PermissionUtil.shouldShowRationale(activity, permissions)) {
                    callback.handleDenied(defaultHandler, activity, requestCode, permissions, grantResults, DENIED_REASON.USER);
                    AnalyticsEvents.sendListEvent(PermissionUtil.getPermissionLabels(Common.filterGrantedPermissions(permissions)));
                    AnalyticsEvents.sendFlaggedListEvent(false, PermissionUtil.getPermissionLabels(Common.filterUngrantedPermissions(permissions)));
                } else {
                    callback.onPermissionResult(requestCode, permissions, grantResults);
                    AnalyticsEvents.sendFlaggedListEvent(true, PermissionUtil.getPermissionLabels(Common.filterUngrantedPermissions(permissions)));
                }
            } else {
                callback.onPermissionGranted(requestCode, permissions);
                AnalyticsEvents.sendListEvent(PermissionUtil.getPermissionLabels(Common.filterGrantedPermissions(permissions)));
            }
        }
    }

    /**
     * Returns null for null permissions. Supplied states are used only when their length matches;
     * otherwise each permission is checked alone and stored as 0 if held, -1 if not. Later
     * duplicates overwrite earlier ones in the map.
     */
    public static HashMap<String, Integer> getPermissionStates(Activity activity, String[] permissions, int[] grantedStates) {
        if (permissions == null) {
            return null;
        }
        if (grantedStates == null || grantedStates.length != permissions.length) {
            grantedStates = new int[permissions.length];
            for (int permissionIndex = 0; permissionIndex < grantedStates.length; permissionIndex++) {
                grantedStates[permissionIndex] = PermissionUtil.hasPermissions(activity, new String[]{permissions[permissionIndex]}) ? 0 : -1;
            }
        }
        HashMap<String, Integer> permissionStates = new HashMap<>(permissions.length);
        for (int permissionIndex = 0; permissionIndex < permissions.length; permissionIndex++) {
            try {
                permissionStates.put(permissions[permissionIndex], grantedStates[permissionIndex]);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
            }
        }
        return permissionStates;
    }
}
