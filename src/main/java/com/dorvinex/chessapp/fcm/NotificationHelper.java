/*
 * Builds and posts the app's system notifications from push payloads held as Gson JSON objects.
 * createChannels registers the channels on Android O and later. The show methods then post to the
 * channel whose id is the dlg_id string, and use that string's hashCode as the notification id, so
 * a new post on the same id replaces the earlier one and cancelNotification removes it.
 * showNotificationWithOptions reads the payload to choose between a plain notification and one
 * with two action buttons, whose PendingIntents reopen MainActivity carrying the payload or a
 * nested dialog object. Some notifications are dropped while static screen flags show the matching
 * screen is open.
 */
package com.dorvinex.chessapp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.conversation.ConversationFragment;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    /**
     * Registers six channels in one createNotificationChannels call. The ids declared here must
     * match the dlg_id strings passed to the show methods, because NotificationCompat.Builder uses
     * dlg_id as its channel id. On Android, importance and sound are fixed once a channel exists,
     * so changing them here does not affect devices where the channels were already created.
     */
    public static void createChannels(NotificationManager mNotificationManager, Context context) {

        String channelId = "Game Notification";
        String channelName = "Game notification";
        String channelDescription = "Acme Board Game";

        String updateChannelId = "Update notification";
        String updateChannelName = "Update notification";
        String updateChannelDescription = "Update notification";

        String btConnectionChannelId = "selmetec_bt";
        String btConnectionChannelName = "Board connection";
        String btConnectionChannelDescription = "connection";

        String chatChannelId = "Chat Notifications";
        String chatChannelName = "Chat notification";
        String chatChannelDescription = "Chat";

        String generalChannelId = "General Notification";
        String generalChannelName = "General notification";
        String generalChannelDescription = "General";

        String eventChannelId = "Event Notification";
        String eventChannelName = "Event notification";
        String eventChannelDescription = "Event";

        // Channels exist only from API 26. On older devices nothing is registered, and
        // showSimpleNotification plays the sound itself instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> notificationChannels = new ArrayList<>();

            // gameChannel
            NotificationChannel gameNotificationChannel = createChannel(
                    channelId, channelName, channelDescription, true, context, NotificationManager.IMPORTANCE_HIGH);

            // updateChannel
            NotificationChannel updateNotificationChannel = createChannel(
                    updateChannelId, updateChannelName, updateChannelDescription, true, context, NotificationManager.IMPORTANCE_DEFAULT);

            // boardConnectionChannel
            NotificationChannel boardNotificationChannel = createChannel(
                    btConnectionChannelId, btConnectionChannelName, btConnectionChannelDescription, false, context, NotificationManager.IMPORTANCE_LOW);

            // chatChannel
            NotificationChannel chatNotificationChannel = createChannel(
                    chatChannelId, chatChannelName, chatChannelDescription, true, context, NotificationManager.IMPORTANCE_DEFAULT);

            // generalChannel
            NotificationChannel generalNotificationChannel = createChannel(
                    generalChannelId, generalChannelName, generalChannelDescription, true, context, NotificationManager.IMPORTANCE_DEFAULT);

            // eventChannel
            NotificationChannel eventNotificationChannel = createChannel(
                    eventChannelId, eventChannelName, eventChannelDescription, true, context, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannels.add(gameNotificationChannel);
            notificationChannels.add(updateNotificationChannel);
            notificationChannels.add(boardNotificationChannel);
            notificationChannels.add(chatNotificationChannel);
            notificationChannels.add(generalNotificationChannel);
            notificationChannels.add(eventNotificationChannel);

            // Configure the notification channel.
            mNotificationManager.createNotificationChannels(notificationChannels);
        }
    }

    /**
     * Every channel gets red lights. The bundled notification_sound is attached only when
     * withSound is true, which leaves the board-connection channel silent. The priority argument
     * is passed through as the channel importance.
     */
    private static NotificationChannel createChannel(String channelId, String channelName, String channelDescription, boolean withSound, Context context, int priority) {
        // raw resource id of the channel sound
        Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, priority);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        // Without this call the channel keeps the system default sound rather than being silent,
        // so a false withSound still allows the default tone.
        if (withSound)
            notificationChannel.setSound(defaultSoundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
        return notificationChannel;
    }

    /**
     * Picks the target of the negative button. If a neg_dlg object is present, MainActivity opens
     * with only that nested object as content. If on_neg_click is present, it opens with the whole
     * payload. Otherwise a cancel broadcast is sent. In each case notif_id carries the same
     * hashCode used as the notification id, so the receiver can dismiss it.
     */
    private static PendingIntent buildNegativeIntent(JsonObject json, String notificationId, Context context) {
        PendingIntent negativeIntent;
        if (json.has("neg_dlg")) {
            String content = json.getAsJsonObject("neg_dlg").toString();
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("content", content);
            intent.putExtra("notif_id", notificationId.hashCode());
            // The neg_click action marker is added only when the payload also names a negative
            // button title.
            if (json.has("neg_title"))
                intent.putExtra("notifbtnaction", "neg_click");
            // The request code is the current time truncated to int. Android treats PendingIntents
            // that differ only in extras as the same one, so distinct codes stop each
            // notification's intent from reusing another's. Two calls in the same millisecond
            // would still share a code.
            negativeIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, MyFCMService.getPendingIntentFlags());

        } else if (json.has("on_neg_click")) {
            Intent negativeIntent2 = new Intent(context, MainActivity.class);
            negativeIntent2.putExtra("content", json.toString());
            negativeIntent2.putExtra("notif_id", notificationId.hashCode());
            negativeIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), negativeIntent2, MyFCMService.getPendingIntentFlags());

        } else {
            // This broadcast always uses request code 0, so all cancel intents resolve to one
            // PendingIntent identity. How its extras are updated depends on the flags from
            // getPendingIntentFlags.
            Intent negativeIntent2 = new Intent("com.selmetec.cancel");
            negativeIntent2.putExtra("notif_id", notificationId.hashCode());
            negativeIntent = PendingIntent.getBroadcast(context, 0, negativeIntent2, MyFCMService.getPendingIntentFlags());

        }
        return negativeIntent;
    }

    /**
     * The tap target for the notification body. ismaincontent lets MainActivity tell a body tap
     * apart from a button tap. SINGLE_TOP reuses a running top MainActivity instead of stacking a
     * new one.
     */
    public static PendingIntent buildContentIntent(String notificationId, JsonObject json, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ismaincontent", true);
        intent.putExtra("content", json.toString());
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, MyFCMService.getPendingIntentFlags());
    }

    /**
     * Mirrors the negative builder, but every branch opens MainActivity. A pos_dlg payload sends
     * only that nested object as content. An on_pos_click payload sends the whole JSON. Otherwise
     * no content extra is set at all.
     */
    private static PendingIntent buildPositiveIntent(JsonObject json, String notificationId, Context context) {
        Intent intent;
        if (json.has("pos_dlg")) {
            String content = json.getAsJsonObject("pos_dlg").toString();
            intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("content", content);
        } else if (json.has("on_pos_click")) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("content", json.toString());
            intent.putExtra("notif_id", notificationId.hashCode());
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        // Set after the branches so notif_id is present even in the bare-intent case.
        intent.putExtra("notif_id", notificationId.hashCode());

        if (json.has("pos_title"))
            intent.putExtra("notifbtnaction", "pos_click");

        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, MyFCMService.getPendingIntentFlags());
    }

    /**
     * Unlike the other builders, this passes the group id as the raw string notif_id_str rather
     * than its hashCode.
     */
    public static PendingIntent buildActionIntent(Context context, String message, String action, String notifGroupId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notifbtnaction", action);
        intent.putExtra("content", message);
        intent.putExtra("notif_id_str", notifGroupId);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, MyFCMService.getPendingIntentFlags());
    }

    /**
     * Plays a raw resource once through RingtoneManager. Any exception is printed and swallowed,
     * so a sound failure never stops the notification from being posted.
     */
    public static void playSound(Context context, int resId) {
        try {
            Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            Ringtone r = RingtoneManager.getRingtone(context, defaultSoundUri);
            r.play();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Takes the same string that was passed as dlg_id when posting, because the notification id is
     * that string's hashCode.
     */
    public static void cancelNotification(String channelId, Context context) {
        final NotificationManager mNotificationManager21 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager21.cancel(channelId.hashCode());
    }

    /**
     * Returns false while either the conversation screen or the chat screen reports itself open,
     * so chat alerts are not shown over an open chat.
     */
    public static boolean shouldShowChatNotification() {
        return !ConversationFragment.isActive && !ChatFragment.isChatOpen;
    }

    public static boolean shouldShowGameNotification() {
        return !GameBoardFragment2.isStarted;
    }


    /**
     * Falls back to a plain notification unless the payload exists and has is_with_btn set to
     * true. A button notification needs both pos_title and neg_title present and not JSON null.
     * For example, {"is_with_btn":true,"pos_title":"Accept"} with no neg_title is shown as a plain
     * notification.
     */
    public static void showNotificationWithOptions(String dlg_id, String title, String subtitle,PendingIntent mainIntent,
                                                   JsonObject json, Context context) {

        if (json == null || !json.has("is_with_btn") || !json.get("is_with_btn").getAsBoolean()) {
            showSimpleNotification(dlg_id, title, subtitle, mainIntent, context);
            return;
        }

        // Both button intents are built before the titles are checked, so they are created even
        // when the simple branch is taken.
        PendingIntent positiveIntent = buildPositiveIntent(json, dlg_id, context);
        PendingIntent negativeIntent = buildNegativeIntent(json, dlg_id, context);

        String imageUrl = null;
        if (json.has("image_url"))
            imageUrl = json.get("image_url").getAsString();

        // A title that is missing or explicitly null sends the payload down the simple path
        // instead of showing a button with no label.
        if (!json.has("pos_title") || json.get("pos_title").isJsonNull() || !json.has("neg_title") || json.get("neg_title").isJsonNull()) {
            showSimpleNotification(dlg_id, title, subtitle,mainIntent, context);
        } else {
            showButtonNotification(dlg_id, title, imageUrl, subtitle, json.get("pos_title").getAsString(), json.get("neg_title").getAsString(),
                    positiveIntent, negativeIntent, mainIntent, context);
        }
    }

    public static void showButtonNotification(String dlg_id, String title, String imageUrl, String subtitle,
                                              String positiveButtonTitle, String negativeButtonTitle, PendingIntent positiveIntent,
                                              PendingIntent negativeIntent, PendingIntent mainIntent, Context context) {
        // Only the game channel is suppressed here, while GameBoardFragment2 is started. Chat and
        // store notifications with buttons are not gated.
        if (dlg_id.equals("Game Notification")) {
            if (!NotificationHelper.shouldShowGameNotification()) {
                // The fragment is visible, don't send a notification
                return;
            }
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, dlg_id);
        // setDefaults(-1) is DEFAULT_ALL (sound, vibration and lights), and priority 0 is
        // PRIORITY_DEFAULT. The negative action is added before the positive one, so it appears
        // first.
        mBuilder.setAutoCancel(true)
                .setDefaults(-1).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notif)
                .setContentText(subtitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle))
                .setContentIntent(mainIntent)
                .setPriority(0)
                .setContentTitle(title)
                .addAction(R.drawable.ic_single_checkmark, negativeButtonTitle, negativeIntent)
                .addAction(R.drawable.ic_single_checkmark, positiveButtonTitle, positiveIntent);

        // Picasso's get() loads synchronously, so this method must run off the main thread when an
        // image URL is present. The image is fetched twice: once for the large icon and once for
        // the big picture. bigLargeIcon(null) hides the icon when the notification is expanded.
        if (imageUrl != null) {
            try {
                mBuilder.setLargeIcon(Picasso.with(context).load(imageUrl).get());
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(Picasso.with(context).load(imageUrl).get()).bigLargeIcon(null)
                        .setBigContentTitle(title)
                        .setSummaryText(subtitle);
                mBuilder.setStyle(style);
            } catch (IOException e) {
            }
        }

        if (mNotificationManager != null) {
            Notification notification = mBuilder.build();

            mNotificationManager.notify(dlg_id.hashCode(), notification);
        }
    }

    public static void showSimpleNotification(String dlg_id, String title, String subtitle,PendingIntent mainIntent, Context context) {
        // Starts with game gating and then overrides it by channel: the chat channel uses the chat
        // check, the store channel uses the game check, and any other channel always shows.
        boolean canShow;

        if (dlg_id.equals("Game Notification")) {
            canShow = NotificationHelper.shouldShowGameNotification();
        } else {
            canShow = true;
        }
        if (dlg_id.equals("Chat Notifications")) {
            canShow = NotificationHelper.shouldShowChatNotification();
        }
        if (dlg_id.equals("Store Notification")) {
            canShow = NotificationHelper.shouldShowGameNotification();
        }
        if (!canShow) {
            // The fragment is visible, don't send a notification
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, dlg_id);
        mBuilder.setAutoCancel(true)
                .setDefaults(-1).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notif)
                .setContentText(subtitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle))
                .setContentIntent(mainIntent)
                .setPriority(0)
                .setContentTitle(title);
        // Before API 26 there is no channel to carry the bundled sound, so it is played directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationHelper.playSound(context, R.raw.notification_sound);
        }
        if (mNotificationManager != null) {
            mNotificationManager.notify(dlg_id.hashCode(),
                    mBuilder.build());
        }
    }
}
