/*
 * Shows pending friend requests in a RecyclerView, one row per FriendItem with photo, country
 * flag, status dot and name. Rows read the item slots filled by FriendListFragment2.toFriendItem.
 * Taps go to a FriendRequestListener: the row or the arrow opens the profile, and block reports
 * the whole player. Accept and reject remove the row and report the player id and name. The list
 * passed in is stored as given, so those removals also change the caller's list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.ViewHolder> {

    List<FriendItem> friends;
    private final FriendRequestListener listener;
    private Context context;

    /**
     * Logs which row action was used under the "pendinglist" UI action.
     */
    private void saveSelectedTab(String selectedTab) {

        ChessAppUtils.logUiAction(context, "pendinglist", selectedTab);
    }

    public FriendRequestAdapter(FriendRequestListener listener, List<FriendItem> friendList, Context context) {

        this.friends = friendList;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Picks the flag drawable named after the lowercased country code, for example "US" gives us.
     * An unknown code gives id 0, and setBackgroundResource(0) removes the background, so no flag
     * shows. An empty code uses the "xyz" drawable.
     */
    private void setRowBackground(ViewHolder holder, String country) {

        if (!TextUtils.isEmpty(country)) {
            // "do" is a Java keyword, so that flag drawable is named "dom"
            if (country.equalsIgnoreCase("do"))
                country += "m";
            int resId = context.getResources().getIdentifier(country.toLowerCase(), "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(resId);
        } else {
            int resId = context.getResources().getIdentifier("xyz", "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(resId);
        }
    }

    /**
     * An empty URL cancels any Picasso load still pending for this recycled ImageView, so an older
     * image cannot land on top of the blank placeholder.
     */
    private void loadProfileImage(ViewHolder holder, String url) {

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Picasso.with(context).load(uri).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(holder.profileImage);
        } else {
            Picasso.with(context).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.ic_blank_profile);
        }

    }

    /**
     * wins holds the online status: 2 shows the orange dot, 1 the green one, and anything else
     * hides it.
     */
    private void setStatusDot(ViewHolder holder, int score) {

        if (score == 2) {
            holder.greenDot.setVisibility(View.VISIBLE);
            holder.greenDot.setBackgroundResource(R.drawable.orange_dot_white_border);
        }
        else if (score == 1) {
            holder.greenDot.setVisibility(View.VISIBLE);
            holder.greenDot.setBackgroundResource(R.drawable.online_green_dot);

        } else {
            holder.greenDot.setVisibility(View.VISIBLE);
            holder.greenDot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (friends == null || friends.size() == 0)
            return 0;
        return friends.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FriendItem item = friends.get(position);
        // country holds the photo URL and username the country code, as packed by toFriendItem.
        loadProfileImage(holder, item.getCountry());
        setRowBackground(holder, item.getUsername());
        setStatusDot(holder, item.getWins());
        holder.displayName.setText(item.getDisplayName());

    }

    @Override
    public FriendRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_row, parent, false);
        return new FriendRequestAdapter.ViewHolder(v);
    }

    /**
     * Lists the actions a row reports. Accept and reject pass the player id and display name;
     * profile and block pass a Player built by toPlayer.
     */
    public interface FriendRequestListener {
        void onProfileClicked(Player player);
        void onAcceptClicked(String hisPid, String name);
        void onRejectClicked(String hisPid, String name);
        void onBlockClicked(Player player);
    }

    /**
     * Registers itself as the click listener for the row, arrow, accept, reject, swipe layout and
     * block area; onClick tells them apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView profileImage;
        public TextView displayName;
        public LinearLayout eloLayout;
        public ImageView enterIcon;
        public RelativeLayout friendRow;
        public final ImageView countryFlag;
        public View greenDot;
        private final ImageView acceptButton;
        private final ImageView rejectButton;
        public LinearLayout blockLayout;
        public View itemView;
        SwipeLayout swipeLayout;

        public ViewHolder(View itemView) {

            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            displayName = itemView.findViewById(R.id.display_name);
            greenDot = itemView.findViewById(R.id.green_dot);
            acceptButton = itemView.findViewById(R.id.acceptbtn);
            friendRow = itemView.findViewById(R.id.friend_row);
            enterIcon = itemView.findViewById(R.id.entericon);
            eloLayout = itemView.findViewById(R.id.elolayout);
            // Starts visible; setStatusDot sets the final state on every bind.
            greenDot.setVisibility(View.VISIBLE);
            countryFlag = itemView.findViewById(R.id.countryFed);
            rejectButton = itemView.findViewById(R.id.rejectbtn);
            blockLayout = itemView.findViewById(R.id.block);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

            swipeLayout.setOnClickListener(this);
            this.itemView = itemView;
            friendRow.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
            enterIcon.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            swipeLayout.setOnClickListener(this::onClick);
            blockLayout.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {

            // NO_POSITION means the row was removed or is not yet laid out, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;

            // The item is read before any removal, so the listener still gets its id and name;
            // city holds the player id.
            FriendItem item = friends.get(position);
            Player otherPlayer = FriendListFragment2.toPlayer(item);

            switch (v.getId()) {

                case R.id.friend_row:
                case R.id.entericon:
                    saveSelectedTab("profile");
                    listener.onProfileClicked(otherPlayer);
                    break;

                case R.id.acceptbtn:
                    // Removes the row at once, before the listener's request completes;
                    // notifyDataSetChanged rebinds every row.
                    friends.remove(position);
                   notifyDataSetChanged();
                    listener.onAcceptClicked(item.getCity(), item.getDisplayName());
                    break;

                case R.id.rejectbtn:
                    friends.remove(position);
                    notifyDataSetChanged();
                    listener.onRejectClicked(item.getCity(), item.getDisplayName());
                    break;

                // Block keeps the row; only accept and reject remove it.
                case R.id.block:
                    listener.onBlockClicked(otherPlayer);
                    break;

            }

        }
    }
}
