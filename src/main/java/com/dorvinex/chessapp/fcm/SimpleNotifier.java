/*
 * Posts a single notification, optionally with one action button and a downloaded image, on the
 * channel named by notifGroupId, using that id's hashCode as the notification id. Unlike
 * NotificationHelper, it applies no screen-visibility checks.
 */
package com.dorvinex.chessapp.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class SimpleNotifier {

    /**
     * showAction decides whether actionIntent gets a button, so actionTitle and actionIntent are
     * ignored when it is false. Both a null and an empty imageUrl skip the image.
     */
    public static void show(String notifGroupId, String title, String imageUrl, String subtitle,
                            String actionTitle, PendingIntent mainIntent, PendingIntent actionIntent, boolean showAction,
                            Context context) {

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notifGroupId);
        mBuilder.setAutoCancel(true)
                .setDefaults(-1)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notif)
                .setContentText(subtitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle))
                .setContentIntent(mainIntent)
                .setPriority(0)
                .setContentTitle(title);

        if (showAction) {
            mBuilder.addAction(R.drawable.ic_single_checkmark, actionTitle, actionIntent);
        }

        // Picasso's get() blocks while it downloads, so callers that pass a non-empty URL must be
        // off the main thread. Any IOException keeps the BigTextStyle text layout.
        if (imageUrl != null && imageUrl.length() > 0) {
            try {
                mBuilder.setLargeIcon(Picasso.with(context).load(imageUrl).get());
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                        .bigPicture(Picasso.with(context).load(imageUrl).get())
                        .bigLargeIcon(null)
                        .setBigContentTitle(title)
                        .setSummaryText(subtitle);
                mBuilder.setStyle(style);
            } catch (IOException ignored) {

            }
        }

        if (mNotificationManager != null) {
            Notification notification = mBuilder.build();

            // Posting again with the same notifGroupId replaces the earlier notification instead
            // of adding a second one.
            mNotificationManager.notify(notifGroupId.hashCode(), notification);
        }
    }
}
