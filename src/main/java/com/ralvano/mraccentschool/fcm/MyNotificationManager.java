/*
 * Builds and posts one notification from a title, a message and an Intent. The Intent is wrapped
 * in a PendingIntent, a default-importance channel is ensured on Android O and later, and the
 * notification is posted under a fixed id.
 */
package com.ralvano.mraccentschool.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralvano.mraccentschool.R;

/**
 * Posts the app's notifications. A tap opens the given Intent.
 */
public class MyNotificationManager {
    private static final String CHANNEL_ID = "mraccentschool_general";
    /**
     * Serves as both the PendingIntent request code and the notification id, so a new notification
     * replaces the shown one and FLAG_UPDATE_CURRENT overwrites the earlier Intent's extras.
     */
    private static final int ID_SMALL_NOTIFICATION = 235;

    private final Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    public void showSmallNotification(String title, String message, Intent intent) {
        // Android 12 and later require a mutability flag, and FLAG_IMMUTABLE stops the receiving
        // app from altering the Intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_SMALL_NOTIFICATION, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification shows only on a channel; creating an existing one is a
        // no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mCtx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        notificationManager.notify(ID_SMALL_NOTIFICATION, builder.build());
    }
}
