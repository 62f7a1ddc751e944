/*
 * Drives a game against the engine on screen and, when one is connected, on a physical board, as
 * the BoardController behind OfflineGameFragment. startSession replays the stored moves and picks
 * the overlay or the full board layout. Button clicks go to undo, hint or threat. Hint and threat
 * answers arrive in onResult and are shown at once for members, or after a wallet balance check
 * that deducts diamonds. An undo passes through PositionDiffHelper and ClockManager and then
 * processTakeBack, which sends path or undo commands to the board. onStop stores the game as JSON
 * in shared preferences, onGameOver removes it, and updateGameState fills the analytics record.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.helper.EngineGameController;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.java.MoveTimer;
import com.selmetec.java.ParkingPathPlanner;
import com.selmetec.java.PathPlanner;
import com.selmetec.java.autoreset.PathFinder;
import com.selmetec.java.autoreset.PathGenerator;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.wallet.WalletManager;
import com.quatelio.wallet.model.Balance;

import java.util.HashMap;
import java.util.List;

public class OfflineGameScreen extends BoardController {

    /**
     * Set in onStart. postClockUpdate and the move timer need it to reach the activity's UI
     * thread.
     */
    private Fragment hostFragment;
    /**
     * Counts undos since the last forward move. refreshAfterMove(false) sets it back to 0, and
     * performUndo shows its error only while it is 0.
     */
    private int undoCount = 0;
    /**
     * The engine difficulty at onStart. maxLevel starts at the difficulty from initGame and rises
     * in onMoveFinished, and endLevel is taken in updateGameState.
     */
    private int startLevel;
    private int maxLevel;
    private int endLevel;
    /**
     * Holds the destination square of the last move timed in onMoveMade, and is fed back into the
     * next MoveTimer call.
     */
    private int previousPly = 0;
    /**
     * hintMode and threatMode are set as a pair by requestHint and requestThreat, so at most one
     * of them is true. The wallet and booster messages use them to decide what to charge and show.
     */
    private boolean hintMode;
    private boolean threatMode;
    private int boardParkingType;
    public boolean takeBackPending;
    /**
     * hintUsed and threatUsed are set after a charged hint or threat and cleared on the user's
     * next local move. This limits the charge to one per kind per turn.
     */
    public boolean hintUsed;
    public boolean threatUsed;
    static final private String TAG2 = "u";

    public OfflineGameScreen(BoardViewCallbacks views, GamePlay saved) {
        super(views, saved);
    }

    @Override
    String getSavedPgn() {
        String pgn;
        try {
            // A gamePlay that is not an EngineGamePlay throws ClassCastException here, and the PGN
            // is then built from the live game.
            pgn = ((EngineGamePlay) gamePlay).pgn;
        } catch (Exception e) {
            pgn = GameHelper.gameToPgn(gameSession.mGame);
        }
        return pgn;
    }

    /**
     * Each game-over report drops the stored game JSON. saveEngineGame writes it again when the
     * session stops.
     */
    @Override
    public void onGameOver(int result, int terminationCode) {
        super.onGameOver(result, terminationCode);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove("storedenginegamejson");
        editor.apply();
    }

    @Override
    public void startSession(MyApplication app) {
        super.startSession(app);

        // Replay the stored moves of the game
        gameSession.mGame.goToStart();
        // Replays the stored moves one at a time while hasNextMove() reports more, passing each move and
        // its move number to onMovePlayed in game order.
        while (gameSession.mGame.hasNextMove()) {
            gameSession.mGame.goForward();
            int moveNumber = gameSession.mGame.getCurrentMoveNumber();
            onMovePlayed(gameSession.mGame.getLastMove(), moveNumber);
        }
        // With a board connected, showOverlayScreen sets the undo button's visibility. Otherwise
        // showBoardLayout sets up the hint and threat layouts.
        if(boardConnected){
            view.showOverlayScreen();
        }else{
            view.showBoardLayout(isUserWhite());
        }

        // Only a resumed game pushes its current position through onErrorReceived. onGameLoaded
        // runs in both cases.
        if (hasSavedGame) {
            onErrorReceived(gameSession.mGame.getCurrentPosition().toFen());
        }
        onGameLoaded(GameHelper.gameToPgn(gameSession.mGame), hasSavedGame);

    }

    private TimeoutTimer hintCountdown;

    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        // On a supported board no button works while a user move is still recorded in
        // lastUserMove.
        if (!isBoardReady()) return;
        // Undo is taken only on the user's turn. Hint and threat check the turn themselves and
        // explain a refusal with a toast.
        if ((v.getId() == R.id.undobtn) && isUserTurn()) {
            performUndo();
        } else if (v.getId() == R.id.threatbtn) {
            logDebug("show threat");
            logDebug("threat");
            requestThreat();

        } else if (v.getId() == R.id.hintbtn) {
            logDebug("hint");
            requestHint();
        }
    }
    private void requestHint() {

        if (isUserTurn()) {
            logDebug("toggle");
            view.requestHint();
            hintMode = true;
            threatMode = false;
        } else {
            Toast.makeText(context, R.string.hint_turn_error, Toast.LENGTH_LONG).show();
        }
    }

    private void requestThreat() {
        if (isUserTurn()) {
            view.requestThreat();
            threatMode = true;
            hintMode = false;
        } else {
            Toast.makeText(context, R.string.threat_turn_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void logDebug(String action) {
        ChessAppUtils.logUiAction(context, "board", action);
        ChessAppUtils.sendBleMessage(action);
    }

    @Override
    public void undoMove() {
        super.undoMove();
        // Reads and clears the flag before acting, so the clock restarts only for a take back that
        // was actually pending.
        boolean takeBackWasPending = takeBackPending;
        takeBackPending = false;
        if (takeBackWasPending) {
            ClockManager.getInstance().startClock();
        }
        gameSession.onMovePlayedOnBoard();
    }

    private void performUndo() {
        logDebug("undo");
        galtetix.position.Position p = gameSession.mGame.getCurrentPosition();
        ChessAppUtils.sendBleMessage("pos = " + p);

        // canShowHint decides whether an undo can happen in the current position. If it cannot,
        // the error shows only when no undo has been made since the last move.
        if (PositionDiffHelper.getInstance().canShowHint(isUserWhite(), gameSession.mGame, hintMove)) {
            List<Long> list = ClockManager.getInstance().getClockList();
            // The clocks are updated with caller id 0 for the side to move before the move count
            // and take-back steps.
            ClockManager.getInstance().takeAction(p.getToPlay(), 0, list, isUserTurn(), gameSession.getLastPly());
            undoCount++;
            takeBacksUsed++;
            view.setMoveCount(undoCount);
            onUndoDone();
        } else {
            if (undoCount == 0) {
                view.showUndoTurnError();
            }
        }
    }

    private void onUndoDone() {
        // The take back goes ahead unless the special case applies and the board has not yet sent
        // its OK.
        if (!PositionDiffHelper.getInstance().isSpecialCase(boardConnected, boardPlayerType) || gameSession.mIsOKReceived) {
            // takeBackPending is refreshed from the encoder even when the toast branch is not
            // taken. A pending move on a connected board only shows a toast. Without a board,
            // processTakeBack still runs.
            if ((takeBackPending = FenCommandEncoder.getInstance().hasPendingMove()) && boardConnected) {
                Toast.makeText(context, R.string.undo_used_message, Toast.LENGTH_SHORT).show();
            } else
                processTakeBack(gameSession.mGame);
        }
        ChessAppUtils.sendBleMessage("after undo pos = " + gameSession.mGame.getCurrentPosition());
    }

    private void pauseClockOnTakeBack() {
        ChessAppUtils.sendBleMessage("pause a clock on take back");
        ClockManager clockmanager = ClockManager.getInstance();
        if (clockmanager != null) {
            List<Long> list = clockmanager.getClockList();
            // Both clocks are set again to their current values. This needs a list of at least two
            // entries with a non-null first one.
            if (list.get(0) != null) {

                clockmanager.setClocks(
                        list.get(0),
                        list.get(1)
                );
            }
        }
    }

    private void saveEngineGame() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The JSON is kept only when getResultCode() returns 3 and the game was not aborted. Otherwise any
        // stored copy is removed.
        if ((gameSession.mGame.getResultCode() != 3) || gameAborted) {
            editor.remove("storedenginegamejson");
        } else {
            ChessAppUtils.sendBleMessage("engine game saved");
            ((EngineGamePlay) gamePlay).pgn = GameHelper.gameToPgn(gameSession.mGame);
            EngineGamePlay eg = (EngineGamePlay) gamePlay;
            // Clocks go into the JSON only when the game has a clock configuration.
            if (eg.clockConfig != null) {
                eg.clocks = ClockManager.getInstance().getClockList();
            }
            Gson gson = new Gson();
            String json = gson.toJson(eg, EngineGamePlay.class);

            // Called from onStop unless cleanup is done. apply() writes the preferences
            // asynchronously.
            if (json != null) {

                editor.putString("storedenginegamejson", json);

            }
        }

        editor.apply();

    }

    private void postClockUpdate(final int callerid, boolean uturn) {
        Activity activity = hostFragment.getActivity();
        if (activity != null) {
            // The clock update runs on the UI thread. It is skipped when the host fragment has no
            // activity.
            activity.runOnUiThread(() -> saveClockForPly(callerid));
        }

    }

    @Override
    protected void refreshAfterMove(boolean takeback) {
        super.refreshAfterMove(takeback);

        // A forward move resets the undo streak. A take back sends the new last move and the FEN
        // to the board. Nothing is sent once the game is back at its start and there is no last
        // move.
        if (!takeback) {
            undoCount = 0;
        } else {
            if (gameSession.mGame.getLastMove() != null) {
                // Send the position after the take back to the board
                String message = FenCommandEncoder.getInstance().encodeMove(gameSession.mGame.getLastMove(), gameSession.getLastMoveToSend());
                BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                commandBase.sendFileHeader(gameSession.getFEN(), message);
            }
        }
    }

    private boolean isBoardReady() {
        // Boards that fail isSupportedBoard are always treated as ready.
        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            if (lastUserMove == null) {
                return true;
            } else
                return false;
        } else return true;
    }

    private void processTakeBack(galtetix.game.Game game) {
        // The path route is used only when the board is neither Pro nor Neo, boardPlayerType is 0
        // and parking is not MODE_MULTI. Every other board gets an encoded undo command instead.
        if (!BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)
                && !BoardUtils.isNeoBoard(BleConnectionManager.getInstance().lastScanResult)
                && boardPlayerType == 0
                && boardParkingType != ParkingPathPlanner.MODE_MULTI) {
            PositionDiffHelper pdh = PositionDiffHelper.getInstance();
            if (pdh.canShowHint(isUserWhite(), game, hintMove)) {
                takeBackPending = true;
                List<List<PathGenerator.Point2>> moves = pdh.getMoves(isUserWhite(), game);
                // In the special case the clock is paused and the piece paths are sent. Otherwise
                // a connected board shows the manual take-back message, and with no board the
                // pending flag is cleared and the clock restarts at once.
                if (pdh.isSpecialCase(boardConnected, boardPlayerType)) {
                    pauseClockOnTakeBack();
                    PathPlanner pathPlanner = PathPlanner.getInstance();
                    String pathStr;
                    String pathStr1 = null;
                    // PathPlanner produces both the path text and the segment sizes. PathFinder,
                    // used for swap or Neo boards, produces only the paths, so pathStr1 stays null
                    // there.
                    if (!BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
                        pathStr = pathPlanner.formatPath(moves);
                        pathStr1 = pathPlanner.formatSegmentSizes(moves);
                    } else {
                        PathFinder pathFinder = new PathFinder();
                        pathStr = pathFinder.formatPaths(moves);
                    }
                    BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                    commandBase.sendCommandWithResult(pathStr1, pathStr);
                } else if (boardConnected) {
                    Toast.makeText(context, context.getString(R.string.take_back_manually), Toast.LENGTH_LONG).show();
                } else {
                    takeBackPending = false;
                    ClockManager.getInstance().startClock();
                }
                refreshAfterMove(true);
            }
        } else {

            if (PositionDiffHelper.getInstance().canShowHint(isUserWhite(), game, hintMove)) {
                takeBackPending = true;
                FenCommandEncoder encoder = FenCommandEncoder.getInstance();
                List<FenCommandEncoder.Command> list = encoder.getUndoCommands(isUserWhite(), game);
                FenCommandEncoder.Command moves = list.get(0);
                BoardCommands commandBase = CommandBase.createCommand(MainActivity.currentDeepLink);
                // Only the first undo command is sent, with true as the second argument.
                commandBase.sendTurnHint(list.get(0).command, true);

            }
            // In this route the screen refreshes as a take back whether or not an undo command was
            // sent.
            refreshAfterMove(true);
        }
        // The move history is cut to the main line's ply count after either route.
        trimHistory(game.getMainLinePlyCount());
    }

    private void saveClockForPly(int callerid) {
        ClockManager manager = ClockManager.getInstance();
        // The clocks are looked up for the side to move. A null result leaves them unchanged.
        List<Long> list = ClockManager.getInstance().getClocksForPlayer(true, gameSession.mGame.getCurrentPosition().getToPlay(), callerid, gameSession.getLastPly());
        if (list != null) {
            manager.takeAction(gameSession.mGame.getCurrentPosition().getToPlay(), callerid, list, isUserTurn(), gameSession.getLastPly());
        }
    }

    @Override
    public void onResult(EngineMove moveValue) {
        PlusFeatureManager planFeatureManager = PlusFeatureManager.getInstance();
        Boolean plusEnabled = planFeatureManager.isMembershipActive();
        planFeatureManager.getFeatureFlag("hints_threats");
        if (moveValue != null) {
            // Each non-null engine result consumes one hints_threats use before the display path
            // is chosen.
            Integer hintsRemaining = planFeatureManager.consumeFeature("hints_threats", 1, hostFragment.getActivity());
            Log.d(TAG2, "onCoachBestMove: = " + hintsRemaining);
            // Members see the move at once and pay nothing. Everyone else goes through a wallet
            // check with a cost of 10 diamonds.
            if (Boolean.TRUE.equals(plusEnabled)) {
                view.showHintMove(moveValue.bestMove, threatMode);
            } else {
                requestWalletAndHint(moveValue, 10);
            }

        }
    }

    @Override
    public void onDelayTimerFinished() {

    }

    @Override
    protected void initGame(GamePlay gamePlay, GameBoardFragment2 view) {
        super.initGame(gamePlay, view);

        // maxLevel starts at the difficulty the game was set up with.
        maxLevel = ((EngineGameController) gameSession).difficulty;
        boardParkingType = gamePlay.boardparkingtype;
    }

    @Override
    public void onTurnChanged(boolean white, boolean checkMate) {
        // takeBackPending is refreshed on every turn change. The clock update below runs only when
        // no take back is pending and checkMate is true.
        takeBackPending = FenCommandEncoder.getInstance().hasPendingMove();
        if (!takeBackPending && checkMate) {
            boolean shouldPost = true;
            if (BleConnectionManager.getInstance().isGattConnected()) {
                // On a GATT-connected board that is not Pro and has boardPlayerType other than 2,
                // the update is posted only when white is true. In every other case it is always
                // posted.
                if (!BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult) && boardPlayerType != 2) {
                    shouldPost = white;
                }
            }
            if (shouldPost) {
                postClockUpdate(1, white);
            }
        }
    }

    @Override
    protected GameOverPojo buildGameOverData(int y, int x, int ply) {
        GameOverPojo data = super.buildGameOverData(y, x, ply);
        data.level = ((EngineGameController) gameSession).difficulty;
        data.isAutoAi = gamePlay.isAutoAi;
        // The game-over record always marks the game as completed. Position name and title are
        // added only for EngineGamePlay games.
        data.isCompleted = true;
        if (gamePlay instanceof EngineGamePlay) {
            data.posName = ((EngineGamePlay) gamePlay).name;
            data.posTitle = ((EngineGamePlay) gamePlay).title;
        }
        return data;
    }

    @Override
    public void onTimeout() {
        // Fired by hintCountdown from onMoveMade when the timed move runs out, and takes the move
        // back.
        undoMove();
    }

    @Override
    public void onMoveMade(MoveVO move, boolean apply) {
        super.onMoveMade(move, apply);
        boolean boolmove = !TextUtils.isEmpty(move.getMove());
        boolean unSupportedCmd = false;
        if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {

            unSupportedCmd = !BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult);
        }
        // The move timer runs only for a non-empty move with a deep-link version below 401, a
        // GATT-connected board that fails isSupportedBoard, and gamePlay.mode 1.
        if (CommandBase.parseVersionNumber(MainActivity.currentDeepLink) < 401 && boolmove && unSupportedCmd && gamePlay.mode == 1) {

            // After the move has been played, previous is the position after the move. goBack()
            // then gives the position before it, and goForward() restores the game.
            galtetix.position.Position previous = gameSession.mGame.getCurrentPosition();
            galtetix.move.Move move1 = gameSession.mGame.getLastMove();

            // The positions read around goBack() and goForward() both feed MoveTimer. previousPly then tracks
            // the last timed move.
            gameSession.mGame.goBack();
            galtetix.position.Position newPos = gameSession.mGame.getCurrentPosition();
            gameSession.mGame.goForward();

            int moveTime = MoveTimer.moveTime(previousPly, move1.getFromSqi(), move1.getToSqi(), move1.isCapture(), previous, newPos);
            previousPly = move1.getToSqi();
            if (hostFragment != null) {
                if (hostFragment.getActivity() != null) {
                    hostFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Create and start the timer with the calculated move time
                            hintCountdown = new TimeoutTimer(moveTime, 1000L, OfflineGameScreen.this::onTimeout);
                            hintCountdown.start();
                        }
                    });
                }

            }
        }
    }

    @Override
    public String getGameTitle() {
        // The title shows the difficulty of the side the user is not playing, or the auto-AI text
        // when auto AI is on.
        LocalPlayer opponent = gamePlay.isUserWhite ? gamePlay.black : gamePlay.white;
        if (gamePlay.isAutoAi) {

            return context.getString(R.string.auto_ai);
        }
        return context.getString(R.string.game, opponent.difficulty);
    }

    @Override
    boolean isOnlineGame() {
        return true;
    }

    @Override
    public void onBatteryLevelChanged(int level) {
        super.onBatteryLevelChanged(level);
        // The battery icon is set again only when the level is below the remote low-battery
        // threshold.
        if (RemoteConfigHelper.getLowBatteryPercent() > level) {
            // For example, with a threshold of 20, a level of 15 redraws the icon and a level of
            // 25 does not.
            view.showBatteryIcon(level, isUserWhite());
        }
    }

    @Override
    public void onStart(Fragment fragment) {
        super.onStart(fragment);
        // Must run before anything that uses hostFragment, such as postClockUpdate.
        hostFragment = fragment;
        EngineGameController controller = ((EngineGameController) gameSession);
        startLevel = controller.difficulty;
        if (gamePlay instanceof EngineGamePlay) {
            String title = ((EngineGamePlay) gamePlay).title;
            String name = ((EngineGamePlay) gamePlay).name;
            if (title != null) {
                statsTracker.analytics.setTagline(title);
            }
            if (name != null) {
                statsTracker.analytics.setSummary(name);
            }
        }
        // Shows the level label in the fragment, using this controller's difficulty and its
        // auto-AI flag.
        view.setHintVisible(controller.difficulty, controller.isAutoAi());
    }

    @Override
    protected void updatePlayerIconsAll() {
        showBoardIndicator();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!cleanedUp) {
            saveEngineGame();
        }
    }

    protected void requestWalletAndHint(EngineMove engineMove, int countUsed) {
        // The balance is refreshed asynchronously, and its result goes to handleWalletResult as a
        // hint or threat (isUndo false) with the given cost.
        WalletManager.getInstance().refreshBalance(userPlayer, new WalletManager.WalletListener() {
            @Override
            public void onWallet(Balance balance) {
                handleWalletResult(balance, engineMove, false, countUsed);
            }
        }, context);
    }

    @Override
    protected void updateGameState() {
        super.updateGameState();
        EngineGameController controller = ((EngineGameController) gameSession);
        // Engine stats go into the record's unnamed fields: game type into channels, position title
        // and name into tagline and summary, auto AI into capacity, current, start and max level
        // into threshold, ratio and maximum, threats and hints used into padding and volume.
        statsTracker.analytics.setChannels(1);
        if (gamePlay instanceof EngineGamePlay) {
            statsTracker.setClockAnalytics(((EngineGamePlay) gamePlay).clockConfig);
        }
        if (gamePlay.isAutoAi) {
            statsTracker.analytics.setLevel(1000);
            statsTracker.analytics.setCapacity(1);
            statsTracker.analytics.setThreshold(controller.difficulty);
            statsTracker.analytics.setRatio(startLevel);
            statsTracker.analytics.setMaximum(maxLevel);
        } else {
            statsTracker.analytics.setLevel(controller.difficulty);
            statsTracker.analytics.setCapacity(0);
        }
        statsTracker.analytics.setPadding(threatsUsed);
        statsTracker.analytics.setVolume(hintsUsed);
        endLevel = controller.difficulty;
        // endLevel is captured just before the start and end levels are logged.
        saveEngineLevels();
    }

    private void saveEngineLevels() {
        HashMap<String, Object> params = new HashMap<>();
        // Both levels are logged as strings under the "engine" event.
        params.put("startlevel", String.valueOf(startLevel));
        params.put("endlevel", String.valueOf(endLevel));
        ChessAppUtils.logEventBundle(context, "engine", params);
    }

    @Override
    public void onMoveFinished(boolean localMove) {
        super.onMoveFinished(localMove);
        if (localMove) {
            hintUsed = false;
            threatUsed = false;
        }
        // Auto AI can change the difficulty during play, so maxLevel keeps the highest value seen
        // after each move.
        int engineMoveDepth = ((EngineGameController) gameSession).difficulty;

        if (engineMoveDepth > maxLevel) {
            maxLevel = engineMoveDepth;

        }
    }

    @Override
    public void onWallet(Balance balance) {
        // spendDiamonds passes this controller to deductBalance, and this override updates the
        // wallet display and the booster message.
        showBoosterUsage(balance);
    }


    private void showAnalysisHint(EngineMove engineMoveValue, int countUsed) {
        if (engineMoveValue != null) {
            view.showHintMove(engineMoveValue.bestMove, threatMode);
        }
        // The usage counters for analytics rise when a result object arrives. The charge and the
        // used flags need a non-null bestMove.
        if (threatMode) {
            threatsUsed += 1;

        } else if (hintMode) {
            hintsUsed += 1;
        }
        if (engineMoveValue != null && engineMoveValue.bestMove != null) {
            spendDiamonds(threatMode ? "threat" : "hint", countUsed);
            if (threatMode) {
                threatUsed = true;
            } else if (hintMode) {
                hintUsed = true;
            }

        }

    }

    protected void spendDiamonds(String gameType, int diamond) {
        // Deducts the amount for the given kind of use, tied to this game's challenge id.
        WalletManager.getInstance().deductBalance(diamond, 2, userPlayer, context, gameType, this, gamePlay.challengeId);
    }

    protected void handleWalletResult(Balance balance, EngineMove moveValue, boolean isUndo, int countUsed) {
        // Balance and cost are compared directly. A balance of 10 covers a cost of 10, but a
        // balance of 9 shows the insufficient-diamonds result with "9".
        if (balance.getDiamonds() >= countUsed) {
            if (isUndo) {
                hintMode = false;
                threatMode = false;
                spendDiamonds("undo", countUsed);
            } else {
                // A threat or hint already paid for this turn is neither shown nor charged again.
                // Each new one is charged 10 diamonds through showAnalysisHint.
                if (!threatUsed && threatMode) {
                    view.showToastMessage(R.string.threat_used_message);
                    showAnalysisHint(moveValue, 10);
                } else if (!hintUsed && hintMode) {
                    view.showToastMessage(R.string.hint_used_message);
                    showAnalysisHint(moveValue, 10);
                }
            }
        } else {
            String diamond = String.valueOf(balance.getDiamonds());
            view.showResult(context.getString(R.string.diamond_insufficient), R.drawable.diamond_icon, diamond);
        }
    }

    private void showBoosterUsage(Balance balance) {
        // The clocks view is given the new coin and diamond counts, and the message always shows
        // "-10", the booster cost used above.
        view.updateClocks(balance.getCoins(), balance.getDiamonds());
        String diamond = "-" + String.valueOf(10);
        if (threatMode) {
            view.showResult(context.getString(R.string.you_have_used_threat_booster), R.drawable.diamond_icon, diamond);
        } else if (hintMode) {
            view.showResult(context.getString(R.string.you_have_used_hint_booster), R.drawable.diamond_icon, diamond);
        }
    }
}
