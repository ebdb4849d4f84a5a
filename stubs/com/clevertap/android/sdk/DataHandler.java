// Stand-in for the CleverTap SDK (com.clevertap.android.sdk), which no registry here serves: an
// analytics and engagement service is not rebuilt. This plain stand-in keeps the user profile and
// the events on the device (in memory, and in logcat) and sends nothing; it posts CleverTap pushes
// as local notifications.
package com.clevertap.android.sdk;

public class DataHandler {
    private final CleverTapAPI api;

    DataHandler(CleverTapAPI api) {
        this.api = api;
    }

    /** Keeps the push token (register) or forgets it (unregister). */
    public void pushFcmRegistrationId(String fcmId, boolean register) {
        api.setPushToken(register ? fcmId : null);
    }
}
