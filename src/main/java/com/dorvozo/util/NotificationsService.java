/*
 * Handles incoming Firebase Cloud Messaging messages. When the "notifications" preference is on
 * (it defaults to true) and the message has a notification part, a system notification with that
 * title and body is posted, and tapping it opens WelcomeActivity with every data pair as an extra.
 * Messages with only data, or received while the preference is off, post nothing. Every
 * notification uses ID 0, so each new one replaces the one before.
 */
package com.dorvozo.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.stream.AppSettings;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvozo.R;
import com.dorvozo.WelcomeActivity;

import java.util.Map;

/**
 * Servicio de Firebase
 */
public class NotificationsService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null) {
            Log.e("NOTIFICACIONES", remoteMessage.getNotification().b);
        }
        String exa_sent_from = "From: " + remoteMessage.a.getString("from");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String exa_sent_payload = "Message data payload: " + remoteMessage.getData();
            String exa_sent_id = "Message data payload (id): " + remoteMessage.getData().get("id");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String exa_sent_body = "Message Notification Body: " + remoteMessage.getNotification().b;
            String exa_sent_data = "Message Notification Title: " + remoteMessage.getNotification().a;
        }

        Map<String, String> data = remoteMessage.getData();
        if (AppSettings.preferences.getBoolean("notifications", true) && remoteMessage.getNotification() != null) {
            String message = remoteMessage.getNotification().b;
            String title = remoteMessage.getNotification().a;
            Intent intent = new Intent(this, WelcomeActivity.class);
            // If WelcomeActivity is already in the task, the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Records the local receive time as an extra; a data pair with the same key, copied
            // next, overwrites it.
            intent.putExtra("google.sent_time", System.currentTimeMillis());

            // Each data key-value pair becomes a string extra; for example, data {id: 7} yields
            // the extra id = "7".
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }


            // With request code 0, FLAG_UPDATE_CURRENT gives the pending intent each new message's
            // extras, and FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // The default notification ringtone is attached as the notification's sound.
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // setAutoCancel removes the notification from the shade once it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setColor(ContextCompat.getColor(this, android.R.color.black)).setContentTitle(title).setContentText(message).setAutoCancel(true).setSound(sound).setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

}
