/*
 * Renders a Firebase-backed list of FriendlyMessage records as chat rows, choosing among five row
 * layouts: opponent text, own text, a request that can be accepted or rejected, an own request
 * that can be deleted with a countdown, and status notices. getItemViewType asks
 * ChatMessageFormatter for a kind number, onCreateViewHolder maps that number to a holder class,
 * and onBindViewHolder recomputes the kind to cast and bind the holder. Every holder shares the
 * adapter's context, player, localPlayer and formatter. User actions such as accept, reject,
 * delete, resend and empty list go out through ChatActionListener rather than being handled here.
 */
package com.selmetec.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.dorvinex.chessapp.pojo.FriendlyMessage;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

public class ChatMessageAdapter extends FirebaseRecyclerAdapter<FriendlyMessage, RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * player supplies the id compared against each message's receiverId and the photo on own rows,
     * while localPlayer supplies the name and photo on opponent-facing rows.
     */
    private final Player player;
    private final LocalPlayer localPlayer;
    /**
     * Public and non-final, so the receiver of row actions can be swapped after construction. It
     * must be non-null whenever a row is bound or clicked, and also while the list is empty,
     * because getItemCount calls it.
     */
    public ChatActionListener listener;
    /**
     * Built once from localPlayer and reused for every kind lookup, time label, read-receipt icon
     * and status text.
     */
    private final ChatMessageFormatter formatter;

    /**
     * Initialize a {@link RecyclerView.Adapter} that listens to a Firebase query.
     */
    public ChatMessageAdapter(FirebaseRecyclerOptions<FriendlyMessage> snapshots,
                              Context context,
                              LocalPlayer localPlayer,
                              Player player,
                              ChatActionListener listener) {
        // The options carry the Firebase query, and the base adapter keeps the snapshot list that
        // getItem and super.getItemCount read.
        super(snapshots);
        this.context = context;
        this.localPlayer = localPlayer;
        this.player = player;
        this.listener = listener;
        this.formatter = new ChatMessageFormatter(localPlayer);
    }




    /* Remaining time of the three minute challenge window, 0 once it has passed */
    private long remainingChallengeTime(Object timestamp) {
        // The cast requires the stored timestamp to be a Long of epoch milliseconds; any other
        // type throws ClassCastException here.
        long expiryTime = ((Long) timestamp);
        long elapsedtime = System.currentTimeMillis() - expiryTime;
        long gracetime = 3 * 60 * 1000;
        long remainingTime;
        //Three minute grace time
        if (elapsedtime <= gracetime) {
            remainingTime = gracetime - elapsedtime;
            // This only changes the result when the timestamp lies in the future and elapsed is
            // negative; the remaining time is then capped at the full three minutes instead of
            // exceeding it.
            remainingTime = Math.min(remainingTime, gracetime);
        } else {
            remainingTime = 0;
        }
        return remainingTime;
    }

    /**
     * Status -1 and 0 both mark a message as unsettled and are reported through onPendingMessage.
     * A -1 message with text whose receiverId matches the player first has its text handed to
     * onTextResend. Any other status does nothing. Because this runs from onBindViewHolder, the
     * callbacks fire again each time such a row is rebound.
     */
    private void handleUnsentMessage(FriendlyMessage message){
        if(message.getStatus()==-1 || message.getStatus()==0 ){
            if(message.getStatus() == -1 && message.getText()!=null && formatter.isSameId(player.getPlayerId(),message.getReceiverId())){
                listener.onTextResend(message.getText());
            }
            listener.onPendingMessage(message);
        }

    }

    /* Helper method to load image into an ImageView */
    private void loadProfileImage(ImageView imageView, String photoUrl) {
        // An empty or null URL skips Picasso and sets the blank profile drawable as the
        // background. Otherwise the same drawable serves as the placeholder while loading and as
        // the fallback on failure.
        if (!TextUtils.isEmpty(photoUrl)) {
            Picasso.with(context).load(photoUrl)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(imageView);
        } else {
            imageView.setBackgroundResource(R.drawable.ic_blank_profile);
        }
    }

    /**
     * Reports an empty list to the listener as a side effect. RecyclerView queries the count
     * often, so onEmptyList can fire many times while the query has no rows, and nothing here
     * signals when rows later appear.
     */
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        if(count==0){
            listener.onEmptyList();
        }
        return count;
    }

    /**
     * The kind comes entirely from the formatter, given the player's id, the message's receiverId
     * and the message itself. Both onCreateViewHolder and onBindViewHolder depend on it returning
     * the same number for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        FriendlyMessage friendlyMessage = getItem(position);
        return formatter.getMessageKind(player.getPlayerId(),
                friendlyMessage.getReceiverId(),
                friendlyMessage);
    }

    /**
     * Kinds 1, 3, 4 and 5 each get their own layout and holder; any other number, including 2,
     * falls through to the own-text UserMessageHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 3) {
            // request that can be accepted or rejected

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_oppo_accept_reject_row, parent, false);
            return new ChatMessageAdapter.AcceptRejectHolder(view);

        }else if(viewType == 4){
            // own request that can be deleted
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_user_delete_row, parent, false);
            return new ChatMessageAdapter.ChallengeDeleteHolder(view);
        }
        else if (viewType == 1) {
            // opponent's text message
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_oppo_messsage, parent, false);
            return new ChatMessageAdapter.OppoMessageHolder(view);
        }
        else if(viewType == 5){
            // status message
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_status, parent, false);
            return new ChatMessageAdapter.StatusHolder(view);
        }
        else {
            // user's own text message
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_message, parent, false);

            return new ChatMessageAdapter.UserMessageHolder(view);
        }
    }

    /**
     * Re-derives the kind for each comparison instead of checking the holder's class, so each cast
     * holds only while getMessageKind gives the same answer at create and bind time. A kind
     * outside 1 to 5 creates a UserMessageHolder but binds nothing.
     */
    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, FriendlyMessage message) {

        if (getItemViewType(position) == 1) {

            // Opponent text rows with null text are neither bound nor checked for unsent status.
            if(message.getText()!=null) {
                ((OppoMessageHolder) holder).bind(message);
                handleUnsentMessage(message);
            }

        } else if (getItemViewType(position) == 2) {

            // Own text rows are bound only when text is present, and no unsent handling runs for
            // them.
            if(message.getText()!=null) {
                ((UserMessageHolder) holder).bind(message);
            }
        }
        else if (getItemViewType(position) == 4) {
            ((ChallengeDeleteHolder) holder).bind(message);
        }
        else if (getItemViewType(position) == 3) {
            ((AcceptRejectHolder) holder).bind(message);
            // Requests reach the unsent check regardless of text, but a resend still needs
            // non-null text inside handleUnsentMessage.
            handleUnsentMessage(message);
        }

        else if (getItemViewType(position) == 5) {
            ((StatusHolder) holder).bind(message);
        }
    }

    /**
     * In each request callback the second argument is 1 when the id is a challenge id and 0 when
     * it is a friend-request id, as passed by the holders' click handlers.
     */
    public interface ChatActionListener {
        void onDeleteRequested(String challengeId, int messageType);

        void onAcceptRequested(String challengeId, int messageType);

        /**
         * Called from handleUnsentMessage for messages with status -1 or 0.
         */
        void onPendingMessage(FriendlyMessage friendlyMessage);

        void onTextResend(String text);

        /**
         * Called from getItemCount whenever the snapshot list is empty.
         */
        void onEmptyList();

        void onRejectRequested(String challengeId, int messageType);

    }

    /**
     * Row for a text from the other side, showing the text, the formatted time and localPlayer's
     * photo.
     */
    public class OppoMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView messageDate;
        ImageView profileImage;
        ImageView statusImage;

        public OppoMessageHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageTextView);
            messageDate = itemView.findViewById(R.id.messageDateTextView);
            statusImage = itemView.findViewById(R.id.chatStatusImageView);
            profileImage = itemView.findViewById(R.id.profile_image);
        }

        public void bind(FriendlyMessage message) {
            messageText.setText(message.getText());
            messageDate.setText(formatter.formatMessageTime(((Long) message.getTimestamp()),context));
            loadProfileImage(profileImage, localPlayer.photoUrl);

        }
    }

    public class UserMessageHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView messageDate;
        ImageView profileImage;
        ImageView statusImage;
        public UserMessageHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageTextView);
            messageDate = itemView.findViewById(R.id.messageDateTextView);
            statusImage = itemView.findViewById(R.id.chatStatusImageView);
            profileImage = itemView.findViewById(R.id.profile_image);
        }
        public void bind(FriendlyMessage message) {
            messageText.setText(message.getText());
            messageDate.setText(formatter.formatMessageTime(((Long) message.getTimestamp()),context));
            loadProfileImage(profileImage, player.getPhotoUrl());
            // Only own text and own request rows show a read receipt, which the formatter picks
            // from the message status.
            statusImage.setImageDrawable(formatter.getReadReceiptIcon(message.getStatus(), context));
        }

    }

    /**
     * Own request row that shows a challenge or friend request with a delete icon and, for a sent
     * challenge, a live countdown of the three-minute window. It keeps the bound message for the
     * click handler and holds at most one CountDownTimer.
     */
    public class ChallengeDeleteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView messageText, messageDate, eloRating, timeText, countdownText;
        ImageView profileImage, statusImage, deleteIcon, userIndicator, clockIcon;
        LinearLayout eloLayout;
        FriendlyMessage message;
        /**
         * Timer for the currently counting message, cancelled and replaced on each startCountdown
         * call.
         */
        private CountDownTimer countDownTimer;
        public ChallengeDeleteHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageTextView);
            messageDate = itemView.findViewById(R.id.messageDateTextView);
            statusImage = itemView.findViewById(R.id.chatStatusImageView);
            profileImage = itemView.findViewById(R.id.profile_image);
            deleteIcon = itemView.findViewById(R.id.deleteicon);
            eloRating = itemView.findViewById(R.id.elorating);
            timeText = itemView.findViewById(R.id.timetext);
            eloLayout = itemView.findViewById(R.id.elolayout);
            userIndicator = itemView.findViewById(R.id.userindicator);
            clockIcon = itemView.findViewById(R.id.clockicon);
            countdownText = itemView.findViewById(R.id.countdowntext);

            // The holder itself handles clicks and dispatches on the view id in onClick.
            deleteIcon.setOnClickListener(this);
        }

        public void bind(FriendlyMessage friendlyMessage) {

            // Stored so onClick reports the ids of whichever message this recycled holder now
            // shows.
            message = friendlyMessage;
            messageDate.setText(formatter.formatMessageTime(((Long) friendlyMessage.getTimestamp()), context));
            statusImage.setImageDrawable(formatter.getReadReceiptIcon(friendlyMessage.getStatus(), context));
            loadProfileImage(profileImage, player.getPhotoUrl());

            // Rating and time-control views are reset on every bind because holders are recycled
            // across messages. A null time control hides both the label and the clock icon.
            if (friendlyMessage.getElo() != null) {
                eloRating.setText(friendlyMessage.getElo());
            } else {
                eloRating.setText("");
            }

            if (friendlyMessage.getTimeControl() != null) {
                timeText.setText(formatter.formatDuration(friendlyMessage.getTimeControl(), context));
                timeText.setVisibility(View.VISIBLE);
                clockIcon.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
                clockIcon.setVisibility(View.GONE);
            }

            // The type is stored as an int and compared with enum ordinals, so this branch depends
            // on MessageType's declaration order.
            if (friendlyMessage.getType() == MessageType.CHALLENGE_SENT.ordinal()) {

                String challengeMessage = context.getString(
                        R.string.challenged,
                        ChessAppUtils.formatName(localPlayer.displayName, true)
                );
                messageText.setText(challengeMessage);

                deleteIcon.setVisibility(View.VISIBLE);
                eloLayout.setVisibility(View.VISIBLE);
                // Made visible before startCountdown, which hides it again at once if the window
                // has already passed.
                countdownText.setVisibility(View.VISIBLE);

                startCountdown(countdownText, friendlyMessage.getTimestamp());


            } else if (friendlyMessage.getType() == MessageType.CHALLENGE_ACCEPT.ordinal()) {

                String challengeAcceptedMessage = context.getString(
                        R.string.challenged,
                        ChessAppUtils.formatName(localPlayer.displayName, true)
                );
                messageText.setText(challengeAcceptedMessage);

                deleteIcon.setVisibility(View.VISIBLE);
                eloLayout.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);

            } else if (friendlyMessage.getType() == MessageType.FRIEND_SENT.ordinal()) {
                String friendRequestMessage = context.getString(
                        R.string.friend_request_sent
                );
                messageText.setText(friendRequestMessage);

                deleteIcon.setVisibility(View.VISIBLE);
                userIndicator.setVisibility(View.GONE);
                eloLayout.setVisibility(View.GONE);
                // Friend requests have no rating, time limit or countdown, so those views are
                // hidden while delete stays available.
                countdownText.setVisibility(View.GONE);
            } else {
                // Any other type keeps the rating but offers no delete and no countdown.
                eloLayout.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
            }

        }

        void startCountdown(final TextView countdowntextview, Object timestamp) {
            // a recycled holder must not keep the previous message's timer running
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // Example: a challenge stamped 55 s ago gives ttl 125000; the timer ticks every 1000
            // ms, and the first tick shows 2:05.
            long ttl = remainingChallengeTime(timestamp);
            if (ttl != 0) {
                countDownTimer = new CountDownTimer(ttl, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 59999 ms left shows 0:59 rather than
                        // 1:00.
                        long secondsremaining = millisUntilFinished / 1000;
                        int seconds = (int) (secondsremaining % 60);
                        int minutes = (int) ((secondsremaining / 60));
                        String strseconds;
                        strseconds = String.valueOf(seconds);
                        // Pads single-digit seconds so 125 s reads 2:05 rather than 2:5.
                        if (seconds < 10) {
                            strseconds = "0" + strseconds;
                        }

                        countdowntextview.setText(String.valueOf(minutes) + ":" + strseconds);
                    }

                    // Hides the label once the window closes; it stays hidden until a later bind
                    // makes it visible again.
                    public void onFinish() {
                        countdowntextview.setVisibility(View.GONE);
                    }
                }.start();
            } else {
                // An already expired challenge shows no countdown at all.
                countdowntextview.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // A challenge id wins over a friend-request id when both are set; with neither set,
            // the click is ignored.
            if (v.getId() == R.id.deleteicon) {
                if (message.getChallengeId() != null) {
                    listener.onDeleteRequested(message.getChallengeId(), 1);
                } else if (message.getFriendRequestId() != null) {
                    listener.onDeleteRequested(message.getFriendRequestId(), 0);
                }
            }

        }
    }

    /**
     * Row for a request that can be accepted or rejected, showing a challenge or friend request
     * with accept and reject controls and remembering the bound message so clicks report its ids.
     */
    public class AcceptRejectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView messageText, messageDate, eloRating, timeText;
        ImageView profileImage, statusImage, clockIcon;
        LinearLayout acceptLayout, eloLayout;
        Button rejectButton;
        FriendlyMessage message;

        public AcceptRejectHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageTextView);
            messageDate = itemView.findViewById(R.id.messageDateTextView);
            statusImage = itemView.findViewById(R.id.chatStatusImageView);
            profileImage = itemView.findViewById(R.id.profile_image);
            acceptLayout = itemView.findViewById(R.id.acceptbtn);
            rejectButton = itemView.findViewById(R.id.rejectbtn);
            eloRating = itemView.findViewById(R.id.elorating);
            timeText = itemView.findViewById(R.id.timetext);
            eloLayout = itemView.findViewById(R.id.elolayout);
            clockIcon = itemView.findViewById(R.id.clockicon);

            // The accept control is the whole layout with id acceptbtn, so a tap anywhere on it
            // counts as accept.
            acceptLayout.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
        }

        public void bind(FriendlyMessage friendlyMessage) {
            message = friendlyMessage;
            messageDate.setText(formatter.formatMessageTime(((Long) friendlyMessage.getTimestamp()), context));
            // Uses localPlayer's photo, the same as the opponent text row.
            loadProfileImage(profileImage, localPlayer.photoUrl);

            if (friendlyMessage.getElo() != null) {
                eloRating.setText(friendlyMessage.getElo());
            } else {
                eloRating.setText("");
            }

            if (friendlyMessage.getTimeControl() != null) {
                timeText.setText(formatter.formatDuration(friendlyMessage.getTimeControl(), context));
                timeText.setVisibility(View.VISIBLE);
                clockIcon.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
                clockIcon.setVisibility(View.GONE);
            }

            // A sent challenge shows accept, reject and the rating; a sent friend request shows
            // accept and reject without the rating.
            if (friendlyMessage.getType() == MessageType.CHALLENGE_SENT.ordinal()) {
                String opponentmessage = context.getString(
                        R.string.opp_challenged_you,
                        ChessAppUtils.formatName(localPlayer.displayName, true)
                );
                messageText.setText(opponentmessage);
                eloLayout.setVisibility(View.VISIBLE);
                acceptLayout.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
            } else if (friendlyMessage.getType() == MessageType.FRIEND_SENT.ordinal()) {
                String friendacceptmessage = context.getString(
                        R.string.you_have_new_friend_request
                );
                messageText.setText(friendacceptmessage);
                acceptLayout.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
                eloLayout.setVisibility(View.GONE);

            } else {

                //Other message types show no accept/reject buttons
                acceptLayout.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                eloLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Accept and reject resolve the id the same way as delete: the challenge id first with
            // code 1, then the friend-request id with code 0, and otherwise nothing.
            int id = v.getId();
            if (id == R.id.acceptbtn) {
                if (message.getChallengeId() != null) {
                    listener.onAcceptRequested(message.getChallengeId(), 1);
                } else if (message.getFriendRequestId() != null) {
                    listener.onAcceptRequested(message.getFriendRequestId(), 0);
                }
            } else if (id == R.id.rejectbtn) {
                if (message.getChallengeId() != null) {
                    listener.onRejectRequested(message.getChallengeId(), 1);
                } else if (message.getFriendRequestId() != null) {
                    listener.onRejectRequested(message.getFriendRequestId(), 0);
                }

            }
        }
    }

    /**
     * Row for a status notice whose text, background and icon all come from the formatter.
     */
    public class StatusHolder extends RecyclerView.ViewHolder {
        TextView statusText;
        LinearLayout statusBackground;
        ImageView statusImage, statusIcon;

        public StatusHolder(View itemView) {
            super(itemView);

            statusText = itemView.findViewById(R.id.statustext);
            statusBackground = itemView.findViewById(R.id.statusback);
            statusImage = itemView.findViewById(R.id.statusimg);
            statusIcon = itemView.findViewById(R.id.statusicon);

        }

        public void bind(FriendlyMessage friendlyMessage) {
            statusText.setText(formatter.getStatusMessage(player.getPlayerId(),
                    friendlyMessage,
                    context));
            Drawable statusinfoDrawable = formatter.getStatusBackground(friendlyMessage.getType(), context);
            statusBackground.setBackground(statusinfoDrawable);
            // The icon lookup takes the player's id and receiverId as well as the type, whereas
            // the background depends on the type alone.
            int iconRes = formatter.getStatusIcon(friendlyMessage.getType(),
                    player.getPlayerId(),
                    friendlyMessage.getReceiverId(),
                    context);
            statusIcon.setImageResource(iconRes);
        }
    }

}
