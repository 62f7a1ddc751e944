/*
 * Binds the blocked-players list passed in by the fragment to rows showing a photo, flag, online
 * dot and name. Row and arrow taps become profile requests to the listener. An unblock tap removes
 * the row from the shared list at once, then hands the player's id and name to the listener, which
 * calls the server. Rows are refilled from FriendItem fields by the roles set in
 * BlockedListPresenter.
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

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.List;

class BlockedListAdapter extends RecyclerView.Adapter<BlockedListAdapter.BlockedViewHolder> {
    private static final String TAG = FriendRequestAdapter.class.getSimpleName();
    private Context context;

    private final BlockedListActions listener;

    public interface BlockedListActions {
        void onProfileClick(Player player);

        void onUnblockClick(String playerId, String name);
    }

    /**
     * This is the caller's list itself, not a copy, so the removal in onClick changes the list the
     * presenter built.
     */
    List<FriendItem> items;

    public BlockedListAdapter(BlockedListActions listener, List<FriendItem> data, Context context) {
        super();
        items = data;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Records a UI action under the "pendinglist" label.
     */
    private void logAction(String action) {
        ChessAppUtils.logUiAction(context, "pendinglist", action);
    }

    /**
     * Looks up the flag drawable by its resource name. An empty code falls back to the "xyz"
     * drawable. If no drawable has the name, getIdentifier returns 0, and setBackgroundResource(0)
     * clears the background.
     */
    private void setRowBackground(BlockedViewHolder view, String iso) {
        if (!TextUtils.isEmpty(iso)) {
            // "do" is a Java keyword, so that flag drawable is named "dom"
            iso = iso.equalsIgnoreCase("do") ? iso + "m" : iso;
            // For example, "DO" becomes "DOm", which lowercases to "dom", while "FR" looks up
            // "fr".
            int id = context.getResources().getIdentifier(iso.toLowerCase(), "drawable", context.getPackageName());
            view.countryFlag.setBackgroundResource(id);
        } else {
            int id = context.getResources().getIdentifier("xyz", "drawable", context.getPackageName());
            view.countryFlag.setBackgroundResource(id);

        }
    }

    /**
     * An empty URL first cancels any pending Picasso load. Otherwise a recycled holder could later
     * receive an image from its previous row.
     */
    private void loadProfileImage(BlockedViewHolder view, String profileImage) {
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
     * Status 2 shows an orange dot and 1 a green dot. Any other value, such as the 3 the presenter
     * uses for players not found online, hides the dot.
     */
    private void setStatusDot(BlockedViewHolder view, int score) {
        if (score == 2) {
            view.greenDot.setVisibility(View.VISIBLE);
            view.greenDot.setBackgroundResource(R.drawable.orange_dot_white_border);
        } else if (score == 1) {
            view.greenDot.setVisibility(View.VISIBLE);
            view.greenDot.setBackgroundResource(R.drawable.online_green_dot);
        } else {
            view.greenDot.setVisibility(View.VISIBLE);
            // This second call wins, so the dot ends up GONE.
            view.greenDot.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list both count as zero rows.
     */
    @Override
    public int getItemCount() {
        if (items != null && items.size() != 0)
            return items.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(BlockedViewHolder holder, int position) {
        FriendItem item = items.get(position);
        // Fields are read by their stored roles: the image URL comes from country, the flag code
        // from username and the online status from wins.
        loadProfileImage(holder, item.getCountry());
        setRowBackground(holder, item.getUsername());
        setStatusDot(holder, item.getWins());
        holder.displayName.setText(item.getDisplayName());
    }

    @Override
    public BlockedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without attaching it, since RecyclerView adds it to the parent
        // itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blocked_row, viewGroup, false);
        BlockedViewHolder tv = new BlockedViewHolder(itemView);
        return tv;
    }

    /**
     * Caches the row's views and handles its three tap targets itself. It reads the adapter's
     * items and listener.
     */
    public class BlockedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView profileImage;
        public TextView displayName;
        public View rowView;
        public View greenDot;
        public RelativeLayout friendRow;
        public final ImageView countryFlag;
        public ImageView enterIcon;
        private final LinearLayout unblockButton;

        public BlockedViewHolder(View view) {
            super(view);
            profileImage = (ImageView) view.findViewById(R.id.profile_image);
            displayName = (TextView) view.findViewById(R.id.display_name);
            greenDot = view.findViewById(R.id.green_dot);
            friendRow = (RelativeLayout) view.findViewById(R.id.friend_row);
            enterIcon = (ImageView) view.findViewById(R.id.entericon);
            // The dot starts visible and setStatusDot decides its final state on each bind.
            greenDot.setVisibility(View.VISIBLE);
            countryFlag = (ImageView) view.findViewById(R.id.countryFed);
            unblockButton = view.findViewById(R.id.unblock);

            rowView = view;

            friendRow.setOnClickListener(this);
            enterIcon.setOnClickListener(this);
            unblockButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so after earlier removals it still points at the
            // row the user sees.
            final int pos = getLayoutPosition();
            FriendItem item = items.get(pos);

            Player player = FriendListFragment2.toPlayer(item);
            int id = view.getId();

            // Both the row and the arrow open the profile.
            if (id == R.id.entericon || id == R.id.friend_row) {
                logAction("profile");

                listener.onProfileClick(player);
            } else if (id == R.id.unblock) {
                // The row is removed before the server answers, so it stays gone even if the
                // unblock fails. notifyDataSetChanged redraws every remaining row.
                items.remove(pos);
                notifyDataSetChanged();

                // The player id passed on is read from the item's city field.
                listener.onUnblockClick(item.getCity(), item.getDisplayName());
            }
        }
    }
}
