/*
 * Presents an incoming challenge with the opponent's name, rating, photo, clock setting and a
 * colour indicator, plus a three-minute countdown. onCreate reads the challenge from the arguments
 * and derives the clock values and the opponent. onCreateDialog then uses these to bind the views,
 * set the indicator and start the timer. Accept, decline and timer expiry each send the challenge
 * in an Intent to the parent fragment's onActivityResult, with request codes 1, 0 and 3; the timer
 * is cancelled when the view is destroyed.
 */
package com.dorvinex.chessapp.ui.aftergame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class ChallengeReceivedDialog extends DialogFragment implements View.OnClickListener{

    private RoundedImageView oppoImage;
    private TextView challengeText;
    private TextView eloRating;
    private TextView gameTime;
    private Button declineButton;
    private TextView remainingTimeText;
    private ImageView indicator;
    LinearLayout acceptLayout;
    private LocalPlayer opponent;
    LocalChallenge challenge;
    long baseTime;
    long increment;

    /**
     * Runs for 180,000 ms with one tick per second; it is created with the fragment but started
     * only from onCreateDialog.
     */
    CountDownTimer countDownTimer = new CountDownTimer(180000,1000) {
        @Override
        public void onTick(long l) {
            // Formats the remaining milliseconds as m:ss. For example, 125,400 ms gives 125 s,
            // which is 2 minutes and 5 seconds, padded to "2:05".
            long seconds = (l / 1000);
            int mins = (int)(seconds / 60);
            int seconds2 = (int)(seconds % 60);
            String secondsStr = String.valueOf(seconds2);
            if (seconds2 < 10) {
                secondsStr = "0" + secondsStr;
            }
            remainingTimeText.setText(mins + ":" + secondsStr );
        }

        @Override
        public void onFinish() {
            Intent data = new Intent();
            data.putExtra("challengeobj",challenge);
            // Request code 3 marks expiry, and the null check skips the result when no parent
            // fragment is attached.
            if (getParentFragment() != null) {
                getParentFragment().onActivityResult(3, Activity.RESULT_OK, data);
            }
        }
    };
    /**
     * Divides the base time by 60,000 and the increment by 1,000, dropping remainders. For
     * example, 300,000 and 2,000 give "5 | 2", while a zero increment gives just "5"; the text is
     * then inserted into the mins_time_text string.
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
        oppoImage = (RoundedImageView)view.findViewById(R.id.oppoimage);
        challengeText = (TextView)view.findViewById(R.id.challengetext);
        eloRating = (TextView)view.findViewById(R.id.elorating);
        gameTime = (TextView)view.findViewById(R.id.gametime);

        // Relies on onCreate having already set opponent and the clock fields, which it does
        // before onCreateDialog runs.
        String displayName = ChessAppUtils.formatName(opponent.displayName,false);
        challengeText.setText(getString(R.string.challenged_you_again,displayName));
        eloRating.setText(String.valueOf(opponent.elo));
        gameTime.setText(getTimeText());

        declineButton = (Button)view.findViewById(R.id.declinebtn);
        acceptLayout = (LinearLayout)view.findViewById(R.id.acceptbtn);
        remainingTimeText = (TextView)view.findViewById(R.id.remainingtime);
        indicator = (ImageView)view.findViewById(R.id.indicator);

        declineButton.setOnClickListener(this);
        acceptLayout.setOnClickListener(this);

        // An empty or null photo URL uses the blank profile image directly; otherwise Picasso
        // loads the URL and shows the same blank image while loading and on error.
        if (TextUtils.isEmpty(opponent.photoUrl)) {
            oppoImage.setImageResource(R.drawable.ic_blank_profile);
        } else {
            Picasso.with(getContext())
                    .load(opponent.photoUrl)
                    .placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(oppoImage);
        }
    }
    public static ChallengeReceivedDialog newInstance(LocalChallenge challenge) {
        ChallengeReceivedDialog f = new ChallengeReceivedDialog();
        Bundle args = new Bundle();
        args.putParcelable("challengeobj",challenge);
        f.setArguments(args);
        return f;
    }
    private void updateIndicator() {
        // Only the value 1 selects the black indicator; any other value gives the white one.
        if (challenge.isWhite == 1) {
            indicator.setBackgroundResource(R.drawable.ic_black_indicator);
        } else {
            indicator.setBackgroundResource(R.drawable.ic_white_indicator);
        }
    }
    @Override
    public void onClick(View view) {
        // Both buttons send an Intent carrying the challenge, and the request code (1 for accept,
        // 0 for decline) tells the parent which one was pressed.
        Intent data = new Intent();
        data.putExtra("challengeobj",challenge);
        switch (view.getId()) {
            case R.id.acceptbtn:
                getParentFragment().onActivityResult(1, Activity.RESULT_OK, data);
                dismiss();
                break;
            case R.id.declinebtn:
                getParentFragment().onActivityResult(0, Activity.RESULT_OK, data);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a challenge, since its clockConfig is read straight away. A
        // missing clock config yields zero base time and zero increment.
        challenge = (LocalChallenge)getArguments().getParcelable("challengeobj");
        LocalClockConfig clockConfig = challenge.clockConfig;
        baseTime = clockConfig==null?0:clockConfig.basetime;
        increment = clockConfig==null?0:clockConfig.increment;
        // p1 is used as the opponent here, whereas ChallengeSentDialog shows p2.
        opponent = challenge.p1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View mainView = layoutInflater.inflate(R.layout.layout_challenge_received, null);
        bindViews(mainView);
        updateIndicator();
        startTimer();
        builder.setView(mainView);
        // Create the AlertDialog object and return it
        return builder.create();
    }
    void startTimer() {
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the view goes away stops onTick from writing to a detached TextView
        // and stops onFinish from reporting expiry.
        countDownTimer.cancel();
        super.onDestroyView();
    }
}
