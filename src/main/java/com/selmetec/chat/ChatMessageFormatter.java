/*
 * Turns chat message data into display text and drawables. Timestamps become either a clock time
 * or a day-and-time string, or a relative "ago" phrase. System messages store their integer type
 * as an ordinal of MessageType, and from it they get a localized status sentence, a background
 * drawable and an icon resource. Most of these methods decide direction by comparing the local
 * player's id with the message's receiver id through isSameId, then pick the "received" or "sent"
 * wording or icon. The only state is the LocalPlayer passed to the constructor, whose display name
 * fills the placeholder in many status strings.
 */
package com.selmetec.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dorvinex.chessapp.pojo.FriendlyMessage;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChatMessageFormatter {

    /**
     * Its displayName is what getStatusMessage substitutes into the status strings; it is set
     * once, in the constructor.
     */
    private final LocalPlayer localPlayer;

    public ChatMessageFormatter(LocalPlayer localPlayer) {
        this.localPlayer = localPlayer;
    }

    /**
     * Follows the device's 12/24-hour setting, so a quarter past two in the afternoon shows as
     * "14:15" in 24-hour mode and as "02:15 PM" otherwise.
     */
    private String getTimeFormat(Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return "HH:mm";
        } else {
            return "hh:mm a";
        }
    }

    /**
     * Messages from today show only the clock time, while older ones are prefixed with day and
     * abbreviated month, for example "dd MMM HH:mm" giving "03 Mar 14:15".
     */
    public String formatMessageTime(long timeInMillis, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        String dateFormat;
        if (DateUtils.isToday(timeInMillis)) {
            dateFormat = getTimeFormat(context);
        } else {
            dateFormat = "dd MMM " + getTimeFormat(context);
        }
        // SimpleDateFormat built without an explicit locale uses the default locale for month
        // names and the AM/PM marker.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateFormat);
        return dateTimeFormat.format(timeInMillis);
    }

    /**
     * Splits the elapsed time into units and reports only the largest nonzero one: days, then
     * hours, then minutes, else seconds. For example, a diff of 90,061,000 ms is 1 day, 1 hour, 1
     * minute and 1 second, so day_ago is returned with 1. A timestamp in the future gives negative
     * parts, so every ">0" test fails and the seconds branch is taken.
     */
    public String timeAgo(long timeInMillis, Context context) {
        long diff = System.currentTimeMillis() - timeInMillis;
        long second = (diff / 1000) % 60;
        long minute = (diff / (1000 * 60)) % 60;
        long hour = (diff / (1000 * 60 * 60)) % 24;
        long days = (diff / (1000 * 60 * 60 * 24));

        // Only days and hours get separate singular and plural strings; minutes and seconds each
        // use a single string whatever the count.
        if (days > 0) {
            if (days == 1) {
                return context.getString(R.string.day_ago, (int) days);
            } else {
                return context.getString(R.string.days_ago, (int) days);
            }
        } else if (hour > 0) {
            if (hour == 1) {
                return context.getString(R.string.hour_ago, (int) hour);
            } else {
                return context.getString(R.string.hours_ago, (int) hour);
            }
        } else if (minute > 0) {
            return context.getString(R.string.mins_ago, (int) minute);
        } else {
            return context.getString(R.string.sec_ago, (int) second);
        }
    }

    /**
     * Calls equals on id1, so a null id1 throws NullPointerException while a null id2 just yields
     * false.
     */
    public boolean isSameId(String id1, String id2) {
        if (id1.equals(id2)) {
            return true;
        }
        return false;
    }

    String getStatusMessage(String localId, FriendlyMessage friendlyMessage, Context context) {
        // Decides whether the "you did it" or the "they did it" wording applies to the local
        // player.
        boolean isMessageRcvByLocalPlayer = isSameId(localId, friendlyMessage.getReceiverId());
        String plName = ChessAppUtils.formatName(localPlayer.displayName, false);
        String strMessage = "";

        int type = friendlyMessage.getType();
        // getTimestamp must hold a Long here, or the cast throws ClassCastException; the relative
        // time is used only by the video-call wording.
        String timeAgo = timeAgo((Long) friendlyMessage.getTimestamp(), context);
        // The stored type indexes MessageType.values(), so reordering that enum changes the
        // meaning of stored messages, and an index out of range throws. Types with no case below,
        // such as FRIEND_SENT or CHALLENGE_SENT, return the empty string.
        MessageType messType = MessageType.values()[type];

        switch (messType) {
            case FRIEND_ACCEPT: {
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.you_accepted_opp_friend_request);
                } else {
                    strMessage = context.getString(R.string.opp_accepted_your_friend_request, plName);
                }
                break;
            }
            case FRIEND_DECLINE:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.you_declined_opp_friend_request);
                } else {
                    strMessage = context.getString(R.string.opp_declined_your_friend_request, plName);
                }
                break;

            case FRIEND_REMOVE:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.you_removed_opp_from_friend, plName);
                } else {
                    strMessage = context.getString(R.string.friend_remove_user_status_msg, plName);
                }
                break;

            case FRIEND_REQUEST_DELETE:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.opp_cancelled_your_friend_request, plName);
                } else {
                    strMessage = context.getString(R.string.you_cancelled_opp_friend_request, plName);
                }
                break;

            case USER_BLOCK:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.opp_blocked_you, plName);
                } else {
                    strMessage = context.getString(R.string.player_blocked, plName);
                }
                break;

            case USER_UNBLOCK:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.opp_unblocked_you, plName);
                } else {
                    strMessage = context.getString(R.string.you_unblocked_opp, plName);
                }
                break;

            case CHALLENGE_ACCEPT:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.you_accepted_opp_challenge);
                } else {
                    strMessage = context.getString(R.string.opp_accepted_your_challenge, plName);
                }
                break;
            case CHALLENGE_DELETE:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.opp_deleted_challenge, plName);
                } else {
                    strMessage = context.getString(R.string.you_deleted_challenge);
                }
                break;
            case CHALLENGE_DECLINE:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.challenge_declined_oppo_status_msg);
                } else {
                    strMessage = context.getString(R.string.rematch_declined);
                }
                break;
            case CHALLENGE_TIMEOUT:
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.opp_challenge_exp);
                } else {
                    strMessage = context.getString(R.string.challenge_exp);
                }
                break;
            // VIDEO_CALL and VIDEO_ACCEPT share wording: the receiver sees an incoming call record
            // with the relative time, and the sender sees the accept message.
            case VIDEO_CALL:
            case VIDEO_ACCEPT: {
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.income_call_record, timeAgo);
                } else {
                    strMessage = context.getString(R.string.video_accept_user_status_msg);
                }
                break;
            }
            case VIDEO_DECLINE: {
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.devlined_call_record, timeAgo);
                } else {
                    strMessage = context.getString(R.string.outgoing_call_record, timeAgo);
                }
                break;
            }
            case VIDEO_NO_ANSWER: {
                if (isMessageRcvByLocalPlayer) {
                    strMessage = context.getString(R.string.video_no_ans_oppo_status_msg, timeAgo);
                } else {
                    strMessage = context.getString(R.string.video_no_ans_user_status_msg, plName);
                }
                break;
            }
        }
        return strMessage;
    }

    /**
     * Maps -1 to an orange single check, 0 to a black double check, and any other value to an
     * orange double check, each tinted through ChessAppUtils.tintDrawable.
     */
    public Drawable getReadReceiptIcon(int readReceiptStatus, Context context) {

        if (readReceiptStatus == -1) {
            return ChessAppUtils.tintDrawable(context.getResources().getDrawable(R.drawable.ic_single_checkmark),
                    context.getResources().getColor(R.color.dark_orange));
        } else if (readReceiptStatus == 0) {
            return ChessAppUtils.tintDrawable(context.getResources().getDrawable(R.drawable.ic_double_checkmark),
                    context.getResources().getColor(R.color.text_black_color));
        } else {
            return ChessAppUtils.tintDrawable(context.getResources().getDrawable(R.drawable.ic_double_checkmark),
                    context.getResources().getColor(R.color.dark_orange));
        }
    }

    /**
     * Tests the ordinal against each type in turn. FRIEND_DECLINE and FRIEND_REMOVE share one
     * background, CHALLENGE_DELETE and FRIEND_REQUEST_DELETE share another, and all four video
     * types share a third. Any unmatched type, USER_UNBLOCK included, falls back to the
     * declined-challenge background.
     */
    Drawable getStatusBackground(int type, Context context) {
        Drawable illBackground;
        if (MessageType.CHALLENGE_ACCEPT.ordinal() == type) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_accept_chal_back);
        } else if (MessageType.CHALLENGE_DECLINE.ordinal() == type) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_declined_chal_back);
        } else if (MessageType.FRIEND_DECLINE.ordinal() == type) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_declined_friend_back);
        } else if (MessageType.CHALLENGE_DELETE.ordinal() == type
                || MessageType.FRIEND_REQUEST_DELETE.ordinal() == type) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_delete_chal_back);
        } else if (MessageType.CHALLENGE_TIMEOUT.ordinal() == type) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_time_out_chal_back);

        } else if (MessageType.FRIEND_ACCEPT.ordinal() == type) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_accept_friend_back);
        } else if (MessageType.FRIEND_REMOVE.ordinal() == type) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_declined_friend_back);
        } else if (MessageType.USER_BLOCK.ordinal() == type) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_blocked_friend_back);
        } else if (MessageType.VIDEO_ACCEPT.ordinal() == type ||
                MessageType.VIDEO_DECLINE.ordinal() == type ||
                MessageType.VIDEO_CALL.ordinal() == type ||
                MessageType.VIDEO_NO_ANSWER.ordinal() == type
        ) {
            illBackground = context.getResources().getDrawable(R.drawable.ic_video_status_back);
        } else {
            illBackground = context.getResources().getDrawable(R.drawable.ic_declined_chal_back);
        }
        return illBackground;
    }

    /**
     * Returns a drawable resource id, or 0 when no branch matches, as with USER_UNBLOCK. Only
     * VIDEO_ACCEPT and VIDEO_CALL depend on direction: the receiver gets the incoming-call icon
     * and the sender the outgoing one.
     */
    int getStatusIcon(int type, String localId, String receiverId, Context context) {
        boolean isMessageRcvByLocalPlayer = isSameId(localId, receiverId);
        int iconRes = 0;
        if (MessageType.CHALLENGE_ACCEPT.ordinal() == type) {
            iconRes = R.drawable.status_white_knight;
        } else if (MessageType.CHALLENGE_DECLINE.ordinal() == type) {
            iconRes = R.drawable.status_gray_knight;
        } else if (MessageType.FRIEND_DECLINE.ordinal() == type) {
            iconRes = R.drawable.ic_remove_friend_status_icon;
        } else if (MessageType.CHALLENGE_DELETE.ordinal() == type || MessageType.FRIEND_REQUEST_DELETE.ordinal() == type) {
            iconRes = R.drawable.ic_delete_icon;
        } else if (MessageType.CHALLENGE_TIMEOUT.ordinal() == type) {
            iconRes = R.drawable.ic_clock_icon;

        } else if (MessageType.FRIEND_ACCEPT.ordinal() == type) {
            iconRes = R.drawable.friend_status_icon;
        } else if (MessageType.FRIEND_REMOVE.ordinal() == type) {
            iconRes = R.drawable.ic_remove_friend_status_icon;
        } else if (MessageType.USER_BLOCK.ordinal() == type) {
            iconRes = R.drawable.ic_block_friend_status_icon;
        } else if (MessageType.VIDEO_ACCEPT.ordinal() == type) {
            if (isMessageRcvByLocalPlayer) {
                iconRes = R.drawable.ic_incomming_videocall;
            } else {
                iconRes = R.drawable.ic_outgoing_videocall;
            }
        } else if (MessageType.VIDEO_DECLINE.ordinal() == type) {
            iconRes = R.drawable.ic_videocall_notans;
        } else if (MessageType.VIDEO_CALL.ordinal() == type) {
            if (isMessageRcvByLocalPlayer) {
                iconRes = R.drawable.ic_incomming_videocall;
            } else {
                iconRes = R.drawable.ic_outgoing_videocall;
            }
        } else if (MessageType.VIDEO_NO_ANSWER.ordinal() == type) {
            iconRes = R.drawable.ic_videocall_notans;
        }

        return iconRes;
    }

    public String formatDuration(String timeControl, Context context) {
        if (timeControl != null) {
            // Turning "+" into "," lets "base+inc" and "base,inc" split the same way; both parts
            // are milliseconds, and non-numeric text throws NumberFormatException.
            String[] clockTypeWithInc = timeControl.replace("+", ",").split(",");
            long ms = Long.parseLong(clockTypeWithInc[0]);
            int inc = clockTypeWithInc.length > 1 ? (int) (Long.parseLong(clockTypeWithInc[1]) / 1000) : 0;

            int base = 0;
            // A base of one minute or less is reported as seconds, and the parsed increment is
            // discarded. For example, "30000+5000" gives inc 30 and base 0, so base_secs_move is
            // used with 30. Exactly "60000" is not above the limit, so inc becomes 60.
            if (ms > 1 * 60 * 1000) {
                base = (int) (ms / (1 * 60 * 1000));
            } else {
                inc = (int) (ms / (1 * 1000));
            }
            String ret = "";
            if (inc > 0) {
                if (base > 0) {
                    ret = base + "+" + inc;
                } else {
                    ret = String.valueOf(inc);
                }
            } else {
                ret = String.valueOf(base);
            }
            // Worked through: "60000" gives inc 60, which is above 59, so base_mins_move is used
            // with 1. "180000+2000" gives base 3 and inc 2, so mins_time_text is used with "3+2".
            // "300000" gives base 5 and inc 0, so mins_time_text is used with "5".
            if (inc > 0 && base == 0) {
                if (inc > 59) {
                    return context.getString(R.string.base_mins_move, (int) (inc / 60));
                } else {
                    return context.getString(R.string.base_secs_move, inc);
                }
            }
            return context.getString(R.string.mins_time_text, ret);
        }
        return null;
    }

    /**
     * Sorts a message into one of five numeric kinds. Sent friend or challenge requests are 3 when
     * received by the current user and 4 otherwise. The fourteen status types that
     * getStatusMessage has wording for are all 5. Everything else is 1 when received and 2
     * otherwise. A null receiverId throws inside isSameId.
     */
    public int getMessageKind(String receiverId, String currentPlayerId, FriendlyMessage message) {
        boolean isMessageRcvByCurrentUser = isSameId(receiverId, currentPlayerId);

        int type = message.getType();
        if (MessageType.FRIEND_SENT.ordinal() == type
                || MessageType.CHALLENGE_SENT.ordinal() == type) {
            return isMessageRcvByCurrentUser ? 3 : 4;
        }
        if (MessageType.CHALLENGE_ACCEPT.ordinal() == type
                || MessageType.CHALLENGE_DECLINE.ordinal() == type
                || MessageType.FRIEND_DECLINE.ordinal() == type
                || MessageType.CHALLENGE_DELETE.ordinal() == type
                || MessageType.CHALLENGE_TIMEOUT.ordinal() == type
                || MessageType.FRIEND_ACCEPT.ordinal() == type
                || MessageType.FRIEND_REMOVE.ordinal() == type
                || MessageType.VIDEO_ACCEPT.ordinal() == type
                || MessageType.VIDEO_DECLINE.ordinal() == type
                || MessageType.VIDEO_CALL.ordinal() == type
                || MessageType.VIDEO_NO_ANSWER.ordinal() == type
                || MessageType.FRIEND_REQUEST_DELETE.ordinal() == type
                || MessageType.USER_BLOCK.ordinal() == type
                || MessageType.USER_UNBLOCK.ordinal() == type
        ) {
            return 5;
        }

        return isMessageRcvByCurrentUser ? 1 : 2;
    }
}
