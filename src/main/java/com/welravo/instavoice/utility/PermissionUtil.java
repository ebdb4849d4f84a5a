/*
 * Groups Android runtime permissions into named sets and answers three questions: whether they are
 * granted, whether a rationale should be shown, and which user-facing labels describe them.
 * hasPermissions skips permissions the running SDK lacks, according to a minimum-version table. It
 * checks the rest through PermissionChecker, and on one manufacturer also through an app-op check.
 * getPermissionLabels maps permissions onto localized group labels loaded when the class is first
 * touched.
 */
package com.welravo.instavoice.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;

import java.util.ArrayList;

public final class PermissionUtil {
    /**
     * These labels are read from the application context during class initialization, so that
     * context must be available before any member of this class is used.
     */
    public static final String storageLabel = WelravoApp.getAppContext().getString(R.string.storage);
    public static final String contactsLabel = WelravoApp.getAppContext().getString(R.string.contacts_per);
    public static final String locationLabel = WelravoApp.getAppContext().getString(R.string.location_per);
    public static final String telephoneLabel = WelravoApp.getAppContext().getString(R.string.telephone);
    public static final String smsLabel = WelravoApp.getAppContext().getString(R.string.sms);
    public static final String microphoneLabel = WelravoApp.getAppContext().getString(R.string.microphone);
    public static final String cameraLabel = WelravoApp.getAppContext().getString(R.string.camera);

    /**
     * Storage, contacts and microphone permissions for one request. mediaPermissions below holds
     * the same contacts and microphone entries, with the granular media reads in place of the
     * storage pair.
     */
    public static final String[] storageContactsAudioPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO};

    public static final String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO
    };

    // Handle Storage
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The media-read counterpart of storagePermissions.
     */
    public static final String[] readMediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    // Handle Contacts
    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_SYNC_SETTINGS,
            Manifest.permission.WRITE_SYNC_SETTINGS
    };

    // Handle Location
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // Handle SMS
    public static final String[] smsPermissions = {
            Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS
    };

    // Handle Telephone
    public static final String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE
    };

    /**
     * Like phonePermissions but with READ_PHONE_NUMBERS in place of READ_PHONE_STATE.
     * getPermissionLabels has no case for READ_PHONE_NUMBERS, so this set gets the telephone label
     * only through CALL_PHONE.
     */
    public static final String[] phoneNumberPermissions = {
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE
    };

    // Handle Microphone
    public static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    // Handle Camera
    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    /**
     * Meant for grant results. An empty array returns false, which covers the empty results
     * Android delivers when a request is interrupted; otherwise every entry must be
     * PERMISSION_GRANTED.
     */
    public static boolean allGranted(int... results) {
        if (results.length == 0) {
            return false;
        }
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkXiaomiPermission(Context context, String permission) {
        String op = androidx.core.app.AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching app op returns true without a self-check.
        if (op == null) return true;
        // 0 means the app op is allowed
        return androidx.core.app.AppOpsManagerCompat.noteOp(context, op, android.os.Process.myUid(), context.getPackageName()) == 0
                && androidx.core.content.PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Minimum API levels below which a permission is treated as absent. The capacity of 8 matches
     * the eight entries put in the static block.
     */
    private static final androidx.collection.SimpleArrayMap<String, Integer> minSdkByPermission = new androidx.collection.SimpleArrayMap<>(8);

    static {
        minSdkByPermission.put(Manifest.permission.ADD_VOICEMAIL, 14);
        minSdkByPermission.put(Manifest.permission.BODY_SENSORS, 20);
        minSdkByPermission.put(Manifest.permission.READ_CALL_LOG, 16);
        minSdkByPermission.put(Manifest.permission.READ_EXTERNAL_STORAGE, 16);
        minSdkByPermission.put(Manifest.permission.USE_SIP, 9);
        minSdkByPermission.put(Manifest.permission.WRITE_CALL_LOG, 16);
        minSdkByPermission.put(Manifest.permission.SYSTEM_ALERT_WINDOW, 23);
        minSdkByPermission.put(Manifest.permission.WRITE_SETTINGS, 23);
    }

    private static boolean isPermissionAvailable(String permission) {
        Integer minVersion = minSdkByPermission.get(permission);
        // Example: READ_EXTERNAL_STORAGE maps to 16, so on API 15 it is reported unavailable.
        // Permissions missing from the table are always considered available.
        return minVersion == null || Build.VERSION.SDK_INT >= minVersion;
    }

    /**
     * Returns false for a null or empty list. A permission unavailable on this SDK is skipped and
     * never causes false, so a list made only of such permissions returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length < 1) {
            return false;
        }
        for (String permission : permissions) {
            if (isPermissionAvailable(permission) && !checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkPermission(Context context, String permission) {
        // On API 23 and above for the manufacturer named here, the app op must be allowed as well
        // as the permission granted. Every other device relies on PermissionChecker alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return checkXiaomiPermission(context, permission);
        } else {
            try {
                return androidx.core.content.PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } catch (RuntimeException ignored) {
                return false;
            }
        }
    }

    /**
     * True as soon as any one permission warrants a rationale; an empty list returns false.
     */
    public static boolean shouldShowRationale(final Activity activity, final String... permissions) {
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collapses permissions into distinct labels in first-seen order, so
     * storageContactsAudioPermissions gives storage, contacts and microphone. Permissions without
     * a case add nothing, such as the sync-settings ones in contactsPermissions, so that set
     * yields only the contacts label.
     */
    public static ArrayList<String> getPermissionLabels(String[] permissions) {
        ArrayList<String> permissionStrings = new ArrayList<>();
        for (String permission : permissions) {
                switch (permission) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                    case Manifest.permission.READ_MEDIA_IMAGES:
                    case Manifest.permission.READ_MEDIA_AUDIO:
                    case Manifest.permission.READ_MEDIA_VIDEO:
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        if (!permissionStrings.contains(storageLabel)) {
                            permissionStrings.add(storageLabel);
                        }
                        break;
                    case Manifest.permission.READ_CONTACTS:
                    case Manifest.permission.WRITE_CONTACTS:
                    case Manifest.permission.GET_ACCOUNTS:
                        if (!permissionStrings.contains(contactsLabel)) {
                            permissionStrings.add(contactsLabel);
                        }
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        if (!permissionStrings.contains(locationLabel)) {
                            permissionStrings.add(locationLabel);
                        }
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                    case Manifest.permission.CALL_PHONE:
                        if (!permissionStrings.contains(telephoneLabel)) {
                            permissionStrings.add(telephoneLabel);
                        }
                        break;
                    case Manifest.permission.SEND_SMS:
                    case Manifest.permission.READ_SMS:
                    case Manifest.permission.RECEIVE_SMS:
                        if (!permissionStrings.contains(smsLabel)) {
                            permissionStrings.add(smsLabel);
                        }
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        if (!permissionStrings.contains(microphoneLabel)) {
                            permissionStrings.add(microphoneLabel);
                        }
                        break;
                    case Manifest.permission.CAMERA:
                        if (!permissionStrings.contains(cameraLabel)) {
                            permissionStrings.add(cameraLabel);
                        }
                        break;
                }
        }
        return permissionStrings;
    }

}
