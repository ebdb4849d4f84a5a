// Stand-in for firebase-messaging (com.google.firebase.messaging), which no registry here serves: the
// service that turns each delivered FCM intent into a RemoteMessage for the app (the token itself
// comes from the instance-id stand-in, com.google.firebase.iid).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A delivered message, read from the FCM intent's extras: "gcm.notification.title"/"body" form
 * the notification part; the other keys, but those of the transport ("google.*", "gcm.*",
 * "from", "collapse_key", "message_type"), form the data part.
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;
    private final String from;

    public RemoteMessage(Bundle extras) {
        Bundle b = extras != null ? extras : new Bundle();
        for (String key : b.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("collapse_key") || key.equals("message_type")) continue;
            Object v = b.get(key);
            if (v instanceof String) data.put(key, (String) v);
        }
        String title = b.getString("gcm.notification.title");
        String body = b.getString("gcm.notification.body");
        notification = title != null || body != null ? new Notification(title, body) : null;
        from = b.getString("from");
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + from + ", data=" + data.keySet() + (notification != null ? ", notification" : "") + "}";
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
