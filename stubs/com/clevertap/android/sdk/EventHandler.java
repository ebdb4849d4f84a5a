// Stand-in for the CleverTap SDK (com.clevertap.android.sdk), which no registry here serves: an
// analytics and engagement service is not rebuilt. This plain stand-in keeps the user profile and
// the events on the device (in memory, and in logcat) and sends nothing; it posts CleverTap pushes
// as local notifications.
package com.clevertap.android.sdk;

import java.util.Map;

public class EventHandler {
    private final CleverTapAPI api;

    EventHandler(CleverTapAPI api) {
        this.api = api;
    }

    /** Records an event with its properties. */
    public void push(String eventName, Map<String, Object> properties) {
        api.record(eventName, properties);
    }
}
