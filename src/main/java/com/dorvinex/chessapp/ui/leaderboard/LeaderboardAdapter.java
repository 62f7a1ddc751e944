/*
 * Shows leaderboard rows in a RecyclerView and lets one row at a time expand to show its played,
 * won and draw counts. Binding reads the shared list and the single selectedPosition field. A tap
 * on a row's card changes that position and rebinds every row, so opening one row closes whichever
 * row was open before. Photos load through Picasso, and flags are drawables looked up by name,
 * both using the owning fragment's context and resources.
 */
package com.dorvinex.chessapp.ui.leaderboard;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.pojo.LeaderBoardPojo;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.ViewHolder> {
    /**
     * Held by reference, so changes made to this list elsewhere show up at the next bind.
     */
    private final List<LeaderBoardPojo> items;
    private final LeaderboardFragment fragment;
    /**
     * Index of the expanded row, or -1 when no row is expanded; onBindViewHolder shows details
     * only for the row whose position equals it.
     */
    private int selectedPosition = -1;

    public LeaderboardAdapter(List<LeaderBoardPojo> items, LeaderboardFragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * Holds one row's views; the whole card is the click target, and a tap toggles that row's
     * expanded state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView nameText;
        public final TextView ratingText;
        public final RoundedImageView photo;
        private final CardView card;
        private final TextView rankText;
        private final ImageView favoriteIcon;
        private final LinearLayout playedDetails;
        private final TextView playedText;
        private final TextView wonText;
        private final TextView drawText;
        private final ImageView countryFlag;

        public ViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.name);
            this.ratingText = view.findViewById(R.id.rating);
            this.photo = view.findViewById(R.id.image);
            this.card = view.findViewById(R.id.leader_row);
            this.rankText = view.findViewById(R.id.ranktext);
            this.favoriteIcon = view.findViewById(R.id.fav_image);
            this.playedDetails = view.findViewById(R.id.playeddetails);
            this.playedText = view.findViewById(R.id.played);
            this.wonText = view.findViewById(R.id.won);
            this.drawText = view.findViewById(R.id.draw);
            this.countryFlag = view.findViewById(R.id.countryFed);
            this.card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.leader_row) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter is
                // updating, which the range check below filters out.
                int pos = getAdapterPosition();
                if (LeaderboardAdapter.this.selectedPosition != pos) {
                    pos = getAdapterPosition();
                    // Selection and the analytics events only happen when pos is non-negative
                    // and below the list size.
                    if (pos >= 0 && LeaderboardAdapter.this.items.size() > pos) {
                        LeaderboardAdapter.this.selectedPosition = pos;
                        ChessAppUtils.logUiAction(LeaderboardAdapter.this.fragment.getContext(), "leaderboard", "clklst");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("viewed", LeaderboardAdapter.this.items.get(pos).getPlayerId());
                        ChessAppUtils.logEventWithParams(LeaderboardAdapter.this.fragment.getContext(), "Leaderboard", params);
                    }
                } else {
                    // Tapping the expanded row again collapses it, and no analytics are logged for
                    // a collapse.
                    LeaderboardAdapter.this.selectedPosition = -1;
                }
                // A full rebind is needed because two rows change visibility: the newly selected
                // one and the one that was expanded before.
                LeaderboardAdapter.this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public LeaderboardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView attaches the row itself but still gets the
        // parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * A null or empty code clears the flag image. Otherwise the drawable named by the
     * lowercased code is looked up, and getIdentifier returns 0 when no such drawable exists.
     */
    private void setCountryFlag(String code, ImageView flag) {
        if (!TextUtils.isEmpty(code)) {
            String resName = code;
            // "do" is a Java keyword and cannot name a drawable
            if ("do".equalsIgnoreCase(code)) {
                // For example "DO" becomes "DOm", which is lowercased below to "dom".
                resName = code + "m";
            }
            int resId = this.fragment.getResources().getIdentifier(resName.toLowerCase(), "drawable", this.fragment.getContext().getPackageName());
            flag.setImageResource(resId);
        } else {
            flag.setImageDrawable(null);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LeaderBoardPojo player = this.items.get(position);
        // Even positions get a white background and odd ones a slightly grey one, giving striped
        // rows.
        if (position % 2 == 0) {
            holder.card.setCardBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.card.setCardBackgroundColor(Color.parseColor("#fafafa"));
        }
        holder.nameText.setText(player.getDisplayName());
        if (player.getElo() != null) {
            // Drops the fractional part as text, so "1523.7" becomes "1523"; a value without a dot
            // is shown whole.
            holder.ratingText.setText(player.getElo().split("\\.")[0]);
        } else {
            holder.ratingText.setText("");
        }
        if (!TextUtils.isEmpty(player.getPhotoUrl())) {
            // The same drawable serves as placeholder and error image, so a failed load looks the
            // same as a player without a photo.
            Picasso.with(this.fragment.getContext()).load(player.getPhotoUrl()).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(holder.photo);
        } else {
            // Holders are recycled, so a load still pending from an earlier binding could replace
            // the blank image unless it is cancelled here.
            Picasso.with(this.fragment.getContext()).cancelRequest(holder.photo);
            holder.photo.setImageResource(R.drawable.ic_blank_profile);
        }
        setCountryFlag(player.getCountry(), holder.countryFlag);
        // For example rank "3" gives "3rd" with len 4, so characters 2 to 4 ("rd") are raised and
        // shrunk; "NA" has length 2, and formatRank leaves it plain.
        String rankText = LeaderboardPresenter.toOrdinal(player.getRank());
        int len = rankText.length();
        holder.rankText.setText(this.fragment.formatRank(rankText, len - 2, len));
        if (player.isFavorite()) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_fav_fill);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_fav);
        }
        // Counts arrive as strings, and a missing count shows a dash.
        if (player.getWonCnt() != null) {
            holder.wonText.setText(player.getWonCnt());
        } else {
            holder.wonText.setText("-");
        }
        if (player.getDrawCnt() != null) {
            holder.drawText.setText(player.getDrawCnt());
        } else {
            holder.drawText.setText("-");
        }
        if (player.getPlayedCnt() != null) {
            holder.playedText.setText(player.getPlayedCnt());
        } else {
            holder.playedText.setText("-");
        }
        int i = this.selectedPosition;
        // Only the selected row shows details, and a recycled holder is hidden again unless its
        // new position matches.
        if (i == -1 || i != position) {
            holder.playedDetails.setVisibility(View.GONE);
        } else {
            holder.playedDetails.setVisibility(View.VISIBLE);
        }
    }
}
