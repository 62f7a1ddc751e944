/*
 * Lists search results as rows showing a photo, a display name and a user name, each row wrapping
 * a Player inside an OnlinePlayer. Tapping either the row or its chat icon hands that row's player
 * to the PlayerActionListener's onPlayerInvited, so what follows is decided by the listener the
 * caller supplies.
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

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.ui.ongoing.OnlinePlayer;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.PlayerActionListener;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConversationSearchAdapter extends RecyclerView.Adapter<ConversationSearchAdapter.ConversationSearchViewHolder> {

    /**
     * Search results; a null list shows no rows. Row positions index straight into it for both
     * binding and taps.
     */
    private final List<OnlinePlayer> items;
    private final Context context;
    private final PlayerActionListener listener;

    public ConversationSearchAdapter(List<OnlinePlayer> items, PlayerActionListener listener, Context ctx) {
        this.items = items;
        this.context = ctx;
        this.listener = listener;
    }

    private void bindPhoto(ConversationSearchViewHolder holder, Player player) {
        // TextUtils.isEmpty treats null and "" alike, so either one shows the blank profile image.
        // The pending Picasso load is cancelled first so that a recycled row can't be overwritten
        // by its previous player's photo.
        if (TextUtils.isEmpty(player.getPhotoUrl())) {
            Picasso.with(context).cancelRequest(holder.photoImage);
            holder.photoImage.setImageResource(R.drawable.ic_blank_profile);
        } else {
            Uri imageUri = Uri.parse(player.getPhotoUrl());
            Picasso.with(context)
                    .load(imageUri)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(holder.photoImage);
        }
    }

    @Override
    public ConversationSearchViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        View v = LayoutInflater.from(p0.getContext()).inflate(R.layout.conversation_search_row, p0, false);
        ConversationSearchViewHolder vh = new ConversationSearchViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ConversationSearchViewHolder holder, int position) {
        // Each row unwraps the Player from its OnlinePlayer; nothing else from the wrapper is
        // used.
        Player player = items.get(position).getPlayer();
        bindPhoto(holder, player);
        holder.nameText.setText(player.getDisplayName());
        holder.usernameText.setText(player.getUserName());
    }

    public class ConversationSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText;
        public TextView usernameText;
        public ImageView photoImage;
        public ImageView chatIcon;
        public RelativeLayout friendRow;

        public ConversationSearchViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.display_name);
            usernameText = itemView.findViewById(R.id.username);
            photoImage = itemView.findViewById(R.id.displayImg);
            chatIcon = itemView.findViewById(R.id.chaticon);
            friendRow = itemView.findViewById(R.id.friend_row);
            // Both the row and the icon use this holder as listener, and onClick treats the two
            // ids the same way.
            friendRow.setOnClickListener(this);
            chatIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.friend_row:
                case R.id.chaticon:
                    // getLayoutPosition maps the tapped view back to its entry in items.
                    Player player = items.get(getLayoutPosition()).getPlayer();
                    listener.onPlayerInvited(player);
                    break;
                default:
                    break;
            }
        }
    }
}
