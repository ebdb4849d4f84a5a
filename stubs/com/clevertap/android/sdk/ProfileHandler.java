// Stand-in for the CleverTap SDK (com.clevertap.android.sdk), which no registry here serves: an
// analytics and engagement service is not rebuilt. This plain stand-in keeps the user profile and
// the events on the device (in memory, and in logcat) and sends nothing; it posts CleverTap pushes
// as local notifications.
package com.clevertap.android.sdk;

import java.util.Map;

public class ProfileHandler {
    private final CleverTapAPI api;

    ProfileHandler(CleverTapAPI api) {
        this.api = api;
    }

    /** Merges the given properties into the user's profile. */
    public void push(Map<String, Object> profile) {
        api.mergeProfile(profile);
    }
}
