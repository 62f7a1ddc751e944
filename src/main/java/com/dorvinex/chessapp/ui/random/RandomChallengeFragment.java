/*
 * Lets the user pick a game server, a time control and a rating range, then seeks a random
 * opponent and starts an online game when one is matched. onCreateView binds the views, restores
 * the saved choices and calls updateServerSelection, which picks the matching time list and
 * panels; taps arrive in onClick. A search runs createChallenge2 and then sendSeekRequest, which
 * hands servers 4 and 3 to controllers from ControllerFactory and sends other servers through a
 * ChallengeSocket. Match callbacks end in handleChallengeOnUi or onActiveChallengesChanged, where
 * challengeAccepted lets a game start once. Failure callbacks return to the settings panel through
 * showSettings, which also cancels the seek.
 */
package com.dorvinex.chessapp.ui.random;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ChallengeSocket;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.lobby.ChallengeRepository;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.challenge.ChallengeListener;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.chesscom.ui.ChessComLoginFragment;
import com.selmetec.chesscom.ui.ChessComSignOutFragment;
import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.LichessLoginView;
import com.selmetec.lichess.LichessManager;
import com.selmetec.lichess.LichessUserProfileAsync;
import com.selmetec.lichess.LichessUtil;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.squareoffpro.FenCommandEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * Implements the listener interfaces of the socket, the live manager, ChallengeManager2 and the
 * Lichess manager, so one instance receives every search outcome; several callbacks repost their
 * work with runOnUiThread before they touch any views.
 */
public class RandomChallengeFragment extends Fragment implements View.OnClickListener, ChallengeSocket.ChallengeSocketListener,
        ChessComLiveManager.ChallengeView, ChallengeListener, LichessManager.ILichessListener, LichessLoginView.ILichessLoginListener, ChessComLiveManager.ConnectionListener {
    /**
     * Offsets below the player's rating, in the same order as the eight rating boxes; index 7
     * (-3000) is the open end, which addRating turns into null and the labels show as the open
     * string.
     */
    public final static Integer negativeRatingSteps[] = {-25, -50, -100, -150, -200, -300, -400, -3000};
    /**
     * Offsets above the player's rating, with index 7 (3000) as the open end; for example index 2
     * with a base rating of 1500 asks for at most 1600.
     */
    public final static Integer possitiveRatingSteps[] = {25, 50, 100, 150, 200, 300, 400, 3000};
    /**
     * Minutes for each offered time control, parallel to timeControlIncrements and timeBoxViews;
     * updateTimeOptions rebuilds both arrays with six or eight entries, so any index into them
     * must come from the current list.
     */
    public int timeControlMinutes[];
    public int timeControlIncrements[];
    /**
     * Optional custom minutes; when it is non-empty, createChallenge2 uses it and customSecInput
     * instead of the selected preset.
     */
    private EditText customMinInput;
    private EditText customSecInput;
    private Player player;
    private ChessComLiveManager liveManager;
    private long searchStartTime;
    /**
     * Socket seek opened for servers other than 3 and 4; cancelSeek closes it when the recorded
     * challenge type is not 5, 10 or 16.
     */
    private ChallengeSocket seekController;
    /**
     * Server choice: 2 and 5 are the board servers with the eight-entry time list, 3 and 4 show
     * the rating panels, and updateServerSelection turns any other value into 2.
     */
    private int gameServer;
    /**
     * Position in the current time list; persisted under "selectedrandomclock" and remapped by
     * adjustTimeIndex when the list shrinks.
     */
    private int selectedTimeIndex;
    /**
     * Decides whether the eight rating boxes edit the minimum offset (true) or the maximum
     * (false); set by selectMinRange and selectMaxRange.
     */
    private boolean isMinRangeSelected;
    private TextView minRangeView;
    private TextView maxRangeView;
    /**
     * Indexes 0 to 7 into the two step arrays; 7, the default in loadPreferences, means no limit
     * on that side.
     */
    private int minRatingIndex, maxRatingIndex;
    private TextView ratingBox1, ratingBox2, ratingBox3, ratingBox4;
    private TextView ratingBox5, ratingBox6, ratingBox7, ratingBox8;
    /**
     * Type and id of the last challenge reported by a callback, recorded by setChallengeInfo;
     * cancelSeek uses them to choose how to cancel. Before any report the type is 0, which sends
     * cancelSeek to the socket branch.
     */
    private int challengeType;
    private String challengeId;
    private LinearLayout otherServerLayout, selmetecTimesLayout, ratingRangeLayout, ratingLayout, searchingLayout, notFoundLayout;
    private FrameLayout gameSettingLayout;
    private CheckBox lichessCheckBox, chessComCheckBox, selmetecCheckBox, ratedCheckBox, chessMoveCheckBox;
    private RelativeLayout ratedGameLayout;
    private boolean soundEnabled;
    /**
     * Tap counters for the min and max labels; updateRangeLayout shows the range boxes on a count
     * of 1, and on the next tap hides them and zeroes the count, so repeated taps toggle the
     * panel.
     */
    private int minRangeClicks;
    private int maxRangeClicks;
    private TextView ccRatingText;
    private TextView box1, box2, box3, box4, box5, box6, box8, box9, box10, box11, box12, timeBox13;// time controls
    /**
     * The eight rating boxes in step-array order; a box's position is the index passed to
     * selectRatingOption and setRatingIndex.
     */
    private TextView ratingViews[];
    /**
     * Time boxes for the current server from getTimeBoxes; the same length as timeControlMinutes.
     */
    private TextView timeBoxViews[];
    /**
     * True between onStart and onStop; onActiveChallengesChanged ignores lists while it is false,
     * and onConnectionLost only hides the searching panel while it is true.
     */
    private boolean isStarted;
    /**
     * Base ratings that sendSeekRequest adds the range offsets to, lichessRating for server 4 and
     * currentRating for server 3; a null one counts as 0.
     */
    private Integer lichessRating, currentRating;
    private boolean isRated;
    /**
     * Set once a game is started from a matched challenge, so repeated callbacks for the same
     * match do not start it again. It is cleared when a new search starts.
     */
    private boolean challengeAccepted;

    /**
     * Controllers for types 5, 10 and 16 cancel by id through cancelRandomSeek; any other type
     * closes the socket seek if one was opened. The controller is created from the type before the
     * check, whichever branch then runs.
     */
    private void cancelSeek(int challengeType, String challengeId) {
        ChessAppUtils.logUiAction(getContext(),"randomchal","cancel");
        ChallengeHelper controller = ControllerFactory.createController(challengeType, getContext());
        // Types 5 and 10 are the controller types that sendSeekRequest creates for servers 3 and
        // 4.
        if (challengeType == 5) {
            controller.cancelRandomSeek(challengeId);
        } else if (challengeType == 10 || challengeType == 16) {
            controller.cancelRandomSeek(challengeId);
        } else {
            // Guarded because no socket exists until a search on a socket-based server has run.
            if (seekController != null) {
                seekController.cancel();
            }
        }
    }

    /**
     * Swaps back from the searching panel to the settings panel and cancels whatever seek is
     * recorded; the cancel button, socket failures, status 7 and Lichess cancellations all end
     * here.
     */
    private void showSettings() {
        searchingLayout.setVisibility(View.GONE);
        gameSettingLayout.setVisibility(View.VISIBLE);
        cancelSeek(challengeType, challengeId);

        getSharedElementEnterTransition();
    }

    private void updateTimeLabels() {

        // Labels every time box from the parallel arrays; timeBoxViews must be at least as long as
        // timeControlMinutes, which holds because getTimeBoxes and updateTimeOptions choose eight
        // or six entries with the same isBoardServer test.
        for (int i = 0; i < timeControlMinutes.length; i++) {
            int value = timeControlMinutes[i];
            int inc = timeControlIncrements[i];
            // A zero increment uses the minutes-only string; for example 20|0 fills base_mins with
            // 20, while 15|10 fills mins_and_sec with 15 and 10.
            if (inc == 0) {
                String time = getString(R.string.base_mins, value);
                timeBoxViews[i].setText(time);
            } else {
                timeBoxViews[i].setText(getString(R.string.mins_and_sec, value, inc));
            }
        }
    }

    private void loadPreferences() {

        // Restores the choices written by savePreferences, with defaults of the first time
        // control, server 2, sound on, open limits on both sides and rated games.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        selectedTimeIndex = prefs.getInt("selectedrandomclock", 0);
        gameServer = prefs.getInt("gameserver", 2);
        soundEnabled = prefs.getBoolean("issoundenable", true);
        minRatingIndex = prefs.getInt("minrating", 7);
        maxRatingIndex = prefs.getInt("maxrange", 7);

        // Read here so a server 3 search has a base rating even before updateServerSelection
        // refreshes it.
        currentRating = ChessComLiveManager.getInstance(requireContext()).getRating();
        isRated = prefs.getBoolean("isRated", true);

        // Needs gameServer already loaded, because the stored index may come from a board server's
        // eight-entry list.
        selectedTimeIndex = adjustTimeIndex();
    }

    /**
     * Turns a range offset into an absolute rating around value2, or null for the open ends of
     * ±3000. For example -100 with 1500 gives 1400, and 3000 with 1500 gives null. value1 must be
     * non-null, because the comparison unboxes it before the try; if the addition throws, value1
     * is returned unchanged.
     */
    private Integer addRating(Integer value1, Integer value2) {
        if (value1 == -3000 || value1 == 3000)
            return null;
        try {
            return value2 + value1;
        } catch (Exception e) {

        }
        return value1;
    }

    /**
     * Only board servers 2 and 5 use the 8-entry list, whose increment options sit at 6 and 7. The 6-entry
     * lists have them at 4 and 5, so subtracting 2 keeps the same kind of choice; for example,
     * index 7 (45|45) becomes 5 (45|45).
     */
    private int adjustTimeIndex() {

        // Indices below 6 are kept as they are; only board servers use the eight-entry list, so
        // only other servers need the shift.
        if (!isBoardServer(gameServer)) {// not square off remove extra time controls
            if (selectedTimeIndex >= 6) {
                selectedTimeIndex = selectedTimeIndex - 2;
            }
        }
        return selectedTimeIndex;
    }

    private TextView[] getTimeBoxes() {
        // Board servers get the six minutes-only boxes followed by box5 and box6 as entries 6 and
        // 7, the same slots onClick assigns to those two boxes; other servers use box1 to box6.
        if (isBoardServer(gameServer)) {
            return new TextView[]{box8, box9, box10, box11, box12, timeBox13, box5, box6};
        } else {
            return new TextView[]{box1, box2, box3, box4, box5, box6};
        }
    }

    private boolean isChessComLoggedIn() {
        // Asks the live manager singleton on each call, so the answer follows the current
        // connection rather than a cached flag.
        return ChessComLiveManager.getInstance(getContext()).isConnected();
    }

    /**
     * Logs a match event, then moves the handling to the UI thread; if the fragment has no
     * activity the challenge is dropped.
     */
    private void onChallengeReceived(Challenge result, boolean isSeek) {
        logDebug("on chal received = "+result);
        logChallengeCreated(1);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleChallengeOnUi(result));
        }
    }

    private boolean isBoardServer(int gameServer) {
        return gameServer == 2 || gameServer == 5;
    }

    /**
     * Starts the game once when the challenge status is 2, then, whatever the status, records its
     * type and id and shows the searching panel, so a later cancel targets this challenge.
     */
    private void handleChallengeOnUi(Challenge result) {
        if (getActivity() != null && result != null) {
            // challengeAccepted is reset only by createChallenge2, so repeat reports of the same
            // match cannot start a second game.
            if (result.getGameState().getStatus() == 2 && !challengeAccepted) {
                challengeAccepted = true;
                ChallengeUtils.startOnlineGame(result, player, (AppCompatActivity) getActivity());
            }
            setChallengeInfo(result.getChallengeType(), result.getChallengeId());
        }
    }

    private void showNoMatchFound() {
        // Logs the miss with match 0 before the activity check, so it is recorded even when the
        // panels can no longer change.
        logChallengeCreated(0);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides both the settings and searching panels so that only the not-found panel,
                // with its search-again button, stays visible.
                gameSettingLayout.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
                ChessAppUtils.logDisappointment(getContext(),"no_random_match_found",null);
            }
        });
    }

    private void searchAgain() {
        // Refuses to seek while ChallengeManager2 reports an active challenge and shows a toast
        // instead.
        if (!ChallengeManager2.getInstance().hasActiveChallenge()) {
            createChallenge2();
        } else {
            Toast.makeText(getContext(), R.string.active_challenge_found, Toast.LENGTH_SHORT).show();
        }

    }

    private void resetTimeBoxBackgrounds() {
        // Puts the plain background back on the current time boxes, clearing any highlight before
        // another box is marked.
        for (int i = 0; i < timeBoxViews.length; i++) {
            timeBoxViews[i].setBackgroundResource(R.drawable.challenge_time_box);
        }
    }

    private void resetRatingBackgrounds() {
        for (int i = 0; i < ratingViews.length; i++) {
            ratingViews[i].setBackgroundResource(R.drawable.challenge_time_box);
        }
    }

    /**
     * Persists the choices under the keys loadPreferences reads; the time index is stored in the
     * numbering of the current server's list, which is why loadPreferences passes it through
     * adjustTimeIndex.
     */
    private void savePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt("selectedrandomclock", selectedTimeIndex);
        edit.putInt("gameserver", gameServer);
        edit.putBoolean("issoundenable", soundEnabled);

        edit.putInt("minrating", minRatingIndex);
        edit.putInt("maxrange", maxRatingIndex);
        edit.putBoolean("isRated", isRated);

        PrefsCompat.apply(edit);

        // The sound setting is logged as "1" or "0" each time the preferences are saved.
        ChessAppUtils.logSoundSetting(getContext(),soundEnabled ? "1" : "0",false);

    }

    private void updateLichessRating() {
        // Only for server 4: looks up the Lichess rating for the minutes of the selected control,
        // so it must run after the time arrays and selectedTimeIndex agree.
        if (gameServer == 4) {
            lichessRating = LichessManager.getInstance().getRating(timeControlMinutes[selectedTimeIndex]);
            showRating(lichessRating);
        }
    }

    private void setRatingIndex(int index) {
        // Stores the chosen box index on whichever side of the range is being edited.
        if (isMinRangeSelected) {
            minRatingIndex = index;
        } else {
            maxRatingIndex = index;
        }
    }

    private void updateRangeLabels() {
        // Index 7 is shown as the open string rather than as ±3000.
        if (minRatingIndex < 7) {
            minRangeView.setText(String.valueOf(negativeRatingSteps[minRatingIndex]));
        } else {
            minRangeView.setText(R.string.negative_open_rating);
        }
        if (maxRatingIndex < 7) {
            maxRangeView.setText(String.valueOf(possitiveRatingSteps[maxRatingIndex]));
        } else {
            maxRangeView.setText(R.string.possitive_open_rating);
        }
    }

    private void updateRangeLayout(int count) {
        // A count of 1 shows the range boxes; any other count hides them, clears the highlight on
        // both labels and zeroes the counter of the side being edited, so its next tap counts 1
        // again. For example, tapping min twice shows and then hides the boxes.
        if (count == 1) {
            ratingRangeLayout.setVisibility(View.VISIBLE);
        } else {
            ratingRangeLayout.setVisibility(View.GONE);
            maxRangeView.setBackgroundResource(R.drawable.challenge_time_box);
            minRangeView.setBackgroundResource(R.drawable.challenge_time_box);
            if (isMinRangeSelected) {
                minRangeClicks = 0;
            } else {
                maxRangeClicks = 0;
            }
        }
    }

    private void highlightView(TextView view) {
        // The red ring marks the chosen box until a reset method or another background replaces
        // it.
        view.setBackgroundResource(R.drawable.red_ring_rectangle);
    }

    private void showRating(Integer rating) {
        // A rating of 0 is shown as "NA"; rating must be non-null, since the comparison unboxes
        // it.
        if (rating == 0) {
            ccRatingText.setText("NA");
        } else {
            ccRatingText.setText(String.valueOf(rating));
        }
    }

    /**
     * Rebuilds the time list and the panels for gameServer and ticks only that server's checkbox.
     * The time boxes are reset before updateTimeOptions so that only the restored selection stays
     * highlighted.
     */
    private void updateServerSelection() {
        timeBoxViews = getTimeBoxes();
        resetTimeBoxBackgrounds();
        updateTimeOptions();
        // Server 4 shows the rated switch, the rating and the non-board time boxes;
        // updateLichessRating runs after updateTimeOptions so the lookup uses the new list.
        if (gameServer == 4) {
            lichessCheckBox.setChecked(true);
            chessComCheckBox.setChecked(false);
            selmetecCheckBox.setChecked(false);
            chessMoveCheckBox.setChecked(false);


            ratedGameLayout.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);

            updateLichessRating();
            otherServerLayout.setVisibility(View.VISIBLE);
            selmetecTimesLayout.setVisibility(View.GONE);


        } else if (gameServer == 2) {
            selmetecCheckBox.setChecked(true);
            lichessCheckBox.setChecked(false);
            chessComCheckBox.setChecked(false);
            chessMoveCheckBox.setChecked(false);

            ratedGameLayout.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
            otherServerLayout.setVisibility(View.GONE);
            selmetecTimesLayout.setVisibility(View.VISIBLE);

        } else if (gameServer == 3 && isChessComLoggedIn()) {
            chessComCheckBox.setChecked(true);
            lichessCheckBox.setChecked(false);
            selmetecCheckBox.setChecked(false);
            chessMoveCheckBox.setChecked(false);

            ratedGameLayout.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);
            currentRating = ChessComLiveManager.getInstance(requireContext()).getRating();
            showRating(currentRating);
            otherServerLayout.setVisibility(View.VISIBLE);
            selmetecTimesLayout.setVisibility(View.GONE);


        } else if (gameServer == 5) {
            chessMoveCheckBox.setChecked(true);
            lichessCheckBox.setChecked(false);
            selmetecCheckBox.setChecked(false);
            chessComCheckBox.setChecked(false);


            ratedGameLayout.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
            otherServerLayout.setVisibility(View.GONE);
            selmetecTimesLayout.setVisibility(View.VISIBLE);

        } else {
            gameServer = 2;
            lichessCheckBox.setChecked(false);
            chessComCheckBox.setChecked(false);
            chessMoveCheckBox.setChecked(false);
            selmetecCheckBox.setChecked(true);


            ratedGameLayout.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
            otherServerLayout.setVisibility(View.GONE);
            selmetecTimesLayout.setVisibility(View.VISIBLE);


        }
    }

    private void showChessComLogin() {
        // Shown as a child dialog of this fragment under the tag "ChessComLoginDialog".
        ChessComLoginFragment fragment = ChessComLoginFragment.newInstance(null);
        fragment.show(getChildFragmentManager(), "ChessComLoginDialog");
    }

    private void showChessComSignOut() {
        // Registers this fragment as the Lichess login listener before showing the dialog, so
        // onLichessLoginSuccess or onLichessLoginFailed arrive here; both clear the listener
        // again.
        LichessManager.getInstance().setLoginListener(this);
        ChessComSignOutFragment fragment = ChessComSignOutFragment.newInstance(4);
        fragment.show(getChildFragmentManager(), "ChessComSignOutDialog");
    }

    private void setChallengeInfo(int challengeType, String challengeId) {
        // Records what cancelSeek needs and switches to the searching panel.
        this.challengeType = challengeType;
        this.challengeId = challengeId;
        gameSettingLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);
    }

    private void createChallenge2() {
        // Starts a new search: resets the timer and challengeAccepted, swaps to the searching
        // panel, resolves the time control and rating offsets, sends the seek and saves the
        // choices.
        searchStartTime = System.currentTimeMillis();
        challengeAccepted = false;
        gameSettingLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);
        notFoundLayout.setVisibility(View.GONE);
        // The offsets are taken as plain steps here; sendSeekRequest turns them into absolute
        // ratings for servers 3 and 4.
        Integer minRatingCc = negativeRatingSteps[minRatingIndex];
        Integer maxRatingCc = possitiveRatingSteps[maxRatingIndex];
        logDebug("create chal server = " + gameServer + " time = " + timeControlMinutes[selectedTimeIndex] + " " + timeControlIncrements[selectedTimeIndex]);
        logDebug("create chal rating server min = " + minRatingCc + " max rating = " + maxRatingCc);

        CharSequence customMin = customMinInput.getText();


        int timeMinutes;
        int increment;
        timeMinutes = timeControlMinutes[selectedTimeIndex];
        increment = timeControlIncrements[selectedTimeIndex];
        // Custom minutes override the preset; seconds are read only when minutes are given and
        // default to 0 when left empty.
        if (customMin.length() > 0) {
            try {
                timeMinutes = Integer.parseInt(customMinInput.getText().toString());
                timeMinutes = ChessAppUtils.clampToMinFive(timeMinutes);
                increment = customSecInput.getText().length() > 0 ? Integer.parseInt(customSecInput.getText().toString()) : 0;
            } catch (Exception e) {

            }
        }
        // gameServer is passed as the challengeType parameter, with isAutoMatch false and isFriend
        // true.
        sendSeekRequest(timeMinutes, increment, false, true, gameServer, minRatingCc, maxRatingCc);
        // Saved after the seek is sent, so the chosen settings are kept even when the search later
        // fails.
        savePreferences();
    }

    private void registerListener() {
        // Makes this fragment the live manager's challenge view and triggers a login with the
        // saved credentials, so matches and statuses from that server reach this class.
        ChessComLiveManager instance = ChessComLiveManager.getInstance(getActivity().getApplicationContext());
        instance.challengeView = this;
        instance.loginWithSavedCredentials(null);
    }

    @Override
    public void showActiveChallenge(Challenge challenge, boolean isSeek) {
        onChallengeReceived(challenge, isSeek);
    }

    @Override
    public void onActiveChallengesChanged(List<Challenge> challengeList) {
        // Handles only the first challenge in the list, and only while the fragment is started and
        // ChallengeManager2.isValid accepts it.
        if (challengeList != null && challengeList.size() > 0 && isStarted) {
            Challenge challenge = challengeList.get(0);

            if (ChallengeManager2.isValid(challenge)) {
                // The colour is set opposite to isWhite: 0 gives colour 1 and any other value
                // gives colour 0.
                if (challenge.getIsWhite() == 0) {
                    challenge.setColor(1);
                } else {
                    challenge.setColor(0);
                }

                // Only challenges carrying a subtype are launched; sendSeekRequest and
                // onLichessChallengeReceived set it to 2.
                if (challenge.getChallengeSubType() != null) {
                    logDebug("launch game challenge mached = " + challenge.getChallengeId() + " clock = " + challenge.getClock() + " game clock = " + challenge.getGameTimeConfig());
                    logChallengeCreated(1);
                    // With a supported board connected, the position is first sent to the board
                    // and the game starts from the setup screen's onStartGame; challengeAccepted
                    // is set first so later reports do not open another screen.
                    if (!challengeAccepted && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                        challengeAccepted = true;
                        String fen;
                        // A challenge without a FEN is treated as starting from the standard
                        // opening position.
                        if (challenge.getGameState().getFen() != null) {
                            fen = challenge.getGameState().getFen();
                        } else {
                            fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
                        }
                        // The start position has its own fixed board command; any other FEN is
                        // encoded by FenCommandEncoder.
                        if (fen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                            // board command for the standard start position
                            String cmd = "14#1*";
                            CommandBase.createCommand(MainActivity.currentDeepLink).send(cmd);
                        } else {
                            String cmd = FenCommandEncoder.getInstance().encode(fen);
                            CommandBase.createCommand(MainActivity.currentDeepLink).send(cmd);
                        }
                        // Both outcomes of the pro-board test show the setup screen for the same
                        // FEN, and the game waits until the user confirms there.
                        if (BoardUtils.isSettingEnabled() && BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                            DialogFragment settingDialog = ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                                @Override
                                public void onStartGame(EngineGamePlay engineGamePlay, String fen) {
                                    ChallengeUtils.startOnlineGame(challenge, player, (AppCompatActivity) getActivity());
                                }


                            });
                            settingDialog.show(getChildFragmentManager(), "dialog");
                        } else {
                            DialogFragment settingDialog = ActualBoardSetupScreen.newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                                @Override
                                public void onStartGame(EngineGamePlay engineGamePlay, String fen) {
                                    ChallengeUtils.startOnlineGame(challenge, player, (AppCompatActivity) getActivity());
                                }


                            });
                            settingDialog.show(getChildFragmentManager(), "dialog");

                        }

                    } else if (!challengeAccepted) {
                        challengeAccepted = true;
                        ChallengeUtils.startOnlineGame(challenge, player, (AppCompatActivity) getActivity());
                    }
                }
            }
        }

    }

    @Override
    public void showIncomingChallenge(Challenge challenge, boolean isSeek) {
        onChallengeReceived(challenge, isSeek);
    }


    /**
     * Logs a search outcome, 1 for a match and 0 for none, with the elapsed time in whole seconds;
     * for example 4500 ms gives 4, and a duration of 0 is left out. searchStartTime is zero until
     * the first search, so a callback before any search logs the seconds since the epoch.
     */
    public void logChallengeCreated(int isActive) {
        int timeDiff = (int) ((System.currentTimeMillis() - searchStartTime) / 1000);
        HashMap<String, Object> map = new HashMap<>();
        map.put("Uiaction", "createnewchal");
        map.put("game_server", String.valueOf(gameServer));
        map.put("match", String.valueOf(isActive));
        if (timeDiff > 0) {
            map.put("duration", timeDiff);
        }
        // Range limits are logged only for servers 1, 3 and 4, as their raw step values; the open
        // ends appear as -3000 and 3000.
        if (gameServer == 1 || gameServer == 3 || gameServer == 4) {
            Integer max = possitiveRatingSteps[maxRatingIndex];
            Integer min = negativeRatingSteps[minRatingIndex];
            String maxRating = max == null ? "+∞" : String.valueOf(max);
            String minRating = min == null ? "-∞" : String.valueOf(min);
            map.put("maxrange", maxRating);
            map.put("minrange", minRating);
        }
        ChessAppUtils.logEventWithParams(getContext(),"randomchal", map);
    }

    @Override
    public void onClosed(int code, String reason) {
        getContext();
    }

    @Override
    public void onMessageReceived(String msg, int clock, int gameClock, int challengeType, Integer minRatingCc, Integer maxRatingCc) {
        // A socket reply of "0", after trimming, is handled as no match; other messages are
        // ignored. For type 1 with a live-manager connection, a new seek is created through the
        // type-5 controller with the same clocks and the rating bounds as received; otherwise the
        // not-found panel is shown.
        if ("0".equals(msg.trim())) {
            if (challengeType == 1 && ChessComLiveManager.getInstance(getContext()).connection != null) {
                ChallengeHelper controller = ControllerFactory.createController(5, getContext());
                controller.createRandomChallenge(clock, gameClock, minRatingCc, maxRatingCc, isRated, getContext());
            } else {
                showNoMatchFound();
            }
        }
    }

    public void sendSeekRequest(int time, int inc, boolean isAutoMatch, boolean isFriend, int challengeType, Integer minRating, Integer maxRating) {
        // Builds the challenge with a random colour and subtype 2, though only the socket branch
        // sends it. Servers 4 and 3 use controllers 10 and 5 with ratings made absolute by
        // addRating: a Lichess rating of 1600 with offsets -100 and 200 gives 1500 and 1800, and
        // an open end gives null.
        int color = ChallengeRepository.nextRandom();
        Challenge challenge = ChallengeRepository.buildChallenge(getContext(), color, time, inc, isAutoMatch, isFriend);
        challenge.setChallengeSubType(2);
        if (challengeType == 4) {
            ChallengeHelper controller = ControllerFactory.createController(10, getContext());
            logDebug("max rating" + maxRating+"  min rating = "+minRating);
            // A null rating counts as 0, so the bounds then equal the raw offsets.
            int rating = lichessRating == null ? 0 : lichessRating;
            controller.createRandomChallenge(time, inc, addRating(minRating, rating), addRating(maxRating, rating), isRated, getContext());
        } else if (challengeType == 3) {
            ChallengeHelper controller = ControllerFactory.createController(5, getContext());
            int rating = currentRating == null ? 0 : currentRating;
            // A null minimum is replaced by offset 0, which makes the lower bound the player's own
            // rating.
            if(minRating==null){
                minRating=0;
            }
            logDebug("max rating" + maxRating+"  min rating = "+minRating);

            controller.createRandomChallenge(time, inc, addRating(minRating, rating), addRating(maxRating, rating), isRated, getContext());
        } else {
            // Other servers keep the raw offsets; the socket is stored for cancelSeek and this
            // fragment is its listener.
            seekController = new ChallengeSocket(time, inc, challengeType, minRating, maxRating, this);
            seekController.connect(challenge);
        }
    }

    @Override
    public void onClosing(int code, String reason) {
    }

    public void selectMaxRange() {
        // Switches the boxes to editing the maximum: zeroes the min tap count, moves the highlight
        // to the max label and relabels the boxes with the positive steps, the last as the open
        // string.
        minRangeClicks = 0;
        isMinRangeSelected = false;
        highlightView(maxRangeView);
        minRangeView.setBackgroundResource(R.drawable.challenge_time_box);
        for (int i = 0; i < possitiveRatingSteps.length; i++) {
            Integer value = possitiveRatingSteps[i];
            if (value >= 3000 || value <= -3000) {
                ratingViews[i].setText(R.string.possitive_open_rating);
            } else {
                ratingViews[i].setText(String.valueOf(value));
            }
        }
    }

    public void selectMinRange() {
        // Switches the boxes to editing the minimum: zeroes the max tap count, moves the highlight
        // to the min label and relabels the boxes with the negative steps, the last as the open
        // string.
        maxRangeClicks = 0;
        isMinRangeSelected = true;
        highlightView(minRangeView);
        maxRangeView.setBackgroundResource(R.drawable.challenge_time_box);
        for (int i = 0; i < negativeRatingSteps.length; i++) {
            Integer value = negativeRatingSteps[i];
            if (value != null && value > -3000) {
                ratingViews[i].setText(String.valueOf(value));
            } else {
                ratingViews[i].setText(R.string.negative_open_rating);
            }
        }
    }


    void setupRatedSwitch() {
        // Toggling rated changes the server 4 time list, so the options are rebuilt; the new value
        // is saved only when the next search calls savePreferences.
        ratedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isRated = isChecked;
                updateTimeOptions();
            }
        });
    }

    public void selectRatingOption(int index) {
        // Stores the index on the side being edited and shows it on that label, as a number for 0
        // to 6 and as the open string for 7.
        if (index < 7) {
            Integer rating = isMinRangeSelected ? negativeRatingSteps[index] : possitiveRatingSteps[index];
            if (isMinRangeSelected) {
                minRatingIndex = index;
                minRangeView.setText(String.valueOf(rating));
            } else {
                maxRatingIndex = index;
                maxRangeView.setText(String.valueOf(rating));
            }
        } else {
            if (isMinRangeSelected) {
                minRatingIndex = index;
                minRangeView.setText(R.string.negative_open_rating);
            } else {
                maxRatingIndex = index;
                maxRangeView.setText(R.string.possitive_open_rating);
            }
        }

    }

    @Override
    public void onOpened(WebSocket webSocket, Response response, Challenge challenge) {
        // Sends the challenge as Gson JSON when the socket opens, then reports it like any
        // received challenge, which records it and shows the searching panel. A missing id is
        // filled with a fixed string only after sending, so the JSON goes out without one.
        webSocket.send(new com.google.gson.Gson().toJson(challenge));
        if (challenge.getChallengeId() == null) {
            challenge.setChallengeId("1234");
        }
        onChallengeReceived(challenge, true);
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void showMatchedGame(Challenge challenge) {
        // Reuses the active-challenge path through onChallengeStarted.
        onChallengeStarted(challenge);
    }

    public void updateTimeOptions() {
        // Rated server 4 starts at 20 minutes, board servers have eight entries starting at 5, and
        // other servers start at 10. After rebuilding the boxes and labels it remaps the index and
        // highlights that box without clearing others; for example index 7 (45|45) on a board
        // server becomes 5, still 45|45.
        if (gameServer == 4 && isRated) {// selected using lichess
            timeControlMinutes = new int[]{20, 25, 30, 60, 15, 45};
            timeControlIncrements = new int[]{0, 0, 0, 0, 10, 45};
        } else if (isBoardServer(gameServer)) {
            timeControlMinutes = new int[]{5, 10, 15, 20, 30, 60, 15, 45};
            timeControlIncrements = new int[]{0, 0, 0, 0, 0, 0, 10, 45};
        } else {
            timeControlMinutes = new int[]{10, 20, 30, 60, 15, 45};
            timeControlIncrements = new int[]{0, 0, 0, 0, 10, 45};
        }
        timeBoxViews = getTimeBoxes();
        updateTimeLabels();
        selectedTimeIndex = adjustTimeIndex();
        highlightView(timeBoxViews[selectedTimeIndex]);
    }

    public void logDebug(String s) {
        // Tags the message with "RMDF " and writes it to both ErrorLog2 and
        // ChessAppUtils.logError.
        String msg = "RMDF " + s;
        ErrorLog2.getInstance().logEntry("A", "__", msg);
        ChessAppUtils.logError(msg);
    }

    public void onChallengeStarted(Challenge challenge) {
        ChessAppUtils.logError("OGF onCCLiveGameStarted");
        // Wraps the started challenge in a one-item list and passes it to
        // onActiveChallengesChanged on the UI thread, so it gets the same checks as any other
        // match.
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            List<Challenge> challenges = new ArrayList<Challenge>();
                            challenges.add(challenge);
                            onActiveChallengesChanged(challenges);
                        }
                    }
            );
        }
    }

    @Override
    public void onLoginElsewhere() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 with OK opens the login dialog; 11 selects server 3, which
        // updateServerSelection keeps only while connected; 4 adds LichessLoginView over
        // content_main on the back stack.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            showChessComLogin();
        } else if (requestCode == 11) {
            gameServer = 3;
            updateServerSelection();
        } else if (requestCode == 4) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_main, new LichessLoginView())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Time boxes set the index, rating boxes set the edited side, checkboxes switch server,
        // range labels toggle the box panel, and the buttons start, cancel or repeat a search. The
        // rated switch has no case here, since setupRatedSwitch handles it.
        switch (view.getId()) {
            case R.id.box1:
                resetTimeBoxBackgrounds();
                // Labels are rewritten on every tap; the highlight goes on before the index
                // changes, and updateLichessRating follows so the shown rating matches the new
                // minutes.
                updateTimeLabels();
                highlightView(box1);
                selectedTimeIndex = 0;
                updateLichessRating();
                break;
            case R.id.box2:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box2);
                selectedTimeIndex = 1;
                updateLichessRating();
                break;
            case R.id.box3:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box3);
                selectedTimeIndex = 2;
                updateLichessRating();
                break;
            case R.id.box4:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box4);
                selectedTimeIndex = 3;
                updateLichessRating();
                break;
            case R.id.box5:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box5);
                // box5 and box6 belong to both lists, at 6 and 7 on board servers and at 4 and 5
                // otherwise, matching getTimeBoxes.
                if (isBoardServer(gameServer)) {
                    selectedTimeIndex = 6;
                } else {
                    selectedTimeIndex = 4;
                }
                updateLichessRating();
                break;
            case R.id.box6:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box6);
                if (isBoardServer(gameServer)) {
                    selectedTimeIndex = 7;
                } else {
                    selectedTimeIndex = 5;
                }
                updateLichessRating();
                break;
            // box8 to box13 exist only in the board list, at positions 0 to 5.
            case R.id.box8:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box8);
                selectedTimeIndex = 0;
                updateLichessRating();
                break;
            case R.id.box9:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box9);
                selectedTimeIndex = 1;
                updateLichessRating();
                break;
            case R.id.box10:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box10);
                selectedTimeIndex = 2;
                updateLichessRating();
                break;
            case R.id.box11:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box11);
                selectedTimeIndex = 3;
                updateLichessRating();
                break;
            case R.id.box12:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(box12);
                selectedTimeIndex = 4;
                updateLichessRating();
                break;
            case R.id.box13:
                resetTimeBoxBackgrounds();
                updateTimeLabels();
                highlightView(timeBox13);
                selectedTimeIndex = 5;
                updateLichessRating();
                break;
            case R.id.ratingbox1:
                // Each rating box clears the others, then selectRatingOption and setRatingIndex
                // both store the same index on the edited side.
                resetRatingBackgrounds();
                highlightView(ratingBox1);
                selectRatingOption(0);
                setRatingIndex(0);
                break;
            case R.id.ratingbox2:
                resetRatingBackgrounds();
                highlightView(ratingBox2);
                selectRatingOption(1);
                setRatingIndex(1);
                break;
            case R.id.ratingbox3:
                resetRatingBackgrounds();
                highlightView(ratingBox3);
                selectRatingOption(2);
                setRatingIndex(2);
                break;
            case R.id.ratingbox4:
                resetRatingBackgrounds();
                highlightView(ratingBox4);
                selectRatingOption(3);
                setRatingIndex(3);
                break;
            case R.id.ratingbox5:
                resetRatingBackgrounds();
                highlightView(ratingBox5);
                selectRatingOption(4);
                setRatingIndex(4);
                break;
            case R.id.ratingbox6:
                resetRatingBackgrounds();
                highlightView(ratingBox6);
                selectRatingOption(5);
                setRatingIndex(5);
                break;
            case R.id.ratingbox7:
                resetRatingBackgrounds();
                highlightView(ratingBox7);
                selectRatingOption(6);
                setRatingIndex(6);
                break;
            case R.id.ratingbox8:
                resetRatingBackgrounds();
                highlightView(ratingBox8);
                selectRatingOption(7);
                setRatingIndex(7);
                break;
            case R.id.selmetec:
                gameServer = 2;
                updateServerSelection();
                break;
            case R.id.chessmove:
                // The checkbox has already toggled when onClick runs, so its state is the new
                // choice; unticking returns to server 2.
                if (chessMoveCheckBox.isChecked()) {
                    gameServer = 5;
                } else {
                    gameServer = 2;
                }
                updateServerSelection();
                break;
            case R.id.lichess:
                // Without a stored access token gameServer is left unchanged and the sign-out
                // dialog is shown, whose login result arrives in onLichessLoginSuccess or
                // onLichessLoginFailed; updateServerSelection then resets the checkboxes to the
                // current server.
                if (LichessUtil.getAccessTokenFromPreference(getContext()) != null) {
                    if (lichessCheckBox.isChecked()) {
                        gameServer = 4;
                    } else {
                        gameServer = 2;
                    }
                } else {
                    showChessComSignOut();
                }
                updateServerSelection();
                break;
            case R.id.chesscom:
                // Server 3 needs a ticked box and a live connection; otherwise server 2 is chosen,
                // and the login dialog is shown when not connected.
                if (chessComCheckBox.isChecked() && isChessComLoggedIn()) {
                    gameServer = 3;
                } else {
                    gameServer = 2;
                    if (!isChessComLoggedIn()) {
                        showChessComLogin();
                    }
                }
                updateServerSelection();
                break;
            case R.id.ratingmaxrange:
                // Each tap counts toward the panel toggle in updateRangeLayout, then the boxes are
                // relabelled and the stored index for that side is highlighted and shown.
                maxRangeClicks++;
                selectMaxRange();
                updateRangeLayout(maxRangeClicks);
                resetRatingBackgrounds();
                highlightView(ratingViews[maxRatingIndex]);
                selectRatingOption(maxRatingIndex);
                break;
            case R.id.ratingminrange:
                minRangeClicks++;
                selectMinRange();
                updateRangeLayout(minRangeClicks);
                resetRatingBackgrounds();
                highlightView(ratingViews[minRatingIndex]);
                selectRatingOption(minRatingIndex);
                break;
            case R.id.send_challenge:
                // With a supported board the start position is sent to it and the search begins
                // only from the setup screen's onStartGame; without one the search begins at once.
                if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    // board command for the standard start position
                    String cmd = "14#1*";
                    CommandBase.createCommand(MainActivity.currentDeepLink).send(cmd);
                    if (BoardUtils.isSettingEnabled() && BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                        DialogFragment settingDialog = ActualBoardSetupScreen.newInstance("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", new SetUpPositionOnBoard.IGamesettingDone() {
                            @Override
                            public void onStartGame(EngineGamePlay engineGamePlay, String fen) {
                                searchAgain();
                            }
                        });
                        settingDialog.show(getChildFragmentManager(), "dialog");
                    } else {
                        DialogFragment settingDialog = ActualBoardSetupScreen.newInstance("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", new SetUpPositionOnBoard.IGamesettingDone() {
                            @Override
                            public void onStartGame(EngineGamePlay engineGamePlay, String fen) {
                                searchAgain();
                            }
                        });
                        settingDialog.show(getChildFragmentManager(), "dialog");

                    }

                } else {
                    searchAgain();
                }
                break;
            case R.id.cancelbutton:
                // Cancels the recorded seek and returns to the settings panel.
                showSettings();
                break;
            case R.id.searchagain:
                // Same active-challenge check as searchAgain, reached from the not-found panel.
                if (!ChallengeManager2.getInstance().hasActiveChallenge()) {
                    createChallenge2();
                } else {
                    Toast.makeText(getContext(), R.string.active_challenge_found, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void onConnectionLost() {
        // A lost live connection brings back the settings panel and cancels the recorded seek; the
        // searching panel is hidden only while the fragment is started.
        if (isStarted) {
            searchingLayout.setVisibility(View.GONE);
        }
        gameSettingLayout.setVisibility(View.VISIBLE);
        cancelSeek(challengeType, challengeId);
        getSharedElementEnterTransition();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes the live manager's connection callbacks to this fragment before any view exists.
        liveManager = ChessComLiveManager.getInstance(getContext());
        liveManager.setConnectionListener(this);
        // Replaced by loadPreferences in onCreateView, which reads the stored server with a
        // default of 2.
        gameServer = 5;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.random_chal_layout, container, false);
        ChessAppUtils.launchActivity(getActivity(),"RandomChallenge", RandomChallengeFragment.class);
        box1 = (TextView) view.findViewById(R.id.box1);
        box2 = (TextView) view.findViewById(R.id.box2);
        box3 = (TextView) view.findViewById(R.id.box3);
        box4 = (TextView) view.findViewById(R.id.box4);
        box5 = (TextView) view.findViewById(R.id.box5);
        box6 = (TextView) view.findViewById(R.id.box6);

        box8 = (TextView) view.findViewById(R.id.box8);
        box9 = (TextView) view.findViewById(R.id.box9);
        box10 = (TextView) view.findViewById(R.id.box10);
        box11 = (TextView) view.findViewById(R.id.box11);
        box12 = (TextView) view.findViewById(R.id.box12);
        timeBox13 = (TextView) view.findViewById(R.id.box13);

        otherServerLayout = (LinearLayout) view.findViewById(R.id.otherserver);
        selmetecTimesLayout = (LinearLayout) view.findViewById(R.id.squareofftimes);

        ratingBox1 = (TextView) view.findViewById(R.id.ratingbox1);
        ratingBox2 = (TextView) view.findViewById(R.id.ratingbox2);
        ratingBox3 = (TextView) view.findViewById(R.id.ratingbox3);
        ratingBox4 = (TextView) view.findViewById(R.id.ratingbox4);
        ratingBox5 = (TextView) view.findViewById(R.id.ratingbox5);
        ratingBox6 = (TextView) view.findViewById(R.id.ratingbox6);
        ratingBox7 = (TextView) view.findViewById(R.id.ratingbox7);
        ratingBox8 = (TextView) view.findViewById(R.id.ratingbox8);
        minRangeView = (TextView) view.findViewById(R.id.ratingminrange);
        maxRangeView = (TextView) view.findViewById(R.id.ratingmaxrange);


        lichessCheckBox = (CheckBox) view.findViewById(R.id.lichess);
        chessComCheckBox = (CheckBox) view.findViewById(R.id.chesscom);
        selmetecCheckBox = (CheckBox) view.findViewById(R.id.selmetec);
        chessMoveCheckBox = (CheckBox) view.findViewById(R.id.chessmove);

        Button sendBtn = (Button) view.findViewById(R.id.send_challenge);

        ImageView cancelBtn = (ImageView) view.findViewById(R.id.cancelbutton);

        Button searchAgainBtn = (Button) view.findViewById(R.id.searchagain);

        ratingRangeLayout = (LinearLayout) view.findViewById(R.id.ratingrange_layout);
        ratingLayout = (LinearLayout) view.findViewById(R.id.ratinglayout);

        gameSettingLayout = (FrameLayout) view.findViewById(R.id.gamesettinglayout);
        searchingLayout = (LinearLayout) view.findViewById(R.id.searchinglayout);
        notFoundLayout = (LinearLayout) view.findViewById(R.id.notfoundlayout);
        ccRatingText = (TextView) view.findViewById(R.id.ccratingtext);
        ratedGameLayout = (RelativeLayout) view.findViewById(R.id.ratedgame);
        ratedCheckBox = (CheckBox) view.findViewById(R.id.ratedswitch);
        customMinInput = (EditText) view.findViewById(R.id.custommin);
        customSecInput = (EditText) view.findViewById(R.id.customsec);
        // Built before loadPreferences and updateServerSelection, which relabel and highlight
        // these boxes.
        ratingViews = new TextView[]{ratingBox1, ratingBox2, ratingBox3, ratingBox4, ratingBox5, ratingBox6, ratingBox7, ratingBox8};
        // Order matters: preferences supply gameServer and the indices, updateServerSelection
        // builds the time arrays, and only then can updateLichessRating index them.
        loadPreferences();
        updateServerSelection();
        updateRangeLabels();
        // Attached before setChecked at the end, so if restoring the stored value changes the
        // switch, the time options are rebuilt.
        setupRatedSwitch();
        updateLichessRating();

        maxRangeView.setOnClickListener(this);
        minRangeView.setOnClickListener(this);
        box1.setOnClickListener(this);
        box2.setOnClickListener(this);
        box3.setOnClickListener(this);
        box4.setOnClickListener(this);
        box5.setOnClickListener(this);
        box6.setOnClickListener(this);
        box8.setOnClickListener(this);
        box9.setOnClickListener(this);
        box10.setOnClickListener(this);
        box11.setOnClickListener(this);
        box12.setOnClickListener(this);
        timeBox13.setOnClickListener(this);
        ratingBox1.setOnClickListener(this);
        ratingBox2.setOnClickListener(this);
        ratingBox3.setOnClickListener(this);
        ratingBox4.setOnClickListener(this);
        ratingBox5.setOnClickListener(this);
        ratingBox6.setOnClickListener(this);
        ratingBox7.setOnClickListener(this);
        ratingBox8.setOnClickListener(this);
        selmetecCheckBox.setOnClickListener(this);
        lichessCheckBox.setOnClickListener(this);
        chessComCheckBox.setOnClickListener(this);

        chessMoveCheckBox.setOnClickListener(this);


        ratedCheckBox.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        searchAgainBtn.setOnClickListener(this);


        ratedCheckBox.setChecked(isRated);
        return view;
    }

    @Override
    public void onLichessChallengeCancel(LichessClient.ACTIONS action, String message) {

        // Any Lichess cancellation returns to the settings panel on the UI thread; a failed seek
        // creation also shows a toast asking for other time settings.
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (action == LichessClient.ACTIONS.createSeek) {
                                Toast.makeText(getContext(), "Challenge creation failed with this try other time settings", Toast.LENGTH_LONG).show();
                            }
                            showSettings();
                        }
                    }
            );
        }
    }


    @Override
    public void onLichessChallengeReceived(Challenge receivedChallenge) {
        // Marks the challenge subtype 2 so onActiveChallengesChanged accepts it; status 0 goes to
        // onPendingChallengesChanged, which does nothing here, and other statuses go to the active
        // path. A null challenge leaves the list empty and nothing happens.
        List<Challenge> challengeList = new ArrayList<>();
        if (receivedChallenge != null) {
            receivedChallenge.setChallengeSubType(2);
            challengeList.add(receivedChallenge);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (challengeList.size() > 0) {
                                if (receivedChallenge.getGameState().getStatus() == 0) {
                                    onPendingChallengesChanged(challengeList);
                                } else {
                                    onActiveChallengesChanged(challengeList);
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onLichessGameState(GameState gameState) {

    }


    @Override
    public void onLichessLoginFailed() {
        // Clears the login listener and falls back to server 2, redrawing the panels.
        LichessManager.getInstance().setLoginListener(null);
        gameServer = 2;

        updateServerSelection();
    }

    @Override
    public void onLichessLoginSuccess(String accessToken) {
        // Clears the listener, selects server 4 and shows the classical rating from the profile.
        // That rating is only displayed, not stored in lichessRating, so seek bounds still use the
        // value from updateLichessRating.
        LichessManager.getInstance().setLoginListener(null);
        gameServer = 4;

        updateServerSelection();

        LichessManager.getInstance().getOwnProfileDetails(new LichessUserProfileAsync.ILichessUserProfile() {
            @Override
            public void onUserProfile(JsonNode user) {
                if (user != null) {
                    // The profile's username is kept on the Lichess manager singleton.
                    LichessManager.getInstance().userName = user.get("username").asText();
                    int classicalRating = user.get("perfs").get("classical").get("rating").asInt();

                    showRating(classicalRating);


                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        logDebug("onStart");
        // Marks the fragment started, loads the player and subscribes to ChallengeManager2 with
        // its id, to Lichess events and to the live manager, then refreshes the server because the
        // live connection may have changed.
        isStarted = true;
        player = ChessAppUtils.loadPlayer(getContext());


        ChallengeManager2.getInstance().startListening(player.getPlayerId(), getContext(), this);
        LichessManager instance = LichessManager.getInstance();
        instance.setListener(this);
        instance.listenToIncomingEvent();
        registerListener();


        updateServerSelection();
    }


    @Override
    public void onStop() {
        super.onStop();
        logDebug("onstop");
        // Stops active-list handling and cancels the recorded seek, so leaving the screen ends
        // that seek.
        isStarted = false;
        cancelSeek(challengeType, challengeId);

    }

    @Override
    public void onFailed(Throwable t, Response response) {
        getContext();
        // A socket failure returns to the settings panel on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showSettings();
                        }
                    }
            );
        }
    }

    @Override
    public void onPendingChallengesChanged(List<Challenge> challengeList) {

    }

    @Override
    public void showStatus(int status, String message) {
        // Status 7 returns to the settings panel with an error toast; other statuses are ignored.
        if (status == 7 && getContext() != null) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showSettings();
                            Toast.makeText(getContext(), R.string.create_challenge_error, Toast.LENGTH_LONG).show();
                        }

                    }
            );
        }
    }

}
