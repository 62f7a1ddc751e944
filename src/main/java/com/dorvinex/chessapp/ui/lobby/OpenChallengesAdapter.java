package com.dorvinex.chessapp.ui.lobby;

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

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.fed.FedVO;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Binds open lobby challenges to rows showing the creator's photo, status dot, flag, time control,
 * rating and side. Each row's button deletes or accepts depending on whether the current player
 * created the challenge. The challenges and challengeIds lists are parallel, and a row position
 * indexes both. The player list only feeds the status dot, and the federation table, loaded once
 * in the constructor, turns full country names into two-letter codes for the flag lookup. Button
 * taps go to the ChallengeActionListener passed in by the fragment.
 */
public class OpenChallengesAdapter extends RecyclerView.Adapter<OpenChallengesAdapter.ChallengeViewHolder> {
    private final List<Challenge> challenges;
    /**
     * Must stay in the same order and have the same length as challenges, since onClick reads the
     * id for a row by its position.
     */
    List<String> challengeIds;
    private final List<Player> players;
    private final Player currentPlayer;
    private ChallengeActionListener listener;
    private final Context context;
    /**
     * Loaded once per adapter; onBindViewHolder scans it only for countries longer than two
     * characters.
     */
    private final Hashtable<String, FedVO> fedsByCountry;


    @Override
    public int getItemCount() {
        return challenges.size();
    }

    public OpenChallengesAdapter(List<Challenge> challengeList,List<String> challengeIds, List<Player> playerList,
                                 Context context, Player self, ChallengeActionListener actionListener) {
        this.challenges = challengeList;
        this.context = context;
        this.listener = actionListener;
        this.currentPlayer = self;
        this.players = playerList;
        this.challengeIds = challengeIds;
        fedsByCountry = ChessAppUtils.loadFedTable(context);
    }


    /**
     * Linear search by player id. A null player list, or an id that is not in it, gives 3, which
     * shows the red dot.
     */
    private int getPlayerStatus(String playerId) {
        if (players != null) {
            for (Player player : players) {
                if (player.getPlayerId() != null && player.getPlayerId().equals(playerId)) {
                    return player.getStatus();
                }
            }
        }
        return 3; // Status used when the player is not in the list
    }

    @Override
    public void onBindViewHolder(ChallengeViewHolder holder, int position) {
        Challenge challenge = challenges.get(position);
        // P1 is the creator; its id decides the status dot, the button text and which side is
        // shown.
        String playerId = challenge.getP1().getPlayerId();

        int status = getPlayerStatus(playerId);
        holder.greenDot.setVisibility(View.VISIBLE);
        if (status == 2) {
            holder.greenDot.setBackgroundResource(R.drawable.orange_dot_white_border);
        } else if (status == 3) {
            holder.greenDot.setBackgroundResource(R.drawable.red_dot_white_border);
        } else if (status == 1) {
            holder.greenDot.setBackgroundResource(R.drawable.online_green_dot);
        }

        String imageUrl = challenge.getP1().getPhotoUrl();
        if (imageUrl != null) {
            Uri photoUri = Uri.parse(imageUrl);
            Picasso.with(context)
                    .load(photoUri)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(holder.avatarImage);
        } else {
            // Cancelling the pending load stops an image requested for a recycled row from
            // replacing the blank avatar after it is set.
            Picasso.with(context).cancelRequest(holder.avatarImage);
            holder.avatarImage.setImageResource(R.drawable.ic_blank_profile);
        }

        if (!TextUtils.isEmpty(challenge.getP1().getCountry())) {
            String countryCode = challenge.getP1().getCountry();
            // A value longer than two characters is treated as a country name and matched,
            // ignoring case, against the federation table. If nothing matches, the full name is
            // used as the drawable name.
            if (challenge.getP1().getCountry().length() > 2) {
                for (Map.Entry<String, FedVO> entry : fedsByCountry.entrySet()) {
                    FedVO fed = entry.getValue();
                    if (challenge.getP1().getCountry().toLowerCase().equals(fed.countryName.toLowerCase())) {
                        countryCode = fed.ISO2;
                        break;
                    }
                }
            }

            // Only this code is changed: "DO" becomes "DOm", which is lowercased to the drawable
            // name "dom".
            if ("do".equalsIgnoreCase(countryCode)) {
                countryCode = countryCode + "m";
            }

            // getIdentifier returns 0 when no drawable has that name, and a background of 0 shows
            // no flag.
            int flagResId = context.getResources().getIdentifier(
                    countryCode.toLowerCase(), "drawable", context.getPackageName());

            holder.countryFlag.setBackgroundResource(flagResId);
        } else  {
            int resourceId = context.getResources().getIdentifier(
                    "xyz", "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(resourceId);
        }

        String timeControl = formatTimeControl(challenge.getClock());
        // Without a clock the icon is hidden and the time text is set to null, which clears text
        // left over from a recycled row.
        if (timeControl == null) {
            holder.clockIcon.setVisibility(View.GONE);
        } else
            holder.clockIcon.setVisibility(View.VISIBLE);
        holder.timeText.setText(timeControl);
        holder.nameText.setText(challenge.getP1().getDisplayName());

// Check if the challenge is created by the current logged-in user
        if (playerId.equals(currentPlayer.getPlayerId())) {
            holder.acceptText.setText(R.string.delete);
            holder.favouriteImage.setVisibility(View.GONE);

            // Show the side chosen by the current user
            if (challenge.getColor() == 1) {
                holder.sideIndicator.setBackgroundResource(R.drawable.ic_black_indicator);
            } else if (challenge.getColor() == 0) {
                holder.sideIndicator.setBackgroundResource(R.drawable.ic_white_indicator);
            } else {
                holder.sideIndicator.setBackgroundResource(R.drawable.ic_random_indicator);
            }
        } else {
            // Challenge created by someone else
            holder.favouriteImage.setVisibility(View.VISIBLE);
            holder.acceptText.setText(R.string.accept);

            // Show what color the opponent chose, so user gets the opposite
            if (challenge.getColor() == 0) {
                // Opponent chose White → You play Black
                holder.sideIndicator.setBackgroundResource(R.drawable.ic_black_indicator);
            } else if (challenge.getColor() == 1) {
                // Opponent chose Black → You play White
                holder.sideIndicator.setBackgroundResource(R.drawable.ic_white_indicator);
            } else {
                holder.sideIndicator.setBackgroundResource(R.drawable.ic_random_indicator);
            }
        }

        // A missing or non-positive rating hides both the icon and the value, so unrated creators
        // show no number.
        if (challenge.getP1().getElo() == null || challenge.getP1().getElo() <=0) {
            holder.eloIcon.setVisibility(View.GONE);
            holder.eloText.setVisibility(View.GONE);
        } else {
            holder.eloIcon.setVisibility(View.VISIBLE);
            holder.eloText.setVisibility(View.VISIBLE);
            holder.eloText.setText(String.valueOf(challenge.getP1().getElo()));
        }



    }

    /**
     * Clock type 0 is shown as base minutes plus increment seconds: a base of 300000 and an
     * increment of 2000 give "5 | 2 mins", and an increment of 0 gives just "5 mins". Any other
     * type is per move: 30000 gives 30, shown as "30 sec/move", while 120000 gives 120 seconds,
     * which is over 59 and becomes "2 min/move". Integer division drops remainders, so 90000 shows
     * "1 min/move". Returns null when there is no clock.
     */
    private String formatTimeControl(ClockConfig clock) {
        if (clock != null) {
            int baseTime;
            int incrementTime;
            if (clock.getClockType() == 0) {
                baseTime = (int) (clock.getBasetime() / 60000);  // base in minutes
                incrementTime = (int) (clock.getIncrement() / 1000); // increment in seconds

                String timeStr = String.valueOf(baseTime);
                if (incrementTime > 0) {
                    timeStr += " | " + String.valueOf(incrementTime);
                }
                timeStr += " mins";
                return timeStr;

            } else {
                baseTime = (int) (clock.getBasetime() / 1000);
                if (baseTime > 59) {
                    baseTime = baseTime / 60;
                    return String.valueOf(baseTime) + " min/move";
                } else
                    return String.valueOf(baseTime) + " sec/move";
            }
        }
        return null;
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.openchallenges_row, viewGroup, false);
        return new ChallengeViewHolder(itemView);
    }

    /**
     * Implemented by the presenter; cancel gets the id stored in the challenge, and accept gets
     * the id from the parallel list.
     */
    public interface ChallengeActionListener {
        void onAcceptChallenge(Challenge challenge,String challengeId);
        void onCancelChallenge(String challengeId);

    }

    public class ChallengeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView timeText;
        TextView eloText;
        ImageView eloIcon;
        View greenDot;
        ImageView clockIcon;
        ImageView sideIndicator;
        RoundedImageView avatarImage;
        ImageView favouriteImage;
        LinearLayout acceptButton;
        /**
         * The text is swapped between delete and accept in onBindViewHolder, and the whole accept
         * button layout receives the click.
         */
        private final TextView acceptText;
        ImageView countryFlag;

        public ChallengeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.display_name);
            eloText = itemView.findViewById(R.id.elorating);
            timeText = itemView.findViewById(R.id.gametime);
            avatarImage = itemView.findViewById(R.id.profile_image);
            favouriteImage = itemView.findViewById(R.id.favourite_image);
            acceptButton = itemView.findViewById(R.id.acceptbtn);
            greenDot = itemView.findViewById(R.id.green_dot);
            sideIndicator = itemView.findViewById(R.id.sideindicator);
            eloIcon = itemView.findViewById(R.id.eloicon);
            clockIcon = itemView.findViewById(R.id.clockicon);
            acceptText = itemView.findViewById(R.id.acceptbtntext);
            countryFlag = itemView.findViewById(R.id.countryFed);

            // Only the accept button is clickable; taps elsewhere on the row are ignored.
            acceptButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.acceptbtn) {
                // The adapter position indexes the current lists, even while an update is
                // pending.
                int position = getAdapterPosition();
                // NO_POSITION comes back when the row is being removed or the data was just
                // replaced, and reading the lists then would use a wrong index.
                if (position == RecyclerView.NO_POSITION) return;
                Challenge challenge = challenges.get(position);

                ChessAppUtils.sendBleMessage("OPCF accept lobby = "+challenge);
                // The same button cancels the user's own challenge and accepts anyone else's,
                // decided by comparing the creator id with the current player.
                if (challenge.getP1().getPlayerId().equals(currentPlayer.getPlayerId()))
                    listener.onCancelChallenge(challenge.getChallengeId());
                else
                    listener.onAcceptChallenge(challenge, challengeIds.get(position));
            }
        }
    }
}
