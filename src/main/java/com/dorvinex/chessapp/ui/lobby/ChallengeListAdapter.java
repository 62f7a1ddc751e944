/*
 * Binds the current player's own challenges to RecyclerView rows, each showing the challenger's
 * photo, country flag, clock setting and rating. onBindViewHolder reads P1 of the challenge at the
 * row position and passes parts of it to private helpers. Those helpers reach Android resources
 * through the stored Context and load photos with Picasso. The only click handled is the row's
 * delete icon, which logs the action, clears the controller fragment's awaitingGameSettings flag
 * and passes the challenge id to the ChallengeActionListener. Binding and clicking both read the
 * challenges list by position, so it must not change without the adapter being notified.
 */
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

import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChallengeListAdapter extends
        RecyclerView.Adapter<ChallengeListAdapter.ChallengeViewHolder> {

    /**
     * Read by index in both onBindViewHolder and onClick, so a row's position must match its
     * challenge here.
     */
    private final List<Challenge> challenges;
    private final List<Player> players;
    private final Context context;
    /**
     * Only its awaitingGameSettings flag is touched, and only when a delete is clicked.
     */
    private final OpenChallengeFragment controller;
    /**
     * Receives the challenge id when the delete icon of a row is clicked.
     */
    private OpenChallengesAdapter.ChallengeActionListener listener;

    public ChallengeListAdapter(List<Challenge> challenges, List<Player> players, Context context, OpenChallengesAdapter.ChallengeActionListener listener, OpenChallengeFragment oc) {
        this.challenges = challenges;
        this.context = context;
        this.listener = listener;
        this.players = players;
        this.controller = oc;

    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    @Override
    public void onBindViewHolder(ChallengeViewHolder holder, int position) {
        // Every value shown comes from P1, the challenge's creator, so P1 must be non-null for
        // each challenge.
        Challenge challenge = challenges.get(position);
        String playerId = challenge.getP1().getPlayerId();
        // Load profile image
        String uri = challenge.getP1()
                .getPhotoUrl();

        loadProfileImage(holder, uri);

        setCountryFlag(holder, challenge.getP1());
        // A null result means the challenge has no clock, so the icon is hidden and setText(null)
        // leaves the time text empty.
        String values = formatClockConfig(challenge.getClock());
        if (values == null) {
            holder.clockIcon.setVisibility(View.GONE);
        } else {
            holder.clockIcon.setVisibility(View.VISIBLE);
        }
        holder.timeText.setText(values);

// ---- ELO ----
        if (challenge.getP1().getElo() == null
                || challenge.getP1().getElo() <= 0) {

            // A null or non-positive rating hides both icon and text, so a recycled row never
            // keeps a rating from an earlier challenge.
            holder.eloIcon.setVisibility(View.GONE);
            holder.eloText.setVisibility(View.GONE);

        } else {
            holder.eloIcon.setVisibility(View.VISIBLE);
            holder.eloText.setVisibility(View.VISIBLE);
            holder.eloText.setText(String.valueOf(challenge.getP1().getElo()));
        }

    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.self_challenge_row, parent, false);
        return new ChallengeViewHolder(itemView);
    }

    /**
     * Clock type 0 reads basetime and increment in milliseconds and prints whole minutes, adding
     * the increment in seconds only when it is above zero. For example, basetime 300000 and
     * increment 3000 give "5 | 3 mins", and increment 0 gives "5 mins". Any other type is a
     * per-move limit: basetime 30000 gives "30 sec/move", and 90000 gives 90 seconds, which
     * integer division turns into "1 min/move".
     */
    private String formatClockConfig(ClockConfig config) {
        if (config != null) {
            String clockTextData;
            if (config.getClockType().intValue() == 0) {
                int minutes = (int) (config.getBasetime() / 60000);
                int increment = (int) (config.getIncrement() / 1000);

                StringBuilder sb = new StringBuilder();
                sb.append(minutes);
                if (increment > 0) {
                    sb.append(" | ");
                    sb.append(increment);
                }
                sb.append(" mins");
                clockTextData = sb.toString();
            } else {
                int seconds = (int) (config.getBasetime() / 1000);
                if (seconds > 59) {
                    clockTextData = String.valueOf(seconds / 60) + " min/move";
                } else {
                    clockTextData = String.valueOf(seconds ) + " sec/move";
                }
            }
            return clockTextData;
        }
        return null;
    }

    private void setCountryFlag(ChallengeViewHolder holder, Player player) {
        // The flag is looked up by name, so the lowercased country code must match a drawable name
        // in the app package.
        if (!TextUtils.isEmpty(player.getCountry())) {
            String countryCode = player.getCountry();

            // Fix reserved drawable case
            if ("do".equalsIgnoreCase(countryCode)) {
                // A code of "DO" becomes "DOm", and after lowercasing the drawable looked up is
                // "dom".
                countryCode += "m";
            }

            int resId = context.getResources()
                    .getIdentifier(
                            countryCode.toLowerCase(),
                            "drawable",
                            context.getPackageName()
                    );

            holder.countryFlag.setBackgroundResource(resId);

        } else {
            // A player with no country, null or empty, gets the drawable named "xyz".
            int resId = context.getResources()
                    .getIdentifier(
                            "xyz",
                            "drawable",
                            context.getPackageName()
                    );

            holder.countryFlag.setBackgroundResource(resId);
        }
    }
    /**
     * ViewHolder
     */
    public class ChallengeViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        View greenDot;
        TextView eloText;
        LinearLayout acceptButton;
        RoundedImageView profileImage;
        ImageView favouriteIcon;
        ImageView countryFlag;
        ImageView deleteButton;
        ImageView sideIndicator;
        ImageView eloIcon;

        ImageView clockIcon;
        TextView timeText;


        public ChallengeViewHolder(View itemView) {
            super(itemView);
            eloText = itemView.findViewById(R.id.elorating);
            timeText = itemView.findViewById(R.id.timetext);
            profileImage = itemView.findViewById(R.id.profile_image);
            favouriteIcon = itemView.findViewById(R.id.favourite_image);
            acceptButton = itemView.findViewById(R.id.acceptbtn);
            greenDot =  itemView.findViewById(R.id.green_dot);
            sideIndicator = itemView.findViewById(R.id.sideindicator);
            eloIcon = itemView.findViewById(R.id.eloicon);
            clockIcon = itemView.findViewById(R.id.clockicon);
            countryFlag = itemView.findViewById(R.id.countryFed);
            deleteButton = itemView.findViewById(R.id.delete);
            // Only the delete icon gets a listener, so onClick handles nothing else.
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete) {
                // ---- Own challenge ----
                Challenge challenge1 =
                        challenges.get(getLayoutPosition());
                OpenChallengeFragment.logScreenEvent(context, "delete");
                OpenChallengeFragment.logOpenChallengeAction(context, challenge1.getChallengeId(), "delete", challenge1.getChallengeCreateDate());
                // The flag is cleared before the cancel is sent on to the listener.
                controller.awaitingGameSettings = false;
                listener.onCancelChallenge(challenge1.getChallengeId());
            }
        }
    }

    /**
     * A null uri shows the blank profile drawable. Otherwise Picasso shows that same drawable
     * while the photo loads and again if loading fails.
     */
    private void loadProfileImage(
            ChallengeViewHolder holder, String uri) {
        if (uri != null) {


            Uri photo = Uri.parse(uri);




            Picasso.with(context)
                    .load(photo)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(holder.profileImage);



        }
        else {
            // Cancelling first stops a load started when this recycled row showed another
            // challenge from replacing the blank image later.
            Picasso.with(context).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.ic_blank_profile);
        }


    }
}
