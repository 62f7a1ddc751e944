/*
 * Shows challenges from a shared list as RecyclerView rows and turns taps on those rows into
 * actions on the owning OngoingMatchesFragment. Each bind picks one of three row layouts from the
 * challenge's subtype, its game status and whether the local player is P1, then fills the name,
 * flag, elo, colour and time-control views. One CountDownTimer held by the adapter counts down the
 * expiry window of the local player's own waiting challenges, and binding rows restarts or cancels
 * it. Reject and delete remove the tapped challenge from the list in place; accept, reject and
 * delete then refresh the whole list.
 */
package com.dorvinex.chessapp.ui.ongoing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.async.ChallengeSubmitTask;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.profile.OpponentProfileFragment;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder> {
    /**
     * The list is the caller's own reference, not a copy, so removals made by the click handlers
     * are visible to whoever passed it in.
     */
    public List<Challenge> challenges;
    OngoingMatchesFragment listener;
    Context context;

    /**
     * The local player passed in; every own-challenge test compares its id with the challenge's P1
     * id.
     */
    Player player;

    /**
     * There is one timer for the whole adapter, not one per row: only the most recently started
     * countdown runs, and it writes into the holder it was started with.
     */
    private android.os.CountDownTimer countDownTimer;
    AppCompatActivity activity;

    public ChallengeAdapter(List<Challenge> challenges, AppCompatActivity activity, Player player, Context context, OngoingMatchesFragment listener) {
        this.challenges = challenges;
        this.activity = activity;
        this.player = player;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the milliseconds left in the expiry window of a challenge whose P1 is the local
     * player, or 0 when nothing should be counted. Types 10 and 16 get a 10000 ms window and all
     * others get 180000 ms. Example: a challenge created 60000 ms ago with the 3-minute window
     * gives 180000 - 60000 = 120000. Once the window has passed, the challenge is sent with status
     * 12 and submitted through ChallengeManager2 as a side effect, and 0 is still returned.
     */
    private long getRemainingTime(ChallengeViewHolder holder, Challenge challenge) {
        if (challenge != null) {

            long expiringTime = 0L;
            if (challenge.getChallengeType() != null && (challenge.getChallengeType() == 10 || challenge.getChallengeType() == 16)) {
                expiringTime = 10000L;
            } else {
                //3 min expires
                expiringTime = 180000L;
            }

            // Only the creator counts down; for a challenge created by someone else the method
            // falls through to 0, so no timer is started.
            if (challenge.getP1().getPlayerId().equals(player.getPlayerId())) {
                // p1 had initiated the game, check expiring time
                long chalCreateDate = challenge.getChallengeCreateDate();
                long chalDiff = System.currentTimeMillis() - chalCreateDate;
                if (chalDiff <= expiringTime) {
                    long totalCuntdown = expiringTime - chalDiff;
                    return totalCuntdown;
                } else{
                    //abort the challenge
                    listener.sendChallenge(challenge, 12);
                    // Both callbacks are empty, so nothing here reacts to the result. The send and
                    // the submit repeat each time an expired own challenge with status 0 is bound.
                    ChallengeManager2.getInstance().submitChallenge(challenge, listener.getContext(), new ChallengeSubmitTask.ChallengeCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });



                }
            }
        }
        return 0L;
    }

    /**
     * Builds the time-control label, or returns null when neither config exists or the clock has
     * no base time. A game time config takes precedence over a clock: base 5 with increment 3
     * becomes "5+3", and increment 0 gives just "5", both passed through mins_time_text.
     */
    private String formatTimeControl(Challenge challenge)
    {
        if(challenge.getGameTimeConfig()!=null)
        {
            String timeCtrl = String.valueOf(challenge.getGameTimeConfig().getBaseTime()) ;
            if(challenge.getGameTimeConfig().getIncrement() > 0)
                timeCtrl = timeCtrl +"+"+challenge.getGameTimeConfig().getIncrement();
            return  activity.getString(R.string.mins_time_text, timeCtrl);
        }
        else if(challenge.getClock()!=null)
        {
            ClockConfig clock = challenge.getClock();
            String timeCtrl = null;
            if(clock.getBasetime()!=null)
            {
                // Clock type 0 holds milliseconds: a basetime of 600000 and an increment of 5000
                // give 600000/1000/60 = 10 and 5000/1000 = 5, shown as "10 | 5". Integer division
                // drops leftover seconds.
                if(clock.getClockType() == 0)
                {
                    int basetime =  (int)(clock.getBasetime() / 1000 / 60);
                    int increment = (int)(clock.getIncrement() / 1000);
                    timeCtrl = String.valueOf(basetime);
                    if(increment > 0)
                        timeCtrl = timeCtrl +" | "+String.valueOf(increment);
                    return activity.getString(R.string.mins_time_text, timeCtrl);
                }
                else{
                    // Any other clock type is shown as time per move. 45000 ms gives 45 and uses
                    // base_secs_move; 90000 ms gives 90, which is over 59, so 90/60 = 1 is shown
                    // through base_mins_move.
                    int basetime =  (int)(clock.getBasetime() / 1000 );
                    if(basetime > 59)
                    {
                        basetime = basetime/60;     //mins per move
                        return  activity.getString(R.string.base_mins_move, basetime);
                    }
                    return  activity.getString(R.string.base_secs_move, basetime);
                }
            }
        }
        return null;
    }

    /**
     * Own means the local player is P1, whoever P2 is.
     */
    private boolean isOwnChallenge(Challenge challenge) {
        if (challenge.getP1().getPlayerId().equals(player.getPlayerId()))
            return true;
        return false;
    }

    private void logEvent(String text) {
        ChessAppUtils.logUiAction(context,"ongoing", text);
    }

    /**
     * Fills a row for a challenge sent by someone else. It shows accept and reject, puts the
     * ic_next drawable on the action button, and shows the challenger P1's name, flag and elo.
     */
    private void bindIncomingChallenge(ChallengeViewHolder holder, Challenge challenge) {
        holder.acceptRejectLayout.setVisibility(View.VISIBLE);
        holder.acceptButton.setVisibility(View.VISIBLE);
        holder.rejectButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setBackgroundResource(R.drawable.ic_next);
        holder.challengeText.setText(context.getString(R.string.challenged_you, ChessAppUtils.formatName(challenge.getP1().getDisplayName(),false)));

        if (challenge.getColor() == 0) {
            // black
            holder.colorIndicator.setBackgroundResource(R.drawable.ic_black_indicator);
        } else if (challenge.getColor() == 1) {
            // white
            holder.colorIndicator.setBackgroundResource(R.drawable.ic_white_indicator);
        } else if (challenge.getColor() == 2) {
            // random
            holder.colorIndicator.setBackgroundResource(R.drawable.ic_random_indicator);
        }

        setCountryFlag(holder, challenge.getP1());

        setEloRating(holder, challenge.getP1());


        // Time views are filled when a game config with a base time or a clock exists.
        // formatTimeControl can still return null here, for a clock without a base time, and that
        // leaves the text empty.
        if ((challenge.getGameTimeConfig() != null && challenge.getGameTimeConfig().getBaseTime() != null) || challenge.getClock() != null) {
            holder.clockIcon.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            String timectrl = formatTimeControl(challenge);
            holder.timeText.setText(timectrl);
        }
        else{
            holder.clockIcon.setVisibility(View.VISIBLE);
            holder.timeText.setText(R.string.no_clock);
        }
    }

    /**
     * Picks the drawable named after the lower-cased country code. getIdentifier returns 0 when no
     * drawable has that name, and setBackgroundResource(0) removes the background, so an unknown
     * code shows no flag. An empty country uses the drawable named xyz.
     */
    private void setCountryFlag(ChallengeViewHolder holder, Player p1) {
        if (!TextUtils.isEmpty(p1.getCountry())) {
            String iso2 = p1.getCountry();
            // Resource names must be valid Java identifiers, and do is a keyword, so this code's
            // drawable is looked up as dom.
            if ("do".equalsIgnoreCase(iso2))
                iso2 = iso2 + "m";

            int countryFedId = context.getResources().getIdentifier(iso2.toLowerCase(), "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(countryFedId);
        } else {
            int ctryFedId = context.getResources().getIdentifier("xyz", "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(ctryFedId);
        }
    }

    /**
     * A null elo, or one of 0 or below, hides both the number and its icon; otherwise both are
     * shown.
     */
    private void setEloRating(ChallengeViewHolder holder, Player p1)
    {
        if (p1.getElo() != null && p1.getElo() > 0) {
            holder.eloText.setVisibility(View.VISIBLE);
            holder.eloText.setText(String.valueOf(p1.getElo()));
            holder.eloIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.eloText.setVisibility(View.GONE);
            holder.eloIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a row for a challenge with subtype 1 or 2. The headline names P2 when the local player
     * is P1 and names P1 otherwise, but the flag and elo always come from P2. The time views are
     * made visible even when formatTimeControl returns null, which leaves the text empty.
     */
    private void bindOutgoingChallenge(ChallengeViewHolder holder, Challenge challenge) {
        holder.acceptRejectLayout.setVisibility(View.GONE);
        holder.acceptButton.setVisibility(View.GONE);
        holder.rejectButton.setVisibility(View.GONE);

        if (isOwnChallenge(challenge)){
            holder.challengeText.setText(context.getString(R.string.you_challenged_opp, ChessAppUtils.formatName(challenge.getP2().getDisplayName(), false)));
        } else {
            holder.challengeText.setText(context.getString(R.string.you_challenged_opp, ChessAppUtils.formatName(challenge.getP1().getDisplayName(),false)));
        }

        setCountryFlag(holder, challenge.getP2());
        setEloRating(holder, challenge.getP2());
        holder.clockIcon.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.VISIBLE);
        String timectrl = formatTimeControl(challenge);
        holder.timeText.setText(timectrl);

    }

    private void loadProfileImage(Challenge challenge, ChallengeViewHolder holder) {
        // Reads the stored player here instead of using the field, so the P1 test below uses
        // whatever ChessAppUtils.loadPlayer returns at bind time.
        Player player = ChessAppUtils.loadPlayer(context);

        // Cancelling the pending load and resetting to the blank image first keeps a recycled row
        // from ending up with the photo of the challenge it showed before.
        Picasso.with(context).cancelRequest(holder.profileImage);
        holder.profileImage.setImageResource((R.drawable.ic_blank_profile));

        // Shows P2's photo when the stored player is P1, and P1's photo otherwise, including when
        // no stored player is found. A missing URL leaves the blank image.
        if (player != null && player.getPlayerId().equals(challenge.getP1().getPlayerId())) {
            if (challenge.getP2() != null && challenge.getP2().getPhotoUrl() != null) {
                Uri uri = Uri.parse(challenge.getP2().getPhotoUrl());
                Picasso.with(context).load(uri).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(holder.profileImage);
            }
        } else {
            if (challenge.getP1().getPhotoUrl() != null) {
                Uri uri = Uri.parse(challenge.getP1().getPhotoUrl());
                Picasso.with(context).load(uri).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(holder.profileImage);
            }
        }
    }

    /**
     * Starts the shared timer only when getRemainingTime returns more than 0. A result of 0
     * returns before cancelCountdown, so a timer started for another row keeps running.
     */
    private void startCountdown(final ChallengeViewHolder holder, final Challenge challenge) {

        long millisInFuture = getRemainingTime(holder, challenge);
        if (millisInFuture == 0L)
            return;
        cancelCountdown();
        countDownTimer = new android.os.CountDownTimer(millisInFuture, 1000) {

            // Shows whole minutes and zero-padded seconds: 125000 ms left gives 125 s, that is 2
            // and 5, displayed as 2:05.
            public void onTick(long millisUntilFinished) {
                long diff = millisUntilFinished / 1000;
                int mins = (int) (diff / 60);
                int secs = (int) (diff % 60);

                String seconds = String.valueOf(secs);
                if (secs < 10)
                    seconds = "0" + seconds;

                holder.countdownText.setText(String.valueOf(mins) + ":" + seconds);
            }

            // On expiry only challenges of type 2 are also submitted through ChallengeManager2,
            // while every type is sent with status 12 and logged as Expired.
            public void onFinish() {
                //Abort the challenge
                if (Integer.valueOf(2).equals(challenge.getChallengeType()))
                {
                    ChallengeManager2.getInstance().submitChallenge(challenge, listener.getContext(), new ChallengeSubmitTask.ChallengeCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });

                }
                listener.sendChallenge(challenge, 12);
                HashMap<String,Object> map = new HashMap<>();
                map.put("Expired","");
                ChessAppUtils.logEventWithParams(context,"Challenges",map);
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never starts before a list exists.
        if (challenges == null || challenges.size() == 0)
            return 0;
        return challenges.size();
    }

    /**
     * Stops the timer if one was ever started; the field keeps the cancelled instance.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();

        }
    }

    @Override
    public void onBindViewHolder(final ChallengeViewHolder holder, int position) {
        // Row kinds: subtype 1 or 2 is outgoing. Otherwise, status 0 with a P2 id from someone
        // else is incoming, and anything else is the local player's own challenge or a started
        // game. Outgoing rows never touch the timer.
        final Challenge challenge = challenges.get(position);


        loadProfileImage(challenge, holder);

        if (challenge.getChallengeSubType() != null && (challenge.getChallengeSubType() == 2 || challenge.getChallengeSubType() == 1)) {

            bindOutgoingChallenge(holder, challenge);

        } else {
            // The P2 id check keeps a challenge whose P2 has no id from being shown with accept
            // and reject.
            if (challenge.getGameState().getStatus() == 0 && challenge.getP2().getPlayerId() != null && !isOwnChallenge(challenge)) {
                // status 0 and the challenge is not own challenge
                bindIncomingChallenge(holder, challenge);
            } else {
                holder.acceptRejectLayout.setVisibility(View.GONE);
                holder.acceptButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
                if (isOwnChallenge(challenge)) {
                    holder.challengeText.setText(context.getString(R.string.you_challenged_opp, ChessAppUtils.formatName(challenge.getP2().getDisplayName(),false)));
                    setCountryFlag(holder, challenge.getP2());
                    setEloRating(holder, challenge.getP2());

                    // For any status other than 2, the action button gets the delete icon and the
                    // time control is shown, with no_clock when formatTimeControl returns null.
                    if (challenge.getGameState().getStatus() != 2) {
                        holder.deleteButton.setBackgroundResource(R.drawable.ic_delete_icon);
                        if ((challenge.getGameTimeConfig() != null && challenge.getGameTimeConfig().getBaseTime() != null) || challenge.getClock() != null) {
                            holder.clockIcon.setVisibility(View.VISIBLE);
                            holder.timeText.setVisibility(View.VISIBLE);
                            String timectrl = formatTimeControl(challenge);
                            if(timectrl!=null){
                                holder.timeText.setText(timectrl);
                            }
                            else{
                                holder.timeText.setText(R.string.no_clock);
                            }
                        }

                        else{

                            holder.clockIcon.setVisibility(View.VISIBLE);
                            holder.timeText.setText(R.string.no_clock);
                        }
                    }
                }
            }

            // Status 0 starts or restarts the shared countdown, which actually runs only for own
            // challenges still inside their window. Any other status stops it, whichever row it
            // was counting.
            if (challenge.getGameState().getStatus() == 0) {
                startCountdown(holder, challenge);
            } else
                cancelCountdown();
        }

    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still applies its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ongoing_view_row, parent, false);

        return new ChallengeViewHolder(view);
    }

    /**
     * Holds one row's views and sends taps on the row, the action button, accept and reject to
     * onClick, which looks up the current challenge by adapter position.
     */
    public class ChallengeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView ongoingText;
        public ImageView profileImage;
        public TextView challengeText;
        public ImageView deleteButton;
        public TextView timeText;
        public LinearLayout acceptButton;
        public Button rejectButton;
        public ImageView clockIcon;
        public TextView eloText;
        public ImageView eloIcon;
        public TextView countdownText;
        public ImageView countryFlag;
        public ImageView colorIndicator;
        public LinearLayout rowLayout;
        public LinearLayout acceptRejectLayout;

        public ChallengeViewHolder(final View view) {
            super(view);

            ongoingText = (TextView) view.findViewById(R.id.ongoing_text);
            profileImage = (ImageView) view.findViewById(R.id.profile_image);
            challengeText = (TextView) view.findViewById(R.id.challengeText);
            deleteButton = (ImageView) view.findViewById(R.id.deleteorgo);
            timeText = (TextView) view.findViewById(R.id.timetext);
            acceptButton = (LinearLayout) view.findViewById(R.id.acceptbtn);
            rejectButton = (Button) view.findViewById(R.id.rejectbtn);
            clockIcon = (ImageView) view.findViewById(R.id.clockicon);
            eloText = (TextView) view.findViewById(R.id.elorating);
            eloIcon = (ImageView) view.findViewById(R.id.eloicon);
            countdownText = (TextView) view.findViewById(R.id.countdowntimer);
            countryFlag = (ImageView) view.findViewById(R.id.countryFed);
            colorIndicator = (ImageView) view.findViewById(R.id.colorindicator);
            rowLayout = (LinearLayout) view.findViewById(R.id.ongoinglayout);
            acceptRejectLayout = (LinearLayout) view.findViewById(R.id.accept_rejectbtn_layout);

            deleteButton.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
            rowLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Handlers below change the list in place and then call notifyDataSetChanged. The
            // adapter position is unknown until the next layout, so such taps and an empty list
            // are ignored.
            final int position = getAdapterPosition();
            HashMap<String,Object> map = new HashMap<>();
            if (position != RecyclerView.NO_POSITION && challenges.size() > 0) {
                final Challenge challenge = challenges.get(position);
                Integer challengeType = challenge.getChallengeType();

                switch (v.getId()) {
                    case R.id.ongoinglayout:
                        // Tapping the row opens only a game whose status is 2; for any other
                        // status, the tap only reaches the log call below.
                        if (challenge.getGameState().getStatus() == 2)
                            ChallengeUtils.startOnlineGame(challenge, player, activity);

                        break;
                    // Sends status 9 and then removes the entry so the row disappears on refresh;
                    // the local challenge reference stays valid after removal.
                    case R.id.rejectbtn:
                        map.put("Rejected","");
                        logEvent("reject");
                        listener.sendChallenge(challenge,9);

                        challenges.remove(position);
                        notifyDataSetChanged();

                        break;
                    // Accept hands the challenge to the fragment and leaves the list unchanged
                    // before the refresh.
                    case R.id.acceptbtn:
                        logEvent("accept");

                        listener.launchChallenge(challenge);
                        map.put("Accepted","");
                        notifyDataSetChanged();
                        break;
                    // The same button opens a game with status 2, deletes the local player's own
                    // challenge, or otherwise opens the challenger's profile.
                    case R.id.deleteorgo:
                        if (challenge.getGameState().getStatus() == 2)
                            ChallengeUtils.startOnlineGame(challenge, player, activity);
                        else {
                            if (challenge.getP1().getPlayerId().equals(player.getPlayerId())) {
                                map.put("Deleted","");
                                logEvent("delete");
                                // Delete first lets the controller for this challenge type handle
                                // status 12, then removes the entry, sends status 12 through the
                                // fragment, and refreshes.
                                ControllerFactory.createController(challengeType, context).handleChallengeInvitation(challenge,
                                        12, activity);

                                challenges.remove(position);
                                listener.sendChallenge(challenge, 12);
                                notifyDataSetChanged();
                            } else {
                                //Open user profile
                                listener.logEvent("checkprofile");

                                Player p2 =null;
                                if(isOwnChallenge(challenge)){
                                     p2 = challenge.getP2();
                                }

                                else{
                                     p2 = challenge.getP1();
                                }

                                // Mode 1 for challenge type 2, and mode 2 for any other type or a
                                // null type.
                                int playermode =0;
                                if(challengeType != null && challengeType==2)  {
                                    playermode = 1;
                                }
                                else{
                                    playermode = 2;
                                }

                                // A player with user type 2 is looked up by user name, and all
                                // others by player id.
                                OpponentProfileFragment opponentFragment = OpponentProfileFragment.newInstance(p2.getUserType() == 2 ? p2.getUserName(): p2.getPlayerId(), ChallengeHelper.createLocalChallenge(challenge), playermode);

                                // The profile replaces content_main and is added to the back
                                // stack, so Back returns to this list.
                                listener.getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_main, opponentFragment).addToBackStack(null).commit();
                                logEvent("profile");
                            }
                        }
                        break;
                }

                // Logged after every handled tap; a row tap sends an empty map.
                ChessAppUtils.logEventWithParams(context, "Challenges", map);
            }
        }


    }

}
