// Stand-in for the CleverTap SDK (com.clevertap.android.sdk), which no registry here serves: an
// analytics and engagement service is not rebuilt. This plain stand-in keeps the user profile and
// the events on the device (in memory, and in logcat) and sends nothing; it posts CleverTap pushes
// as local notifications.
package com.clevertap.android.sdk.exceptions;

/** The app lacks a permission the SDK needs (INTERNET). */
public class CleverTapPermissionsNotSatisfied extends Exception {
    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
