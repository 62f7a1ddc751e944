/*
 * Shows the open-challenge lobby: the user's own challenges in one list and other players' open
 * challenges in another. It also starts or joins online games, going through a physical-board
 * setup screen when a supported board is connected. A ChallengeLobbyPresenter, created in
 * onCreate, is registered in onStart and unregistered in onStop, and in between it drives the
 * LobbyView callbacks that swap the lists, empty view and progress bar. Views bound in
 * onCreateView and currentPlayer loaded in onStart must exist before those callbacks arrive. Taps
 * on accept or create lead, through board command strings and dialogs, to presenter calls or to
 * ChallengeUtils.startOnlineGame.
 */
package com.dorvinex.chessapp.ui.lobby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.helper.FirebaseDbHelper;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.ui.ChallengeSettingsDialog;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.random.ChallengesPagerFragment;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;

import java.util.HashMap;
import java.util.List;

public class OpenChallengeFragment extends Fragment implements View.OnClickListener, ChallengeLobbyPresenter.LobbyView, ChallengeCreateListener {

    /**
     * Set when the settings dialog is shown; it is not cleared in this class.
     */
    public boolean awaitingGameSettings;
    private ChallengeLobbyPresenter presenter;
    /**
     * True after the user's own challenges have been shown and false after
     * onNoChallengesAvailable. onChallengesEmpty reads it to decide between hiding only the open
     * list and showing the full empty state.
     */
    private boolean listLoaded;
    private OpenChallengesAdapter adapter;
    private Player currentPlayer;

    /**
     * Player list shared with the adapters for status dots; each adapter keeps the list it was
     * given when built.
     */
    private List<Player> players;
    private ProgressBar progressBar;
    private RecyclerView selfChallengeList;
    private RecyclerView openChallengesList;
    private Button createChallengeButton;
    private RelativeLayout noChallengesView;
    private ChallengeListAdapter selfAdapter;
    private RelativeLayout selfChallengeContainer;

    /**
     * Set the first time onChallengeReady starts a game and never reset here, so one fragment
     * instance starts at most one game from that path even if the callback or the dialog fires
     * again.
     */
    private boolean pendingStart;

    /**
     * Marks the fragment as waiting before the dialog is shown. The chosen settings come back
     * through onCreateChallenge.
     */
    private void showGameSettingsDialog() {
        awaitingGameSettings = true;
        ChallengeSettingsDialog.newInstance(null, getResources().getString(R.string.game_settings),
                getResources().getString(R.string.lets_selmetec)).show(getChildFragmentManager(), "dialog");
    }

    /**
     * The count is forwarded only when the fragment is hosted inside ChallengesPagerFragment; in
     * any other parent it is dropped.
     */
    private void notifyParentCount(int count) {
        Fragment parent = getParentFragment();
        if (parent instanceof ChallengesPagerFragment) {
            ((ChallengesPagerFragment) parent).updateDotIndicator(count);
        }
    }

    /**
     * Duration is in whole seconds, truncated. For example, a start time 10,700 ms ago gives 10700
     * / 1000 = 10.
     */
    public static final void logOpenChallengeAction(Context context, String gameId, String action, long startTimeMs) {
        int duration = (int) ((System.currentTimeMillis() - startTimeMs) / 1000);
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("Uiaction", action);
        params.put("duration", duration);

        ChessAppUtils.logEventWithParams(context, "openchalscreen", params);
    }

    public static void logScreenEvent(Context context, String eventName) {
        ChessAppUtils.logUiAction(context, "openchalscreen", eventName);
    }

    /**
     * Hides both lists, the own-challenge container and the progress bar, and reports a count of 0
     * to the parent pager.
     */
    public void showEmptyState() {
        notifyParentCount(0);
        selfChallengeContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noChallengesView.setVisibility(View.VISIBLE);
        selfChallengeList.setVisibility(View.GONE);
        openChallengesList.setVisibility(View.GONE);
    }

    public void logDebug(String message) {
        ChessAppUtils.logError("OPCF " + message);
    }

    @Override
    public void onPlayersLoaded(List<Player> playerList) {
        // Only the self-list adapter is refreshed here; the open-challenges adapter picks up the
        // new list when showChallengeLists next builds it.
        players = playerList;
        if (selfAdapter != null) selfAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChallengesEmpty() {
        openChallengesList.setVisibility(View.GONE);
        // If the user's own challenges are on screen, only the open list is hidden; otherwise the
        // whole screen switches to the empty state.
        if (!listLoaded) {
            showEmptyState();
        }
    }

    @Override
    public void onChallengeAcceptWithDevice(Challenge challenge, String challengeId) {
        // On an unsupported board, or with none connected, this returns before anything is sent or
        // shown, so the accept does nothing here.
        if (!BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            return;
        }
        BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);

        String setupFen = challenge.getGameState().getFen();
        if (setupFen == null) {
            // The standard chess starting position in FEN is used when the game state has no
            // position.
            setupFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }
        String finalSetupFen = setupFen;
        // The starting position gets a fixed command, and any other position is sent in the
        // encoded form from FenCommandEncoder.
        commandBase.send(finalSetupFen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1") ? "14#1*" : FenCommandEncoder.getInstance().encode(finalSetupFen));
        DialogFragment actualBoardSetupScreen = ActualBoardSetupScreen.newInstance(finalSetupFen, new SetUpPositionOnBoard.IGamesettingDone() {
            @Override
            public void onStartGame(EngineGamePlay classicalGamePlay, String fen) {
                BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                commandBase.send("14#1*");
                // The accept reaches the presenter only after the user confirms the board setup,
                // and the fixed command is sent again just before it.
                presenter.acceptChallenge(challenge, challengeId);
            }
        });
        actualBoardSetupScreen.setCancelable(true);
        actualBoardSetupScreen.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void showChallengeLists(List<Challenge> challenges, List<String> challengeIds) {
        // A new adapter is built on every update instead of changing the old one, so it always
        // holds the latest challenges, ids and players, with the presenter as its action listener.
        notifyParentCount(challenges.size());
        progressBar.setVisibility(View.GONE);
        noChallengesView.setVisibility(View.GONE);
        openChallengesList.setVisibility(View.VISIBLE);
        adapter = new OpenChallengesAdapter(challenges, challengeIds, players, getContext(), currentPlayer, presenter);
        openChallengesList.setAdapter(adapter);
    }

    @Override
    public void onChallengesLoaded(List<Challenge> challenges) {
        listLoaded = true;
        selfChallengeContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        noChallengesView.setVisibility(View.GONE);
        // Showing the user's own challenges also updates the player's status to 2 through
        // FirebaseDbHelper; currentPlayer must already be loaded by onStart.
        FirebaseDbHelper.getInstance().updatePlayerStatus(2, currentPlayer.getPlayerId());
        selfAdapter = new ChallengeListAdapter(challenges, players, getContext(), presenter, this);
        selfChallengeList.setVisibility(View.VISIBLE);
        selfChallengeList.setAdapter(selfAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Layout managers are set here, after onCreateView has bound both RecyclerViews and before
        // any adapter is attached.
        openChallengesList.setLayoutManager(new LinearLayoutManager(getContext()));
        selfChallengeList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                logScreenEvent(getContext(), "back");
                getActivity().onBackPressed();
                break;
            case R.id.subcreateChallengeBtn:
                logScreenEvent(getContext(), "createnewchal");
                // A new challenge may be created only while ChallengeManager2 reports no active
                // challenge; otherwise a toast is shown instead.
                if (!ChallengeManager2.getInstance().hasActiveChallenge()) {
                    logDebug("show gamesetting dlg");
                    // For Swap or Neo boards the setup screen for the starting position comes
                    // first, and the settings dialog opens only after the user confirms it.
                    if (BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
                        DialogFragment actualBoardSetupScreen = ActualBoardSetupScreen.newInstance("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", new SetUpPositionOnBoard.IGamesettingDone() {
                            @Override
                            public void onStartGame(EngineGamePlay classicalGamePlay, String fen) {
                                showGameSettingsDialog();
                            }
                        });
                        actualBoardSetupScreen.show(getChildFragmentManager(), "dialog");
                    } else {
                        showGameSettingsDialog();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.active_challenge_found, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChallengeLobbyPresenter(getContext(), (AppCompatActivity) getActivity(), this);
    }

    @Override
    public void onCreateChallenge(final Player player, final int gameMode, final int baseTime, final int increment, final boolean rated, final boolean isTimed, boolean full, int finalIsComputer, Integer depth, Integer skillLevel) {
        // Only the player, mode, times and the rated and timed flags go to the presenter.
        presenter.createChallenge(player, gameMode, baseTime, increment, rated, isTimed);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_open_challenge, container,
                false);
        // Logged each time the view is created, before the views are looked up.
        ChessAppUtils.launchActivity(getActivity(), "openchalscreen", OpenChallengeFragment.class);

        openChallengesList = (RecyclerView) root.findViewById(R.id.recyclerview);
        selfChallengeList = (RecyclerView) root.findViewById(R.id.selfopenchallengeview);
        createChallengeButton = (Button) root.findViewById(R.id.subcreateChallengeBtn);
        selfChallengeContainer = (RelativeLayout) root.findViewById(R.id.selfopenchallenge);
        ImageView backTxt = (ImageView) root.findViewById(R.id.back);
        noChallengesView = (RelativeLayout) root.findViewById(R.id.nochllengeView);
        progressBar = (ProgressBar) root.findViewById(R.id.progressbar);
        backTxt.setOnClickListener(this);
        createChallengeButton.setOnClickListener(this);
        logDebug("onCreate");
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        logDebug("onStart");
        // The player is reloaded on every start so row ownership checks and game starts use the
        // current profile.
        currentPlayer = ChessAppUtils.loadPlayer(getContext());
        // Registration is paired with the unregister in onStop, so lobby updates reach this
        // fragment only while it is started.
        presenter.registerListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        logDebug("onStop");
        presenter.unregisterListeners();
    }

    @Override
    public void onChallengeOpened(Challenge challenge) {
        // For supported boards, open setup screen before game starts
        challenge.setChallengeType(14);
        if (com.dorvinex.chessapp.ble.dfu.BoardUtils.isSupportedBoard(com.dorvinex.chessapp.ble.dfu.BleConnectionManager.getInstance().lastScanResult)) {
            String fenPositionStr;
            if (challenge.getGameState().getFen() != null) {
                fenPositionStr = challenge.getGameState().getFen();
            } else
                fenPositionStr = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
            if (fenPositionStr.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                commandBase.send("14#1*");
            } else {
                // Send the encoded position to the board
                String encodedFen = FenCommandEncoder.getInstance().encode(fenPositionStr);
                BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                commandBase.send(encodedFen);
            }
            DialogFragment actualBoardSetupScreen = ActualBoardSetupScreen.newInstance(fenPositionStr, new SetUpPositionOnBoard.IGamesettingDone() {
                @Override
                public void onStartGame(EngineGamePlay classicalGamePlay, String fen) {
                    ChallengeUtils.startOnlineGame(challenge, currentPlayer, (AppCompatActivity) getActivity());
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // This dialog cannot be cancelled, so on a supported board the game starts only
            // through its confirm callback.
            actualBoardSetupScreen.setCancelable(false);
            actualBoardSetupScreen.show(getChildFragmentManager(), "dialog");
        } else {
            ChallengeUtils.startOnlineGame(challenge, currentPlayer, (AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onNoChallengesAvailable() {
        // Clearing listLoaded makes a later onChallengesEmpty switch to the full empty state.
        listLoaded = false;
        selfChallengeContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        selfChallengeList.setVisibility(View.GONE);
        createChallengeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChallengeReady(Challenge challenge) {
        if (com.dorvinex.chessapp.ble.dfu.BoardUtils.isSupportedBoard(com.dorvinex.chessapp.ble.dfu.BleConnectionManager.getInstance().lastScanResult)) {
            // For supported boards open setup screen before game begins
            String fenPositionStr;
            if (challenge.getGameState().getFen() != null) {
                fenPositionStr = challenge.getGameState().getFen();
            } else
                fenPositionStr = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

            // Unlike the accept path, a non-start position here sends a second fixed command
            // rather than the encoded FEN.
            if (fenPositionStr.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                commandBase.send("14#1*");
            } else {
                BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                commandBase.send("14#2*");
            }

            DialogFragment actualBoardSetupScreen = ActualBoardSetupScreen.newInstance(fenPositionStr, new SetUpPositionOnBoard.IGamesettingDone() {
                @Override
                public void onStartGame(EngineGamePlay classicalGamePlay, String fen3) {
                    // The guard makes repeated confirms, or a repeated onChallengeReady, start the
                    // game once.
                    if (!pendingStart) {
                        pendingStart = true;
                        ChallengeUtils.startOnlineGame(challenge, currentPlayer, (AppCompatActivity) getActivity());
                    }
                }
            });
            actualBoardSetupScreen.setCancelable(true);
            actualBoardSetupScreen.show(getChildFragmentManager(), "dialog");
        } else if (!pendingStart) {
            pendingStart = true;
            ChallengeUtils.startOnlineGame(challenge, currentPlayer, (AppCompatActivity) getActivity());
        }
    }
}
