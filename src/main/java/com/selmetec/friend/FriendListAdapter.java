/*
 * Binds the friend list to swipeable rows with a photo, flag, online dot, name and challenge and
 * message icons. Each tap target maps to one PlayerActionListener call. The remove action closes
 * the swipe but leaves the list unchanged, so any removal is up to the listener. Rows read
 * FriendItem fields by the same roles as the blocked list: image from country, flag from username,
 * status from wins.
 */
package com.selmetec.friend;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.PlayerActionListener;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder> {
    private Context context;

    /**
     * The caller's list is used directly. This adapter never modifies it.
     */
    List<FriendItem> items;

    private final PlayerActionListener listener;

    public FriendListAdapter(PlayerActionListener listener,
                             List<FriendItem> data, Context context) {
        super();
        items = data;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Records a UI action under the "friendlist" label.
     */
    private void logAction(String action) {
        ChessAppUtils.logUiAction(context, "friendlist", action);
    }

    /**
     * Looks up the flag drawable by its resource name, with "xyz" for an empty code. An unknown
     * name gives id 0, which clears the background.
     */
    private void setRowBackground(FriendViewHolder view, String iso) {
        if (!TextUtils.isEmpty(iso)) {
            // "do" is a Java keyword, so that flag drawable is named "dom"
            iso = iso.equalsIgnoreCase("do") ? iso + "m" : iso;
            // For example, "DO" becomes "DOm" and then looks up "dom".
            int id = context.getResources().getIdentifier(iso.toLowerCase(), "drawable", context.getPackageName());
            view.countryFlag.setBackgroundResource(id);
        } else {
            int id = context.getResources().getIdentifier("xyz", "drawable", context.getPackageName());
            view.countryFlag.setBackgroundResource(id);

        }
    }

    /**
     * The empty case cancels any pending load, so a recycled row doesn't later show its previous
     * player's photo.
     */
    private void loadProfileImage(FriendViewHolder view, String profileImage) {
        if (!TextUtils.isEmpty(profileImage)) {
            Uri uri = Uri.parse(profileImage);
            Picasso.with(context)
                    .load(uri)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(view.profileImage);
        } else {
            Picasso.with(context).cancelRequest(view.profileImage);
            view.profileImage.setImageResource(R.drawable.ic_blank_profile);
        }
    }

    /**
     * Status 2 shows an orange dot and dims the challenge icon and makes it non-clickable. Status
     * 1 shows a green dot. Any other value hides the dot. Both of the other branches restore
     * clickability and full alpha, because a recycled holder may still carry the dimmed state from
     * a status 2 row.
     */
    private void setStatusDot(FriendViewHolder view, int score) {
        if (score == 2) {
            view.challengeIcon.setClickable(false);
            view.challengeIcon.setAlpha(0.3f);
            view.greenDot.setVisibility(View.VISIBLE);
            view.greenDot.setBackgroundResource(R.drawable.orange_dot_white_border);
        } else if (score == 1) {
            view.challengeIcon.setEnabled(true);
            view.challengeIcon.setClickable(true);
            view.challengeIcon.setAlpha(1f);
            view.greenDot.setVisibility(View.VISIBLE);
            view.greenDot.setBackgroundResource(R.drawable.online_green_dot);
        } else {
            view.challengeIcon.setEnabled(true);
            view.challengeIcon.setClickable(true);
            view.challengeIcon.setAlpha(1f);
            view.greenDot.setVisibility(View.VISIBLE);
            // This last call wins, so the dot is hidden.
            view.greenDot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list both count as zero rows.
        if (items != null && items.size() != 0)
            return items.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        FriendItem item = items.get(position);
        loadProfileImage(holder, item.getCountry());
        setRowBackground(holder, item.getUsername());
        setStatusDot(holder, item.getWins());
        holder.displayName.setText(item.getDisplayName());
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without attaching it, since RecyclerView adds it to the parent
        // itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friend_row, viewGroup, false);
        FriendViewHolder tv = new FriendViewHolder(itemView);
        return tv;
    }


    /**
     * Caches the row's views and routes each tap to the listener by the tapped view's id.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout eloLayout;
        public ImageView profileImage;
        public TextView displayName;
        public View rowView;
        public View greenDot;
        public ImageView challengeIcon;
        public LinearLayout friendRow;
        public final ImageView countryFlag;
        public ImageView enterIcon;
        public ImageView messageIcon;
        public LinearLayout removeButton;
        SwipeLayout swipeLayout;

        public FriendViewHolder(View view) {
            super(view);
            profileImage = (ImageView) view.findViewById(R.id.profile_image);
            displayName = (TextView) view.findViewById(R.id.display_name);
            greenDot = view.findViewById(R.id.green_dot);
            challengeIcon = (ImageView) view.findViewById(R.id.challengeicon);
            friendRow = (LinearLayout) view.findViewById(R.id.friend_row);
            enterIcon = (ImageView) view.findViewById(R.id.entericon);
            eloLayout = (LinearLayout) view.findViewById(R.id.elolayout);
            // The dot starts visible and setStatusDot sets its final state on each bind.
            greenDot.setVisibility(View.VISIBLE);
            countryFlag = (ImageView) view.findViewById(R.id.countryFed);
            messageIcon = (ImageView) view.findViewById(R.id.messageicon);
            removeButton = (LinearLayout) view.findViewById(R.id.remove);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);

            rowView = view;

            friendRow.setOnClickListener(this);
            challengeIcon.setOnClickListener(this);
            messageIcon.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            swipeLayout.setOnClickListener(this);
            enterIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it matches the row currently shown.
            final int pos = getLayoutPosition();
            FriendItem item = items.get(pos);
            Player player = FriendListFragment2.toPlayer(item);

            switch (view.getId()) {
                case R.id.challengeicon:
                    logAction("challenge");

                    listener.onPlayerSelected(player);
                    break;

                case R.id.messageicon:
                    listener.onPlayerInvited(player);
                    break;

                // The row and the arrow are logged as "profile" but are reported through
                // onChallengeAccepted with a null second argument.
                case R.id.entericon:
                case R.id.friend_row:
                    logAction("profile");

                    listener.onChallengeAccepted(player, null);
                    break;

                case R.id.remove:
                    // The swipe is closed before the callback, so the row isn't left open. The
                    // list itself is untouched here.
                    swipeLayout.close();

                    listener.onPlayerRemoved(player);
                    break;
            }
        }
    }
}
