// Stands in for the Tooleap floating mini-app host: a mini app becomes a notification that opens its activity.
package com.tooleap.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

public class Tooleap {
    private static long lastId;
    private final Context context;

    private Tooleap(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tooleap getInstance(Context context) {
        return new Tooleap(context);
    }

    /**
     * Posts a notification instead of the floating bubble Tooleap shows; ids come from a static
     * counter starting at one.
     */
    public long addMiniApp(TooleapPersistentMiniApp miniApp) {
        long id = ++lastId;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("tooleap", "Tooleap", NotificationManager.IMPORTANCE_LOW));
        manager.notify((int) id, new Notification.Builder(context, "tooleap")
                .setSmallIcon(miniApp.icon)
                .setContentTitle(miniApp.contentTitle)
                .setContentText(miniApp.notificationText)
                .setOngoing(!miniApp.dismissible)
                .setContentIntent(PendingIntent.getActivity(context, (int) id, miniApp.intent, PendingIntent.FLAG_IMMUTABLE))
                .build());
        return id;
    }
}
