/*
 * Drives the game-over screen and the board auto-reset that follows a game. init must run first:
 * it stores the context, loads the player, fills the view and starts a config fetch. onClick
 * handles the screen's buttons. Pressing reset calls prepareAutoreset, and a background
 * GameOverTask then plans piece paths from the final FEN and sends them to the board. A local
 * broadcast receiver, live between registerReceiver and unregisterReceiver, counts the board's
 * acknowledgements in okCount and, together with readyForAutoreset and resultSent, decides when to
 * launch the reset and when to show that the board is working. onGameEnd starts a stats sync and
 * records the reset's duration.
 */
package com.mimetec.gameover;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.async.SyncTask;
import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.StatsReporter;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.aftergame.GameOverView;
import com.dorvinex.chessapp.ui.aftergame.GameTypeMapper;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.async.FavoriteGameTask;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.java.autoreset.PathGenerator;
import com.selmetec.java.autoreset.PathPlanner;
import com.selmetec.stats.StatsRecord;
import com.selmetec.util.GameServerApi;
import com.vallatec.appconstant.GameType;
import com.vallatec.logic.PointsCalculator;
import com.quatelio.selmetec.model.AuthRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameOverPresenter {
    private static final String TAG = "a";
    private final GameOverView listener;
    private final GameOverPojo gameOverData;
    private Context context;
    private Player player;
    /**
     * Set once the user asks for a reset; acknowledgements from the board are acted on only after
     * this.
     */
    private boolean readyForAutoreset;
    private boolean autoresetEnabled;
    private long autoresetStartTime;
    private boolean resultSent;
    private boolean favourite;
    private AppCompatActivity activity;
    /**
     * Set by any acknowledgement, so a later reset request can go ahead even when the connection
     * manager does not report ready.
     */
    private boolean movePending;
    /**
     * prepareAutoreset counts one when it launches the reset itself, so the next board
     * acknowledgement reaches 2 and is treated as the reset being under way.
     */
    private int okCount = 0;
    private long autoresetDuration = 0;
    private long moveEndTime = 0;
    private boolean analyzing;
    HashMap<String,Object> params = new HashMap();
    /**
     * Filled and saved by reportAutoreset.
     */
    StatsRecord.Builder reportBuilder = StatsRecord.newBuilder();
    GameOverPresenter(GameOverView listener, GameOverPojo gameOverData) {
        this.listener = listener;
        this.gameOverData = gameOverData;
    }
    /**
     * Launches the reset now if the connection manager is ready, the mode allows a reset, or an
     * acknowledgement has already arrived. Otherwise it waits: e.g. in mode 7 with nothing ready,
     * the first acknowledgement later lifts okCount from 0 to 1 and the receiver launches the
     * task.
     */
    private void prepareAutoreset() {
        listener.prepareForReset();
        readyForAutoreset = true;
        if ((BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isReady())
                || isResetAllowed() ||movePending) {
            okCount++;
            new GameOverTask(0).execute();
        }
    }
    /**
     * Duration is in whole seconds from millisecond timestamps: start 10000 and end 25500 give 15.
     * If no end time was recorded, the earlier duration (0 at first) is reported. The log event
     * uses the context stored by init.
     */
    private void reportAutoreset(Context context) {
        if(autoresetEnabled) {
            if (moveEndTime != 0) {
                autoresetDuration = (moveEndTime - autoresetStartTime) / 1000;
            }
            reportBuilder.setTimestamp(autoresetStartTime);
            reportBuilder.setDuration(autoresetDuration);
            reportBuilder.setMaximum(1);
            reportBuilder.setCategory(gameOverData.challengeId);
            reportBuilder.setPan(gameOverData.isFromP1 ? 1 : 0);
            reportBuilder.setChannels(gameOverData.gametype);
            StatsReporter reporter = new StatsReporter(gameOverData.mode);
            reporter.saveStats(reportBuilder.build(), context);
            HashMap<String, Object> values = new HashMap();
            values.put("Time", autoresetDuration);
            ChessAppUtils.logEventWithParams(this.context, "Autoreset", values);
        }
    }
    private void startBackgroundSync(Context context) {
        SyncTask updateStats = new SyncTask(context);
        // The thread-pool executor lets the sync run alongside other AsyncTasks instead of waiting
        // in the serial queue.
        updateStats.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showResult() {
        // Modes 6 and 8 always show the result as completed; mode 7 passes the stored completion
        // flag.
        if(gameOverData.mode == 6 || gameOverData.mode == 8) {
            listener.showGameResult(gameOverData.result, true);
        }
        else if(gameOverData.mode == 7) {
            listener.showGameResult(gameOverData.result, gameOverData.isCompleted);
        }
        else {
            listener.showDefaultResult();
        }
    }
    private void showCoins() {
        // Loads the player into the field used later by fetchConfig and by the result-submitting
        // task, so init calls this first.
        player = ChessAppUtils.loadPlayer(context);
        int coinCount = gameOverData.coinCount;
        listener.showCoins(coinCount);
    }
    private void setFavourite(boolean favourite) {
        // The favourite task takes 1 for a favourite and 2 for not.
        int favInfo = favourite ? 1 : 2;
        new FavoriteGameTask(gameOverData.challengeId, gameOverData.isFromP1, favInfo).execute();
    }
    private void showLevel() {
        int level = gameOverData.level;
        listener.showGameLevel(level);
    }
    /**
     * Only modes 6, 7 and 8 use this flag; isResetAllowed reads it to permit a reset in those
     * modes.
     */
    private void markReadyToReset() {
        if(gameOverData.mode == 7 || gameOverData.mode == 6
                || gameOverData.mode == 8) {
            if (!gameOverData.isReadyToreset) {
                gameOverData.isReadyToreset = true;
            }
        }
    }
    private void showTimeTaken() {
        // timeTaken is in milliseconds and becomes whole seconds here; e.g. 125000 gives "2:5
        // mins", with seconds not zero-padded.
        long timeTakenMs = gameOverData.timeTaken / 1000;
        long mins = timeTakenMs / 60;
        long secs = timeTakenMs % 60;
        String timeTaken = mins + ":" + secs + " mins";
        listener.showTimeTaken(timeTaken);
    }

    private void showPlayers() {
        int mode = gameOverData.mode;
        if(gameOverData.mode == 7 || gameOverData.mode == 6
                ||gameOverData.mode == 8) {
            listener.showCustomPlayers(gameOverData.whitePlayer, gameOverData.blackPlayer);
        }
        else {
            // Player cards also fetch extra player info only for modes 2, 5, 10 and 16.
            boolean getPlayersInfo = mode == 2 || mode == 5
                    || mode == 10 || mode == 16;
            listener.showPlayerCards(gameOverData.whitePlayer, gameOverData.blackPlayer, getPlayersInfo);
            if (mode == 6 || mode == 11
                    || gameOverData.gametype == 7) {
               listener.showSpecialResult();
            }
        }
        // The bonus dialog does not depend on which branch above was taken.
        if(mode == 12 || gameOverData.gamesubType==3) {
            listener.showBonusDialog();
        }
    }
    private void showOutcome() {
        // The later assignments override earlier ones, so the order of precedence is aborted, then
        // draw, then won or lost; e.g. userResult 1 with result 0 shows a win, result 1 shows a
        // draw, and userResult 3 with result 0 shows aborted. userWon follows userResult alone,
        // even when a draw is shown.
        int favInfo = (gameOverData.userResult == 1 ? 1 : 2);
        int userResource = gameOverData.userResult == 1 ?
                R.string.game_won_expression : R.string.game_loss_expression;
        userResource = gameOverData.result==1 ? R.string.game_draw_expression : userResource;
        userResource = gameOverData.result != 1 && (gameOverData.userResult == 99 || gameOverData.userResult == 3) ?
                R.string.aborted : userResource;
        boolean userWon = favInfo==1;
        listener.showResultMessage(userWon, gameOverData.result, gameOverData.userResult, userResource);
    }

    private void showLeaguePoints() {
        // Skipped for gametype 7; otherwise the user's and opponent's elo are taken from the side
        // the user played.
        if(gameOverData.gametype != 7) {
            GameType gameType = getGameType();
            boolean isUserWhite = gameOverData.isUserWhite;
            int userElo = isUserWhite ? gameOverData.whitePlayer.elo : gameOverData.blackPlayer.elo;
            int opponentElo = isUserWhite ? gameOverData.blackPlayer.elo : gameOverData.whitePlayer.elo;
            int points = calculateLeaguePoints(gameType, gameOverData.level,
                    userElo, opponentElo, gameOverData.result,
                    gameOverData.subResult, isUserWhite, gameOverData.lastPly);
            // Zero points show no message; positive ones get a plus sign, e.g. 12 becomes "+12"
            // and -5 stays "-5".
            if (points != 0) {
                String formattedPoints = points > 0 ? "+" +points : String.valueOf(points);
                String pointsMessage= context.getString(R.string.league_points, formattedPoints);
                listener.showPointsMessage(pointsMessage);
            }
        }
    }
    /**
     * Runs on the GameOverTask background thread. The path planner depends on the board type seen
     * in the last scan, and both planners produce a length summary and a full path string from the
     * final FEN, which are sent to the board together.
     */
    private void executeAutoreset() {
        ChessAppUtils.logError("GOV executeAutoreset");
        autoresetStartTime = System.currentTimeMillis();
        ChessAppUtils.logError("GOV fen to auto reset = "+gameOverData.fen);
        String serverPaths;
        String pathList;
        if(BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
            PathPlanner pathPlanner =new PathPlanner();
            List<List<PathGenerator.Point2>> paths = pathPlanner.computePaths(gameOverData.fen);
            pathList = pathPlanner.formatPathLengths(paths);
            serverPaths = pathPlanner.formatPaths(paths);
        } else {
            PathGenerator gen = new PathGenerator();
            List<List<PathGenerator.Point2>> paths = gen.generatePaths(gameOverData.fen);
            pathList = gen.summarizeLengths(paths);
            serverPaths = gen.formatPaths(paths);
        }
        CommandBase.createCommand(MainActivity.currentDeepLink).sendAutoresetPaths(pathList, serverPaths);
        Log.d(TAG, "executeAutoreset: Done time = "+System.currentTimeMillis());
    }
    /**
     * Any gametype code other than 1 to 5 maps to AI.
     */
    private GameType getGameType() {
        GameType gameType = GameType.AI;
        if(gameOverData.gametype == 1) {
            gameType = GameType.SQUARE_OFF;
        }
        else if(gameOverData.gametype == 2) {
            gameType = GameType.CHESS_COM;
        }
        else if(gameOverData.gametype == 5) {
            gameType = GameType.LICHESS;
        }
        else if(gameOverData.gametype == 4) {
            gameType = GameType.SHARED;
        }
        else if(gameOverData.gametype == 3) {
            gameType = GameType.LIVE_STREAM;
        }
        return  gameType;
    }
    /**
     * True outside modes 6, 7 and 8; inside them only once markReadyToReset has set the flag.
     */
    private boolean isResetAllowed() {
        return !(gameOverData.mode == 7 || gameOverData.mode == 6
                || gameOverData.mode == 8) || gameOverData.isReadyToreset;
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Both actions are handled alike, and the board's text is read from the same extra
                // key for both.
                case "on.move.action":
                case "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE":
                    String move = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    if (move != null) {
                        move = move.trim();
                        if ("12-OK*".equals(move) || "ok".equals(move)) {
                            ++okCount;
                            //for auto-reset
                            movePending = true;
                            // The first acknowledgement after a reset request launches the reset.
                            // A later one, sent once per screen through resultSent, tells the
                            // board it is connected, records when the move ended for
                            // reportAutoreset and shows the waiting state.
                            if (okCount == 1 && readyForAutoreset) {
                                markReadyToReset();
                                new GameOverTask(0).execute();
                            } else if (okCount > 1 && readyForAutoreset && !resultSent) {
                                resultSent = true;
                                CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.connected);
                                moveEndTime = System.currentTimeMillis();
                                listener.showWaitingForBoard();
                            }
                        } else if ("15-OK*".equals(move)) {
                            listener.showWaitingForBoard();
                            resultSent = true;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * The context must be stored before the show methods run, because they read it; fetchConfig
     * comes last because it needs the player loaded by showCoins.
     */
    public void init(Context context, AppCompatActivity activity) {
        this.context = context;
        this.activity = activity;
        showCoins();
        showOutcome();
        listener.setResetBoard(isAutoresetSupported());
        showPlayers();
        showTimeTaken();
        showLevel();
        showResult();
        listener.setFavourite(favourite);
        showLeaguePoints();
        fetchConfig();
    }
    public void unregisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
    private boolean listening;
    /**
     * Must be paired with unregisterReceiver on the same LocalBroadcastManager, or the receiver
     * keeps getting board messages.
     */
    public void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("on.move.action");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        listening = false;
    }
    public void onGameEnd(Context context) {
        startBackgroundSync(context);
        reportAutoreset(context);
    }
    /**
     * Reads the context set by init. Boards of the swap or neo type always qualify; the board type
     * string "GKS" qualifies only while connected and when the final FEN is not the standard
     * starting position.
     */
    public boolean isAutoresetSupported() {
        SharedPreferences settingsSP = PreferenceManager.getDefaultSharedPreferences(context);
        String boardType = settingsSP.getString("boardtype", null);
        // do not reset for an already reseted board.
        return BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult) ||
                ("GKS".equals(boardType) && BleConnectionManager.getInstance() != null &&
                        BleConnectionManager.getInstance().isGattConnected()
                        && !"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1".equals(gameOverData.fen));
    }
    void rematch() {
        logEvent("rematch", context);
        // The rematch opponent is whoever played the side the user did not.
        Player player = ChallengeUtils.toBasicPlayer(gameOverData.isUserWhite
                ? gameOverData.blackPlayer : gameOverData.whitePlayer);
        listener.rematchAgainst(player);
    }

    int calculateLeaguePoints(GameType gameType, int level, int elo,
                              int opponentElo, int result, int subResult,
                              boolean userSide, int plyCount) {
        return PointsCalculator.Companion.calculatePoints(gameType, level, elo,
                opponentElo, result, subResult, userSide, plyCount);
    }
    @SuppressLint("StaticFieldLeak")
    private class GameOverTask extends AsyncTask<Object, Void, Void> {
        int type;

        public GameOverTask(int type) {
            this.type = type;
        }

        @Override
        protected Void doInBackground(Object ...params) {
            if( 1 == type) {
                String message = (String) params[0];
                int userResult = (Integer) params[1];
                AuthRequest authInfo = (AuthRequest) params[2];
                GameTypeMapper.GameTypeMode gameTypeMode = GameTypeMapper.fromGameType(gameOverData.gametype,
                        BleConnectionManager.getInstance().isGattConnected());
                try {
                    GameServerApi.submitGameResult(player.getPlayerId(),
                            gameOverData.challengeId, gameTypeMode.ordinal(),
                            gameOverData.isFromP1 ? 1 : 0, userResult, message, authInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                executeAutoreset();
            }
            return null;
        }
    }
    public int randomMessage(int subResult, int result) {
        // Math.random() is in [0, 1), so the product truncates to a valid index 0 to length-1;
        // e.g. with 4 messages, 0.99 gives index 3.
        double randomIndex = Math.random();
        // For result -1, sub-result 120 picks a timeout message, 99 an encouragement message and
        // anything else a loss message; results other than -1, 0 and 1 return the aborted string.
        if(result==-1) {
            if(subResult==120) {
                return AppConstants.timeoutMessages[(int)(randomIndex * AppConstants.timeoutMessages.length)];
            }
            else if(subResult==99) {
                return AppConstants.encouragementMessages[(int)(randomIndex * AppConstants.encouragementMessages.length)];
            }
            else {
                return AppConstants.lossMessages[(int)(randomIndex * AppConstants.lossMessages.length)];
            }
        }
        else if(result==1) {
            return AppConstants.victoryMessages[(int)(randomIndex * AppConstants.victoryMessages.length)];
        }
        else if(result==0) {
            return AppConstants.drawMessages[(int)(randomIndex * AppConstants.drawMessages.length)];
        }
        else {
            return R.string.game_aborted;
        }
    }
    public int getDifficultyCode(int level, boolean getResources) {
        // Returns 6 for level 99 and 5 for every other level.
        return 99 == level ? 6 : 5;
    }
    String getLevelName(int level) {
        // Level 1 is easy, any level above 3 is medium, and everything else, 2, 3, 0 or negative,
        // stays hard.
        String levelName = context.getString(R.string.hard);
        levelName = level==1 ? context.getString(R.string.easy) : levelName;
        levelName = level>3? context.getString(R.string.medium) : levelName;
        return levelName;
    }
    public void fetchConfig() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String version= defaultSharedPreferences.getString("version", null);
        String hwversion = defaultSharedPreferences.getString("hwversion", null);
        String bleDeviceId = CommandBase.createCommand(MainActivity.currentDeepLink).getDeviceId();
        // Of the callbacks, only onConfigSuccess does anything: it shows registration info when
        // the config reports an update with a non-null version.
        UserConfigTask confTask = new UserConfigTask(context, activity, player, version, hwversion, bleDeviceId, new UserConfigTask.UserConfigListener() {
            @Override
            public void goForRegistration() {

            }
            @Override
            public void onConfigSuccess(FirmwareInfo info) {
                if(info !=null) {
                    if (info.updating && info.version != null) {
                        listener.showRegistrationInfo(info.version);
                    }
                }
            }

            @Override
            public void showFwUpdateDialog(String title, String message) {

            }
            @Override
            public void onMemberActivationDone(JSONObject member, JSONObject membership, String title) {

            }
        });
        confTask.execute();
    }

    public Player getPlayerWithElo() {
        // Starts from the stored first-player info and sets its elo from the side the user played.
        Player player = ChallengeHelper.prepareP1Info(context);
        if(gameOverData.isUserWhite) {
            player.setElo(gameOverData.whitePlayer.elo);
        }
        else {
            player.setElo(gameOverData.blackPlayer.elo);
        }
        return player;
    }
    public boolean isOwnChallenge(LocalChallenge challenge, Player player) {
        // With a ChessComLiveManager connection open, a type 5 challenge is the user's own if its
        // first player matches the connection's username or the user's id. Otherwise only types 2,
        // 10 and 16 count, and only when the first player's id matches.
        if(ChessComLiveManager.getInstance(context).connection !=null) {
            if(challenge.challengeType == 5) {
                String myId = ChessComLiveManager.getInstance(context).connection.getUsername();
                if(myId.equals(challenge.p1.userName) || challenge.p1.playerId.equals(player.getPlayerId())) {
                    return true;
                }
            }
        }
        if(challenge.p1.playerId.equals(player.getPlayerId())) {
            if(challenge.challengeType == 2 || challenge.challengeType == 10
                    || challenge.challengeType == 16) {
                return true;
            }
        }
        return false;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.analyzebtn:
            case R.id.analyseview:
                analyzing = true;
                logEvent("analyze", context);
                listener.analyseGame();
                break;
            case R.id.favicon:
                // Toggles the flag, stores it in the background task, and updates the icon.
                if(favourite) {
                    favourite = false;
                }
                else {
                    favourite =true;
                }
                logEvent("favourite", context);
                setFavourite(favourite);
                listener.setFavourite(favourite);
                break;
            case R.id.submit:
                listener.saveGame();
                listener.submitFeedback();
                break;
            case R.id.star1:
                listener.setStarRating(1);
                break;
            case R.id.star2:
                listener.setStarRating(2);
                break;
            case R.id.star3:
                listener.setStarRating(3);
                break;
            case R.id.star4:
                listener.setStarRating(4);
                break;
            case R.id.star5:
                listener.setStarRating(5);
                break;
            case R.id.resetboard:
                // A reset is offered only while supported and before a result reply has come back;
                // the break here keeps the reset from also exiting. In every other case the button
                // exits the game.
                if(isAutoresetSupported() && !resultSent) {
                    logEvent("autoreset", context);
                    prepareAutoreset();
                    break;
                }
                logEvent("GOV Exit",context);
                logEvent("exit", context);
                listener.exitGame();
                break;
            case R.id.playnewgame:
                logEvent("playnewgame", context);
                listener.exitGame();
                break;
            case R.id.continuebtn:
                logEvent("continuewatching", context);
                listener.continueWatching();
                break;
            case R.id.rematch:
                rematch();
                break;
        }
    }
    /**
     * Each UI event goes to both the error log and the UI-action log under the "gameover" screen
     * name.
     */
    private void logEvent(String event, Context context) {
        ChessAppUtils.logError(event);
        ChessAppUtils.logUiAction(context, "gameover", event);
    }
}
