/*
 * Drives the post-game screen. setup copies values from a GameOverPojo and the move analysis list
 * into a GameOverView, and handleClick turns button taps into view calls, server tasks and an
 * automatic board reset. The reset is a small state machine shared by startAutoReset and
 * moveReceiver: readyForReset, okCount and sessionEnded decide whether a board acknowledgement
 * starts the path computation on a background AsyncTask or ends the session. context, activity and
 * player stay null until setup runs, so setup must come before handleClick, rematch or any method
 * that reads them. Result and review submissions run on AsyncTasks that only print the stack trace
 * of an IOException.
 */
package com.dorvinex.chessapp.ui.aftergame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvinex.chessapp.async.ErrorLogTask;
import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.StatsReporter;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.analysis.AnalysisObj;
import com.selmetec.async.FavoriteGameTask;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chatgpt.GptQuetionobject;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.chess.R;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.java.autoreset.PathGenerator;
import com.selmetec.java.autoreset.PathPlanner;
import com.selmetec.profile.OpponentProfileLoader;
import com.selmetec.stats.StatsRecord;
import com.selmetec.util.GameServerApi;
import com.vallatec.appconstant.GameType;
import com.vallatec.logic.points.PointsCalculator;
import com.quatelio.selmetec.model.AuthRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameOverPresenter implements OpponentProfileLoader.Callback {

    private final GameOverView view;
    private final GameOverPojo gameOver;
    /**
     * Counts board acknowledgements ("12-OK*" or "ok") over the presenter's life and is never
     * reset; startAutoReset also increments it so that the board's next acknowledgement ends the
     * session.
     */
    private int okCount = 0;
    private long durationSeconds = 0;//duration in seconds
    /**
     * Start of the reset, stamped in runAutoReset, and its end, stamped when a later
     * acknowledgement closes the session; sendGameStats turns the gap into durationSeconds.
     */
    private long startTimeMillis, endTimeMillis = 0;//timestamps in msec
    HashMap<String, Object> params = new HashMap<>();
    StatsRecord.Builder statsBuilder = StatsRecord.newBuilder();
    /**
     * Once sessionEnded is true, the reset button exits instead of starting another reset, and
     * later acknowledgements no longer re-send the connected command.
     */
    private boolean sessionEnded, statsEnabled;
    private final ArrayList<AnalysisObj> analysis;
    private boolean favourite;
    private Context context;
    private Player player;
    private AppCompatActivity activity;
    private boolean analysed ;
    private static final String TAG = "g";
    private boolean okReceived, paused;
    /**
     * Set by startAutoReset; until then acknowledgements only count up and set okReceived.
     */
    private boolean readyForReset;

    /**
     * Listens on the local broadcast bus, where both actions carry the text in the same extra.
     * With the reset armed, count 1 marks the game resettable and starts the path task, and any
     * higher count sends the connected command once, stamps endTimeMillis and shows the waiting
     * state. "15-OK*" ends the session directly without stamping an end time.
     */
    BroadcastReceiver moveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case  "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE":
                case  "on.move.action":
                    String data = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    if (data != null) {
                        // Trimmed before comparison, so surrounding whitespace still matches.
                        data = data.trim();
                        // The first test passes only for exactly "12-OK*", and the second only for
                        // exactly "ok".
                        if ("12-OK*".equals(data) || "ok".equals(data)) {
                            okCount++;
                            okReceived = true;
                            // the first ok starts the reset
                            if (okCount == 1 && readyForReset) {
                                markReadyToReset();
                                new GameOverBackgroundTask(0).execute();
                            }
                            else if(okCount>1 && readyForReset){// a later ok ends the reset
                                    if(!sessionEnded){
                                        sessionEnded = true;
                                        CommandBase.createCommand(MainActivity.currentDeepLink).sendSystemCommand(CommandBase.SystemCommand.connected);
                                        endTimeMillis = System.currentTimeMillis();
                                        view.showWaitingForBoard();
                                    }
                            }
                        } else if ("15-OK*".equals(data)) {
                            view.showWaitingForBoard();
                            sessionEnded = true;
                        }
                    }

                    break;
            }
        }
    };

    /**
     * True for any mode other than 7, 15, 6 and 8; those four need isReadyToreset, which
     * markReadyToReset sets after the first acknowledgement.
     */
    private boolean canReset() {
        return ((this.gameOver.mode != 7
                && (this.gameOver.mode != 15)
                && (this.gameOver.mode != 6)
                && (this.gameOver.mode != 8))
                || this.gameOver.isReadyToreset);
    }

    /**
     * GameOverBackgroundTask reads the three varargs back in exactly this order (command, reward,
     * request), so both sides must change together.
     */
    private void sendCommandAsync(String command, int reward, AuthRequest request) {
        new GameOverBackgroundTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command, reward, request);
    }
    
    /**
     * Sends the channel by enum name but the action by ordinal, e.g. TAPPED_ON_REVIEW goes out as
     * 1. player must already have been loaded by setup.
     */
    private void postReview(GameTypeMapper.StoreChannel storeChannel, GameTypeMapper.ReviewAction reviewAction, AuthRequest request) {
        new SubmitReviewTask(player.getPlayerId(), storeChannel.name(), reviewAction.ordinal(),request).execute();
    }

    private void trackEvent(final String action, final Context appCtx) {
        ChessAppUtils.logError(action);
        ChessAppUtils.logUiAction(appCtx, "gameover", action);
    }

    /**
     * Runs on the AsyncTask's worker thread and computes piece paths from the final FEN, sending
     * them as a length summary plus the moves. Swap or Neo boards, judged from the last scan
     * result, use PathPlanner; other boards use PathGenerator, and a null result from it sends
     * nothing.
     */
    private void runAutoReset() {
        ChessAppUtils.logError("GOV executeAutoreset");
        // Stamped before path computation, so the recorded duration includes planning time as well
        // as the physical reset.
        startTimeMillis = System.currentTimeMillis();
        ChessAppUtils.logError("GOV fen to auto reset = " + gameOver.fen);
        if(BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
            PathPlanner planner = new PathPlanner();
            List<List<PathGenerator.Point2>> paths = planner.computePaths(gameOver.fen);
            String summary = planner.formatPathLengths(paths);
            String moves = planner.formatPaths(paths);
            CommandBase.createCommand(MainActivity.currentDeepLink).sendAutoResetPaths(summary, moves);
        }
        else {
            PathGenerator generator = new PathGenerator();
            List<List<PathGenerator.Point2>> paths = generator.generatePaths(gameOver.fen);
            if (paths != null) {
                String summary = generator.summarizeLengths(paths);
                String moves = generator.formatPaths(paths);
                CommandBase.createCommand(MainActivity.currentDeepLink).sendAutoResetPaths(summary, moves);
                Log.d(TAG, "executeAutoreset: Done time = " + System.currentTimeMillis());
            }
        }
    }

    /**
     * Arms the reset and starts the path task at once when the BLE link is ready, the mode can
     * reset, or an acknowledgement has already arrived; okCount is bumped so the next "ok" counts
     * as the finishing one. Otherwise the first acknowledgement starts the task from moveReceiver.
     */
    private void startAutoReset() {
        view.prepareForReset();
        readyForReset = true;
        if ((BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isReady()) || canReset() || okReceived) {
            okCount++;
            new GameOverBackgroundTask(0).execute();
        }
    }

    /**
     * Does nothing unless statsEnabled is set. The duration is whole seconds and keeps its
     * previous value, 0 at first, if no end stamp exists. For example, a start of 10 000 ms and an
     * end of 52 500 ms give 42, because integer division drops the half.
     */
    private void sendGameStats(final Context ctx) {
        if (statsEnabled) {
            if (endTimeMillis != 0)
                durationSeconds = (this.endTimeMillis - this.startTimeMillis) / 1000;
            statsBuilder.setTimestamp(startTimeMillis);
            statsBuilder.setDuration(durationSeconds);
            statsBuilder.setMaximum(1);
            statsBuilder.setCategory(gameOver.challengeId);
            statsBuilder.setPan(gameOver.isFromP1 ? 1 : 0);
            statsBuilder.setChannels(gameOver.gametype);
            StatsReporter reporter = new StatsReporter(gameOver.mode);
            reporter.saveStats(statsBuilder.build(), ctx);
            // A fresh map for each call, carrying only the duration in seconds under the
            // "Autoreset" event.
            HashMap<String, Object> params = new HashMap<>();
            params.put("Time", durationSeconds);
            ChessAppUtils.logEventWithParams(context, "Autoreset", params);
        }
    }

    private void syncRemote(final Context ctx) {
        new ErrorLogTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Modes 6 and 8 always show the result as completed, 7 and 15 use the model's isCompleted
     * flag, and every other mode gets the default view.
     */
    private void showEndState() {
        final int mode = gameOver.mode;
        if (mode == 6 || mode == 8) {
            view.showGameResult(gameOver.result, true);
        } else if (mode == 7 || mode == 15) {
            view.showGameResult(gameOver.result, gameOver.isCompleted);
        } else {
            view.showDefaultResult();
        }
    }

    private void loadPlayerAndCoins() {
        this.player = ChessAppUtils.loadPlayer(context);
        int num_coins = gameOver.coinCount;
        view.showCoins(num_coins);
    }

    /**
     * A favourite is sent as 1 and an un-favourite as 2.
     */
    private void sendFavourite(boolean fav) {
        int n = (fav ? 1 : 2);
        new FavoriteGameTask(gameOver.challengeId, gameOver.isFromP1, n).execute();
    }

    private void showLevel() {
        // Levels of 0 or below are not shown.
        if(gameOver.level > 0) {
            view.showGameLevel(gameOver.level);
        }
    }

    /**
     * Acts only for modes 7, 15, 6 and 8, exactly the modes canReset rejects; once this has run,
     * canReset returns true for them.
     */
    private void markReadyToReset() {
        if (gameOver.mode == 7 || gameOver.mode == 15 ||
                gameOver.mode == 6 || gameOver.mode == 8) {
            if (!gameOver.isReadyToreset)
                gameOver.isReadyToreset = true;
        }
    }

    /**
     * The loop stride treats analysis as alternating plies with White first, so a white user's
     * moves are the even indices and a black user's the odd ones. Entries with statistic -2 or -3
     * count as mistakes, and null entries are skipped.
     */
    private void showMistakes() {
        int mistakes = 0;
        if (gameOver.isUserWhite) {
            for (int i = 0; i < analysis.size(); i += 2) {
                AnalysisObj analysisObj = analysis.get(i);
                if (analysisObj != null) {
                    if (analysisObj.statistic == -2 || analysisObj.statistic == -3) {
                        mistakes += 1;
                    }
                }
            }
        } else {
            for (int i = 1; i < analysis.size(); i += 2) {
                AnalysisObj analysisObj = analysis.get(i);
                if (analysisObj != null) {
                    if (analysisObj.statistic == -2 || analysisObj.statistic == -3) {
                        mistakes += 1;
                    }
                }
            }
        }

        view.showMistakeCount(mistakes);
    }

    /**
     * This method shows Time Taken
     */
    private void showTimeTaken() {
        // Converts milliseconds to whole seconds, then to minutes:seconds without zero padding,
        // e.g. 125 000 ms gives "2:5 mins".
        long timeTaken = gameOver.timeTaken / 1000;
        String time = (timeTaken / 60) + ":" + (timeTaken % 60) + " mins";
        view.showTimeTaken(time);
    }

    /**
     * This method displays the players
     */
    private void showPlayers() {
        final int mode = gameOver.mode;
        if (mode == 7 || mode == 6 ||
                mode == 8 || mode == 15) {
            view.showCustomPlayers(gameOver.whitePlayer, gameOver.blackPlayer);
        } else {
            // Modes 2, 5, 10, 14 and 16 mark the player cards as online.
            boolean online = mode == 2 || mode == 5 ||
                    mode == 10 || mode == 14 || mode == 16;
            view.showPlayerCards(gameOver.whitePlayer,gameOver.blackPlayer, online);

            if (mode == 6 || mode == 11 || gameOver.gametype == 7) {
                view.showSpecialResult();
            }
        }

        // The bonus dialog does not depend on the branch above and can appear with either player
        // view.
        if(mode == 12 || gameOver.gamesubType == 3)
            view.showBonusDialog();

    }

    /**
     * won is true only for a user result of 1. A draw (result 1) takes priority over the abort
     * check, and user results 99 or 3 show the aborted text; the win flag is passed unchanged in
     * every case.
     */
    private void showResult() {
        // win loss draw
        int userResult = gameOver.userResult;
        boolean win = userResult == 1;
        int message = win ? R.string.game_won_expression : R.string.game_loss_expression;
        int result = gameOver.result;
        if (result == 1) {
            message = R.string.game_draw_expression;
        } else if (userResult == 99 || userResult == 3) {
            message = R.string.aborted;
        }
        view.showResultMessage(win,result,userResult,message);
    }

    /**
     * Skipped for game type 7. Picks the user's and the opponent's Elo by colour, asks
     * computePoints for the change and shows it with an explicit sign, e.g. 12 becomes "+12" and
     * -5 stays "-5"; a change of zero shows nothing.
     */
    private void updateEloPoints() {
        if(gameOver.gametype != 7) {
            int newPoints = 0;
            GameType gameType = getGameType();
            boolean userWhite = gameOver.isUserWhite;
            int userElo, oppElo;
            if (userWhite) {
                userElo = gameOver.whitePlayer.elo;
                oppElo = gameOver.blackPlayer.elo;
            } else {
                userElo = gameOver.blackPlayer.elo;
                oppElo = gameOver.whitePlayer.elo;
            }
            newPoints = computePoints(gameType, gameOver.level, userElo, oppElo, gameOver.result, gameOver.subResult, userWhite, gameOver.lastPly);
            Context context = this.context;
            if (newPoints != 0) {
                String s = (newPoints > 0) ? "+" + newPoints : String.valueOf(newPoints);
                String text = context.getString(R.string.league_points, s);
                view.showPointsMessage(text);
            }
        }
    }

    int computePoints(GameType gameType, int level, int userElo, int oppElo, int result, int subResult, boolean userWhite, int lastPly) {
        return PointsCalculator.calculatePoints(gameType, level, userElo, oppElo, result, subResult, userWhite, lastPly);
    }

    /**
     * Game types without a branch, such as 7 or 8, fall back to AI, the same as 0.
     */
    private GameType getGameType() {
        GameType gameType = GameType.AI;
        int type = gameOver.gametype;
        if (type == 0) {
            gameType = GameType.AI;
        } else if (type == 1) {
            gameType = GameType.SQUARE_OFF;
        } else if (type == 2) {
            gameType = GameType.CHESS_COM;
        } else if (type == 5) {
            gameType = GameType.LICHESS;
        } else if (type == 4) {
            gameType = GameType.SHARED;
        } else if (type == 3) {
            gameType = GameType.LIVE_STREAM;
        }
        return gameType;
    }

    /**
     * Each index is (int)(Math.random() * length), so it falls in 0..length-1. With subResult -1,
     * result 120 picks a timeout message, 99 an encouragement message and anything else a loss
     * message. subResult 1 picks a victory message, 0 a draw message, and any other value returns
     * the aborted string.
     */
    public int pickRandomMessage(int result, int subResult) {
        if (subResult == -1) {
            if(result == 120) {
                return AppConstants.timeoutMessages[(int) (Math.random() * AppConstants.timeoutMessages.length)];
            }
            else if(result == 99) {
                return AppConstants.encouragementMessages[(int) (Math.random() * AppConstants.encouragementMessages.length)];
            }
            else {
                return AppConstants.lossMessages[(int) (Math.random() * AppConstants.lossMessages.length)];
            }
        } else if (subResult == 1) {
            return AppConstants.victoryMessages[(int) (Math.random() * AppConstants.victoryMessages.length)];
        } else if (subResult == 0) {
            return AppConstants.drawMessages[(int) (Math.random() * AppConstants.drawMessages.length)];
        }
        return R.string.game_aborted;
    }

    /**
     * Checks run in priority order: modes 15 and 7 give 5, coach-me gives 4, subResult 99 gives 6,
     * then accuracy bands apply for a win (1) or a loss (-1). A value exactly on a band edge falls
     * through, so a win at 0.8 or 0.6 gives 5, as do draws.
     */
    public int getResultCategory(int subResult, float accuracy, boolean isUserWhite, boolean isCoachMe) {
        int type;

        if (gameOver.mode == 15 || gameOver.mode == 7) {
            type = 5;
        } else if (isCoachMe) {
            // coach me mode
            type = 4;
        } else if (99 == subResult) {
            type = 6;
        } else if (isUserWhite) {
            if (subResult == 1) {
                if (accuracy > 0.8f) {
                    type = 0;
                } else if (accuracy > 0.6f && accuracy < 0.8f) {
                    type = 1;
                } else {
                    type = 5;
                }
            } else if (subResult == -1) {
                if (accuracy < 0.2f) {
                    type = 2;
                } else if (accuracy > 0.2f && accuracy < 0.4f) {
                    type = 3;
                } else {
                    type = 5;
                }
            } else {
                type = 5;
            }
        } else {
            // accuracy is taken from White's side, so for a black user it is mirrored; for
            // example, 0.15 becomes 0.85, and a win with that value gives category 0.
            float optAccuracy = 1.0f - accuracy;
            if (subResult == 1) {
                if (optAccuracy > 0.8f) {
                    type = 0;
                } else if (optAccuracy > 0.6f && optAccuracy < 0.8f) {
                    type = 1;
                } else {
                    type = 5;
                }
            } else if (subResult == -1) {
                if (optAccuracy < 0.2f) {
                    type = 2;
                } else if (optAccuracy < 0.4f && optAccuracy > 0.2f) {
                    type = 3;
                } else {
                    type = 5;
                }
            } else {
                type = 5;
            }
        }

        return type;
    }

    /**
     * The reset button starts a reset only while the model asks for one and no session has ended;
     * after that it exits. Both analyse ids set analysed before opening the analysis.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.playnewgame:
                trackEvent("playnewgame",context);
                view.exitGame();
                break;
            case R.id.rematch:
                rematch();
                break;
            case R.id.resetboard:
                if (gameOver.shouldResetBoard && !sessionEnded){
                    trackEvent("autoreset", context);
                    startAutoReset();
                }
                else {
                    trackEvent("GOV Exit", context);
                    trackEvent("exit", context);
                    view.exitGame();
                }
                break;
            case R.id.star5:
                view.setStarRating(5);
                break;
            case R.id.star4:
                view.setStarRating(4);
                break;
            case R.id.star3:
                view.setStarRating(3);
                break;
            case R.id.star2:
                view.setStarRating(2);
                break;
            case R.id.star1:
                view.setStarRating(1);
                break;
            case R.id.submit:
                view.saveGame();
                view.submitFeedback();
                break;
            case R.id.continuebtn:
                trackEvent("continuewatching", context);
                view.continueWatching();
                break;
            case R.id.favicon:
                // Toggles locally and sends the new state without waiting for the server, so the
                // icon shows the request rather than a confirmation.
                if (favourite) {
                    favourite = false;
                } else {
                    favourite = true;
                }
                trackEvent("favourite", context);
                sendFavourite(favourite);
                view.setFavourite(favourite);
                break;
            case R.id.analyseview:
            case R.id.analyzebtn:
                analysed = true;
                trackEvent("analyze", context);
                view.analyseGame();
                break;
        }

    }

    /**
     * The opponent is the player of the other colour. Modes 2, 10 and 14 rematch the same opponent
     * and 5 starts a game with them, while 1 and 11 restart locally and 16 online; any other mode
     * does nothing.
     */
    void rematch() {
        trackEvent("rematch",context);
        Player opponent = ChallengeUtils.toBasicPlayer(gameOver.isUserWhite ? gameOver.blackPlayer : gameOver.whitePlayer);
        int mode = gameOver.mode;
        if (mode == 2 || mode == 10 || mode == 14) {
            view.rematchAgainst(opponent);
        } else if (mode == 5) {
            view.startRematchWith(opponent);
        } else if (mode == 1) {
            view.startLocalRematch();
        } else if (mode == 11) {
            view.startLocalMatch();
        } else if (mode == 16) {
            view.startOnlineRematch();
        }
    }

    /**
     * context and activity must be stored first because the later steps read them, and
     * loadPlayerAndCoins must come before fetchProductStatus, which passes player on to
     * UserConfigTask.
     */
    public void setup(Context appctx, AppCompatActivity activity) {
        this.context = appctx;
        this.activity = activity;
        // load the player and show the number of coins won
        loadPlayerAndCoins();
        // show result
        showResult();
        // shouldResetBoard
        view.setResetBoard(gameOver.shouldResetBoard);
        // players board
        showPlayers();
        // time taken
        showTimeTaken();
        // game level
        showLevel();
        // mistakes in game
        showMistakes();
        // show end of game state
        showEndState();
        //set Favourite option
        view.setFavourite(favourite);
        // set points message
        updateEloPoints();
        fetchProductStatus();
    }


    /**
     * A chess.com live challenge (type 5) allows a rematch when its challenger matches the live
     * username or this player. Otherwise this player must be the challenger (p1) and the type must
     * be 2, 10, 14 or 16.
     */
    public boolean canRematch(LocalChallenge ch, @NonNull Player player) {
        if (ChessComLiveManager.getInstance(context).connection != null && ch.challengeType == 5 &&
                (ChessComLiveManager.getInstance(context).connection.getUsername().equals(ch.p1.userName) || ch.p1.playerId.equals(player.getPlayerId()))) {
            return true;
        }
        if (ch.p1.playerId.equals(player.getPlayerId())) {
            switch (ch.challengeType) {
                case 2:
                case 10:
                case 14:
                case 16:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * True when more than three entries favour one side by over 2 and more than three favour the
     * other, e.g. four evals of 3 plus four of -2.5.
     */
    public boolean hasBigSwings() {
        int p1 = 0, p2 = 0;
        for (int i = 0; i < analysis.size(); ++i) {
            if (analysis.get(i).engineEval > 2)
                ++p1;
            else if (analysis.get(i).engineEval < -2)
                ++p2;
        }
        return p1 > 3 && p2 > 3;
    }


    /**
     * Raw AsyncTask whose job is chosen by taskType: 1 submits the game result and any other value
     * runs runAutoReset. The reset is started with execute(), while submissions use the thread
     * pool.
     */
    private class GameOverBackgroundTask extends AsyncTask {

        int taskType;

        public GameOverBackgroundTask(int i) {
            taskType = i;
        }

        @Override
        protected Void doInBackground(Object... params) {
            if (1 == taskType) {
                String command = (String) params[0];
                int appResult = (int) params[1];
                AuthRequest request = (AuthRequest) params[2];
                // The mode is sent by ordinal and depends on whether GATT is connected at
                // submission time.
                GameTypeMapper.GameTypeMode gameTypeMode = GameTypeMapper.fromGameType(gameOver.gametype, BleConnectionManager.getInstance().isGattConnected());
                try {
                    GameServerApi.submitGameResult(player.getPlayerId(), gameOver.challengeId, gameTypeMode.ordinal(),
                            gameOver.isFromP1 ? 1 : 0, appResult, command,request);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                runAutoReset();
            }
            return null;
        }

    }

    //Code related to fetch Productstatus
    public void fetchProductStatus() {
        // Preferences that are missing come through as null.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String version = preferences.getString("version", null);
        String version2 = preferences.getString("hwversion", null);
        String macId = CommandBase.createCommand(MainActivity.currentDeepLink).getMacId();
        new UserConfigTask(context, activity, player, version, version2, macId, new UserConfigTask.UserConfigListener() {
            @Override
            public void onConfigSuccess(FirmwareInfo firmwareInfo) {
                if (firmwareInfo != null) {
                    if (firmwareInfo.updating && firmwareInfo.version != null) {
                        view.showRegistrationInfo(firmwareInfo.version);
                    }
                }
            }

            @Override
            public void goForRegistration() {
                // no-op
            }

            @Override
            public void showFwUpdateDialog(String str, String str2) {

            }

            @Override
            public void onMemberActivationDone(JSONObject jSONObject, JSONObject jSONObject2, String device_type) {

            }
        }).execute();
    }


    /**
     * OpponentProfileLoader results are ignored here.
     */
    @Override
    public void onChallengesLoaded(List<Challenge> result) {
        //no op
    }


    @Override
    public void onRatingLoaded(Integer result) {

    }


    @Override
    public void onUserLoaded(User user) {

    }


    @Override
    public void onLoadCancelled() {
        // no op
    }

    /**
     * Starts the error-log upload, then saves the autoreset stats.
     */
    public void finishGame(Context context) {
        syncRemote(context);
        sendGameStats(context);
    }

    /**
     * Pair this with registerMoveReceiver on the same context.
     */
    public void unregisterMoveReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(moveReceiver);
    }

    /**
     * Clears paused and listens for both board data actions.
     */
    public void registerMoveReceiver(Context context) {
        paused = false;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("on.move.action");
        LocalBroadcastManager.getInstance(context).registerReceiver(moveReceiver, intentFilter);
    }

    /**
     * Obtains an AuthRequest first, then submits the command and reward through the background
     * task.
     */
    public void requestAndSendCommand(String command, int reward) {
        ChessAppUtils.sendAuthRequest((request) -> this.sendCommandAsync(command, reward, request));
    }
    
    public void requestAndSubmitReview(GameTypeMapper.StoreChannel channel, GameTypeMapper.ReviewAction reviewAction) {
        ChessAppUtils.sendAuthRequest((request) -> this.postReview(channel, reviewAction, request));
    }

    /**
     * Adds the "GOV " prefix and writes the message to both ErrorLog2 and the app's error log.
     */
    public void logDebug(String msg){
        String debuginfo = "GOV " + msg;
        ErrorLog2.getInstance().log(debuginfo);
        ChessAppUtils.logError(debuginfo);
    }

    /**
     * Static, so it holds only its own fields and no reference to the presenter; it uploads
     * through GameServerApi.sendMove and prints any IOException.
     */
    public static class SubmitReviewTask extends AsyncTask<Void, Void, Void> {
        String playerId, resultName;
        int ratingOrdinal;
        AuthRequest request;
        public SubmitReviewTask(String playerId, String resultName, int ratingOrdinal, AuthRequest request) {
            this.playerId = playerId;
            this.resultName = resultName;
            this.ratingOrdinal = ratingOrdinal;
            this.request = request;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                GameServerApi.sendMove(playerId, resultName, ratingOrdinal,request);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** The built-in coach questions, also the remote config's default. */
    public static final String COACH_PROMPTS = "[\n  {\n    \"key\": \"Game Overview\",\n    \"userquetion\": \"Please give me overview of my game\",\n    \"prompt\": \"You are a friendly chess coach. I am a novice chess player, review my chess game PGN and share a summary in approx 50-70 words. \\n %s \"\n  },\n  {\n    \"key\": \" Suggest Improvements\",\n    \"userquetion\": \"Please suggest me improvement in my game\",\n    \"prompt\": \"You are a friendly chess coach. I am a novice chess player, review my chess game PGN and tell me how I can improve my game as a %s side player in approx 50-70 words. \\n %s \"\n  },\n  {\n    \"key\": \"Game Insights\",\n    \"userquetion\": \"Share some game Insights\",\n    \"prompt\": \"You are a friendly chess coach. I am a novice chess player, review my chess game PGN where I played as %s and give me 1 insight each on my opening, middle and end game in approx 50-70 words. \\n %s \"\n  }\n]";

    /**
     * A null argument selects COACH_PROMPTS. Each array element needs "key", "userquetion" and
     * "prompt" strings; if one is missing, get returns null and getAsString fails. The
     * GptQuetionobject constructor takes question, key, prompt in that order, unlike the JSON. The
     * prompts keep their %s slots: the first has one and the others two (side, then PGN).
     */
    public List<GptQuetionobject> getCoachPrompts(@Nullable String prompts) {
        List<GptQuetionobject> coachPrompts = new ArrayList<>();
        if(prompts == null)
            prompts = COACH_PROMPTS;
        JsonArray promptsArray = JsonParser.parseString(prompts).getAsJsonArray();
        for(JsonElement jsonItem : promptsArray) {
            JsonObject jsonObject = jsonItem.getAsJsonObject();
            String key = jsonObject.get("key").getAsString();
            String question = jsonObject.get("userquetion").getAsString();
            String prompt = jsonObject.get("prompt").getAsString();
            GptQuetionobject coachPrompt = new GptQuetionobject(question, key, prompt);
            coachPrompts.add(coachPrompt);
        }
        return coachPrompts;
    }

    /**
     * Starts from ChallengeHelper's P1 info and replaces its Elo with the rating of the colour the
     * user played.
     */
    public Player getPlayerInfo() {
        Player player = ChallengeHelper.prepareP1Info(context);
        if(gameOver.isUserWhite)
            player.setElo(gameOver.whitePlayer.elo);
        else
            player.setElo(gameOver.blackPlayer.elo);
        return player;
    }
    /**
     * Share of analysis entries with a positive engine eval, e.g. 3 of 4 gives 0.75; an empty list
     * returns 0 instead of dividing by zero.
     */
    protected float getGoodMoveRatio() {
        float goodMoveRatio = 0f;
        int totalMoves = analysis.size();
        if (totalMoves > 0) {
            int numOfGoodMoves = 0;
            for (int i = 0; i < analysis.size(); i++) {
                if (analysis.get(i).engineEval > 0)
                    ++numOfGoodMoves;
            }
            goodMoveRatio = (float) numOfGoodMoves / analysis.size();
        }
        return goodMoveRatio;
    }


    /**
     * Only stores the collaborators; context, activity and player stay null until setup.
     */
    GameOverPresenter(GameOverView view, GameOverPojo model, ArrayList<AnalysisObj> analysis) {
        this.view = view;
        this.gameOver = model;
        this.analysis = analysis;
    }
}
