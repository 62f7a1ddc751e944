/*
 * Fills each conversation row with the other player's photo, country flag, online dot, display
 * name, last message, unread count and time, and opens a chat screen when a row is tapped.
 * onBindViewHolder drives the binding through the private helpers. The online dot and the tapped
 * player's status both come from the players list given at construction, so a status change only
 * shows once a new adapter is built with a newer list. The view holder's tap handler reads the
 * conversations list by layout position, then replaces the activity's main content with a
 * ChatFragment and adds that change to the back stack.
 */
package com.dorvinex.chessapp.ui.conversation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.MessageConversation;
import com.dorvinex.chessapp.pojo.MessagePlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    /**
     * Row positions index straight into this list, both when binding and when handling taps.
     */
    private final List<MessageConversation> conversations;
    private final Context context;
    /**
     * Players whose status feeds the online dot; it may be null, in which case every row gets the
     * fallback status.
     */
    private final List<Player> players;
    /**
     * Activity whose fragment manager hosts the chat screen opened on tap.
     */
    private final AppCompatActivity activity;
    /**
     * Passed to buildChallenge as the first player of every chat opened from this list.
     */
    private final Player currentPlayer;

    public ConversationAdapter(List<MessageConversation> conversations, List<Player> players, Player currentPlayer, Context ctx, AppCompatActivity context) {
        this.conversations = conversations;
        this.context = ctx;
        this.players = players;
        this.activity = context;
        this.currentPlayer = currentPlayer;
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        View v = LayoutInflater.from(p0.getContext()).inflate(R.layout.conversation_row, p0, false);
        ConversationViewHolder vh = new ConversationViewHolder(v);
        return vh;
    }

    /**
     * Linear scan that returns the status of the first player whose id and display name are both
     * set and whose id equals playerId. With a null list or no match it returns 3, which is
     * neither 1 nor 2 in onBindViewHolder, so the dot is hidden.
     */
    private int getPlayerStatus(String playerId) {
        if (players != null) {
            for (Player player : players) {
                if (hasIdentity(player) && player.getPlayerId().equals(playerId)) {
                    return player.getStatus();
                }
            }
        }
        return 3;
    }

    /**
     * The time is held as an untyped object whose text must parse as a long, so "1500" gives
     * 1500L; any other text throws NumberFormatException during binding.
     */
    private String formatTime(Object time) {
        return ChessAppUtils.formatTimestamp(Long.parseLong(time.toString()));
    }

    private boolean hasIdentity(Player player) {
        return player.getPlayerId() != null && player.getDisplayName() != null;
    }

    /**
     * Resolves the flag drawable by name at runtime, so a country of "US" looks up "us" and "DO"
     * becomes "DOm", then "dom". getIdentifier returns 0 when no drawable has that name, and
     * setBackgroundResource(0) leaves the flag with no background.
     */
    private void bindCountryFlag(ConversationViewHolder holder, MessagePlayer playerInfo) {
        if (!TextUtils.isEmpty(playerInfo.getCountry())) {
            String countryCode = playerInfo.getCountry();
            // "do" is a Java keyword and cannot be a resource name, so that flag is stored as "dom"
            if ("do".equalsIgnoreCase(countryCode)) {
                countryCode = countryCode + "m";
            }
            int resId = context.getResources().getIdentifier(countryCode.toLowerCase(),
                    "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(resId);
        } else {
            // Rows with no country still set a fixed drawable, so a recycled row never keeps the
            // previous player's flag.
            int placeholderId = context.getResources().getIdentifier("xyz",
                    "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(placeholderId);
        }
    }

    private void bindProfileImage(ConversationViewHolder holder, MessagePlayer playerInfo) {
        // Cancelling first matters because rows are recycled: a load still running for the row's
        // previous player would otherwise land here after the blank image is set.
        if (playerInfo == null || playerInfo.getPhotoUrl() == null) {
            Picasso.with(context).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.ic_blank_profile);
            return;
        }
        Uri imageUri = Uri.parse(playerInfo.getPhotoUrl());
        Picasso.with(context)
                .load(imageUri)
                .placeholder(R.drawable.ic_blank_profile)
                .error(R.drawable.ic_blank_profile)
                .into(holder.profileImage);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty list rather than throwing.
        return conversations != null ? conversations.size() : 0;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        MessageConversation conversation = conversations.get(position);
        MessagePlayer playerInfo = conversation.getPlayer();
        bindProfileImage(holder, playerInfo);
        bindCountryFlag(holder, playerInfo);
        // Status 1 shows the green dot and 2 the orange dot. Anything else, including the fallback
        // 3, hides the dot with GONE.
        int status = getPlayerStatus(playerInfo.getPlayerId());
        if (status == 1) {
            holder.onlineStatusDot.setVisibility(View.VISIBLE);
            holder.onlineStatusDot.setBackgroundResource(R.drawable.online_green_dot);
        } else if (status == 2) {
            holder.onlineStatusDot.setVisibility(View.VISIBLE);
            holder.onlineStatusDot.setBackgroundResource(R.drawable.orange_dot_white_border);
        } else {
            holder.onlineStatusDot.setVisibility(View.GONE);
        }
        holder.displayNameText.setText(playerInfo.getDisplayName());
        holder.lastMessageText.setText(conversation.getChatMsg().getMessage());
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout is the same
        // whether or not there are unread messages.
        if (conversation.getUnreadMsgCnt() > 0) {
            holder.unreadCountText.setVisibility(View.VISIBLE);
            holder.unreadCountText.setText(String.valueOf(conversation.getUnreadMsgCnt()));
        } else {
            holder.unreadCountText.setVisibility(View.INVISIBLE);
        }
        holder.timeText.setText(formatTime(conversation.getMessageTime()));
    }

    /**
     * Holds one row's views. Only the row layout registers this holder as click listener, so
     * onClick acts on that id alone.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView displayNameText;
        public TextView lastMessageText;
        public TextView timeText;
        public TextView unreadCountText;
        public ImageView profileImage;
        public ImageView countryFlag;
        public View onlineStatusDot;

        public RelativeLayout conversationRow;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            displayNameText = itemView.findViewById(R.id.display_name);
            lastMessageText = itemView.findViewById(R.id.lastmessage);
            timeText = itemView.findViewById(R.id.timetext);
            unreadCountText = itemView.findViewById(R.id.msgcount);
            profileImage = itemView.findViewById(R.id.profileImg);
            countryFlag = itemView.findViewById(R.id.countryFed);
            onlineStatusDot = itemView.findViewById(R.id.onlinestatus);
            conversationRow = itemView.findViewById(R.id.conversation);

            conversationRow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conversation:
                    // getLayoutPosition maps the tapped row back to its conversation in the list
                    // this adapter was built with.
                    MessageConversation messageConversation = conversations.get(getLayoutPosition());
                    MessagePlayer chatPlayerData = messageConversation.getPlayer();
                    final Player chatPlayer = MessagePlayer.getPlayer(chatPlayerData);
                    // The player is rebuilt from the conversation's stored data, so its user type
                    // and status are set here before the challenge is built. The status comes from
                    // the same lookup that drives the row's dot.
                    chatPlayer.setUserType(1);
                    chatPlayer.setStatus(getPlayerStatus(chatPlayer.getPlayerId()));
                    final LocalChallenge challenge = ConversationManager.buildChallenge(currentPlayer, chatPlayer);
                    ChatFragment chatFragment = ChatFragment.newInstance(challenge, 65, true);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, chatFragment)
                            .addToBackStack(null).commit();
                    break;

                default:
                    break;
            }
        }
    }
}
