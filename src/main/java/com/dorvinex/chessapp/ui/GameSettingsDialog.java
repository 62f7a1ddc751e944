/*
 * Builds the dialog that sets up a challenge: side, one of six preset clocks or a custom time,
 * sound and game server. When sent, it passes the choices to the parent fragment as a
 * ChallengeCreateListener and dismisses itself. onCreate reads the opponent JSON, title, button
 * label and login flag from the arguments. onCreateDialog inflates the layout, and bindViews
 * restores the clock, server and sound from default SharedPreferences and highlights the saved
 * box. onStart runs afterwards and sets gameServer again: the saved preference while
 * ChessComLiveManager reports a connection, otherwise 0. Sending saves the clock, server and sound
 * choices for next time.
 */
package com.dorvinex.chessapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;

import java.io.IOException;
import java.util.HashMap;

public class GameSettingsDialog extends androidx.fragment.app.DialogFragment implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    LinearLayout whiteSideView;
    LinearLayout blackSideView;
    RelativeLayout clockSelectView;
    RelativeLayout timerView;
    private RelativeLayout siteSelectView;
    TextView titleView;
    private LinearLayout customMinLayout;
    private EditText customMinInput;
    private EditText customSecInput;
    CheckBox timerClockCheck;
    LinearLayout setTimeLayout;
    private CheckBox soundSwitch;
    TextView timeBox1;
    TextView timeBox2;
    TextView timeBox3;
    TextView timeBox4;
    TextView timeBox5;
    TextView timeBox6;
    /**
     * 0 for white and 1 for black; set by taps on the side views and sent as the side argument.
     */
    int selectedSide = 0;
    Button sendButton;
    ChallengeCreateListener challengeCallback;
    /**
     * Minutes of the preset boxes, indexed by selectedClock; index i pairs with clockSeconds[i],
     * so box5 (index 4) is 15 minutes plus 10 seconds.
     */
    public static final int clockMinutes[] = {10, 20, 30, 60, 15, 45, 90};
    public static final int clockSeconds[] = {0, 0, 0, 0, 10, 45};
    String dialogTitle;
    String buttonLabel;
    /**
     * Index of the highlighted box, saved under "selectedclock". It indexes timeBoxes and
     * clockSeconds, so it must stay between 0 and 5.
     */
    private int selectedClock;
    Player opponent;
    /**
     * Server id passed to onCreateChallenge; it comes from the saved preference, is forced to 3
     * when the login flag is set, and is set to 0 by onStart when not connected.
     */
    private int gameServer;
    private boolean ccLoginDone;
    private boolean soundEnabled;
    /**
     * The same six boxes in order, so selectedClock can pick out which box to highlight.
     */
    TextView[] timeBoxes;

    public GameSettingsDialog() {
        // Required empty public constructor
    }

    /**
     * Asks the shared ChessComLiveManager whether its connection is up; onStart uses the answer to
     * choose the server.
     */
    private boolean isLoggedIn() {
        ChessComLiveManager manager = ChessComLiveManager.getInstance(getContext());
        return manager.isConnected();
    }

    private void recordSetting(String key) {
        ChessAppUtils.logUiAction(getContext(), "gmsettingdlg", key);
    }


    /**
     * The opponent is stored as JSON under "f_r" and may be null; the rest of the dialog treats
     * null as a random challenge.
     */
    public static GameSettingsDialog newInstance(Player opponent, String title, String buttonName, boolean succesfullccLogin) {
        GameSettingsDialog fragment = new GameSettingsDialog();
        Bundle args = new Bundle();
        args.putString("f_r", new Gson().toJson(opponent));
        args.putString("title", title);
        args.putString("btnname", buttonName);
        args.putBoolean("cclogindone", succesfullccLogin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the backgrounds change here. The white text styling added by selectBox stays until
     * updateBoxLabels rewrites the labels, which is why each box click calls both.
     */
    private void resetBoxBackgrounds() {
        timeBox1.setBackgroundResource(R.drawable.rectangle_stroke);
        timeBox2.setBackgroundResource(R.drawable.rectangle_stroke);
        timeBox3.setBackgroundResource(R.drawable.rectangle_stroke);
        timeBox4.setBackgroundResource(R.drawable.rectangle_stroke);
        timeBox5.setBackgroundResource(R.drawable.rectangle_stroke);
        timeBox6.setBackgroundResource(R.drawable.rectangle_stroke);
    }

    /**
     * Pads a label shorter than 3 characters with a leading zero so the digits always sit at 0 to
     * 2 and the unit letter at 2 to 3; "10M" stays as it is, and "5M" would become "05M".
     */
    private SpannableStringBuilder formatShortTimeWhite(String timeControl) {
        if (timeControl.length() < 3) {
            timeControl = "0" + timeControl;
        }

        SpannableStringBuilder SS = new SpannableStringBuilder(timeControl);
        SS.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspwhite), 0, 2, 0);
        SS.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspwhite), 2, 3, 0);

        return SS;

    }

    /**
     * The spans expect the shape built by updateBoxLabels, such as "15M + 10S": minutes at 0 to 2,
     * M at 2 to 3, + at 4 to 5, seconds at 6 to 8 and S at 8 to 9. The text needs at least 9
     * characters, or setSpan throws.
     */
    private SpannableStringBuilder formatLongTimeWhite(String timeControl) {

        SpannableStringBuilder SSBuilder = new SpannableStringBuilder(timeControl);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspwhite), 0, 2, 0);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspwhite), 2, 3, 0);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspwhite), 4, 5, 0);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspwhite), 6, 8, 0);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspwhite), 8, 9, 0);

        return SSBuilder;
    }

    /**
     * As soon as the custom minutes contain text, every box is shown unselected. selectedClock is
     * not changed, so the box time still applies if the custom text cannot be parsed on send.
     */
    private void watchCustomMinutes() {
        customMinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if (s.length() > 0) {
                    resetBoxBackgrounds();
                    updateBoxLabels();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Logs "random" with the game time when there is no opponent, "direct" with the game time for
     * an opponent whose user type is not 2, and "directso" with no time for type 2. The logged
     * time is always the preset minutes, never the custom minutes.
     */
    private void recordChallengeType() {
        HashMap<String, Object> params = new HashMap<>();
        if (opponent == null) {
            params.put("random", "");
            params.put("gametime", clockMinutes[selectedClock]);
        } else {
            if (opponent.getUserType() != 2) {
                params.put("direct", "");
                params.put("gametime", clockMinutes[selectedClock]);
            } else {
                params.put("directso", "");
            }
        }
        ChessAppUtils.logEventWithParams(getContext(), "ChallengeType", params);
    }

    /**
     * Saves only the preset index, server and sound; the side and any custom time are not saved.
     * The sound setting is also logged as "1" or "0".
     */
    private void savePreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("selectedclock", selectedClock);
        editor.putInt("gameserver", gameServer);
        editor.putBoolean("issoundenable", soundEnabled);
        PrefsCompat.apply(editor);
        ChessAppUtils.logSoundSetting(getContext(), soundEnabled ? "1" : "0", false);
    }

    /**
     * Clears both custom inputs, highlights the box and restyles its current label in white;
     * labels under 4 characters use the short layout. Clearing customMinInput leaves the text
     * empty, and the watcher acts only on a length above 0, so the clearing does not undo the
     * highlight.
     */
    private void selectBox(TextView view) {
        customSecInput.getText().clear();
        customMinInput.getText().clear();
        view.setBackgroundResource(R.drawable.gradient_background);
        String timeControl = view.getText().toString();
        if (timeControl.length() < 4) {
            view.setText(formatShortTimeWhite(timeControl));
        } else {
            view.setText(formatLongTimeWhite(timeControl));
        }
    }

    /**
     * Only the field changes here; savePreferences stores it when the challenge is sent.
     */
    private void setupSoundSwitch() {
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recordSetting("gamesound");
                if (isChecked == true) {
                    soundEnabled = true;
                } else {
                    soundEnabled = false;
                }
            }
        });
    }

    /**
     * Rewrites all six labels in black from the arrays, so box5 reads "15M + 10S". The first four
     * show minutes only, so their seconds entries do not appear.
     */
    private void updateBoxLabels() {
        timeBox1.setText(formatShortTimeBlack(clockMinutes[0] + "M"));
        timeBox2.setText(formatShortTimeBlack(clockMinutes[1] + "M"));
        timeBox3.setText(formatShortTimeBlack(clockMinutes[2] + "M"));
        timeBox4.setText(formatShortTimeBlack(clockMinutes[3] + "M"));
        timeBox5.setText(formatLongTimeBlack(clockMinutes[4] + "M + " + clockSeconds[4] + "S"));
        timeBox6.setText(formatLongTimeBlack(clockMinutes[5] + "M + " + clockSeconds[5] + "S"));


    }

    private SpannableStringBuilder formatShortTimeBlack(String timeControl) {
        if (timeControl.length() < 3) {
            timeControl = "0" + timeControl;
        }

        SpannableStringBuilder SS = new SpannableStringBuilder(timeControl);
        SS.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspblack), 0, 2, 0);
        SS.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspblack), 2, 3, 0);

        return SS;

    }

    private SpannableStringBuilder formatLongTimeBlack(String timeControl) {

        SpannableStringBuilder SSBuilder = new SpannableStringBuilder(timeControl);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspblack), 0, 2, 0);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspblack), 2, 3, 0);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspblack), 4, 5, 0);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspblack), 6, 8, 0);
        SSBuilder.setSpan(new TextAppearanceSpan(getActivity(), R.style.fourteenspblack), 8, 9, 0);

        return SSBuilder;
    }

    /**
     * Assigns every view the other methods use, so it must run before any of them touches the
     * boxes or inputs.
     */
    private void bindViews(View rootView) {
        soundSwitch = (CheckBox) rootView.findViewById(R.id.soundswitch);
        blackSideView = (LinearLayout) rootView.findViewById(R.id.select_black);
        whiteSideView = (LinearLayout) rootView.findViewById(R.id.select_white);
        timerClockCheck = (CheckBox) rootView.findViewById(R.id.timer_clock);
        timerView = (RelativeLayout) rootView.findViewById(R.id.timer_view);
        sendButton = (Button) rootView.findViewById(R.id.send_challenge);
        whiteSideView.setBackgroundResource(R.drawable.select_side_background);
        clockSelectView = (RelativeLayout) rootView.findViewById(R.id.selectclock);
        setTimeLayout = (LinearLayout) rootView.findViewById(R.id.settime);
        titleView = (TextView) rootView.findViewById(R.id.title);
        siteSelectView = (RelativeLayout) rootView.findViewById(R.id.selectsite);
        customMinLayout = (LinearLayout) rootView.findViewById(R.id.customminview);
        customMinInput = (EditText) rootView.findViewById(R.id.custommin);
        customSecInput = (EditText) rootView.findViewById(R.id.customsec);

        // The server row is shown only when there is a specific opponent.
        if (opponent == null) {
            siteSelectView.setVisibility(View.GONE);
        } else {
            gameServer = 0;
            siteSelectView.setVisibility(View.VISIBLE);
        }

        // The saved values replace the defaults, so the 0 set above lasts only until this read,
        // and a completed login then forces server 3.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        gameServer = sharedPrefs.getInt("gameserver", 0);
        // Falls back to the current selectedClock, which is 0 on a new instance.
        selectedClock = sharedPrefs.getInt("selectedclock", selectedClock);
        soundEnabled = sharedPrefs.getBoolean("issoundenable", true);
        if (ccLoginDone) {
            gameServer = 3;
        }

        soundSwitch.setChecked(soundEnabled);

        // The sound listener is attached after setChecked, so restoring the saved value does not
        // log a "gamesound" action.
        setupSoundSwitch();
        watchCustomMinutes();
        timeBox1 = (TextView) rootView.findViewById(R.id.box1);
        timeBox2 = (TextView) rootView.findViewById(R.id.box2);
        timeBox3 = (TextView) rootView.findViewById(R.id.box3);
        timeBox4 = (TextView) rootView.findViewById(R.id.box4);
        timeBox5 = (TextView) rootView.findViewById(R.id.box5);
        timeBox6 = (TextView) rootView.findViewById(R.id.box6);
        // Every label is first set in black so that selectBox below can restyle the saved box.
        updateBoxLabels();



        timeBox1.setOnClickListener(GameSettingsDialog.this);
        timeBox2.setOnClickListener(GameSettingsDialog.this);
        timeBox3.setOnClickListener(GameSettingsDialog.this);
        timeBox4.setOnClickListener(GameSettingsDialog.this);
        timeBox5.setOnClickListener(GameSettingsDialog.this);
        timeBox6.setOnClickListener(GameSettingsDialog.this);

        timeBoxes = new TextView[] {timeBox1,timeBox2,timeBox3,timeBox4,timeBox5,timeBox6};

        // Highlights the box saved from the last session.
        selectBox(timeBoxes [selectedClock]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.pergame_button: {
                setTimeLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.permove_button: {
                setTimeLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each box case returns all boxes to the black unselected look, highlights the tapped
            // box and then stores its index.
            case R.id.box1: {
                resetBoxBackgrounds();
                updateBoxLabels();
                selectBox(timeBox1);
                selectedClock = 0;
                break;
            }
            case R.id.box2: {
                resetBoxBackgrounds();
                updateBoxLabels();
                selectBox(timeBox2);
                selectedClock = 1;
                break;
            }
            case R.id.box3: {
                resetBoxBackgrounds();
                updateBoxLabels();
                selectBox(timeBox3);
                selectedClock = 2;
                break;
            }
            case R.id.box4: {
                resetBoxBackgrounds();
                updateBoxLabels();
                selectBox(timeBox4);
                selectedClock = 3;
                break;
            }
            case R.id.box5: {
                resetBoxBackgrounds();
                updateBoxLabels();
                selectBox(timeBox5);
                selectedClock = 4;
                break;
            }
            case R.id.box6: {
                resetBoxBackgrounds();
                updateBoxLabels();
                selectBox(timeBox6);
                selectedClock = 5;
                break;
            }
            case R.id.customminview: {
                resetBoxBackgrounds();
                break;
            }

            case R.id.select_white: {
                // Resource id 0 removes the other side view's background.
                blackSideView.setBackgroundResource(0);
                whiteSideView.setBackgroundResource(R.drawable.select_side_background);
                selectedSide = 0;
                recordSetting("white");
                break;
            }
            case R.id.select_black: {
                whiteSideView.setBackgroundResource(0);
                blackSideView.setBackgroundResource(R.drawable.select_side_background);
                selectedSide = 1;
                recordSetting("black");
                break;
            }

            case R.id.send_challenge: {
                // Preferences are saved before the challenge is created and the dialog dismissed,
                // so the choices are kept for next time.
                savePreferences(getContext());
                int clockMin = clockMinutes[selectedClock];
                int clockSec = clockSeconds[selectedClock];
                // Custom seconds count only when custom minutes are given, and minutes without
                // seconds give 0 seconds. Text that is not an integer or is outside int range
                // leaves the box time in use. Seconds are passed on without clamping.
                if (customMinInput.getText().length() > 0) {
                    try {
                        // The parsed custom minutes pass through ChessAppUtils.clampToMinFive
                        // before they are used.
                        clockMin = ChessAppUtils.clampToMinFive(Integer.parseInt(customMinInput.getText().toString()));
                        if (customSecInput.getText().length() > 0) {
                            clockSec = Integer.parseInt(customSecInput.getText().toString());
                        } else {
                            clockSec = 0;
                        }
                    } catch (NumberFormatException e) {
                        clockMin = clockMinutes[selectedClock];
                    }
                }
                // Sends the chosen side, minutes, seconds and gameServer; the other arguments are
                // fixed literals.
                challengeCallback.onCreateChallenge(opponent, selectedSide, clockMin, clockSec, false, true, false, gameServer, null, null);
                recordChallengeType();
                recordSetting("challenge");
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String opponentJason = getArguments().getString("f_r", null);
            ObjectMapper mapper = new ObjectMapper();
            try {
                opponent = mapper.readValue(opponentJason, Player.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dialogTitle = getArguments().getString("title");
        buttonLabel = getArguments().getString("btnname");
        ccLoginDone = getArguments().getBoolean("cclogindone", false);
        challengeCallback = (ChallengeCreateListener) getParentFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // bindViews runs first because the title, button text and listeners below use the views it
        // assigns.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.layout_game_setting, null);
        bindViews(rootView);
        titleView.setText(dialogTitle);
        sendButton.setText(buttonLabel);
        sendButton.setOnClickListener(this);
        timerClockCheck.setOnClickListener(this);
        blackSideView.setOnClickListener(this);
        whiteSideView.setOnClickListener(this);
        builder.setView(rootView);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isLoggedIn()) {
            gameServer = ChessAppUtils.getIntPreference("gameserver", getContext(), 0);
        } else {
            gameServer = 0;
        }
    }
}
