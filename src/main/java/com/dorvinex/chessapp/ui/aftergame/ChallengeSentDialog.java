/*
 * Shows a challenge this side sent, with the other player's name, rating and clock setting, in a
 * waiting state that can switch to a declined state. onCreate reads the challenge and a canceled
 * flag from the arguments. onCreateDialog binds the views and, when the flag is set, calls
 * setChallengeDeclined to show the cancel icon, the player photo and the home button. The decline
 * and home buttons send the challenge to the parent fragment's onActivityResult with request codes
 * 0 and 2, then dismiss.
 */
package com.dorvinex.chessapp.ui.aftergame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalClockConfig;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

public class ChallengeSentDialog extends DialogFragment implements View.OnClickListener{
    
    private static String CHALLENGE_CANCELED_KEY = "challengecanceled";
    private RoundedImageView opponentImage;
    private TextView challengeText;
    private TextView eloRating;
    private TextView gameTime;
    private TextView waitingText;
    private Button declineButton;
    private Button homeButton;
    LinearLayout playerLayout;
    private LocalPlayer player;
    ImageView cancelIcon;
    LocalChallenge challenge;
    long baseTime;
    long increment;
    boolean canceled;
    /**
     * Uses the same arithmetic as the received dialog: base time divided by 60,000 and increment
     * by 1,000, so 600,000 and 0 give "10" with no increment part.
     */
    private String getTimeText() {
        int baseTimeInSeconds = (int)(baseTime/60_000);
        int incrementInSeconds = (int)(increment/1_000);
        String timeText = String.valueOf(baseTimeInSeconds);
        if (incrementInSeconds > 0) {
            timeText += " | " + String.valueOf(incrementInSeconds);
        }
        return getString(R.string.mins_time_text,timeText);
    }
    private void bindViews(View view) {
        challengeText = (TextView)view.findViewById(R.id.challengetext);
        eloRating = (TextView)view.findViewById(R.id.elorating);
        gameTime = (TextView)view.findViewById(R.id.gametime);

        // player is set from challenge.p2 in onCreate, so this relies on onCreate running first.
        String displayName = ChessAppUtils.formatName(player.displayName,false);
        challengeText.setText(getString(R.string.you_challenged_him,displayName));
        eloRating.setText(String.valueOf(player.elo));
        gameTime.setText(getTimeText());

        declineButton = (Button)view.findViewById(R.id.declinebtn);
        homeButton = (Button)view.findViewById(R.id.homescreenbtn);
        waitingText = (TextView)view.findViewById(R.id.waitingtext);
        playerLayout = (LinearLayout)view.findViewById(R.id.playerlayout);
        opponentImage = (RoundedImageView) view.findViewById(R.id.playerimage);
        cancelIcon = (ImageView)view.findViewById(R.id.cancelicon);
        // Starts hidden so the waiting state shows no cancel icon until setChallengeDeclined makes
        // it visible.
        cancelIcon.setVisibility(View.GONE);

        declineButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }
    /**
     * The canceled flag is stored in the arguments so that, when true, the dialog opens straight
     * into its declined state.
     */
    public static ChallengeSentDialog newInstance(LocalChallenge challenge,boolean canceled) {
        ChallengeSentDialog f = new ChallengeSentDialog();
        Bundle args = new Bundle();
        args.putParcelable("challengeobj",challenge);
        args.putBoolean(CHALLENGE_CANCELED_KEY,canceled);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        data.putExtra("challengeobj",challenge);
        switch (view.getId()) {
            case R.id.declinebtn:
                // Request code 0 is used for the decline button and 2 for home; both carry the
                // challenge and close the dialog.
                getParentFragment().onActivityResult(0, Activity.RESULT_OK, data);
                dismiss();
                break;
            case R.id.homescreenbtn:
                getParentFragment().onActivityResult(2, Activity.RESULT_OK, data);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        challenge = (LocalChallenge)getArguments().getParcelable("challengeobj");
        canceled = getArguments().getBoolean(CHALLENGE_CANCELED_KEY);
        LocalClockConfig clockConfig = challenge.clockConfig;
        // With no clock config both values are 0, and the time text reads "0".
        baseTime = clockConfig==null?0:clockConfig.basetime;
        increment = clockConfig==null?0:clockConfig.increment;
        player = challenge.p2;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View mainView = layoutInflater.inflate(R.layout.layout_challenge_sent, null);
        bindViews(mainView);
        // Must follow bindViews, since setChallengeDeclined writes to the bound views.
        setChallengeDeclined(canceled);
        builder.setView(mainView);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Can be called after onCreateDialog to switch an open dialog to its declined state. Passing
     * false changes nothing, so it never restores the waiting state.
     */
    public void setChallengeDeclined(boolean isDeclined) {
        if (isDeclined) {
            cancelIcon.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.VISIBLE);
            waitingText.setText(R.string.rematch_challenge_declined);
            // The player photo is only shown and loaded in this state. An empty or null URL falls
            // back to the blank profile image, and Picasso uses the same image as placeholder and
            // on error.
            playerLayout.setVisibility(View.VISIBLE);
            opponentImage.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(player.photoUrl)) {
                opponentImage.setImageResource(R.drawable.ic_blank_profile);
            } else {
                Picasso.with(getContext())
                        .load(player.photoUrl)
                        .placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(opponentImage);
            }
        }
    }
}
