/*
 * Drives the play-against-engine setup screen. It turns button clicks into a time mode (0, 1 or 2)
 * and a preset box index, reads and writes the last choices in default SharedPreferences, and
 * builds an EngineGamePlay from them. pushSettingsToView fills the preset tables and then restores
 * the saved level, side, engine flag and timer flag. When the game starts, fillGamePlay resolves
 * the clock from the board support, the saved clock choice and the presets. It then builds the
 * clock config and saves the selections back.
 */
package com.selmetec.gamesetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.EngineGameController;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.LocalClockConfig;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.play.ArrayIndexFinder;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.chess.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Presentation logic for the game setting (play vs engine) screen.
 * Owns level, side and clock state; delegates user-interface mutations to
 * {@link GameSettingView}.
 */
public class GameSettingPresenter {

    /** Commands the UI layer must execute on behalf of the presenter. */
    public interface GameSettingView {
        void setLevel(int level);
        void setAutoAi(boolean value);
        void selectWhiteSide();
        void selectBlackSide();
        void setTimerMode(boolean isTimerMode);
        void setAutoAiEnabled(boolean enabled);
        void openLevelDialog();
        void openChooser();
        void openClockDialog();
        void openCustomDialog();
        void showBlitzMode();
        void showBulletMode();
        void showOtherMode();
        void selectBlitzBox(int box);
        void selectBulletBox(int box);
        void selectOtherBox(int box);
        void setDefaultTimes(int[] times, int[] increments);
        void setOtherTimes(int[] times, int[] increments);
        void setBlitzTimes(int[] times, int[] increments);
        void showClockOptions(boolean isPerMove, int[] times, int[] increments);
        /** Saved base time; 0 means none was saved. */
        int getSavedClockChoice();
        /** Custom clock value, used for the sixth box and as the saved increment. */
        int getCustomBaseTime();
        void startGame();
        void startEngineGame();
    }

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    private final Context context;
    private final GameSettingView view;

    /**
     * Loaded from preferences and changed by setTimerSelected. getStoredClockSetting and
     * getBoardParkingType read this field, while fillGamePlay uses its own parameter of the same
     * name.
     */
    private boolean isTimerSelected;
    public boolean isPerMove;
    private boolean isUserWhite;
    private int lastLevel;
    /**
     * Index 0 to 5 of the clicked preset box. getBaseTime and getIncrement read it, and it is
     * saved under "sqfselectedclock".
     */
    private int selectedBox;
    /** Indices into the default clock option arrays, saved by saveLastSelection(). */
    int selectedClockIndex = 0;
    int selectedBaseIndex  = 0;
    private int baseIndex;
    /**
     * Set by row and box clicks. Its value picks which preset arrays are used, which token
     * getStoredClockSetting returns and the board parking type.
     */
    private int timeMode = 2;

    // Per-move presets: base times and increments in seconds
    int[] customBaseTimes  = {30, 45, 60, 120, 180};
    /**
     * All zero, so per-move presets add no increment except on the custom box.
     */
    int[] customIncrements = {0, 0, 0, 0, 0};

    // Time mode 0 presets: base times (minutes) and increments (seconds)
    int[] blitzBaseTimes  = {1, 2, 2};
    /**
     * These mode arrays hold three entries each, while the "other" arrays hold six.
     */
    int[] blitzIncrements = {2, 0, 2};

    // Time mode 1 presets: base times (minutes) and increments (seconds)
    int[] bulletBaseTimes  = {3, 5, 5};
    int[] bulletIncrements = {2, 0, 3};

    // Time mode 2 presets: base times (minutes) and increments (seconds)
    int[] otherBaseTimes   = {10, 10, 15, 30, 45, 60};
    /**
     * Paired by index with otherBaseTimes, so box 1 is 10 minutes with a 5-second increment.
     */
    int[] otherIncrements  = {0,  5,  0,  0,  0,  0};

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    public GameSettingPresenter(Context context, GameSettingView view) {
        this.context = context;
        this.view    = view;
    }

    // -------------------------------------------------------------------------
    // Initialisation
    // -------------------------------------------------------------------------

    public void pushSettingsToView() {
        // The arrays must be pushed before loadPreferences runs, because that step selects the
        // saved side, level and timer mode on the view.
        view.setDefaultTimes(blitzBaseTimes, blitzIncrements);
        view.setBlitzTimes(bulletBaseTimes, bulletIncrements);
        view.setOtherTimes(otherBaseTimes, otherIncrements);
        loadPreferences();
    }

    /**
     * Reads the keys that savePreferences and saveLastSelection write. The defaults are: timer
     * off, per-game clock, engine on and level 1.
     */
    void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        isTimerSelected = prefs.getBoolean("istimerselected", false);
        isPerMove       = prefs.getBoolean("sqfispermove", false);
        boolean useEngineAgainst = prefs.getBoolean("autoai", true);
        lastLevel         = prefs.getInt("lastlevel", 1);
        // When no side has been saved, the side follows the per-move flag read just above.
        isUserWhite       = prefs.getBoolean("isuserwhite", isPerMove);

        view.setAutoAiEnabled(useEngineAgainst);
        if (isUserWhite) view.selectWhiteSide(); else view.selectBlackSide();
        view.setLevel(lastLevel);
        view.setTimerMode(isTimerSelected);
    }

    // -------------------------------------------------------------------------
    // Event handling
    // -------------------------------------------------------------------------

    public void onClick(View view) {
        // The parameter shadows the view field, so the presenter's view is reached through
        // this.view.
        int id = view.getId();
        switch (id) {
            case R.id.choosebtn:    this.view.openChooser();      break;
            case R.id.levelbutton:  this.view.openLevelDialog();  break;
            case R.id.gameclock:    this.view.openClockDialog();  break;
            case R.id.select_white: this.view.selectWhiteSide();  break;
            case R.id.select_black: this.view.selectBlackSide();  break;
            case R.id.auto:         this.view.setAutoAi(true);    break;
            case R.id.manualradio:  this.view.setAutoAi(false);   break;
            case R.id.customrow:    this.view.openCustomDialog(); break;
            // A row click changes only the mode, and selectedBox keeps its last value.
            case R.id.bulletrow:    timeMode = 0; this.view.showBulletMode(); break;
            case R.id.blitzrow:     timeMode = 1; this.view.showBlitzMode();  break;
            case R.id.otherrow:     timeMode = 2; this.view.showOtherMode();  break;
            case R.id.timer_clock:  this.view.openClockDialog();  break;

            // Blitz time-box buttons (timeMode=1)
            case R.id.blitzbox1:
                timeMode = 1;
                selectedBox = 0;
                this.view.selectBlitzBox(0);
                break;
            case R.id.blitzbox2:
                timeMode = 1;
                selectedBox = 1;
                this.view.selectBlitzBox(1);
                break;
            case R.id.blitzbox3:
                timeMode = 1;
                selectedBox = 2;
                this.view.selectBlitzBox(2);
                break;
            case R.id.blitzbox4:
                timeMode = 1;
                selectedBox = 3;
                this.view.selectBlitzBox(3);
                break;
            case R.id.blitzbox5:
                timeMode = 1;
                selectedBox = 4;
                this.view.selectBlitzBox(4);
                break;
            case R.id.blitzbox6:
                timeMode = 1;
                selectedBox = 5;
                this.view.selectBlitzBox(5);
                break;

            // Bullet time-box buttons (timeMode=0)
            case R.id.bulletbox1:
                timeMode = 0;
                selectedBox = 0;
                this.view.selectBulletBox(0);
                break;
            case R.id.bulletbox2:
                timeMode = 0;
                selectedBox = 1;
                this.view.selectBulletBox(1);
                break;
            case R.id.bulletbox3:
                timeMode = 0;
                selectedBox = 2;
                this.view.selectBulletBox(2);
                break;
            case R.id.bulletbox4:
                timeMode = 0;
                selectedBox = 3;
                this.view.selectBulletBox(3);
                break;
            case R.id.bulletbox5:
                timeMode = 0;
                selectedBox = 4;
                this.view.selectBulletBox(4);
                break;
            case R.id.bulletbox6:
                timeMode = 0;
                selectedBox = 5;
                this.view.selectBulletBox(5);
                break;

            // Other time-box buttons (timeMode=2)
            case R.id.otherbox1:
                timeMode = 2;
                selectedBox = 0;
                this.view.selectOtherBox(0);
                break;
            case R.id.otherbox2:
                timeMode = 2;
                selectedBox = 1;
                this.view.selectOtherBox(1);
                break;
            case R.id.otherbox3:
                timeMode = 2;
                selectedBox = 2;
                this.view.selectOtherBox(2);
                break;
            case R.id.otherbox4:
                timeMode = 2;
                selectedBox = 3;
                this.view.selectOtherBox(3);
                break;
            case R.id.otherbox5:
                timeMode = 2;
                selectedBox = 4;
                this.view.selectOtherBox(4);
                break;
            case R.id.otherbox6:
                timeMode = 2;
                selectedBox = 5;
                this.view.selectOtherBox(5);
                break;

            case R.id.playgame:
                // Decided from the last scan result kept by BleConnectionManager.
                if (BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    this.view.startEngineGame();
                } else {
                    this.view.startGame();
                }
                break;
        }
    }

    // -------------------------------------------------------------------------
    // Actions
    // -------------------------------------------------------------------------

    public void setTimerSelected(boolean isSelected) {
        isTimerSelected = isSelected;
    }

    /**
     * Per-move shows the seconds-based custom presets, and per-game shows the six "other" presets.
     */
    public void updateClockOptions(boolean isPerMove) {
        if (isPerMove) {
            view.showClockOptions(true, customBaseTimes, customIncrements);
        } else {
            view.showClockOptions(false, otherBaseTimes, otherIncrements);
        }
    }

    // -------------------------------------------------------------------------
    // Game-play construction
    // -------------------------------------------------------------------------

    /**
     * Builds a fully-populated {@link com.dorvinex.chessapp.pojo.EngineGamePlay} from the supplied
     * UI values and the current presenter state.
     *
     * @param level         engine level used when {@code isAutoAi} is false
     * @param isAutoAi      whether the engine level is derived from the engine elo
     * @param isUserWhite   whether the local user plays white
     * @param isTimerSelected whether a timed clock was requested
     * @param isPerMove     whether the clock is per-move
     * @param engineGamePlay object to fill in
     * @return the filled-in engineGamePlay
     */
    EngineGamePlay fillGamePlay(int level,
                                boolean isAutoAi, boolean isUserWhite, boolean isTimerSelected,
                                boolean isPerMove, EngineGamePlay engineGamePlay) {
        // The local profile is loaded fresh for the side the user plays. With auto engine the
        // level is the position of the engine elo in ELO_BY_SKILL_LEVEL, as found by
        // findInsertionIndex. Otherwise the level is the passed-in value.
        Player localPlayer = ChessAppUtils.loadPlayer(context);
        int effectiveLevel = isAutoAi ? ArrayIndexFinder.findInsertionIndex(
                EngineGameController.getEngineElo(context),
                com.dorvinex.chessapp.engine.EngineParams.ELO_BY_SKILL_LEVEL) : level;

        engineGamePlay.isAutoAi = isAutoAi;
        // Set to true whichever side the user picked.
        engineGamePlay.isUserP1 = true;
        engineGamePlay.challengeId = generateChallengeId();

        // The user's side gets the profile fields and userType 1. The engine side gets userType 0,
        // photo "aiimage", the effective level and a name that depends on whether a board is
        // connected.
        if (isUserWhite) {
            engineGamePlay.isUserWhite = true;

            LocalPlayer white = new LocalPlayer();
            white.displayName = localPlayer.getDisplayName();
            white.userName    = localPlayer.getUserName();
            white.photoUrl    = localPlayer.getPhotoUrl();
            white.userType    = 1;
            white.playerId    = localPlayer.getPlayerId();
            white.elo         = localPlayer.getElo();
            white.isWithSqf   = 0;
            engineGamePlay.white = white;

            LocalPlayer black = new LocalPlayer();
            black.userType = 0;
            BleConnectionManager instance = BleConnectionManager.getInstance();
            if (instance != null && instance.isBoardConnected()) {
                black.displayName = context.getString(R.string.app_name);
            } else {
                black.displayName = context.getString(R.string.engine);
            }
            black.userName   = black.displayName;
            black.difficulty = effectiveLevel;
            black.photoUrl   = "aiimage";
            black.isWithSqf  = 0;
            engineGamePlay.black = black;
        } else {
            LocalPlayer white = new LocalPlayer();
            engineGamePlay.isUserWhite = false;
            BleConnectionManager instance = BleConnectionManager.getInstance();
            if (instance != null && instance.isBoardConnected()) {
                white.displayName = context.getString(R.string.app_name);
            } else {
                white.displayName = context.getString(R.string.engine);
            }
            white.userName = white.displayName;
            white.photoUrl    = "aiimage";
            white.difficulty  = effectiveLevel;
            white.userType    = 0;
            white.isWithSqf   = 0;
            engineGamePlay.white = white;

            LocalPlayer black = new LocalPlayer();
            black.userType = 1;
            engineGamePlay.black = black;
            black.photoUrl = localPlayer.getPhotoUrl();
            black.playerId = localPlayer.getPlayerId();
            black.displayName = localPlayer.getDisplayName();
            black.userName = localPlayer.getUserName();
            black.elo         = localPlayer.getElo();
            black.isWithSqf   = 0;
        }

        int baseTime  = 0;
        int increment = 0;
        // A choice of 0 means no base time was saved, so the clock comes from the presets below.
        int choice    = view.getSavedClockChoice();
        int totalSec  = view.getCustomBaseTime();

        if (choice == 0) {
            // The BLE manager is dereferenced here without the null check used above, so it must
            // exist when the choice is 0.
            boolean boardSupportSpeed = BoardUtils.isSwapBoardSupported(
                    BleConnectionManager.getInstance().lastScanResult, MainActivity.currentDeepLink);
            if (boardSupportSpeed) {
                // Derive the clock from the selected preset box and time mode
                baseTime  = getBaseTime(selectedBox, timeMode, isPerMove);
                increment = getIncrement(selectedBox, timeMode, isPerMove);
            } else {
                // Clamp the saved indices to the option arrays
                int[] baseTimes = getDefaultBaseTimes();
                // Trace for the clamp: with 5 options and a saved index of 7, the index becomes 4.
                if (baseTimes.length < selectedClockIndex)
                    selectedClockIndex = baseTimes.length - 1;
                if (GameSettingFragment.PER_GAME_INCREMENT_OPTIONS.length < selectedBaseIndex)
                    selectedBaseIndex = GameSettingFragment.PER_GAME_INCREMENT_OPTIONS.length - 1;

                // The per-game increment is read before the branch, whether or not it gets used.
                baseTime  = baseTimes[selectedClockIndex];
                int perGameIncrement = GameSettingFragment.PER_GAME_INCREMENT_OPTIONS[selectedBaseIndex];
                // In per-move mode the base index picks a value from PER_MOVE_INCREMENT_OPTIONS,
                // and the increment stays 0.
                if (isPerMove) {
                    // Per-move clocks take their base time from the per-move options and have no increment
                    baseTime  = GameSettingFragment.PER_MOVE_INCREMENT_OPTIONS[selectedBaseIndex];
                } else {
                    increment = perGameIncrement;
                }
            }
        } else {
            // A saved choice is used as base time with the custom value as increment
            baseTime  = choice;
            increment = totalSec;
        }

        // Only apply a clock config when the user enabled the timer; a null
        // clockConfig means "untimed".
        LocalClockConfig clock = buildClockConfig(baseTime, increment, isPerMove, isTimerSelected);
        // Both clocks start at the same base time in milliseconds.
        if (clock != null) {
            engineGamePlay.clockConfig = clock;
            List<Long> list = new ArrayList<>();
            list.add(clock.basetime);
            list.add(clock.basetime);
            engineGamePlay.clocks = list;
        }

        // The per-move key is written as false here whatever isPerMove is. The box index is stored
        // as the selected clock.
        savePreferences(effectiveLevel, selectedBox, false, isUserWhite, isAutoAi, isTimerSelected);

        // Uses the timer field rather than this method's parameter.
        engineGamePlay.boardparkingtype = getBoardParkingType();
        return engineGamePlay;
    }

    // -------------------------------------------------------------------------
    // Clock / preference helpers
    // -------------------------------------------------------------------------

    int[] getDefaultBaseTimes() {
        // CLOCK_MINUTES_OPTIONS holds base times in minutes and is indexed by selectedClockIndex.
        return GameSettingFragment.CLOCK_MINUTES_OPTIONS;
    }

    /**
     * Returns the token of the comma-separated board speed setting that belongs
     * to the current time mode, counted from the end: the last token for mode 0,
     * the second-to-last for mode 1 and the third-to-last for mode 2.
     * Returns {@code "0"} when the timer is not active or the setting is absent.
     */
    public String getStoredClockSetting() {
        // Example: a setting of "a,b,c,d" gives "d" for mode 0, "c" for mode 1 and "b" for mode 2.
        // Tokens are not trimmed, mode 2 needs at least three tokens, and any other mode returns
        // "0".
        if (!isTimerSelected) return "0";
        String settings = RemoteConfigHelper.getBoardSpeedSetting();
        if (settings != null) {
            String[] parts = settings.trim().split(",");
            if (timeMode == 0) return parts[parts.length - 1];
            else if (timeMode == 1) return parts[parts.length - 2];
            else if (timeMode == 2) return parts[parts.length - 3];
        }
        return "0";
    }

    /**
     * In per-move mode box 5 uses the view's custom value, and other boxes use customBaseTimes in
     * seconds. Otherwise the mode picks the array, and the value is in minutes. Example: mode 2
     * with box 1 gives 10 minutes. An unknown mode gives 0.
     */
    private int getBaseTime(int baseP, int timerModeIndex, boolean isPerMove) {
        if (isPerMove) {
            if (baseP == 5)
                return view.getCustomBaseTime();
            else
                return customBaseTimes[baseP];
        }
        if (timerModeIndex == 0) return blitzBaseTimes[baseP];
        else if (timerModeIndex == 1) return bulletBaseTimes[baseP];
        else if (timerModeIndex == 2) return otherBaseTimes[baseP];
        return 0;
    }

    /**
     * The per-move and mode 2 branches index by the selectedBox field and use the custom value for
     * box 5. Modes 0 and 1 index by incrementP. Example: mode 2 with box 1 gives 5 seconds, and an
     * unknown mode gives 0.
     */
    private int getIncrement(int incrementP, int timerModeIndex, boolean isPerMove) {
        if (isPerMove) {
            if (selectedBox == 5)
                return view.getCustomBaseTime();
            else
                return customIncrements[incrementP];
        }
        if (timerModeIndex == 0) return blitzIncrements[incrementP];
        else if (timerModeIndex == 1) return bulletIncrements[incrementP];
        else if (timerModeIndex == 2) {
            if (selectedBox == 5)
                return view.getCustomBaseTime();
            else
                return otherIncrements[selectedBox];
        }
        return 0;
    }

    /**
     * Builds a {@link LocalClockConfig} from a base time (seconds when per-move,
     * minutes otherwise) and an increment in seconds, or returns {@code null}
     * when {@code showTimer} is {@code false}.
     */
    public static LocalClockConfig buildClockConfig(
            int baseTimeMinutes, int incrementSeconds, boolean isPerMove, boolean showTimer) {
        // Example: 10 per-game minutes become 600000 ms, 30 per-move seconds become 30000 ms, and
        // a 5-second increment becomes 5000 ms. The long cast keeps the product from overflowing
        // int.
        int multiplier = isPerMove ? 1000 : 60_000;
        if (!showTimer) return null;

        LocalClockConfig clock = new LocalClockConfig();
        clock.basetime   = baseTimeMinutes * (long) multiplier;
        clock.increment  = incrementSeconds * 1000L;
        // Clock type 1 marks a per-move clock and 0 a per-game clock.
        clock.clockType  = isPerMove ? 1 : 0;
        clock.clockReady = 1;
        return clock;
    }

    /**
     * The id is a random number from 0 to 9999, a dash, then the current epoch milliseconds.
     */
    public static String generateChallengeId() {
        long timeStamp = System.currentTimeMillis();
        Random rand = new Random();
        int something = rand.nextInt(10000);
        return something + "-" + timeStamp;
    }

    /**
     * The add argument is written to "sqfispermove", and the base index comes from the
     * selectedBaseIndex field rather than a parameter.
     */
    void savePreferences(int lastSelectedLevel, int lastSelectedClock, boolean add,
                         boolean isWhitePlaying, boolean isEnginePlaying, boolean isTimerEnabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("lastlevel",        lastSelectedLevel);
        editor.putInt("sqfselectedclock", lastSelectedClock);
        editor.putInt("sqfbaseposition",  selectedBaseIndex);
        editor.putBoolean("sqfispermove", add);
        editor.putBoolean("isuserwhite",  isWhitePlaying);
        editor.putBoolean("autoai",       isEnginePlaying);
        editor.putBoolean("istimerselected", isTimerEnabled);
        PrefsCompat.apply(editor);
    }

    void saveLastSelection(int level, boolean perMove) {
        // Writes only the level and clock keys, leaving the side, engine and timer keys as they
        // were.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("lastlevel",        level);
        editor.putInt("sqfselectedclock", selectedClockIndex);
        editor.putInt("sqfbaseposition",  selectedBaseIndex);
        editor.putBoolean("sqfispermove", perMove);
        PrefsCompat.apply(editor);
    }

    // -------------------------------------------------------------------------
    // Board-parking helpers
    // -------------------------------------------------------------------------

    private int getBoardParkingType() {
        // Returns 2 only when the timer is on and the mode is 0 or 1. Mode 2 or an untimed game
        // returns 1.
        if (isTimerSelected) {
            if (timeMode == 0 || timeMode == 1) {
                return 2;
            }
        }
        return 1;
    }
}
