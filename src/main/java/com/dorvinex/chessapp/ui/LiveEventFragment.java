/*
 * Lists live games, lets the user search them, and opens a chosen game either on screen or on a
 * connected board. onStart runs a LiveGamesTask on the thread pool. Its onLiveGamesLoaded or
 * onError callback fills items or shows a message. A row tap becomes a LiveGameRelay through
 * toRelay, is stored in liveGame, and opens StreamGameDialog. A later result with request code 1
 * either asks to resume, when the selected game is the last one played and a board is connected,
 * or calls openGame directly. toRelay leaves the parsed PGN in the game field, and getGameAtPly
 * later walks that same object. For this reason, resuming depends on toRelay having last run for
 * the selected game.
 */
package com.dorvinex.chessapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import galtetix.game.Game;
import galtetix.pgn.PGNSyntaxError;

import com.dorvinex.chessapp.async.LiveGamesTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.live.Item;
import com.dorvinex.chessapp.pojo.live.LiveGameRelay;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.ObjectCallback;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.chess.R;
import com.selmetec.positionsetup.SetUpPositionOnBoard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveEventFragment extends Fragment implements LiveGamesTask.LiveGamesListener, View.OnClickListener, DialogClickListener, View.OnKeyListener, TextWatcher, ObjectCallback {
    private ImageView backButton;
    private RecyclerView liveGameList;
    private ProgressBar progressBar;
    private LiveEventAdapter adapter;
    private TextView emptyMessage;
    private ImageView noGameImage;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchText;
    private boolean isStarted;
    /**
     * Holds the full list from the last load. Filtering builds new lists and never changes this
     * one.
     */
    private List<Item> items;
    /**
     * The relay last picked through openStreamDialog. isResumable, onActivityResult and both
     * dialog buttons read it, so it must be set before any of them runs.
     */
    private LiveGameRelay liveGame;
    /**
     * When true, openGame starts from lastFen instead of the initial position, and a finished load
     * reopens the last played game.
     */
    private boolean isContinue;
    private String lastFen;
    /**
     * Set by every successful toRelay call. getGameAtPly advances this same object.
     */
    private Game game;

    /**
     * Method to check if the board is connected or not.
     *
     * @return boolean
     */
    private boolean isBoardConnected() {
        return BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isConnected();
    }

    /**
     * Text made only of spaces counts as empty.
     */
    private boolean isEmpty(EditText myeditText) {
        return myeditText.getText().toString().trim().length() == 0;
    }

    /**
     * Whether the selected game is the one that was played last.
     */
    private boolean isResumable() {
        // Compares the stored "lastplayedlivegame" id with the selected relay's fcGameId. No
        // stored id means the game is not resumable.
        String lastPlayedId = getLastPlayedId();

        return lastPlayedId != null && lastPlayedId.equals(liveGame.fcGameId);
    }

    private void showItems(List<Item> items) {
        // Each call builds a new adapter around the given list with this fragment as click
        // callback. scheduleLayoutAnimation replays the fall-down animation set in
        // onActivityCreated.
        adapter = new LiveEventAdapter(items, this);
        liveGameList.setAdapter(adapter);
        liveGameList.scheduleLayoutAnimation();
    }

    public void openStreamDialog(LiveGameRelay relay) {
        liveGame = relay;
        // Marks the relay before it is kept in liveGame for the dialog and the callbacks that
        // follow.
        relay.gametype = 3;

        DialogFragment dialog = StreamGameDialog.newInstance();
        dialog.show(getChildFragmentManager(), "StreamGameDialog");
    }

    private void showMessage(int stringId) {
        // Hides the list and spinner, then shows the message text and the empty-state image.
        progressBar.setVisibility(View.GONE);
        liveGameList.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        emptyMessage.setText(stringId);
        noGameImage.setVisibility(View.VISIBLE);
    }

    private void showEndDialog(int title, String msg, int posttive, int negative, int neutral) {
        // The dialog is shown only between onStart and onStop. The fragment is passed as listener,
        // so its buttons come back to onPositiveClick or onNegativeClick.
        if (isStarted) {
            AppDialog dialog = AppDialog.newInstance(this, getString(title), msg, posttive, negative, neutral);
            dialog.show(getChildFragmentManager(), "enddialog");
        }
    }

    private void openGame(GamePlay gamePlay, boolean isBoard) {

        // Both guards stop the method quietly. gamePlay is null when findRelayByGameId finds no
        // usable item.
        if (getContext() == null) {
            return;
        }

        if (gamePlay == null) {
            return;
        }

        String eventType = "live";

        // A result code of 3 is logged as "completed", and every other code as "live".
        if (gamePlay.result == 3) {
            eventType = "completed";
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("type", eventType);

        ChessAppUtils.logEventWithParams(getContext(), "livegame", map);
        // Standard starting position, replaced by lastFen when continuing a game.
        String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

        if (isContinue) {
            fen = lastFen;
        }

        if (isBoard) {
            // On a supported board, a command is sent first. A non-cancelable setup dialog then
            // shows the start FEN. The dialog's onStartGame callback opens GameStartFragment for
            // the outer gamePlay. Unsupported boards and on-screen play open GameStartFragment at
            // once.
            if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().connectedBoard)) {
                BoardCommands cbase = CommandBase.createCommand(MainActivity.currentDeepLink);
                cbase.sendCommand("14#1*");
                SetUpPositionOnBoard.IGamesettingDone game = new SetUpPositionOnBoard.IGamesettingDone() {

                    @Override
                    public void onStartGame(EngineGamePlay engineGamePlay, String fen) {
                        GameStartFragment gameStart = GameStartFragment.newInstance(gamePlay, 0);

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, gameStart, "NewBoardFragment").commit();
                    }
                };

                DialogFragment gameSettings = ActualBoardSetupScreen.newInstance(fen, game);
                gameSettings.setCancelable(false);
                gameSettings.show(getChildFragmentManager(), "dialog");
            } else {
                GameStartFragment gameStart = GameStartFragment.newInstance(gamePlay, 0);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, gameStart, "NewBoardFragment").commit();
            }
        } else {
            GameStartFragment gameStart = GameStartFragment.newInstance(gamePlay, 0);

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, gameStart, "NewBoardFragment").commit();
        }
    }

    private void reload() {
        // Clears the list before fetching, so old rows vanish while the task runs. The
        // swipe-to-refresh listener uses this method.
        showItems(new ArrayList<>());
        loadEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ChessAppUtils.logError("LEF onActivityCreated");
        // Runs after onCreateView, so liveGameList is already bound here.
        liveGameList.setLayoutManager(new LinearLayoutManager(getContext()));
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_aniamtion_fall_down);
        liveGameList.setLayoutAnimation(animation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // When the extra is missing, the game is treated as played on the board.
            boolean isBoard = data.getBooleanExtra("is_onboard", true);

            if (isResumable() && isBoardConnected()) {
                showEndDialog(R.string.continue_text, getString(R.string.do_you_wat_to_resume_the_game), R.string.btn_resume, R.string.btn_start_over, 8);
            } else {
                openGame(liveGame, isBoard);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            trackAction("back");
            getActivity().onBackPressed();
        }
    }

    private void trackAction(String category) {
        ChessAppUtils.logUiAction(getContext(), "livegame", category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless the fragment was built through newInstance. Both
        // values are read once here.
        isContinue = getArguments().getBoolean("iscontinue");
        lastFen = getArguments().getString("lastfen");

        ChessAppUtils.launchActivity(getActivity(), "LiveEventFragment", LiveEventFragment.class);
    }

    public static LiveEventFragment newInstance(boolean isContinue, String lastFen) {
        Bundle args = new Bundle();
        args.putBoolean("iscontinue", isContinue);
        args.putString("lastfen", lastFen);
        LiveEventFragment fragment = new LiveEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.live_event_layout, container, false);
        ChessAppUtils.logError("LEF onCreateView");
        progressBar = rootView.findViewById(R.id.progressbar);
        liveGameList = rootView.findViewById(R.id.live_game);
        backButton = rootView.findViewById(R.id.back);
        emptyMessage = rootView.findViewById(R.id.nogamesavailable);
        refreshLayout = rootView.findViewById(R.id.swipetorefresh);
        noGameImage = rootView.findViewById(R.id.no_livegame);
        emptyMessage.setVisibility(View.GONE);
        noGameImage.setVisibility(View.GONE);

        searchText = rootView.findViewById(R.id.searchText);
        RelativeLayout topBar = rootView.findViewById(R.id.topbar);

        searchText.setOnKeyListener(this);
        searchText.addTextChangedListener(this);
        // The search box stays hidden until a non-null list has loaded.
        searchText.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(() -> reload());

        return rootView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only an Enter key-down searches, and only that search is logged. Empty text restores the
        // full list instead.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!isEmpty(searchText)) {
                filterItems(searchText.getText().toString().toLowerCase(), true);
            } else {
                showItems(items);
            }
        }

        // The keyboard is hidden on every key event passed here. Returning false lets the EditText
        // still handle the key itself.
        hideKeyboard(v);
        return false;
    }

    private void filterItems(String name, boolean isLog) {
        List<Item> filteredItems = new ArrayList<Item>();
        if (items != null) {
            for (Item item : items) {

                // Items without an event name are left out, even when a player name would match.
                if (item.getEvent() == null)
                    continue;

                String eventName = item.getEvent().toLowerCase();
                String blackName = item.getBlack().toLowerCase();
                String whiteName = item.getWhite().toLowerCase();

                // The match is a case-insensitive substring check, because callers pass name
                // already lowercased. For example, "carl" matches a white player "Carlsen".
                if (eventName.contains(name) || blackName.contains(name) || whiteName.contains(name)) {
                    filteredItems.add(item);
                }
            }
        }

        if (isLog) {
            // The log records "1" when any row matched and "0" otherwise, along with the search
            // term.
            String isFound = "0";

            if (filteredItems.size() > 0) {
                isFound = "1";
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("search", isFound);
            map.put("term", name);

            ChessAppUtils.logEventWithParams(getContext(), "livegame", map);

        }
        showItems(filteredItems);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onNegativeClick(int id) {
        // Start over: isContinue is cleared so openGame uses the initial position. Board or screen
        // play comes from the saved preference, false when unset.
        liveGame.shouldContinue = false;
        trackAction("startover");
        isContinue = false;
        boolean isBoard = ChessAppUtils.getBooleanPreferenceOrDefault(requireContext(), "isboardselected", false);

        openGame(liveGame, isBoard);
    }

    @Override
    public void onPositiveClick(int id) {
        liveGame.shouldContinue = true;
        trackAction("resume");
        isContinue = true;
        // Resume: the saved ply count, 1 by default, is replayed on game to rebuild the position.
        // This works only because toRelay parsed the selected game into that field.
        int plyNumber = ChessAppUtils.getIntPreference("lastplynumber", getContext(), 1);
        lastFen = getGameAtPly(plyNumber).toFen();

        boolean isBoard = ChessAppUtils.getBooleanPreferenceOrDefault(requireContext(), "isboardselected", false);
        openGame(liveGame, isBoard);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onLiveGamesLoaded(List<Item> items) {
        ChessAppUtils.logError("LEF onEventListRcvd");
        this.items = items;

        refreshLayout.setRefreshing(false);
        // Any non-null list, even an empty one, shows the list view. Only null shows the empty
        // message.
        if (items != null) {
            progressBar.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
            noGameImage.setVisibility(View.GONE);
            liveGameList.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.VISIBLE);
            showItems(items);

            // When continuing, the last played game opens right after loading. The fragment does
            // this without waiting for a tap.
            if (isContinue) {
                String lastId = getLastPlayedId();
                boolean isBoard = ChessAppUtils.getBooleanPreferenceOrDefault(requireContext(), "isboardselected", false);
                openGame(findRelayByGameId(lastId), isBoard);
            }

        } else {
            searchText.setVisibility(View.GONE);
            showMessage(R.string.no_live_games_available);
            ChessAppUtils.logDisappointment(getContext(), "err_live_game", "empty list");
        }
    }

    @Override
    public void onError(String msg) {

        // Only the "neterror" message asks the user to pull to refresh. Any other error shows the
        // no-games text.
        if ("neterror".equals(msg)) {
            showMessage(R.string.network_error_pull_to_refresh);
        } else {
            showMessage(R.string.no_live_games_available);
        }
        ChessAppUtils.logDisappointment(getContext(), "err_live_game", msg);
    }

    private String getLastPlayedId() {
        return ChessAppUtils.getStringPreference("lastplayedlivegame", getContext());
    }


    @Override
    public void onStart() {
        super.onStart();
        ChessAppUtils.logError("LEF onStart");
        // Events are fetched again on every start, so the list refreshes whenever the fragment
        // returns to view.
        loadEvents();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        hideKeyboard(getView());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on each keystroke without logging. Clearing the box shows the full list again.
        if (s.length() > 0) {
            filterItems(s.toString().toLowerCase(), false);
        } else {
            showItems(items);
        }
    }

    @Override
    public void onObjectReceived(Object object) {

        // Called by the adapter with the tapped Item. A PGN that fails to parse gives a null
        // relay, and nothing opens.
        Item item = (Item) object;
        LiveGameRelay relay = toRelay(item);
        if (relay == null) {
            return;
        }

        openStreamDialog(relay);
        ChessAppUtils.logUiAction(getContext(), "livegame", "select");
    }

    LiveGameRelay findRelayByGameId(String id) {

        LiveGameRelay relay = null;

        // All items are scanned, so when ids repeat, the last match wins. Each match runs toRelay,
        // which also replaces game. items must already be loaded, as it is when onLiveGamesLoaded
        // calls this method.
        for (Item item : items) {
            if (item.getFcGameId().equals(id)) {
                relay = toRelay(item);
                if (relay != null) {
                    relay.shouldContinue = true;
                }
            }
        }

        return relay;
    }

    private galtetix.position.Position getGameAtPly(int plyNumber) {
        // Calls goForward once per ply, counting down to zero. A plyNumber of 0 returns game.getCurrentPosition()
        // directly.
        while (plyNumber != 0) {
            // Moves forward from wherever game stands now, so a second call goes further, not back
            // to the start.
            game.goForward();
            --plyNumber;
        }

        return game.getCurrentPosition();
    }

    public LiveGameRelay toRelay(Item event) {
        LocalPlayer white;
        LocalPlayer black;

        LocalPlayer white1;
        LocalPlayer black1;

        LiveGameRelay relay = null;

        try {
            // Replaces the shared game field. On a parse error the field keeps its old value and
            // the method returns null.
            game = GameHelper.loadGameFromPgn(event.getPgn().getValue());
            relay = new LiveGameRelay();
            white = new LocalPlayer();
            white.displayName = game.getWhite();
            black = new LocalPlayer();
            black.displayName = game.getBlack();
            black.elo = game.getBlackElo();
            white.elo = game.getWhiteElo();

            // white1 and black1 copy the same values as white and black. They are separate
            // objects, so the relay and the challenge do not share player instances.
            white1 = new LocalPlayer();
            white1.displayName = game.getWhite();

            black1 = new LocalPlayer();
            black1.displayName = game.getBlack();
            black1.elo = game.getBlackElo();
            white1.elo = game.getWhiteElo();

            LocalChallenge challenge = new LocalChallenge();
            challenge.p1 = white;
            challenge.p2 = black;
            challenge.pgn = event.getPgn().getValue();

            // The current time in milliseconds is added to the id, so each conversion gives a new
            // challengeId. For example, fcGameId "g7" becomes "g7-" followed by the milliseconds.
            relay.challengeId = event.getFcGameId() + "-" + System.currentTimeMillis();
            relay.isUserWhite = true;
            relay.isUserP1 = true;
            relay.white = white1;
            relay.black = black1;
            relay.fcGameId = event.getFcGameId();
            relay.trnCode = event.getTrnCode();
            relay.challenge = challenge;
            relay.mode = 7;

        } catch (PGNSyntaxError pgnError) {
            pgnError.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return relay;
    }

    public void loadEvents() {
        // A new task is created on every call. Its results return through onLiveGamesLoaded or
        // onError.
        LiveGamesTask task = new LiveGamesTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
