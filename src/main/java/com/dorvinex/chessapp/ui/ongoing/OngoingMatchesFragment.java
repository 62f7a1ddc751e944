/*
 * Runs a screen that lists incoming challenges and online players, with OngoingChallengeController
 * doing the network work and reporting back through the OngoingCallbacks methods here
 * (showPlayers, showIncomingChallenges, onChallengeUpdate, onServerMessage). onCreate loads the
 * player and builds the controller, onCreateView binds views, and onActivityCreated adds layout
 * managers and sounds; onStart starts the controller's listeners and a search, and onStop stops
 * them. The static isActive flag, set only between onStart and onStop, decides whether a live
 * update may start a game. When a supported board is connected, a game start first sends the
 * position to the board and waits for a setup screen to finish.
 */
package com.dorvinex.chessapp.ui.ongoing;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.ChallengeSettingsDialog;
import com.dorvinex.chessapp.ui.ClockIntroSheet;
import com.dorvinex.chessapp.ui.GameSettingsDialog;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ChallengeChoiceDialog;
import com.selmetec.PlayerActionListener;
import com.selmetec.UserActionDialog;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.chesscom.ui.ChessComSignOutFragment;
import com.selmetec.chess.R;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendRepository;
import com.selmetec.lichess.LichessLoginView;
import com.selmetec.lichess.LichessManager;
import com.selmetec.lichess.LichessUserProfileAsync;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.profile.OpponentProfileFragment;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

public class OngoingMatchesFragment extends Fragment implements View.OnClickListener,
    TextWatcher, OngoingChallengeController.OngoingCallbacks, ChallengeCreateListener, View.OnKeyListener, PlayerActionListener,
    ChallengeChoiceDialog.ChallengeChoiceListener, LichessLoginView.ILichessLoginListener {
    /**
     * Log tag used by the debug log in onChallengeAccepted(Challenge).
     */
    private static final String TAG = "b";
    /**
     * Static, so every instance shares it: set true in onStart and false in onStop, and checked by
     * onChallengeUpdate before an update is turned into a game start.
     */
    public static boolean isActive;
    /**
     * Built in initSounds and released in onDestroy; the two sound ids below come from this pool's
     * load calls and only mean something for this pool.
     */
    private SoundPool soundPool;
    private int gameStartedSoundId;
    private int notificationSoundId;
    private AudioManager audioManager;
    RecyclerView ongoingRecycler;
    public ProgressBar progressBar;
    ImageView backButton;
    Player player;
    LinearLayout noChallengesLayout;
    /**
     * Incoming-challenge adapter, replaced on each showIncomingChallenges run and null until the
     * first one, so every use checks for null before cancelling its countdown.
     */
    ChallengeAdapter adapter;
    /**
     * Set when showChallenges starts a game without a board; nothing here resets it, so that path
     * starts at most one game per fragment instance.
     */
    private boolean hasSentChallenge;
    RecyclerView onlineRecycler;
    private RelativeLayout rootLayout;
    private ChessComLiveManager liveManager;
    private OnlinePlayerAdapter challengeAdapter;
    /**
     * Owned by this fragment and shared with challengeAdapter; showPlayers refills it in place so
     * the adapter keeps pointing at the same list.
     */
    List<OnlinePlayer> challengeList = new ArrayList<>();
    private TextView noOnlinePlayerText;
    private EditText searchEditText;
    private OngoingChallengeController ongoingController;
    /**
     * Set true by startChallenge once acceptance of an incoming challenge begins.
     */
    public boolean challengeInProgress;

    public OngoingMatchesFragment() {
    }

    public static OngoingMatchesFragment newInstance(String param1) {
        OngoingMatchesFragment fragment = new OngoingMatchesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The player must be loaded before the controller is built, since the controller receives
        // it along with this fragment as its callback target.
        super.onCreate(savedInstanceState);
        player = ChessAppUtils.loadPlayer(getContext());
        ongoingController = new OngoingChallengeController(getContext(), getActivity(), player, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only views are bound here; the recyclers get their layout managers later, in
        // onActivityCreated.
        View v = inflater.inflate(R.layout.fragment_ongoing_matches, container, false);
        ChessAppUtils.logError("OGF onCreateView");
        ChessAppUtils.launchActivity(getActivity(), "ongoing", OngoingMatchesFragment.class);
        ongoingRecycler = v.findViewById(R.id.recycler_view_ongoing);
        progressBar = v.findViewById(R.id.progress_bar_ongoing);
        noChallengesLayout = v.findViewById(R.id.no_challenges);
        backButton = v.findViewById(R.id.back);
        onlineRecycler = v.findViewById(R.id.recycler_view_online);
        searchEditText = v.findViewById(R.id.searchtext);
        rootLayout = v.findViewById(R.id.onGoingView);
        ImageView searchIcon = v.findViewById(R.id.searchicon);
        // The online-player adapter is built once per view over challengeList, so later refreshes
        // change that list instead of replacing the adapter.
        challengeAdapter = new OnlinePlayerAdapter(this, challengeList, getContext());
        onlineRecycler.setAdapter(challengeAdapter);
        searchIcon.setOnClickListener(this);
        // Enter on the search box runs a search through onKey; text edits go to onTextChanged,
        // which reloads the online list when the box is cleared.
        searchEditText.setOnKeyListener(this);
        searchEditText.addTextChangedListener(this);
        // The application context is passed, so this call gives the shared manager no reference to
        // the activity.
        liveManager = ChessComLiveManager.getInstance(getActivity().getApplicationContext());
        noOnlinePlayerText = v.findViewById(R.id.no_onlineplayer);
        backButton.setOnClickListener(this);
        // Opening this screen cancels every notification the app has posted.
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        return v;
    }

    /**
     * Chooses the dialog by the player's user type: type 2 opens GameSettingsDialog, type 3 opens
     * ChallengeSettingsDialog, and any other type first asks ChallengeManager2 for a pending
     * challenge to offer through ChallengeChoiceDialog. Only with none pending is the player
     * switched to type 1 and given ChallengeSettingsDialog; for example a type-0 player with no
     * active challenge leaves as type 1.
     */
    private void startGameSettings(Player player) {
        if (player.getUserType() == 2) {
            DialogFragment challengeSettingsDialog =
                GameSettingsDialog.newInstance(player,
                    getResources().getString(R.string.game_settings), getResources().getString(R.string.lets_selmetec),
                    false);
            challengeSettingsDialog.show(getChildFragmentManager(), "dialog");
        } else if (player.getUserType() == 3) {
            ChallengeSettingsDialog challengeSettingsDialog =
                ChallengeSettingsDialog.newInstance(player,
                    getResources().getString(R.string.game_settings), getResources().getString(R.string.lets_selmetec));
            challengeSettingsDialog.show(getChildFragmentManager(), "dialog");
        } else if (ChallengeManager2.getInstance().hasActiveChallenge()) {
            // this.player, the user loaded in onCreate, goes to the selection call, while inside
            // the callback player is the selected opponent passed to this method.
            ChallengeManager2.getInstance().selectPendingChallenge(this.player, getContext(), new ChallengeManager2.ChallengeSelectionCallback() {
                @Override
                public void onChallengeSelected(Challenge selectedChallenge) {
                    // The progress bar stays visible while the choice dialog is open; this
                    // fragment is passed as the dialog's listener for the user's choice.
                    progressBar.setVisibility(View.VISIBLE);
                    ChallengeChoiceDialog
                        .newInstance(selectedChallenge, player, OngoingMatchesFragment.this, true)
                        .show(getChildFragmentManager(), "enddialog");
                }
            });
        } else {
            // This changes the passed Player object itself, so the caller's instance also reports
            // type 1 afterward.
            player.setUserType(1);
            ChallengeSettingsDialog challengeSettingsDialog = ChallengeSettingsDialog.newInstance(player, getResources().getString(R.string.game_settings),
                getResources().getString(R.string.lets_selmetec));
            challengeSettingsDialog.show(getChildFragmentManager(), "dialog");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchicon:
                performSearch();
                break;
            case R.id.back:
                logEvent("back");
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * A blank keyword sends nothing, but the keyboard is hidden either way. onStart also calls
     * this, so a keyword left in the box is searched again each time the screen starts.
     */
    private void performSearch() {
        String keyword = searchEditText.getText().toString().trim();
        if (keyword.length() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            // The progress bar stays visible until a later callback such as showPlayers hides it.
            ongoingController.connectChessCom(keyword);
        }
        hideKeyboard();
    }

    @Override
    public void onPlayerRemoved(Player player) {
    }

    @Override
    public void onDataAvailable() {
    }

    public void logEvent(String action) {
        ChessAppUtils.logUiAction(getContext(), "ongoing", action);
    }

    @Override
    public void onPlayerInvited(Player player) {
    }

    @Override
    public void onPlayerSelected(Player player) {
        startGameSettings(player);
    }

    @Override
    public void onPlayerChallenged(Player player) {
        // Wraps the Player as a LocalPlayer and asks whether to send a friend request; action code
        // 3 marks this prompt, while onPlayerDeclined sends the same prompt with 2.
        LocalPlayer localPlayer = ChallengeHelper.createLocalPlayer(player);
        UserActionDialog.newInstance(localPlayer, getString(R.string.send_friend_request,
            ChessAppUtils.formatName(localPlayer.displayName, false)), null, 3, 0, R.string.yes_please, R.string.not_now)
            .show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initSounds needs the activity, which is attached by this point; the controller then sets
        // up its own sounds separately.
        initSounds();
        ChessAppUtils.logError("OGF onActcreated");
        ongoingController.setupSounds(getActivity());
        ongoingRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fall-down layout animation goes only on the online players list; the ongoing list
        // gets a plain vertical LinearLayoutManager.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_aniamtion_fall_down);
        onlineRecycler.setLayoutAnimation(controller);
        // A one-column vertical staggered grid lays rows out as a vertical list.
        onlineRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 brings back the invited player in the "player" extra and sends a friend
        // request; code 2 does nothing; code 4 opens the Lichess login view; any other code,
        // whatever its intent, goes to the controller. Only code 1 returns early on a null intent.
        if (requestCode == 1) {
            if (intent == null)
                return;
            final LocalPlayer invitedPlayer = intent.getParcelableExtra("player");
            // player here is the field loaded in onCreate, so the request goes from the signed-in
            // user to the invited player.
            FriendRepository.getInstance().addFriend(player.getPlayerId(), invitedPlayer.playerId, invitedPlayer.displayName, new FriendCallback() {
                @Override
                public void onFriendsLoaded(List<Friend> friends) {
                }

                @Override
                public void onRequestAccepted() {
                    // Both outcomes go through showToast, which posts to the UI thread and skips
                    // the toast once the fragment has lost its context.
                    showToast(getString(R.string.friend_request_sent));
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    showToast(errorResponse.getMessage());
                }
            }, getContext());
        } else if (requestCode == 2) {
        } else if (requestCode == 4) {
            // Adding rather than replacing keeps this fragment under the login view, and the back
            // stack entry lets back return here.
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, new LichessLoginView()).addToBackStack(null).commit();
        } else {
            ongoingController.handleIntent(intent, (AppCompatActivity) getActivity(), getContext());
        }
    }

    @Override
    public void onCreateChallenge(Player player, int time, int increment, int challengeType, boolean ratedOn, boolean isRandomColor, boolean soundOn, int userSide, Integer customTime, Integer customIncrement) {
        logEvent("challenge");
        if (!ChallengeManager2.getInstance().hasActiveChallenge()) {
            Player player1 = ChallengeHelper.prepareP1Info(getContext());
            ongoingController.createNewChallenge(player1, player, time, increment, challengeType, ratedOn, isRandomColor, soundOn, userSide, customTime, customIncrement, (AppCompatActivity) getActivity(), getContext());
            // Shown after the request is handed off; a later callback such as
            // showIncomingChallenges or onServerMessage clears it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void sendChallenge(Challenge challenge, int userSide) {
        // The current adapter's countdown is released first; passing null then builds a fresh
        // ChallengeAdapter with no list.
        if (adapter != null)
            adapter.cancelCountdown();
        showIncomingChallenges(null);
        ongoingController.handleInvitation(challenge, (AppCompatActivity) getActivity(), userSide);
    }

    @Override
    public void onChallengesCleared() {
        // Swaps the ongoing list for the empty-state layout; onServerMessage also calls it for
        // statuses 6 and 8.
        ongoingRecycler.setVisibility(View.GONE);
        noChallengesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChallengeInvite(Challenge challenge, boolean isSelfInitiated) {
        ChessAppUtils.logError("OGF onCCchalReceived");
        // The callback may arrive off the main thread or after the fragment has detached, so the
        // activity is checked and the list update posted to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showChallengeList(challenge));
        }
    }

    @Override
    public void onDismissed() {
        // This fragment is registered for Lichess login results before the sign-out sheet opens
        // with argument 4, so a later login reaches onLichessLoginSuccess or onLichessLoginFailed.
        LichessManager.getInstance().setLoginListener(this);
        ChessComSignOutFragment.newInstance(4).show(getChildFragmentManager(), "ChessComSignOutDialog");
    }

    @Override
    public void onRandomChallengeFailed() {
        // Posted through runOnUiThread so the controller may call this from any thread; the toast
        // is long and centred on screen.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getContext(), R.string.no_match_found, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public void showPlayers(List<OnlinePlayer> players) {
        // A null or empty list shows the no-online-player text and leaves challengeList and its
        // adapter holding the earlier players; otherwise the list is refilled and the adapter
        // notified.
        if (players != null && players.size() > 0) {
            onlineRecycler.setVisibility(View.VISIBLE);
            noOnlinePlayerText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // removeAll of the list itself empties it in place; the same object must stay, since
            // challengeAdapter was built over it.
            challengeList.removeAll(challengeList);
            challengeList.addAll(players);
            challengeAdapter.notifyDataSetChanged();
        } else {
            onlineRecycler.setVisibility(View.GONE);
            noOnlinePlayerText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onReject(Challenge challengeCreated, Player player) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        ControllerFactory.createController(challengeCreated.getChallengeType(), getContext())
            .handleChallengeInvitation(challengeCreated, 9, (AppCompatActivity) getActivity());
        if (challengeCreated.getChallengeType() == 2) {
            OnlineGameController.clearActiveGame(challengeCreated.getChallengeId(), challengeCreated.getP1().getPlayerId());
            // P2 may have no player id yet, so its game is cleared only when one exists; P1's is
            // cleared in every type-2 rejection.
            if (challengeCreated.getP2() != null && challengeCreated.getP2().getPlayerId() != null)
                OnlineGameController.clearActiveGame(challengeCreated.getChallengeId(), challengeCreated.getP2().getPlayerId());
        }
        ChallengeSettingsDialog challengeSettingsDialog =
            ChallengeSettingsDialog.newInstance(player, getResources().getString(R.string.game_settings),
                getResources().getString(R.string.lets_selmetec));
        challengeSettingsDialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void showChallenges(List<Challenge> challenges) {
        if (challenges.size() > 0 && getActivity() != null) {
            Challenge challenge = challenges.get(0);
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (adapter != null)
                adapter.cancelCountdown();
            // The board last found over BLE decides whether a board-side setup step comes before
            // the game.
            if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                // The standard FEN starting position, kept when the game state carries no FEN.
                String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
                if (challenge.getGameState().getFen() != null) {
                    fen = challenge.getGameState().getFen();
                }

                // The starting position is sent as a fixed command; any other FEN is first encoded
                // by FenCommandEncoder. For example a challenge whose FEN is null sends the fixed
                // command.
                if (fen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"))
                    CommandBase.createCommand(MainActivity.currentDeepLink).send("14#1*");
                else {
                    String beforefen = FenCommandEncoder.getInstance().encodeFen(fen);
                    CommandBase.createCommand(MainActivity.currentDeepLink).send(beforefen);
                }

                // With board settings enabled on a pro board the setup screen keeps default cancel
                // behaviour; in the other branch it is made non-cancelable, so the game there can
                // start only through onStartGame.
                if (BoardUtils.isSettingEnabled() && BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    ActualBoardSetupScreen
                        .newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                            @Override
                            public void onStartGame(EngineGamePlay playGame, String userSideNotDone) {
                                // getActivity() is read when setup finishes, while the other
                                // branch uses the activity captured when showChallenges began.
                                ChallengeUtils.startOnlineGame(challenge, player, (AppCompatActivity) getActivity());
                                progressBar.setVisibility(View.VISIBLE);
                                noChallengesLayout.setVisibility(View.GONE);
                            }
                        })
                        .show(this.getChildFragmentManager(), "dialog");
                } else {
                    DialogFragment setupDialog = ActualBoardSetupScreen
                        .newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                            @Override
                            public void onStartGame(EngineGamePlay playGame1, String userSideNotDone) {
                                ChallengeUtils.startOnlineGame(challenge, player, activity);
                                progressBar.setVisibility(View.VISIBLE);
                                noChallengesLayout.setVisibility(View.GONE);
                            }
                        });
                    setupDialog.setCancelable(false);
                    setupDialog.show(this.getChildFragmentManager(), "dialog");
                }
            } else {
                // Repeated calls from later live updates skip the start but still show the
                // progress bar and hide the empty state.
                if (!hasSentChallenge) {
                    hasSentChallenge = true;
                    ChallengeUtils.startOnlineGame(challenge, player, activity);
                }
                progressBar.setVisibility(View.VISIBLE);
                noChallengesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // True only for an empty box, so clearing the search text reloads the online players;
        // typing alone never searches, only Enter or the search icon does.
        if (s.length() <= 3 && s.length() == 0) {
            ongoingController.refreshOnlineUsers();
        }
    }

    public void launchChallenge(Challenge challenge) {
        startChallenge(challenge);
    }

    /**
     * Cancels the current row countdown, marks a challenge as in progress and shows the progress
     * bar before the controller accepts it.
     */
    void startChallenge(Challenge challenge) {
        if (adapter != null)
            adapter.cancelCountdown();
        challengeInProgress = true;
        progressBar.setVisibility(View.VISIBLE);
        ongoingController.acceptChallenge(challenge, (AppCompatActivity) getActivity());
    }

    @Override
    public void onAccept(Challenge challenge) {
        // Unlike startChallenge, this goes straight to ChallengeManager2, without the controller,
        // the countdown cancel or the progress bar.
        ChallengeManager2.getInstance().startChallenge(challenge, getContext(), (AppCompatActivity) getActivity());
    }

    @Override
    public void onPlayerDeclined(Player player) {
        // Same friend-request prompt as onPlayerChallenged, but with action code 2.
        LocalPlayer localPlayer = ChallengeHelper.createLocalPlayer(player);
        UserActionDialog.newInstance(localPlayer, getString(R.string.send_friend_request,
            ChessAppUtils.formatName(localPlayer.displayName, false)), null, 2, 0, R.string.yes_please, R.string.not_now)
            .show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onChallengeAccepted(Player player, LocalChallenge challenge) {
        // Only user types 1 and 3 open the opponent profile, which replaces the main content on
        // the back stack so back returns here; other types do nothing.
        if (player.getUserType() == 1 || player.getUserType() == 3) {
            OpponentProfileFragment opponentProfileFragment =
                OpponentProfileFragment.newInstance(player.getPlayerId(), challenge, player.getUserType());
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, opponentProfileFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onServerMessage(final int status, final String message) {
        ChessAppUtils.logError("OGF onCCStatus");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChessComLiveManager
                        .getInstance(getActivity().getApplicationContext()).showChallengeStatus(status, message, getContext(), progressBar, getChildFragmentManager());
                    if (status == 6 || status == 8) {
                        onChallengesCleared();
                    }
                }
            });
        }
    }

    @Override
    public void showIncomingChallenges(final List<Challenge> challenges) {
        if (getActivity() != null && getContext() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The empty-state layout and progress bar are hidden even when the list is
                    // empty or null.
                    progressBar.setVisibility(View.GONE);
                    noChallengesLayout.setVisibility(View.GONE);
                    ongoingRecycler.setVisibility(View.VISIBLE);
                    adapter = new ChallengeAdapter(challenges, (AppCompatActivity) getActivity(), player, getContext(), OngoingMatchesFragment.this);
                    ongoingRecycler.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    public void onLichessLoginSuccess(String loginToken) {
        LichessManager.getInstance().setLoginListener(null);
        LichessManager.getInstance().getOwnProfileDetails(new LichessUserProfileAsync.ILichessUserProfile() {
            @Override
            public void onUserProfile(JsonNode userProfile) {
                if (userProfile != null) {
                    LichessManager.getInstance().userName = userProfile.get("username").asText();
                }
            }
        });
    }

    @Override
    public void onLichessLoginFailed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ongoingController.cleanup(getActivity());
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onChallengeUpdate(Challenge challenge) {
        ChessAppUtils.logError("OGF onCCLiveGameStarted");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Looked up in the manager this fragment belongs to, not in the child manager
                    // that holds this fragment's own dialogs.
                    Fragment fragment = getFragmentManager().findFragmentByTag("CustomProgressDialog");
                    if (fragment instanceof DialogFragment) {
                        DialogFragment frag = (DialogFragment) fragment;
                        if (frag.isVisible()) {
                            frag.dismiss();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    List<Challenge> challenges = new ArrayList<Challenge>();
                    challenges.add(challenge);
                    if (isActive) {
                        showChallenges(challenges);
                    }
                }
            });
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            String keyword = searchEditText.getText().toString().trim();
            if (keyword.length() > 0) {
                logEvent("search");
                progressBar.setVisibility(View.VISIBLE);
                performSearch();
            }
            hideKeyboard();
        }
        return false;
    }


    @Override
    public void onChallengeAccepted(Challenge challenge) {
        // The type is forced to 14 first, so the log and the start call both see it. With a
        // supported board this follows the non-cancelable setup path of showChallenges; without
        // one the game starts at once and the progress bar is not shown.
        challenge.setChallengeType(14);
        Log.d(TAG, "startBotChallenge: = " + challenge.getChallengeType());
        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
            if (challenge.getGameState().getFen() != null) {
                fen = challenge.getGameState().getFen();
            }

            if (fen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"))
                CommandBase.createCommand(MainActivity.currentDeepLink).send("14#1*");
            else {
                String beforefen = FenCommandEncoder.getInstance().encodeFen(fen);
                CommandBase.createCommand(MainActivity.currentDeepLink).send(beforefen);
            }

            DialogFragment setupDialog = ActualBoardSetupScreen
                .newInstance(fen, new SetUpPositionOnBoard.IGamesettingDone() {
                    @Override
                    public void onStartGame(EngineGamePlay playGame, String userSideNotDone) {
                        ChallengeUtils.startOnlineGame(challenge, player, (AppCompatActivity) getActivity());
                        progressBar.setVisibility(View.VISIBLE);
                        noChallengesLayout.setVisibility(View.GONE);
                    }
                });
            setupDialog.setCancelable(false);
            setupDialog.show(this.getChildFragmentManager(), "dialog");

        } else {
            ChallengeUtils.startOnlineGame(challenge, player, (AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initSounds() {
        Activity activity = getActivity();

        // Stored for later use; the sound pool itself plays on the music stream.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // At most 3 sounds play together, on the music stream, each loaded at priority 1. Loading
        // happens in the background, so the returned ids can only play once it finishes. A pool
        // left by an earlier view of this fragment is released first.
        if (soundPool != null)
            soundPool.release();
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        gameStartedSoundId = soundPool.load(activity, R.raw.game_started, 1);
        notificationSoundId = soundPool.load(activity, R.raw.notification_sound, 1);
    }

    /**
     * Hides the keyboard from whichever view holds focus; with no focused view nothing happens.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The context is checked before posting and again inside the runnable, since the fragment may
     * detach between the two.
     */
    private void showToast(String message) {
        if (getContext() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null)
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showClockIntro() {
        // Only reads the "sqfclkintro" flag, so the intro sheet reappears on each onStart while
        // that flag stays false.
        if (!ChessAppUtils.getBooleanPreference(getContext(), "sqfclkintro")) {
            ClockIntroSheet clockIntroSheet = ClockIntroSheet.newInstance(getString(R.string.clock_pause_wont_lose_time));
            clockIntroSheet.show(getChildFragmentManager(), clockIntroSheet.getTag());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        ongoingController.startListening(getActivity());
        ongoingController.startChessComAndLichess();
        showClockIntro();
        performSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        ongoingController.stopListening();
        if (adapter != null)
            adapter.cancelCountdown();
        hideKeyboard();
        isActive = false;
    }

    /**
     * A null challenge gives an empty list rather than null, so the adapter is replaced with an
     * empty one.
     */
    private void showChallengeList(Challenge challenge) {
        List<Challenge> invitations = new ArrayList<>();
        if (challenge != null) {
            invitations.add(challenge);
        }
        showIncomingChallenges(invitations);
    }
}
