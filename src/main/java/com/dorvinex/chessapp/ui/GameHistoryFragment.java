/*
 * Lists a player's past games, page by page, and lets the user replay, analyse or stream a chosen
 * game. Loading starts in onActivityCreated with a background PlayerHistoryTask, whose result
 * comes back through onHistoryLoaded. There the list is either cut to ten games when the history
 * feature is off, or shown in full with scroll-driven paging. Picking a game stores it in
 * engineGamePlay; startGameOrStream, the board setup callback and onActivityResult then lead to
 * GameStartFragment or the analysis pager. UI events collect in eventParams and are sent once, as
 * a single analytics event, when the fragment is destroyed.
 */
package com.dorvinex.chessapp.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galtetix.game.Game;
import galtetix.pgn.PGNSyntaxError;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.async.PlayerHistoryTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.PlusCard;
import com.selmetec.analysis.AnalysisObj;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorAnalysisController;
import com.selmetec.analysispro.ui.AnalysisPagerFragment;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.boardview.ActualBoardSetupScreen;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusCards;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.positionsetup.SetUpPositionOnBoard;
import com.selmetec.proto.GameUpdateList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameHistoryFragment extends Fragment implements View.OnClickListener, PlayerHistoryTask.HistoryListener, SetUpPositionOnBoard.IGamesettingDone {

  private static final String TAG = "p";
  private Player currentPlayer;
  private String playerId;
  private String opponentUsername;
  private HistoryAdapter adapter;
  private boolean isLoading = false;
  private boolean showTitle;
  private boolean isStream;
  private ImageView backButton;
  private boolean isStarted;
  private String possessiveLabel;
  private EngineGamePlay engineGamePlay;
  private boolean isHistoryShown = false;

  private RecyclerView gameHistoryList;
  private ProgressBar progressBar;
  private TextView noResultText, gameCountText;
  private Map<String, User> usersById;
  private LinearLayoutManager layoutManager;
  private long gamesPlayed;

  /** Analyze module */
  private TutorAnalysisController analyzer;
  /**
   * Keyed by event name, so a later logEvent with the same key replaces the earlier value; only
   * the last value per key is sent.
   */
  private HashMap<String,Object> eventParams = new HashMap<>();
  private ThreatAndHintService threatService;
  private boolean serviceBound;

  private PlusCard plusPanel;

  /**
   * A timestamp of 0 asks for the first page; the result arrives through onHistoryLoaded, which
   * clears isLoading again.
   */
  private void loadGameHistory( long lastTimeStamp) {
    isLoading = true;
    PlayerHistoryTask historyTask =
            new PlayerHistoryTask(this, playerId, lastTimeStamp, getContext());
    historyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  void logEvent(String action,String result){

    eventParams.put(action,result);
  }

  void sendEvent(){

    ChessAppUtils.logEventWithParams(getContext(),"gamehistory_plus",eventParams);
  }

  /**
   * isCompleted is always set true, because only finished games from the history reach this
   * conversion.
   */
  private GameOverPojo toGameOverPojo(EngineGamePlay challenge){

    GameOverPojo pojo = new GameOverPojo();
    pojo.challengeId = challenge.challengeId;
    pojo.result = challenge.result;
    pojo.userResult = mapResult(pojo.result, challenge);
    pojo.mode = challenge.mode;
    pojo.pgn = challenge.pgn;
    pojo.isFromP1 = challenge.isUserP1;
    pojo.isUserWhite = challenge.isUserWhite;
    pojo.whitePlayer = challenge.white;
    pojo.blackPlayer = challenge.black;
    pojo.gametype = challenge.gametype;
    pojo.gamesubType = challenge.challengesubtype;
    pojo.isCompleted = true;
    return pojo;
  }

  /**
   * 0 and 2 are read as a win for white and for black, relative to the user's colour. Example:
   * user is black and result is 0, so -1 (loss); user is black and result is 2, so 1 (win). Result
   * 1 gives 0, 99 passes through, and any other value gives 3.
   */
  private int mapResult(int result, GamePlay game) {

      int ret = 99;
      if (game.isUserWhite && result == 0) {
        ret = 1;
      } else if (!game.isUserWhite && result == 2) {
        ret = 1;
      } else if (game.isUserWhite && result == 2) {
        ret = -1;
      } else if (!game.isUserWhite && result == 0) {
        ret = -1;
      } else if (result == 99) {
        ret = 99;
      } else if (result == 1) {
        ret = 0;
      } else {
        ret = 3;
      }
      return ret;
  }

  /**
   * Each call where the membership is active also shows the celebration on MainActivity, so the
   * activity must be a MainActivity. If the membership is not active, the result of
   * isFeatureLocked takes its place. The method returns true when either the feature flag or that
   * value is TRUE.
   */
  private boolean isHistoryEnabled(){

    PlusFeatureManager manager = PlusFeatureManager.getInstance();

    Boolean isHistoryEnabled = manager.getFeatureFlag("game_history");



    Boolean isActive = manager.isMembershipActive();

    if(Boolean.TRUE.equals(isActive)){

      ((MainActivity)getActivity()).showPlusCelebration("game_history");
    }

    if(!isActive){
      isActive = manager.isFeatureLocked("game_history");
    }
    return Boolean.TRUE.equals(isHistoryEnabled) || Boolean.TRUE.equals(isActive);
  }

  private void saveHistorySource(String source){

    ChessAppUtils.logUiAction(getContext(),"history",source);
  }

  /**
   * The flags go into the fragment arguments so they survive recreation; onCreate reads them back
   * with defaults of 0, true and true.
   */
  public static GameHistoryFragment newInstance(
      final long gamesPlayed,
      final String playerId,
      final String playerName,
      final boolean showTitle, boolean isStream) {

    GameHistoryFragment fragment = new GameHistoryFragment();
    Bundle args = new Bundle();
    args.putLong("gameplayed", gamesPlayed);
    args.putString("playerid", playerId);
    args.putString("hisusername", playerName);
    args.putBoolean("title", showTitle);
    args.putBoolean("stream",isStream);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle bundledState) {
    super.onCreate(bundledState);
    // getArguments() is dereferenced without a check, so the fragment must be created through
    // newInstance.
    playerId = getArguments().getString("playerid");
    gamesPlayed = getArguments().getLong("gameplayed", 0);
    opponentUsername = getArguments().getString("hisusername");
    showTitle = getArguments().getBoolean("title", true);
    isStream = getArguments().getBoolean("stream",true);
    currentPlayer = ChessAppUtils.loadPlayer(getContext());
    if(playerId != null) {
      // For the user's own history, the games count comes from locally stored stats, and the
      // labels switch to "you"/"your". If playerId is null, possessiveLabel stays null and the
      // title is formatted with null.
      if (playerId.equals(currentPlayer.getPlayerId())) {
        playerId = currentPlayer.getPlayerId();
        gamesPlayed = ChessAppUtils.loadPlayerStats(getContext()).playedCnt;
        opponentUsername = getString(R.string.you);
        possessiveLabel = getString(R.string.your);
      } else {
        possessiveLabel = "";
      }
    }

    ChessAppUtils.launchActivity(getActivity(),"GameHistoryFragment",GameHistoryFragment.class);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundledState) {
    View rootView = inflater.inflate(R.layout.layout_game_history, container, false);
    gameHistoryList = (RecyclerView) rootView.findViewById(R.id.gamehistory);
    backButton = (ImageView) rootView.findViewById(R.id.back);
    progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
    gameCountText = rootView.findViewById(R.id.gamecounttext);
    noResultText = (TextView)rootView.findViewById(R.id.no_result);
    noResultText.setVisibility(View.GONE);
    gameCountText.setText(getString(R.string.total_games_played,gamesPlayed));
    TextView titleText = (TextView) rootView.findViewById(R.id.title);
    backButton.setOnClickListener(this);
    RelativeLayout topbar = (RelativeLayout) rootView.findViewById(R.id.topbar);
    if (showTitle) {
      topbar.setVisibility(View.VISIBLE);
      String title = getString(R.string.your_game_history, possessiveLabel);
      titleText.setText(title);
    }else {
      topbar.setVisibility(View.GONE);
    }

    plusPanel = new PlusCard(rootView,(AppCompatActivity) getActivity(),"gamehistory_plus");


    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    layoutManager = new LinearLayoutManager(getContext());
    // The fall-down animation runs on the first layout; onHistoryLoaded reschedules it once the
    // full list is set.
    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(),R.anim.layout_aniamtion_fall_down);
    gameHistoryList.setLayoutAnimation(controller);
    gameHistoryList.setLayoutManager(layoutManager);
    loadGameHistory(0);
  }

  /**
   * Hands the game's start position to the board setup dialog, then queues the game's moves on the
   * analyzer for that position. On failure the dialog is closed and an error message is shown.
   */
  private void openPgnBoard(EngineGamePlay challenge, String source) {

    DialogFragment setupDialog = null;
    try {

      Game game = GameHelper.loadGameFromPgn(challenge.pgn);
      // The position reached after loading the PGN becomes the setup target. The same string is
      // given to the analyzer, so both agree on the position.
      String positionSignature = game.getCurrentPosition().toFen();
      // This fragment is the listener, so when setup finishes, onStartGame opens the stream
      // dialog.
      setupDialog = ActualBoardSetupScreen.newInstance(positionSignature, this);
      setupDialog.show(getChildFragmentManager(), "dialog");
      analyzer.queueGameMoves(game,positionSignature);
    } catch (Exception e) {
      e.printStackTrace();
      if (setupDialog != null) {
        setupDialog.dismiss();
      }
      Toast.makeText(getContext(),R.string.error_pgn, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * engineGamePlay must already have been set by startGameOrStream, since its challengeId is read
   * before any null check.
   */
  private void navigateToBoard( boolean isOnBoard) {

    HashMap<String, Object> hashMap = new HashMap<>();
    hashMap.put("game_id",engineGamePlay.challengeId);
    ChessAppUtils.logEventWithParams(getContext(),"history", hashMap);
    logEvent("action","submit");
    if (isOnBoard) {
      if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {

        // On a supported connected board, a command is sent first. Then the setup dialog asks for
        // the standard start position, and only after that does the game screen open.
        CommandBase.createCommand(MainActivity.currentDeepLink).sendCommand("14#1*");

        DialogFragment setupDialog = ActualBoardSetupScreen.newInstance("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", new SetUpPositionOnBoard.IGamesettingDone() {
          @Override
          public void onStartGame(EngineGamePlay engineGamePlay, String siminteval) {
            // Uses the fragment's stored game rather than the callback argument, and skips
            // navigation if the fragment has been detached.
            if (GameHistoryFragment.this.engineGamePlay != null && getActivity()!= null) {
              // gamesPlayed is cast to int and becomes GameStartFragment's "historyplayer"
              // argument.
              GameStartFragment fragment = GameStartFragment.newInstance(GameHistoryFragment.this.engineGamePlay, (int)gamesPlayed);
              getActivity()
                  .getSupportFragmentManager()
                  .beginTransaction()
                  .addToBackStack("HomeScreen")
                  .replace(R.id.content_main, fragment, "NewBoardFragment")
                  .commit();
            }
          }
        });
        setupDialog.setCancelable(false);
        setupDialog.show(this.getChildFragmentManager(),"dialog");

      } else if (engineGamePlay != null && getActivity() != null) {
        GameStartFragment fragment = GameStartFragment.newInstance(engineGamePlay, (int)gamesPlayed);
        getActivity()
            .getSupportFragmentManager()
            .beginTransaction()
            .addToBackStack("HomeScreen")
            .replace(R.id.content_main, fragment, "NewBoardFragment")
            .commit();

      }
    }else {

      if (engineGamePlay != null && getActivity() != null) {
        GameStartFragment fragment = GameStartFragment.newInstance(engineGamePlay, (int)gamesPlayed);
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack("HomeScreen")
                .replace(R.id.content_main, fragment, "NewBoardFragment")
                .commit();
      }
    }
  }

  /**
   * Posts to the UI thread so callers on other threads can use it; the fragment transaction and
   * toasts need the main thread.
   */
  public void openAnalysis(EngineGamePlay challenge) {

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Passed empty; the analysis pager receives the game only through the GameOverPojo's PGN.
        ArrayList<AnalysisObj> moves = new ArrayList<>();
        GameOverPojo params = toGameOverPojo(challenge);

        try {
          logEvent("action", "submit");
          Game game1 = GameHelper.loadGameFromPgn(params.pgn);
          // Only games with at least one main-line move open analysis; an empty PGN is reported
          // the same way as a syntax error.
          if(game1.getMainLinePlyCount() > 0) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, AnalysisPagerFragment.newInstance(moves,params,false), "analysisfrag").addToBackStack(null).commit();
          } else {
            logEvent("disappointment","incorrectfen_pgn");
            Toast.makeText(getContext(),R.string.error_pgn, Toast.LENGTH_LONG).show();
          }
        }catch(PGNSyntaxError e){
          logEvent("disappointment","incorrectfen_pgn");
          e.printStackTrace();
          Toast.makeText(getContext(),R.string.error_pgn, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
          logEvent("disappointment","error_while_analyze");
          e.printStackTrace();
        }
      }
    });
  }



  /**
   * The chosen game is kept for navigateToBoard, which runs later from onActivityResult.
   */
  public void startGameOrStream(EngineGamePlay challenge, boolean isOnBoard,String source) {

    engineGamePlay = challenge;

    // A supported board loads the game's PGN position for physical setup; every other case,
    // including isOnBoard false, goes to the stream dialog.
    if(isOnBoard && BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)){
      openPgnBoard(challenge,source);
    }else {
      StreamGameDialog.newInstance().show(getChildFragmentManager(),"StreamGameDialog");
    }
  }

  @Override
  public void onHistoryLoaded(GameUpdateList list) {
    isLoading = false;
    // isStarted drops results that arrive after onStop. A null or empty list shows the no-result
    // text instead.
    if(isStarted && list != null && list.getPlayerCount() > 0) {
      final ArrayList<HistoryItem> items = HistoryAdapter.parseHistory(list);

      ArrayList<HistoryItem> subitems = new ArrayList<>();

      /** Without the history feature only the first 10 games are listed */
      if(!isHistoryEnabled() && items.size() > 0){

          // Example: 25 games without the feature gives the first 10, and the upsell card with
          // status "locked" if isStream is true. 7 games are all listed with status "open". This
          // branch adds no scroll listener, so no more pages load.
          if (items.size() > 10) {

            for (int i = 0; i < 10; i++) {
              subitems.add(items.get(i));
            }
            if(isStream) {
              showGameHistoryPlus();
              logEvent("screen_status","locked");
            }

          } else {
            subitems.addAll(items);
            logEvent("screen_status","open");
          }


          adapter = new HistoryAdapter(
                          (AppCompatActivity) getActivity(),this,subitems, usersById, playerId, opponentUsername, currentPlayer.getPlayerId(),isStream);
          // A new adapter replaces any earlier one each time a page result arrives here.
          gameHistoryList.setAdapter(adapter);
      }else {

        adapter = new HistoryAdapter(
                (AppCompatActivity) getActivity(),this, items, usersById, playerId, opponentUsername, currentPlayer.getPlayerId(),isStream);
        gameHistoryList.setAdapter(adapter);
        gameHistoryList.scheduleLayoutAnimation();

        // Paging triggers when the layout manager's index equals the last position of items, the
        // list the adapter holds and appends each later page to. The last adapter item's timestamp
        // is the cursor.
        gameHistoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
          // Runs on every scroll-state change, so the check repeats each time scrolling settles
          // with the last item in view.
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (layoutManager.findLastVisibleItemPosition() == items.size() - 1) {
              HistoryItem item = adapter.items.get(adapter.items.size() - 1);
              adapter.loadMore(item.timestamp, playerId);
            }
          }
        });

      }
    } else {
      logEvent("disappointment","No_result");
      noResultText.setVisibility(View.VISIBLE);
    }

    // The spinner is hidden in every branch, including when there are no results.
    progressBar.setVisibility(View.GONE);
    // A status set above is kept; otherwise the screen is reported as "open".
    if (!eventParams.containsKey("screen_status")) {
      logEvent("screen_status","open");
    }
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()){

      case R.id.back:
        getActivity().onBackPressed();
        break;

    }
  }

  /**
   * Request code 1 with RESULT_OK is the only handled case; the "is_onboard" extra picks both the
   * logged source and the navigation path.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      boolean isOnBoard = data.getBooleanExtra("is_onboard",false);
      if(isOnBoard){
        saveHistorySource("board");
      }else {
        saveHistorySource("app");
      }

      navigateToBoard( isOnBoard);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Sends all collected event values as one event when the fragment is finally destroyed.
    sendEvent();
  }

  /**
   * Called by the setup dialog from openPgnBoard; both arguments are ignored, and the stream
   * dialog is shown.
   */
  @Override
  public void onStartGame(EngineGamePlay engineGamePlay, String siminteval) {

    StreamGameDialog.newInstance().show(getChildFragmentManager(),"StreamGameDialog");
  }

  @Override
  public void onStart() {
    super.onStart();
    ((MyApplication)getActivity().getApplication()).releaseAnalysisEngine();
    // Set after the engine release; onHistoryLoaded reads it to decide whether to show a page.
    isStarted =true;
  }

  @Override
  public void onStop() {
    super.onStop();
    isStarted = false;
  }

  /**
   * On connect, the binder gives the service, whose engine is initialised before serviceBound is
   * set true.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

      ThreatAndHintService.LocalBinder binder = (ThreatAndHintService.LocalBinder) service;
      threatService = binder.getService();
      threatService.initEngine();
      serviceBound = true;
      Log.d(TAG, "onServiceConnected:");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      serviceBound = false;
    }
  };

  /**
   * Card index 0 of the "game_history" cards supplies the title, subtitle and button text; the
   * manager supplies the lock text.
   */
  private void showGameHistoryPlus() {

      PlusFeatureManager manager = PlusFeatureManager.getInstance();
      PlusCards.PlusCard card = PlusCards.Factory.cardFor("game_history", 0);

      String locktext = manager.getStatTextForCard("game_history");

      String title = card.getCardTitle();
      String description = card.getCardSubtitle();
      plusPanel.updateCard(null, null, 0, title, description, card.getButtonName(), locktext, false);
  }
}
