// Stand-in for the CleverTap SDK (com.clevertap.android.sdk), which no registry here serves: an
// analytics and engagement service is not rebuilt. This plain stand-in keeps the user profile and
// the events on the device (in memory, and in logcat) and sends nothing; it posts CleverTap pushes
// as local notifications.
package com.clevertap.android.sdk;

/** Whether a push payload came from CleverTap. */
public final class NotificationInfo {
    public final boolean fromCleverTap;

    NotificationInfo(boolean fromCleverTap) {
        this.fromCleverTap = fromCleverTap;
    }
}
