// Stand-in for Firebase Messaging's RemoteMessage (a service, not rebuilt), built from the message's Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public final Bundle a;

    public RemoteMessage(Bundle bundle) { a = bundle; }

    /** The message's own string entries, without the sender, the "google."/"gcm." keys and the notification. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : a.keySet()) {
            Object value = a.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.startsWith("from"))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        Notification notification = new Notification(notificationValue("title"), notificationValue("body"));
        return notification.a == null && notification.b == null ? null : notification;
    }

    private String notificationValue(String name) {
        String value = a.getString("gcm.notification." + name);
        return value != null ? value : a.getString("gcm.n." + name);
    }

    /**
     * Holds only the title and body; the SDK's Notification carries more fields, such as the icon
     * and click action.
     */
    public static class Notification {
        public final String a;
        public final String b;

        Notification(String title, String body) { a = title; b = body; }
    }
}
