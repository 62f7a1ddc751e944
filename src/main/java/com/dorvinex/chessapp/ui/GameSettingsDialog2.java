/*
 * Dialog for setting up a game against the chess engine: the user picks a side, an engine level or
 * automatic strength, an optional clock in per-game or per-move mode, and how the start position
 * is placed. onCreate reads the share flag, the EngineGamePlay template and the from-position flag
 * from the arguments. onCreateDialog inflates the layout, and restoreState reloads earlier choices
 * from the default SharedPreferences. The auto-strength and timer flags are saved as soon as they
 * change; the other choices are saved in savePreferences when Play is tapped. Play then fills in
 * the template's players and clock through buildGamePlay, dismisses the dialog and passes the game
 * to the GameSetupListener if one is set.
 */
package com.dorvinex.chessapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.engine.EngineParams;
import com.dorvinex.chessapp.helper.EngineGameController;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalClockConfig;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.play.ArrayIndexFinder;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.StringArrayAdapter;
import com.selmetec.chess.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GameSettingsDialog2 extends DialogFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Per-game base times in minutes, indexed by baseTimeIndex; for example, index 1 gives 10
     * minutes.
     */
    public static final int[] BASE_MINUTES = {5, 10, 15, 20, 30, 45, 60};

    /**
     * Per-game increments in seconds, indexed by incrementIndex; the last entry, 0, means no
     * increment.
     */
    public static final int[] INCREMENT_SECONDS = {5, 10, 15, 45, 0};

    /**
     * Per-move time limits in seconds, also indexed by incrementIndex. With four entries the valid
     * indices are 0 to 3, against five in INCREMENT_SECONDS.
     */
    public static final int[] PER_MOVE_SECONDS = {45, 60, 120, 180};

    /**
     * Side selection: in onClick the chosen side's layout gets select_side_background and the
     * other side's background is cleared.
     */
    LinearLayout blackSideLayout;

    LinearLayout whiteSideLayout;

    /**
     * boolean flag used to check white is selected
     */
    boolean playAsWhite = true;

    /**
     * Text view where strength of the engine is displayed
     */
    TextView levelText;

    private RadioButton autoRadio;

    private RadioButton manualRadio;

    /**
     * Text view displays auto adjust engine strength
     */
    private TextView autoMessage;

    private Spinner baseSpinner;

    /**
     * Button used to play the engine game
     */
    Button playButton;

    /**
     * Boolean flag used to check whether the game is shared
     */
    private boolean shareGame;

    /**
     * Object instance of {@link GamePlay} class
     */
    private EngineGamePlay gamePlay;

    /**
     * Engine game strength
     */
    private int engineLevel;

    /**
     * Flag used to check whether the engine strength is adjusted automatically
     */
    private boolean autoAi;

    /**
     * Flag used to check game from position
     */
    private boolean isFromPosition;

    private boolean setPositionManually;

    private RadioButton manualPositionRadio;

    private RadioButton parkingPositionRadio;

    private RelativeLayout selectSite;

    private Button choosePositionButton;

    private TextView positionTitle;

    /**
     * Index into BASE_MINUTES, restored from "sqfselectedclock" and updated by the base spinner.
     */
    private int baseTimeIndex;

    /**
     * Index shared by INCREMENT_SECONDS and PER_MOVE_SECONDS, with perMove deciding which one it
     * reads; restored from "sqfbaseposition".
     */
    private int incrementIndex;

    private boolean timerEnabled;

    /**
     * True when the clock gives a fixed time for each move rather than a base time plus an
     * increment.
     */
    private boolean perMove;

    private SegmentedGroup modeGroup;

    private TextView incrementText;

    private Spinner incrementSpinner;

    private CheckBox timerCheckBox;

    private LinearLayout timerView;

    private RelativeLayout selectClockLayout;

    private RelativeLayout setTimeLayout;

    /**
     * Receives the finished game or the request to choose a position; each call is skipped while
     * this is null.
     */
    private GameSetupListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "gamePlay" parcelable must be present, because restoreState reads its name and
        // buildGamePlay fills it in place.
        shareGame = getArguments().getBoolean("issharegame");
        gamePlay = (EngineGamePlay) getArguments().getParcelable("gamePlay");
        isFromPosition = getArguments().getBoolean("isfromposition");
    }

    /**
     * Loads earlier choices, applies them to the views found by initUI, then restores the clock
     * indices. Called once from onCreateDialog, before the spinners are set up.
     */
    private void restoreState(View view) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getContext());

        timerEnabled = spf.getBoolean("istimerselected", false);
        perMove = spf.getBoolean("sqfispermove", false);
        autoAi = spf.getBoolean("autoai", true);
        setPositionManually = spf.getBoolean("shoulsetposmanually", true);
        // First-run defaults: timer off, per-game mode, automatic strength, manual position setup
        // and engine level 1.
        engineLevel = spf.getInt("lastlevel", 1);

        int selectedModeId = perMove ? R.id.permove_button : R.id.pergame_button;

        // initUI must run before any view is touched, and the defaults it sets are overridden by
        // the calls that follow.
        initUI(view);
        setLevelText(engineLevel);
        // incrementIndex has not been restored yet at this point, so the increment spinner built
        // here is built again from onCreateDialog with the saved index.
        updatePerMoveMode(perMove);

        // The box is checked before setupTimerListener attaches its listener, so restoring the
        // state does not write the timer preference again.
        timerCheckBox.setChecked(timerEnabled);

        updateAutoVisibility(autoAi);

        if (timerEnabled) {
            timerView.setVisibility(View.VISIBLE);
        } else {
            timerView.setVisibility(View.GONE);
        }

        if (setPositionManually) {
            manualPositionRadio.setChecked(true);
            parkingPositionRadio.setChecked(false);
        } else {
            manualPositionRadio.setChecked(false);
            parkingPositionRadio.setChecked(true);
        }

        setupTimerListener();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        baseTimeIndex = pref.getInt("sqfselectedclock", 0);
        incrementIndex = pref.getInt("sqfbaseposition", 0);

        if (gamePlay.name != null) {
            choosePositionButton.setText(gamePlay.name);
            positionTitle.setText(R.string.select_position);
        }

        autoRadio.setChecked(autoAi);
        manualRadio.setChecked(!autoAi);

        // When this id is not already checked, checking it fires onCheckedChanged through the
        // listener set in initUI. That sets perMove again, limits incrementIndex for per-move mode
        // and rebuilds the increment spinner.
        modeGroup.check(selectedModeId);
    }

    /**
     * Sends one analytics event with auto_ai as "1" or "0" and timerclock as "1" or "0". clocktype
     * ("1" for per-move, "0" for per-game) is added only when the timer is on.
     */
    private void logGameSettings() {
        String auto = autoAi ? "1" : "0";

        HashMap<String, Object> params = new HashMap<>();
        params.put("auto_ai", auto);

        if (timerEnabled) {
            String timerClock = perMove ? "1" : "0";
            params.put("clocktype", timerClock);
            params.put("timerclock", "1");
        } else {
            params.put("timerclock", "0");
        }

        ChessAppUtils.logEventWithParams(getContext(), "gmsettingdlg", params);

    }

    private void logEvent(String s) {
        ChessAppUtils.logUiAction(getContext(), "engine", s);
    }

    private void setLevelText(int engineLevel) {
        levelText.setText(getString(R.string.level_chosen, engineLevel));
    }

    /**
     * Runs only when Play is tapped, so closing the dialog any other way keeps the earlier
     * position, level and clock choices. The auto and timer flags are saved separately as they
     * change.
     */
    private void savePreferences() {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = spf.edit();

        editor.putBoolean("shoulsetposmanually", setPositionManually);
        editor.putInt("lastlevel", engineLevel);
        editor.putInt("sqfselectedclock", baseTimeIndex);
        editor.putInt("sqfbaseposition", incrementIndex);
        editor.putBoolean("sqfispermove", perMove);

        PrefsCompat.apply(editor);
    }

    private void setupTimerListener() {
        timerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Besides showing or hiding the clock options, the new state is saved at once
                // under "istimerselected".
                timerEnabled = isChecked;

                if (isChecked) {
                    ChessAppUtils.saveBooleanPreference("istimerselected", true,
                            getContext());
                    timerView.setVisibility(View.VISIBLE);
                } else {
                    ChessAppUtils.saveBooleanPreference("istimerselected", false,
                            getContext());
                    timerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Finds the views and sends their clicks to this dialog. The defaults set here (auto checked,
     * level hidden, white highlighted) match the starting value of playAsWhite; restoreState then
     * overrides the auto state.
     */
    private void initUI(View view) {

        selectSite = view.findViewById(R.id.selectsite);

        blackSideLayout = view.findViewById(R.id.select_black);
        whiteSideLayout = view.findViewById(R.id.select_white);

        levelText = view.findViewById(R.id.levelbutton);
        whiteSideLayout.setBackgroundResource(R.drawable.select_side_background);
        playButton = view.findViewById(R.id.play_game);
        autoMessage = view.findViewById(R.id.automsg);
        LinearLayout gameLocationLayout = view.findViewById(R.id.setposlayout);

        manualPositionRadio = view.findViewById(R.id.setmanual);
        parkingPositionRadio = view.findViewById(R.id.setposfromparking);
        incrementSpinner = view.findViewById(R.id.incrementspinner);
        choosePositionButton = view.findViewById(R.id.choosebtn);
        choosePositionButton.setOnClickListener(this);
        positionTitle = view.findViewById(R.id.postitle);
        // setposlayout is hidden here and is not shown again anywhere in this class.
        gameLocationLayout.setVisibility(View.GONE);
        autoRadio = view.findViewById(R.id.auto);
        manualRadio = view.findViewById(R.id.manual);
        autoRadio.setChecked(true);
        levelText.setVisibility(View.GONE);
        autoMessage.setVisibility(View.VISIBLE);

        timerCheckBox = view.findViewById(R.id.timer_clock);
        timerView = view.findViewById(R.id.timer_view);
        selectClockLayout = view.findViewById(R.id.selectclock);
        setTimeLayout = view.findViewById(R.id.settime);
        incrementText = view.findViewById(R.id.incrementimetext);
        modeGroup = view.findViewById(R.id.segmented);
        modeGroup.setTintColor(Color.BLACK);
        RelativeLayout layout = view.findViewById(R.id.startposition);
        layout.setVisibility(View.VISIBLE);
        blackSideLayout.setOnClickListener(this);
        whiteSideLayout.setOnClickListener(this);
        levelText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        autoRadio.setOnClickListener(this);
        manualRadio.setOnClickListener(this);
        timerCheckBox.setOnClickListener(this);

        // Mode changes reach onCheckedChanged through this listener, including the check made at
        // the end of restoreState.
        modeGroup.setOnCheckedChangeListener(this);

        manualPositionRadio.setOnClickListener(this);
        parkingPositionRadio.setOnClickListener(this);

    }

    /**
     * Per-move mode hides the settime layout. In both modes the increment spinner is rebuilt so
     * that its labels match the array perMove selects.
     */
    private void updatePerMoveMode(boolean isPerMove) {
        if (isPerMove) {
            setTimeLayout.setVisibility(View.GONE);
        } else {
            setTimeLayout.setVisibility(View.VISIBLE);
        }

        setupIncrementSpinner();
    }

    /**
     * Fills in the argument EngineGamePlay in place and returns that same object. The user is
     * always player 1 and plays the side chosen by playAsWhite. The engine plays the other side;
     * it is named after the app when the board manager reports a connected board, and gets the
     * engine string otherwise.
     */
    private EngineGamePlay buildGamePlay(final int engineLevel, final boolean autoAi,
                                         final int gametype) {
        Player player = ChessAppUtils.loadPlayer(getContext());

        int finalLevel = engineLevel;
        // With automatic strength the level passed in is ignored. The engine's current rating is
        // turned into a skill level by findInsertionIndex on EngineParams.ELO_BY_SKILL_LEVEL.
        if (autoAi) {
            final int elo = EngineGameController.getEngineElo(getContext());
            finalLevel = ArrayIndexFinder.findInsertionIndex(elo, EngineParams.ELO_BY_SKILL_LEVEL);
        }

        gamePlay.isAutoAi = autoAi;

        gamePlay.gametype = gametype;

        gamePlay.isUserP1 = true;

        gamePlay.challengeId = generateChallengeId();

        if (playAsWhite) {
            gamePlay.isUserWhite = true;
            LocalPlayer white = new LocalPlayer();
            white.displayName = player.getDisplayName();
            white.userName = player.getUserName();
            white.photoUrl = player.getPhotoUrl();
            // userType 1 marks the human side and 0 the engine; only the engine side is given a
            // difficulty.
            white.userType = 1;
            white.playerId = player.getPlayerId();
            white.elo = player.getElo();
            white.isWithSqf = 0;
            gamePlay.white = white;

            LocalPlayer black = new LocalPlayer();
            black.userType = 0;
            if (BleConnectionManager.getInstance() != null
                    && BleConnectionManager.getInstance().isBoardConnected()) {
                black.displayName = getString(R.string.app_name);
            } else {
                black.displayName = getString(R.string.engine);
            }
            black.userName = black.displayName;
            black.difficulty = finalLevel;
            black.photoUrl = "aiimage";
            black.isWithSqf = 0;
            gamePlay.black = black;

        } else {
            gamePlay.isUserWhite = false;
            LocalPlayer white = new LocalPlayer();
            if (BleConnectionManager.getInstance() != null
                    && BleConnectionManager.getInstance().isBoardConnected()) {
                white.displayName = getString(R.string.app_name);
            } else {
                white.displayName = getString(R.string.engine);
            }
            white.userName = white.displayName;
            white.photoUrl = "aiimage";
            white.difficulty = finalLevel;
            white.userType = 0;
            white.isWithSqf = 0;
            gamePlay.white = white;

            LocalPlayer black = new LocalPlayer();
            black.userType = 1;
            gamePlay.black = black;
            black.photoUrl = player.getPhotoUrl();
            black.playerId = player.getPlayerId();
            black.displayName = player.getDisplayName();
            black.userName = player.getUserName();
            black.elo = player.getElo();
            black.isWithSqf = 0;

        }

        // Setup clock config
        int baseSeconds = BASE_MINUTES[baseTimeIndex];
        // Read in both modes. The index is in range because per-move mode keeps incrementIndex
        // between 0 and 3, and INCREMENT_SECONDS has five entries.
        final int incrementSeconds = INCREMENT_SECONDS[incrementIndex];
        // In per-move mode the same index picks from PER_MOVE_SECONDS (index 2 gives 120 seconds),
        // and the increment passed on is 0.
        if (perMove) {
            baseSeconds = PER_MOVE_SECONDS[incrementIndex];
        }

        LocalClockConfig config = createClockConfig(baseSeconds,
                perMove ? 0 : incrementSeconds,
                perMove, timerEnabled);
        // With the timer off no config comes back, so clockConfig and clocks keep whatever the
        // argument held. Otherwise both players start with the same base time; for example,
        // per-game index 1 gives 10 minutes, stored as 600000 ms in each slot.
        if (config != null) {
            gamePlay.clockConfig = config;
            List<Long> clocks = new ArrayList<Long>();
            clocks.add((long) config.basetime);
            clocks.add((long) config.basetime);
            gamePlay.clocks = clocks;
        }

        return gamePlay;
    }

    /**
     * Builds an id from a random number between 0 and 9999, a hyphen, and the current time in
     * milliseconds since the epoch.
     */
    public static String generateChallengeId() {
        final long currentTimeMillis = System.currentTimeMillis();
        return new Random().nextInt(10000) + "-" + currentTimeMillis;
    }

    /**
     * Clock configuration; the base time is in seconds for per-move clocks, else in minutes
     *
     * @return valid {@link LocalClockConfig} instance if timer is enabled or else null
     */
    public static LocalClockConfig createClockConfig(
            int baseMinutes, int incrementSeconds, boolean perMove, boolean isTimerEnabled) {

        // Converts the base to milliseconds: per-move seconds use 1000 (120 becomes 120000) and
        // per-game minutes use 60000 (10 becomes 600000). The increment is in seconds in both
        // modes, so 10 becomes 10000.
        int multiplier = perMove ? 1000 : 1000 * 60;
        if (isTimerEnabled) {
            LocalClockConfig s = new LocalClockConfig();
            s.basetime = baseMinutes * multiplier;
            s.increment = incrementSeconds * 1000;
            // clockType is 1 for per-move and 0 for per-game; clockReady is always set to 1.
            s.clockType = perMove ? 1 : 0;
            s.clockReady = 1;
            return s;
        } else {
            return null;
        }
    }

    public void setupBaseSpinner(View view) {
        baseSpinner = view.findViewById(R.id.basespinner);
        String[] baseStrings = new String[BASE_MINUTES.length];
        for (int i = 0; i < BASE_MINUTES.length; i++) {
            baseStrings[i] = getString(R.string.base_mins, BASE_MINUTES[i]);
        }
        StringArrayAdapter adapter = new StringArrayAdapter(
                getContext(), baseStrings);
        baseSpinner.setAdapter(adapter);
        // A saved index at or beyond the array length is not applied to the spinner.
        if (this.baseTimeIndex < BASE_MINUTES.length) {
            baseSpinner.setSelection(this.baseTimeIndex);
        }
        baseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position maps directly to a BASE_MINUTES index.
                baseTimeIndex = position;
            }
        });
    }

    public void setupIncrementSpinner() {
        String[] labels;
        // The labels come from whichever array perMove selects, so the shared incrementIndex
        // stands for a different time in each mode.
        if (perMove) {
            labels = new String[PER_MOVE_SECONDS.length];
            for (int i = 0; i < PER_MOVE_SECONDS.length; i++) {
                labels[i] = getString(R.string.sec, PER_MOVE_SECONDS[i]);
            }
        } else {
            labels = new String[INCREMENT_SECONDS.length];
            for (int i = 0; i < INCREMENT_SECONDS.length; i++) {
                labels[i] = getString(R.string.sec, INCREMENT_SECONDS[i]);
            }
        }
        StringArrayAdapter adapter = new StringArrayAdapter(
                getContext(), labels);
        incrementSpinner.setAdapter(adapter);
        // There is no range check here; the stored index must fit the array for the current mode.
        incrementSpinner.setSelection(this.incrementIndex);
        incrementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                incrementIndex = position;
            }
        });

    }

    /**
     * Automatic strength shows the auto message in place of the level button; manual strength
     * shows the level button.
     */
    public void updateAutoVisibility(boolean isAuto) {
        if (isAuto) {
            levelText.setVisibility(View.GONE);
            autoMessage.setVisibility(View.VISIBLE);
        } else {
            autoMessage.setVisibility(View.GONE);
            levelText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // restoreState must run first, because setupBaseSpinner and the second
        // setupIncrementSpinner call depend on the clock indices it restores.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_selmetec_gamesetting, null);
        restoreState(view);
        setupBaseSpinner(view);
        setupIncrementSpinner();
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the level from the "level" extra, using 1 if the extra is absent, and displays it;
        // the level is saved only when Play is tapped.
        engineLevel = data.getIntExtra("level", 1);
        setLevelText(engineLevel);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.select_white:
                logEvent("white");
                blackSideLayout.setBackgroundResource(0);
                whiteSideLayout.setBackgroundResource(R.drawable.select_side_background);
                playAsWhite = true;
                break;

            case R.id.select_black:
                logEvent("black");
                whiteSideLayout.setBackgroundResource(0);
                blackSideLayout.setBackgroundResource(R.drawable.select_side_background);
                playAsWhite = false;
                break;

            case R.id.levelbutton:
                logEvent("selectlevel");
                EngineLevelFragment levelFragment = EngineLevelFragment.newInstance(engineLevel);
                levelFragment.show(getChildFragmentManager(), "dialog fragment");
                break;

            case R.id.play_game:
                logEvent("playgame");

                // Preferences are saved before the game is built, so the stored level and clock
                // indices match the game that is passed on.
                savePreferences();

                final HashMap<String, Object> params = new HashMap<>();
                params.put("EngineLevel", engineLevel);
                ChessAppUtils.logEventWithParams(getContext(), "PlaysquareOff", params);
                ChessAppUtils.logEventWithParams(getContext(), "EngineLevel", params);

                // The game type is 7 for a game from a set position and 0 otherwise.
                final int gametype = isFromPosition ? 7 : 0;

                gamePlay = buildGamePlay(engineLevel, autoAi, gametype);

                logGameSettings();

                // The dialog is dismissed before the listener receives the game together with the
                // position-setup and share flags.
                dismiss();

                if (listener != null) {
                    listener.onEngineChallengeCreated(gamePlay, setPositionManually, shareGame);
                }
                break;

            case R.id.auto:
                // Both radio cases read autoRadio, so a click on either one gives the same flag,
                // which is saved at once under "autoai".
                autoAi = autoRadio.isChecked();
                updateAutoVisibility(autoAi);

                ChessAppUtils.saveBooleanPreference("autoai",
                        autoAi, getContext());
                break;
            case R.id.manual:
                autoAi = autoRadio.isChecked();
                updateAutoVisibility(autoAi);

                ChessAppUtils.saveBooleanPreference("autoai",
                        autoAi, getContext());
                break;

            case R.id.setmanual:
                // The two position radios are kept mutually exclusive in code here, and
                // setPositionManually follows whichever one is checked.
                if (manualPositionRadio.isChecked()) {
                    parkingPositionRadio.setChecked(false);
                    setPositionManually = true;
                } else {
                    parkingPositionRadio.setChecked(true);
                    setPositionManually = false;
                }
                break;
            case R.id.setposfromparking:
                if (parkingPositionRadio.isChecked()) {
                    manualPositionRadio.setChecked(false);
                    setPositionManually = false;
                } else {
                    manualPositionRadio.setChecked(true);
                    setPositionManually = true;
                }
                break;

            case R.id.choosebtn: {
                // Passes the template's name and title, or two nulls when there is no template,
                // then closes the dialog.
                if (listener != null) {
                    if (gamePlay != null) {
                        listener.onChoosePosition(gamePlay.name, gamePlay.title);
                    } else {
                        listener.onChoosePosition(null, null);
                    }
                }
                dismiss();
                break;
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Switching back to per-game keeps incrementIndex, so an index chosen in per-move mode
            // now picks the increment at the same position; for example, 2 gives 15 seconds.
            case R.id.pergame_button:
                perMove = false;
                updatePerMoveMode(perMove);
                break;

            case R.id.permove_button:
                // per-move offers fewer choices than the increment list
                incrementIndex = incrementIndex > 3 ? 0 : incrementIndex;
                perMove = true;
                updatePerMoveMode(perMove);
                break;
        }
    }

    /**
     * Implemented by the host. setPieceFirst receives setPositionManually, and didClickShare
     * receives the share flag from the arguments.
     */
    public static interface GameSetupListener {

        public void onEngineChallengeCreated(EngineGamePlay gamePlay, boolean setPieceFirst,
                                             boolean didClickShare);

        public void onChoosePosition(String iD, String positionName);
    }
}
