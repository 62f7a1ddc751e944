/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and turns them into Android
 * notifications, local broadcasts, stored preferences and analytics events. onMessageReceived
 * hands each data message to the chat handler first, then parses its "message" field as a JSON
 * object and routes it by whether it has a "type" key. Typed payloads go through
 * handleTypedMessage, which covers update data, store prompts and generic or promo messages. All
 * other payloads go through handleStatusPayload, which switches on a numeric "status" for
 * invitations, results, draws, friend and video requests, achievements, leagues, puzzles and
 * links. Each tap target is a PendingIntent to MainActivity whose "notifbtnaction" extra names
 * what to open; the intent factories build these with a time-based request code and
 * getPendingIntentFlags. onNewToken subscribes to a topic, then stores and reports the new token
 * for the saved player.
 */
package com.dorvinex.chessapp.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.chess.R;
import com.selmetec.home.NotificationListScreen;
import com.selmetec.leagues.LeagueConstants;
import com.selmetec.leagues.LeagueDialogFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyFCMService extends FirebaseMessagingService {
    private static final String LOG_TAG = MyFCMService.class.getSimpleName();
    /**
     * Overwritten by handleStatusPayload whenever a status payload carries "challengeId"; a
     * payload without that key leaves the previous value in place.
     */
    private String challengeId;

    /**
     * The board's display frame ("25#...*", as StatusSender.displayMessage sends it) for a message;
     * with no message, the empty frame that clears the board's display.
     */
    public static String buildBoardMessage(Context context, String message) {
        // Null and empty give the same frame: "hello" becomes "25#hello*", while null or "" both
        // become "25#*".
        return "25#" + (message == null ? "" : message) + "*";
    }

    public static int getPendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Below API 31 the result is FLAG_UPDATE_CURRENT, so a matching existing PendingIntent
        // gets its extras replaced. From API 31 on the result is FLAG_IMMUTABLE alone, which meets
        // the platform rule that every PendingIntent declare its mutability.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * Tap target for the league-over notification; the league JSON is attached as "content" only
     * when non-null.
     */
    private  static PendingIntent leagueOverIntent(Context context, String content) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("notifbtnaction", "leagueOver");
        if (content != null) {
            i.putExtra("content", content);
        }
        // The request code is the current time in milliseconds cast to int, so only its low 32
        // bits survive. Intents created in different milliseconds therefore get distinct
        // PendingIntents, and one notification's extras do not overwrite another's. Every factory
        // below uses the same scheme.
        return PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                i,
                getPendingIntentFlags()
        );
    }

    /**
     * Sends the tap to the "ongoingscreen" action; status 63 uses it.
     */
    private PendingIntent ongoingScreenIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("notifbtnaction", "ongoingscreen");
        return PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                i,
                getPendingIntentFlags()
        );
    }


    /**
     * notificationId itself becomes the "notifbtnaction", so the caller picks the screen.
     * showUrlNotification passes "normal_notification" with the whole payload JSON as content.
     */
    private static PendingIntent normalNotificationIntent(Context context, String content,String notificationId) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("notifbtnaction", notificationId);
        i.putExtra("content", content);
        return PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                i,
                getPendingIntentFlags()
        );
    }
    
    /**
     * Action "store"; typed message 13 is its only caller.
     */
    private static PendingIntent storeIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("notifbtnaction", "store");
        return PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                i,
                getPendingIntentFlags()
        );
    }


    /**
     * Shows a chat notification for "selmetec_chat" data messages and updates the message status.
     */
    private void showChatNotification(Map<String, String> data) {
        // Every data message passes through here first. Anything whose notification_type is not
        // "selmetec_chat" returns with no effect, and the caller then goes on to parse "message".
        String type = data.get("notification_type");
        if (type != null && type.equals("selmetec_chat")) {
            String conversationIdentifier = data.get("conversation_identifier");

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("notifbtnaction", "selmetec_chat");
            intent.putExtra("notif_id", 504401440);
            intent.putExtra("content", conversationIdentifier);
            String title = data.get("title");
            String msgId = data.get("message_id");

            // The status write happens on receipt, before the notification is posted, whether or
            // not the user ever taps it.
            updateChatMessageStatus(msgId, conversationIdentifier);
            NotificationHelper.showSimpleNotification("Chat Notifications", title, data.get("body"),
                    PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, getPendingIntentFlags()), getBaseContext());
        }
    }


    /**
     * Builds the game-over text from the required "result" and "subResult". The checks run in
     * order, so a resign (subResult 99) wins over every other combination, and result 1 means a
     * draw.
     */
    private void showMatchOverNotification(JsonObject jMessage) {
        String opponentDisplayName = getDisplayName(jMessage);
        jMessage.get("challengeId").getAsString();
        Intent intent = new Intent(this, MainActivity.class);

        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, getPendingIntentFlags());

        int result = jMessage.get("result").getAsInt();
        int subResult = jMessage.get("subResult").getAsInt();
        String message;

        // Example: result 1 with subResult 110 reads as an accepted draw, and result 1 with any
        // other subResult except 99 reads as a plain draw. For timeouts and abandons, result 0
        // names black in the text and any other result names white.
        if (subResult == 99) { //resign
            message = getString(R.string.match_over_resigned, opponentDisplayName);
        } else if (result == 1 && subResult == 110) { //accepted draw if subResult = 110
            message = getString(R.string.notif_msg_draw_accepted,  opponentDisplayName);
        } else if (result == 1) { //other draw if result == 1
            message = getString(R.string.match_over_draw,  opponentDisplayName);
        } else if (subResult == 120) { //timed out
            message = getString(R.string.timed_out,
                    (result == 0 ? getString(R.string.black) : getString(R.string.white)));
        } else if (subResult == 127) { //abandoned game
            message = getString(R.string.abandoned_the_game,
                    (result == 0 ? getString(R.string.black) : getString(R.string.white)));
        } else { //win by checkmate
            message = getString(R.string.match_over_checkmated,  opponentDisplayName);
        }

        String resultTitle = getString(R.string.match_over);
        NotificationHelper.showNotificationWithOptions("Game Notification", resultTitle, message, pIntent, jMessage, this);
    }

    /**
     * Shows the notification for a status payload and updates challengeId.
     */
    private void handleStatusPayload(JsonObject jMessage) {
        // status is required: Gson's get returns null for a missing key, so getAsInt would throw.
        // subStatus is optional and stays null when absent, and showDrawNotification treats null
        // as nothing to show.
        int status = jMessage.get("status").getAsInt();
        JsonElement jSub = jMessage.get("subStatus");
        Integer subStatus = null;

        if (jSub != null) {
            subStatus = jMessage.get("subStatus").getAsInt();
        }

        if (jMessage.has("challengeId")) {
            challengeId = jMessage.get("challengeId").getAsString();
        }
        String fromPlayerId = null;

        // fromPlayerId is optional; a null value reaches chatScreenIntent, which then leaves the
        // extra out.
        if (jMessage.has("fromPlayerId")) {
            fromPlayerId = jMessage.get("fromPlayerId").getAsString();
        }

        String opponentDisplayName = getDisplayName(jMessage);


        // Set for every status payload, including statuses the switch below ignores.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean("r_o",true).apply();
        Log.d(LOG_TAG, "Status = " + status + " payload = " + jMessage);

        // Any status not listed falls out of the switch having done only the preference write and
        // the log line.
        switch (status) {
            case 0:
                jMessage.get("challengeId").getAsString();
                String title = getString(R.string.new_invitation);
                String message = getString(R.string.msg_new_invite, opponentDisplayName);
                Intent intentChess = new Intent(this, MainActivity.class);
                intentChess.putExtra("notifbtnaction", "Game Notification");

                // Statuses 0, 1, 3, 9, 30 to 32, 41 and 42 share one pattern: a localized title, a
                // text with the sender's display name, and a tap that opens the chat screen for
                // fromPlayerId.
                NotificationHelper.showSimpleNotification("General Notification", title, message, chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());

                break;
            case 1:
                title = getString(R.string.invitation_accepted);
                message = getString(R.string.msg_invitation_accepted, opponentDisplayName);

                Intent intentAccept = new Intent(this, MainActivity.class);
                intentAccept.putExtra("notifbtnaction", "Game Notification");

                NotificationHelper.showSimpleNotification("General Notification", title, message, chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());

                break;
            case 3:
                title = getString(R.string.title_quick_match_started);
                message = getString(R.string.msg_quick_match_started, opponentDisplayName);
                final Intent intentQMS = new Intent(this, MainActivity.class);
                intentQMS.putExtra("notifbtnaction", "Game Notification");
                PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intentQMS, getPendingIntentFlags());

                NotificationHelper.showSimpleNotification("General Notification", title, message, chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());
                break;
            case 4:
                // Result codes are decoded in showMatchOverNotification.
                showMatchOverNotification(jMessage);
                break;
            case 9:
                title = getString(R.string.title_invitation_rejected);
                message = getString(R.string.msg_invite_rejected, getDisplayName(jMessage));
                NotificationHelper.showSimpleNotification("General Notification", title, message, chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());

                break;
            case 11:
            case 12:{
                // Statuses 11 and 12 post nothing; they only cancel the game notification.
                NotificationHelper.cancelNotification("Game Notification", this);
                break;
            }
            case 2:
                // The boolean result is ignored here.
                showDrawNotification(jMessage, subStatus);
                break;

            case 30: {
                String msg = getString(R.string.opp_sent_you_friendrequest, getDisplayName(jMessage));
                NotificationHelper.showSimpleNotification("General Notification", getString(R.string.notif_friend_invite_title), msg
                        , chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());
                break;
            }
            case 31: {
                String msg = getString(R.string.has_accepted_your_friend_request, getDisplayName(jMessage));
                NotificationHelper.showSimpleNotification("General Notification", getString(R.string.notif_friend_invite_accepted), msg
                        , chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());
                break;
            }
            case 32: {
                String rejectMessage = getString(R.string.declined_your_friend_request, getDisplayName(jMessage));
                NotificationHelper.showSimpleNotification("General Notification",
                        getString(R.string.notif_title_invite_friend_reject),
                        rejectMessage,
                        chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());
                break;
            }

            case 40: {
                String title1 = getString(R.string.notif_title_video_invite);
                String inviteMessage = getString(R.string.invited_you_to_video_call, getDisplayName(jMessage));
                Intent intent1 = new Intent(this, MainActivity.class);
                // Unlike the other social cases, the video invite is posted as "Chat
                // Notifications", and its tap opens MainActivity with no extras.
                NotificationHelper.showSimpleNotification("Chat Notifications", title1, inviteMessage, PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent1, getPendingIntentFlags()), getApplicationContext());
                break;
            }
            case 41:
                title = getString(R.string.notif_video_invite_accepted);
                message = getString(R.string.has_video_accepted, getDisplayName(jMessage));
                NotificationHelper.showSimpleNotification("General Notification", title, message, chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());
                break;
            case 42:
                title = getString(R.string.notif_video_invite_reject);
                message = getString(R.string.has_declined_video_call, getDisplayName(jMessage));
                NotificationHelper.showSimpleNotification("General Notification", title, message, chatScreenIntent(getApplicationContext(), fromPlayerId), getApplicationContext());
                break;



            case 50: {
                if (jMessage.has("achievements")) {
                    try {
                        JsonArray achievements = jMessage.get("achievements").getAsJsonArray();

                        // Only the first achievement in the array decides the message, and ids
                        // other than 33 and 34 show nothing. The surrounding try turns bad input,
                        // such as an empty array or a missing id, into a printed stack trace
                        // instead of a crash.
                        int achievementId = achievements.get(0).getAsJsonObject().get("id").getAsInt();
                        String title2 = getString(R.string.achievement_unlocked);
                        if (achievementId == 33) {
                            NotificationHelper.showSimpleNotification("General Notification",
                                    title2,
                                    getString(R.string.you_have_received_reward_for_adding_your_first_friend),
                                    buildMessageIntent(
                                            getApplicationContext(),
                                            achievements.toString(),
                                            "achievements"
                                    ), getApplicationContext()
                            );
                        } else if (achievementId == 34) {
                            NotificationHelper.showSimpleNotification("General Notification",
                                    title2,
                                    getString(R.string.you_have_received_reward_for_adding_your_twenty_fifth_friend),
                                    buildMessageIntent(
                                            getApplicationContext(),
                                            achievements.toString(),
                                            "achievements"
                                    ), getApplicationContext()
                            );

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 71:
                // The id key is required. Its value is reused as the broadcast's notif_id source
                // and as the tracked message id.
                String notiId = jMessage.get(NotificationListScreen.notiIdKey).getAsString();
                System.out.println("os baord screen vissible =  " + GameBoardFragment2.isStarted);
                System.out.println("notif = " + jMessage);
                // When the board screen is not started, an in-app receiver gets the payload first,
                // and the system notification appears only if no receiver matched. While the board
                // is started, the broadcast is skipped and the notification is always shown.
                if (!GameBoardFragment2.isStarted) {
                    boolean sent = broadcastNotification(jMessage.toString(), notiId);
                    if (!sent) { //not sent
                        showUrlNotification(jMessage, notiId);
                    }
                } else {
                    showUrlNotification(jMessage, notiId);
                }
                // Tracked as received whichever path above was taken.
                trackNotificationReceived(notiId, "received");
                break;
            case 51:{
                // Statuses 51 to 55 each log a "league" shown event before posting.
                trackLeagueNotificationShown(status);
                // toString yields the element's JSON text. That text is parsed for the league id
                // and is also passed unchanged to the tap intent and the local broadcast.
                String leagueJson = jMessage.get("leagueOver").toString();
                String id = LeagueDialogFragment.getObjectFromJson(leagueJson).getPlayer().getLeagueId();
                // valueOf throws IllegalArgumentException when the id matches no LEAGUES constant.
                // Nothing here catches it, so in that case neither the notification nor the
                // broadcast happens.
                String leagueName = LeagueConstants.LEAGUES.valueOf(id).getLeagueDisplayName();
                ChessAppUtils.sendBleMessage("league id = " + id );
                String leagueMsg = String.format("%s has ended. Check out the winners.", leagueName);
                ChessAppUtils.sendBleMessage(" league message  = "+ leagueName);
                NotificationHelper.showSimpleNotification(
                        "Event Notification",
                        "Square Off",
                        leagueMsg,
                        leagueOverIntent(getApplicationContext(), leagueJson),
                        getApplicationContext()
                );
                // Lets an open screen registered for "leagueOver" receive the same JSON that the
                // notification carries.
                broadcastLeagueOver(leagueJson);
                break;
            }
            case 52:{
                trackLeagueNotificationShown(status);
                String leagueMsg = "Your league rank has changed.";
                NotificationHelper.showSimpleNotification(
                        "Event Notification",
                        "Square Off",
                        leagueMsg,
                        defaultPendingIntent(getApplicationContext()),
                        getApplicationContext()
                );
                break;
            }
            case 53:{
                trackLeagueNotificationShown(status);
                String leagueMsg = "New weekly challenge available. Check it now!";
                // Among the league statuses only 53 opens the weekly challenge action; 52, 54 and
                // 55 open MainActivity without extras.
                NotificationHelper.showSimpleNotification(
                        "Event Notification",
                        "Square Off",
                        leagueMsg,
                        weeklyChallengeIntent(getApplicationContext()),
                        getApplicationContext()
                );
                break;
            }
            case 54:{
                trackLeagueNotificationShown(status);
                String leagueMsg = "You have not completed all the challenges. Check them out!";
                NotificationHelper.showSimpleNotification(
                        "Event Notification",
                        "Square Off",
                        leagueMsg,
                        defaultPendingIntent(getApplicationContext()),
                        getApplicationContext()
                );
                break;
            }
            case 55:{
                trackLeagueNotificationShown(status);
                String leagueMsg = "You have solved a weekly challenge!";
                NotificationHelper.showSimpleNotification(
                        "Event Notification",
                        "Square Off",
                        leagueMsg,
                        defaultPendingIntent(getApplicationContext()),
                        getApplicationContext()
                );
                break;
            }
            case 61:{
                // Logged as a "puzzle" event, though the tap reuses the weekly challenge action.
                trackPuzzleNotificationShown(status);
                String title1 = jMessage.get("title").getAsString();
                String body = jMessage.get("body").getAsString();
                NotificationHelper.showSimpleNotification(
                        "Event Notification",
                        title1,
                        body,
                        weeklyChallengeIntent(getApplicationContext()),
                        getApplicationContext()
                );
                break;
            }
            case 62:{
                // Posts no notification: the status string is broadcast locally as
                // "proupdatestatus", and nothing keeps it if no receiver is registered.
                String currentStatus = jMessage.get("currentStatus").getAsString();
                Intent intent1 = new Intent("proupdatestatus");
                intent1.putExtra("currentstatus", currentStatus);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(intent1);
                break;
            }
            case 63:{
                // Here the title comes from the "message" key, not from "title".
                final String title1 = jMessage.get("message").getAsString();
                String body = jMessage.get("body").getAsString();
                NotificationHelper.showSimpleNotification(
                        "Event Notification",
                        title1,
                        body,
                        ongoingScreenIntent(getApplicationContext()),
                        getApplicationContext()
                );
                break;
            }

            case 72: {
                String title1 = jMessage.get("title").getAsString();
                String body = jMessage.get("description").getAsString();
                // game_id is optional; without it broadcastGameIntent falls back to a plain
                // MainActivity intent.
                String gameID = null;
                if (jMessage.has("game_id")) {
                    gameID = jMessage.get("game_id").getAsString();
                }
                NotificationHelper.showSimpleNotification(
                        "Event Notification",
                        title1,
                        body,
                        broadcastGameIntent(
                                getApplicationContext(),
                                gameID,
                                "broadcastgame"
                        ),
                        getApplicationContext()
                );
                break;
            }
        }
    }

    /**
     * Only subStatus 100 (offered) and 106 (rejected) produce a notification; null or any other
     * code leaves title null, so nothing is posted. The method returns false on every path.
     */
    private boolean showDrawNotification(JsonObject jMessage, Integer subStatus) {
        if (subStatus != null) {
            String title = null;
            String message = null;

            String opponentDisplayName = getDisplayName(jMessage);

            if (subStatus == 100) {
                title = getString(R.string.title_draw_offered);
                message = getString(R.string.notif_msg_draw_offered,  opponentDisplayName);
            } else if (subStatus == 106) {
                message = getString(R.string.notify_draw_rejected, opponentDisplayName);
                title = getString(R.string.title_draw_rejected);
            }

            jMessage.get("challengeId").getAsString();
            Intent intent = new Intent(this, MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, getPendingIntentFlags());

            if (title != null) {
                NotificationHelper.showNotificationWithOptions("Game Notification", title, message, pIntent, jMessage, this);
            }
        }

        return false;
    }

    /**
     * Called only from handleTypedMessage's default branch, so status is the payload's "type";
     * types 1 and 13 never reach it.
     */
    private void showGenericNotification(int status, JsonObject payload) {
        // The received event is logged for silent and visible messages alike, but only when the
        // payload has a message_id.
        trackReceivedMessage(payload);
        // issilent is required; a missing key makes get return null and the call throw.
        if (!payload.get("issilent").getAsBoolean()) {
            String title = payload.get("title").getAsString();
            String msg = payload.get("message").getAsString();

            Intent intent = new Intent(this, MainActivity.class);
            String TYPE = "General Notification";
            // Example: type 2 posts under "Update notification", while type 3 and every other code
            // post under "General Notification".
            if (status == 1 || status == 2) {
                TYPE = "Update notification";
            }
            NotificationHelper.showNotificationWithOptions(
                    TYPE,
                    title,
                    msg,
                    NotificationHelper.buildContentIntent(TYPE, payload, this),
                    payload,
                    this
            );
            // if a popup notication message is present we want only popup to show up not both
            if (!payload.has("display_point") && status == 3) {
                broadcastNotification(payload.toString(), TYPE);
            }
        } else {
            // Silent messages are stored for later instead of shown. Type 3 is stored as
            // "generic". Other types are stored as "promojson", together with display_point and
            // with_sqf when display_point is present; with_sqf is then required.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            SharedPreferences.Editor edit = preferences.edit();
            String displayPoint = null;
            if (status == 3) {
                edit.putString("generic", payload.toString());
            } else {
                if (payload.has("display_point")) {
                    displayPoint = payload.get("display_point").getAsString();
                    edit.putString("display_point", displayPoint);
                    edit.putBoolean("with_sqf", payload.get("with_sqf").getAsBoolean());
                }

                edit.putString("promojson", payload.toString());
            }
            // force is required for every silent payload.
            edit.putInt("force", payload.get("force").getAsInt());

            PrefsCompat.apply(edit);
            // displayPoint is set only in the non-3 branch, so for a silent type 3 this test is
            // always true and the stored payload is also broadcast without a notif_id.
            if (displayPoint == null && status == 3) {
                broadcastNotification(payload.toString(),
                        null);
            }
        }
    }



    /**
     * A message with an empty data map is ignored here. A push that carries only a notification
     * part is printed in onMessageReceived and goes no further.
     */
    private void handleRemoteMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        if (data.size() > 0) {
            // Runs independently of the "message" field, so a chat push without "message" is fully
            // handled by this call.
            showChatNotification(data);
            String message = data.get("message");
            // Echoed before the emptiness check, so a missing message is logged as "null".
            ChessAppUtils.sendBleMessage("notification rcvd = " + message);
            if (!TextUtils.isEmpty(message)) {
                // The cast requires the text to be a JSON object. An array or primitive throws
                // ClassCastException, and malformed text throws from the parser; neither is caught
                // here.
                JsonObject jMessage = (JsonObject) new com.google.gson.JsonParser().parse(message);
                // A "type" key selects the typed path; without it the payload is read as a game or
                // social status.
                if(jMessage.has("type")) {
                    handleTypedMessage(jMessage);
                } else {
                    handleStatusPayload(jMessage);
                }
            }
        }
    }


    private void handleTypedMessage(JsonObject payload) {
        int status;
        if (payload == null) {
            return;
        }
        // type must be present and numeric.
        status = payload.get("type").getAsInt();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This editor only ever receives the type 1 write; showGenericNotification opens and
        // applies its own editor.
        SharedPreferences.Editor edit = preferences.edit();
        switch (status) {
            case 1: { //auto update
                edit.putString("appupdatedata", payload.toString());
                trackReceivedMessage(payload);
                break;
            }
            case 13: {
                if (payload.has("title")) {
                    NotificationHelper.showSimpleNotification(
                            "General Notification",
                            payload.get("title").getAsString(),
                            payload.get("message").getAsString(),
                            storeIntent(getApplicationContext()),
                            getApplicationContext()
                    );
                }
                break;
            }
            // Type 3 has no code of its own and falls through to default.
            case 3: { //generic type
                // no break;
            }

            default: {
                showGenericNotification(status, payload);
                break;
            }
        }

        // Applied on every path; it persists "appupdatedata" for type 1 and nothing for the other
        // types.
        PrefsCompat.apply(edit);
    }

    /**
     * The track methods share one shape: echo the id through sendBleMessage, then log an analytics
     * event with an action and that id.
     */
    private void trackLeagueNotificationShown(int status) {
        ChessAppUtils.sendBleMessage("notification tracked id = " + status);
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("action", "shown");
        ChessAppUtils.logEventWithParams(getApplicationContext(), "league", params);
    }

    private void trackPuzzleNotificationShown(int status) {
        ChessAppUtils.sendBleMessage("notification tracked id = " + status);
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("action", "shown");
        ChessAppUtils.logEventWithParams(getApplicationContext(), "puzzle", params);
    }

    private void trackMessagingEvent(String messageId, String action) {
        ChessAppUtils.sendBleMessage("notification tracked id = " + messageId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("message_id", messageId);
        ChessAppUtils.logEventWithParams(getApplicationContext(), "messaging", params);
    }
    private void trackReceivedMessage(JsonObject payload) {
        // Payloads without message_id are not tracked.
        if (payload.has("message_id")) {
            String msgId = payload.get("message_id").getAsString();
            trackMessagingEvent(msgId, "received");
        }
    }

    /**
     * The status argument is logged under "message_id"; case 71 passes the notification id in it.
     */
    private void trackNotificationReceived(String status, String notificationAction) {
        ChessAppUtils.sendBleMessage("notification tracked id = " + status);
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", notificationAction);
        params.put("message_id", status);
        ChessAppUtils.logEventWithParams(getApplicationContext(), "notification", params);
    }

    private boolean broadcastNotification(String message, String notificationType) {
        final Intent intent = new Intent("notificationrcvd");
        intent.putExtra("content", message);
        if (notificationType != null) {
            // notif_id is the type string's hashCode, so a receiver can compare it with the hash
            // of the same string. With a null type the extra is left out.
            intent.putExtra("notif_id", notificationType.hashCode());
        }
        // LocalBroadcastManager.sendBroadcast returns true only when at least one registered
        // receiver matched; case 71 uses this to decide whether to post a system notification.
        final boolean b = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
        Log.d(LOG_TAG, "sendBroadCastOnNotif:  = " + b);
        return b;
    }

    private void broadcastLeagueOver(String message) {
        final Intent intent = new Intent("leagueOver");
        intent.putExtra("message", message);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void updateChatMessageStatus(String msgId, String conversationIdentifier) {
        // Writes 0 at chatPath/conversationIdentifier/msgId/status. setValue runs asynchronously,
        // and its outcome is not observed here.
        FirebaseDatabase.getInstance().getReference().child(AppConstants.chatPath)
                .child(conversationIdentifier)
                .child(msgId)
                .child("status").setValue(0);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification body is only printed. All handling below works from the data map, so a
        // push that has both parts is processed through its data.
        if (remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();
            System.out.println("onMessageReceived:  = " + body);

        }
        handleRemoteMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Runs on every new token, whether or not a player is saved.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        String deviceInfo = Build.DEVICE + "-" + Build.MODEL;
        // Without a saved player, the token is neither stored nor reported.
        Player player = ChessAppUtils.loadPlayer(this);
        if (player != null) {
            String playerId = player.getPlayerId();

            try {
                // The token is saved locally before the server call, so the stored player keeps it
                // even when sendVersionConfig throws IOException.
                player.setRegToken(s);

                ChessAppUtils.savePlayer(getApplicationContext(), player);

                // deviceInfo joins Build.DEVICE and Build.MODEL with a hyphen.
                GameServerClient.sendVersionConfig(playerId, s,
                        deviceInfo,
                        ChessAppUtils.getCountryCode(getApplicationContext()),
                        this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Falls back to the localized anonymous name when displayName is missing or JSON null; any
     * other value goes through getAsString.
     */
    public String getDisplayName(JsonObject jMessage) {
        String opponentDisplayName = getResources().getString(R.string.anonymous);

        if (jMessage.get("displayName") != null && !jMessage.get("displayName").isJsonNull()) {
            opponentDisplayName = jMessage.get("displayName").getAsString();
        }

        return opponentDisplayName;
    }

    /**
     * Public and static, so code outside this service can build the same chat-screen tap.
     * fromPlayerId is added only when non-null.
     */
    public static PendingIntent chatScreenIntent(Context context, String fromPlayerId) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("notifbtnaction", "chatscreen");
        if (fromPlayerId != null) {
            i.putExtra("fromPlayerId", fromPlayerId);
        }
        return PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                i,
            getPendingIntentFlags()
        );
    }

    private PendingIntent weeklyChallengeIntent(Context applicationContext) {
        Intent i = new Intent(applicationContext, MainActivity.class);
        i.putExtra("notifbtnaction", "weeklychallenge");
        return PendingIntent.getActivity(
                applicationContext,
                (int) System.currentTimeMillis(),
                i,
                getPendingIntentFlags()
        );
    }
    /**
     * challengeId holds the broadcast game's id and is sent as "message", with notificationId as
     * the action. A null id makes the tap fall back to defaultPendingIntent.
     */
    private static PendingIntent broadcastGameIntent(Context context, String challengeId, String notificationId) {
        if (challengeId != null) {
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("notifbtnaction", notificationId);
            i.putExtra("message", challengeId);
            return PendingIntent.getActivity(
                    context,
                    (int) System.currentTimeMillis(),
                    i,
                    getPendingIntentFlags()
            );
        }
        return defaultPendingIntent(context);

    }


    /**
     * Carries an action name plus a string payload in "message"; case 50 uses it for the
     * achievements array.
     */
    private static PendingIntent buildMessageIntent(Context context, String message, String notifId) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("notifbtnaction", notifId);
        i.putExtra("message", message);
        return PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                i,
                getPendingIntentFlags()
        );
    }

    /**
     * Plain MainActivity launch with no extras, used where a notification needs no specific
     * screen.
     */
    private static PendingIntent defaultPendingIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                i,
                getPendingIntentFlags()
            );
    }

    /**
     * Only the title is optional and defaults to "Square Off". Description, image link, action
     * title, web link and showActionButton are required, and a missing one throws before anything
     * is shown.
     */
    void showUrlNotification(JsonObject jsonMessage,String notifId){


        String title = jsonMessage.has(NotificationListScreen.titleKey) ? jsonMessage.get(NotificationListScreen.titleKey).getAsString(): "Square Off";

        String description = jsonMessage.get(NotificationListScreen.descriptionKey).getAsString();

        String imgLinK = jsonMessage.get(NotificationListScreen.imgLinkKey).getAsString();

        String actionTitle = jsonMessage.get(NotificationListScreen.actionTitleKey).getAsString();

        String webLink = jsonMessage.get(NotificationListScreen.webLinkKey).getAsString();

        boolean showActionButton = jsonMessage.get(NotificationListScreen.showActionButtonKey).getAsBoolean();

        // Tapping the body delivers the whole payload under "normal_notification". The action
        // button gets a separate intent built from webLink with the "urlaction" action and
        // notifId.
        SimpleNotifier.show(
                "General Notification",
                title,
                imgLinK,
                description,
                actionTitle,
                normalNotificationIntent(
                        getApplicationContext(),
                        jsonMessage.toString(),
                        "normal_notification"),
                NotificationHelper.buildActionIntent(getApplicationContext(), webLink, "urlaction", notifId),
                showActionButton,
                getApplicationContext()
        );
    }
}
