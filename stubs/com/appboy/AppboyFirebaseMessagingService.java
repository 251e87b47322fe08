// Stand-in for Braze's push handler (no Braze service here): a Braze message ("_ab" set in its data) is shown as a
// notification with its title ("t") and text ("a"); any other message is left to the app.
package com.appboy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Map;

public final class AppboyFirebaseMessagingService {
    private static final String CHANNEL = "braze_default";

    private AppboyFirebaseMessagingService() {}

    /** Returns whether the message was Braze's, and so shown. */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (!"true".equals(data.get("_ab"))) return false;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(data.get("t"))
            .setContentText(data.get("a"))
            .setAutoCancel(true)
            .build();
        manager.notify(data.hashCode(), notification);
        return true;
    }
}
