/*
 * Runs an assisted board game where the user can take back moves and buy engine hints and threats
 * with diamonds. Button clicks must first pass canInteract. requestHint and requestThreat then set
 * hintMode or threatMode and ask the view to start engine work. The engine answer reaches
 * onResult, which refreshes the wallet and decides in checkBoosterUse. applyAnalysis then
 * highlights the best move and deducts diamonds. Undo runs requestUndo, then finishUndo, then
 * syncGameState, which pushes the rolled-back position to a connected board. hintUsed and
 * threatUsed are cleared after each user move, so each booster is charged at most once per turn.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.selmetec.java.PathPlanner;
import com.selmetec.java.autoreset.PathFinder;
import com.selmetec.java.autoreset.PathGenerator;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.wallet.WalletManager;
import com.quatelio.wallet.model.Balance;

import java.util.List;

class AssistedGameScreen extends BoardController {
    private int pendingCount = 0;

    /**
     * Set to true by unbindThreatService. GameBoardFragment3 copies it into hintsDisabled, and
     * once it is true the fragment stops setting the undo button visibility.
     */
    public boolean analysisStopped;
    /**
     * number of undos done so far
     */
    private int undoCount = 0;

    /**
     * Tells which booster the next engine result is for. requestThreat and requestHint each set
     * one and clear the other, and the undo branch of checkBoosterUse clears both.
     */
    private boolean threatMode, hintMode;
    /**
     * Set only after a booster has been paid for, and cleared in onMoveFinished after a user move.
     * A second engine result in the same turn is therefore not charged again.
     */
    public boolean hintUsed, threatUsed;
    /**
     * finishUndo reads this from FenCommandEncoder, and syncGameState sets it when it sends moves
     * to the board. While it is true with a board connected, undo only shows a message.
     */
    public boolean moveInProgress;
    /**
     * number of threats shown
     */
    private int threatCount;
    /**
     * number of hints shown
     */
    private int hintCount;

    public AssistedGameScreen(BoardViewCallbacks view, GamePlay gamePlay) {
        super(view, gamePlay);
    }

    @Override
    public void onInactivityWarning(int playerIndex, String remainingTime) {

    }

    /**
     * Begin a new session
     */
    @Override
    public void startSession(MyApplication activity) {
        super.startSession(activity);
        view.showResult("On the board game only", 0, null);
        // With a board connected, the overlay screen is shown. Otherwise showBoardLayout
        // receives the user's colour as its flag.
        if (boardConnected) {
            view.showOverlayScreen();
        } else {
            view.showBoardLayout(this.isUserWhite());
        }
        onGameLoaded(GameHelper.gameToPgn(gameSession.mGame), false);

    }


    /**
     * Deducts diamondsToSpend, tagged with the booster name and the challenge id, and passes this
     * screen as the listener. The screen's onWallet override then shows the balance.
     */
    protected void spendDiamonds(String boosterUsed, int diamondsToSpend) {
        WalletManager.getInstance().deductBalance(diamondsToSpend, 2, userPlayer, context, boosterUsed, this, gamePlay.challengeId);
    }

    @Override
    boolean isOnlineGame() {
            return false;
    }

    @Override
    String getSavedPgn() {
        return null;
    }

    @Override
    protected void updatePlayerIconsAll() {
        super.updatePlayerIconsAll();
    }

    @Override
    public String getGameTitle() {
        return null;
    }

    @Override
    public void onButtonClick(View button) {
        super.onButtonClick(button);
        // super.onButtonClick always runs first. While a supported board has a pending user move
        // (lastUserMove not null), the undo, threat and hint buttons are ignored.
        if (canInteract()) {
            if (button.getId() == R.id.undobtn) {
                requestUndo();
            } else if (button.getId() == R.id.threatbtn) {
                logDebug("show threat");
                logDebug("threat");
                requestThreat();
            } else if (button.getId() == R.id.hintbtn) {
                logDebug("hint");
                requestHint();
            }
        }
    }

    /**
     * Logs the position and has ClockManager act on the side to move with the clock list and last
     * ply. It then counts the undo, shows the count and hands over to finishUndo. undoCount goes
     * back to 0 when refreshAfterMove runs with requested false.
     */
    private void requestUndo() {
        logDebug("undo");
        galtetix.position.Position pos = gameSession.mGame.getCurrentPosition();
        ChessAppUtils.sendBleMessage("pos = " + pos);
        PositionDiffHelper.getInstance();
        List<Long> clockList = ClockManager.getInstance().getClockList();
        ClockManager.getInstance().takeAction(pos.getToPlay(), 0, clockList, isUserTurn(), gameSession.getLastPly());
        ++undoCount;
        view.setMoveCount(undoCount);
        finishUndo();

    }

    private void finishUndo() {
        PositionDiffHelper.getInstance().isSpecialCase(boardConnected, boardPlayerType);

        moveInProgress = FenCommandEncoder.getInstance().isMoveInProgress();
        // With a move still in progress on a connected board, the undo only shows a toast and the
        // game is not synced to the board. In every other case syncGameState pushes the position.
        // The position is logged either way.
        if (moveInProgress && boardConnected) {

            Toast.makeText(this.context, R.string.undo_used_message, Toast.LENGTH_SHORT).show();
        } else {
            syncGameState(gameSession.mGame);
        }
        ChessAppUtils.sendBleMessage("after undo pos = " + this.gameSession.mGame.getCurrentPosition());

    }

    private void requestThreat() {

        // Works only on the user's turn. view.requestThreat starts the engine sync, and threatMode
        // marks the coming result as a threat. On the opponent's turn only a toast appears.
        boolean userTurn = isUserTurn();
        if (userTurn) {
            view.requestThreat();
            threatMode = true;
            hintMode = false;

        } else {
            Toast.makeText(context, R.string.threat_turn_error, Toast.LENGTH_LONG).show();
        }

    }

    private void requestHint() {
        // Same as requestThreat, but hintMode is set instead, so the result is charged and drawn
        // as a hint.
        boolean userTurn = isUserTurn();
        if (userTurn) {
            logDebug("toggle");
            view.requestHint();
            threatMode = false;
            hintMode = true;

        } else {
            Toast.makeText(context, R.string.hint_turn_error, Toast.LENGTH_LONG).show();
        }
    }

    private void setupBoardSize() {
        // Both indicators get 20 dp converted to pixels for width and height. onStart calls this
        // after the parent's onStart.
        int screenWidthDp = (int) ChessAppUtils.dpToPixels(20, context);
        view.setWhiteBoardIndicatorSize(screenWidthDp, screenWidthDp);
        view.setBlackBoardIndicatorSize(screenWidthDp, screenWidthDp);
        view.setBlackBoardIndicator(R.drawable.ic_board_indicator_for_black_bg);
        view.setWhiteBoardIndicator(R.drawable.ic_profile_board_icon);
    }

    private boolean canInteract() {
        // Boards that BoardUtils does not treat as supported can always interact. Supported boards
        // can interact only while no user move is pending.
        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            return lastUserMove == null;
        } else {
            return true;
        }
    }

    @Override
    public void onMoveFinished(boolean userMove) {
        super.onMoveFinished(userMove);
        // Only a user move frees both boosters for the next turn. Engine or opponent moves leave
        // the flags as they are.
        if (userMove) {
            hintUsed = false;
            threatUsed = false;

        }
    }

    @Override
    public void onStart(Fragment hasName) {
        super.onStart(hasName);
        setupBoardSize();
    }

    @Override
    protected void refreshAfterMove(boolean requested) {
        super.refreshAfterMove(requested);
        // syncGameState calls this with true, so undoCount is kept across a take-back. A call with
        // false resets the counter to 0.
        if (!requested) {
            undoCount = 0;
        }
    }


    @Override
    public void onTimeout() {

        // A timeout takes back the last move through the inherited undoMove.
        undoMove();
    }

    @Override
    public void onWallet(Balance balance) {
        showBoosterBalance(balance);
    }

    private void showBoosterBalance(Balance balance) {
        // Coins and diamonds are shown through the clock slots. The fixed "-10" label matches the
        // 10 diamonds applyAnalysis spends. With neither booster mode set, only the balances are
        // updated.
        view.updateClocks(balance.getCoins(), balance.getDiamonds());
        String deduction = "-" + String.valueOf(10);
        if (threatMode) {
            view.showResult(context.getString(R.string.you_have_used_threat_booster), R.drawable.diamond_icon, deduction);
        } else if (hintMode) {
            view.showResult(context.getString(R.string.you_have_used_hint_booster), R.drawable.diamond_icon, deduction);
        }
    }

    /* Results from the engine. */
    @Override
    public void onResult(EngineMove analysis) {
        // Every engine result is checked against a 10-diamond requirement before anything is
        // shown.
        checkDiamonds(analysis, 10);
    }

    protected void checkDiamonds(EngineMove analysis, int tries) {
        // A fresh balance is fetched first, so the decision in checkBoosterUse uses the current
        // wallet and not a cached one. tries is passed on as the number of diamonds required.
        WalletManager.getInstance().refreshBalance(userPlayer, new WalletManager.WalletListener() {
            @Override
            public void onWallet(Balance balance) {
                checkBoosterUse(balance, analysis, false, tries);
            }
        }, context);
    }

    protected void checkBoosterUse(Balance balance, EngineMove analysis, boolean undo, int noOfTries) {
        // noOfTries is the minimum balance, and on the undo branch also the amount spent. Example:
        // with 12 diamonds and 10 required, a first threat result is drawn and 10 are spent. With
        // 7 diamonds nothing is drawn, and the result line shows 7. checkDiamonds passes undo as
        // false.
        if (balance.getDiamonds() >= noOfTries) {
            if (undo) {
                hintMode = false;
                threatMode = false;
                spendDiamonds("undo", noOfTries);
            } else {
                // A threat or hint already paid for this turn is skipped, so a repeated engine
                // result costs nothing.
                if (!threatUsed && threatMode) {
                    view.showToastMessage(R.string.threat_used_message);
                    applyAnalysis(analysis, 10);
                } else if (!hintUsed && hintMode) {
                    view.showToastMessage(R.string.hint_used_message);
                    applyAnalysis(analysis, 10);
                }
            }
        } else {
            String deduction = String.valueOf(balance.getDiamonds());
            view.showResult(context.getString(R.string.diamond_insufficient), R.drawable.diamond_icon, deduction);
        }
    }

    /**
     * Draws the best move, passing threatMode so showHintMove picks the threat colour, and counts
     * the shown booster. It spends diamonds and marks the booster used only when bestMove exists.
     * A result without a best move still raises the count but costs nothing.
     */
    private void applyAnalysis(EngineMove analysis, int diamondsToSpend) {
        if (analysis != null) {
            view.showHintMove(analysis.bestMove, threatMode);
        }
        if (threatMode) {
            threatCount++;
        } else if (hintMode) {
            hintCount++;
        }
        if (analysis != null && analysis.bestMove != null) {
            spendDiamonds(threatMode ? "threat" : "hint", diamondsToSpend);
            if (threatMode) {
                threatUsed = true;
            } else if (hintMode) {
                hintUsed = true;
            }
        }
    }

    @Override
    public void onDelayTimerFinished() {

    }

    @Override
    public void unbindThreatService() {
        super.unbindThreatService();
        analysisStopped = true;
    }

    @Override
    public void onTurnChanged(boolean white, boolean init) {

    }

    @Override
    protected void initGame(GamePlay gameData, GameBoardFragment2 fragment) {
        super.initGame(gameData, fragment);
        enableFeatures(gameData, fragment);
    }

    private void enableFeatures(GamePlay gameData, GameBoardFragment2 fragment) {
        // Each game initialised here consumes one f2f_games use. Broadcast challenges also consume
        // one broadcasting use.
        PlusFeatureManager.getInstance().consumeFeature("f2f_games", 1, fragment.requireActivity());
        if (gameData.challengesubtype == AppConstants.BROADCAST_CHALLENGE_SUBTYPE.intValue()) {
            PlusFeatureManager.getInstance().consumeFeature("broadcasting", 1, fragment.requireActivity());
        }
    }

    private void syncGameState(galtetix.game.Game g) {
        // Mode 11 sends the taken-back position to the board as moves. Other modes show a manual
        // take-back message when a board is connected. In all cases the screen then refreshes with
        // requested true, the board gets the FEN and last moves as a file header, and history is
        // trimmed to the main line.
        if (gamePlay.mode == 11) {
            PositionDiffHelper positionDiffHelper = PositionDiffHelper.getInstance();
            // Supported boards receive only the first FEN move, sent as a turn hint.
            if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
                int plyHistory = g.getMainLinePlyCount();
                // getFenMoves must return at least one move when g.getMainLinePlyCount() is positive, or get(0)
                // throws.
                if (plyHistory > 0) {
                    moveInProgress = true;
                    List<FenCommandEncoder.FenMove> fenChessMoves = FenCommandEncoder.getInstance().getFenMoves(isUserWhite(), g);
                    boolean hint = true;
                    FenCommandEncoder.FenMove foo = fenChessMoves.get(0);
                    CommandBase.createCommand(MainActivity.currentDeepLink).sendTurnHint(fenChessMoves.get(0).command, hint);
                }
            } else {
                // Other boards need a GATT connection. Moves become point paths. Boards rejected
                // by isSwapOrNeoBoard get segment sizes and a path from PathPlanner; the rest get
                // only a PathFinder path, with commands null.
                if (BleConnectionManager.getInstance().isGattConnected()) {
                    int plyHistory = g.getMainLinePlyCount();
                    if (plyHistory > 0) {
                        moveInProgress = true;
                        List<List<PathGenerator.Point2>> fenChessMoves = positionDiffHelper.getMoves(isUserWhite(), g);
                        String commands;
                        String path;
                        PathPlanner pathPlanner = PathPlanner.getInstance();

                        if (!BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult)) {
                            commands = pathPlanner.formatSegmentSizes(fenChessMoves);
                            path = pathPlanner.formatPath(fenChessMoves);
                        } else {
                            PathFinder pathFinder = new PathFinder();
                            commands = null;
                            path = pathFinder.formatPaths(fenChessMoves);
                        }
                        BoardCommands mBoardCommands = CommandBase.createCommand(MainActivity.currentDeepLink);
                        mBoardCommands.sendCommandWithResult(commands, path);
                    }
                }
            }
        } else {
            if (boardConnected) {
                Toast.makeText(context, context.getString(R.string.take_back_manually), Toast.LENGTH_LONG).show();
            } else {
                moveInProgress = false;
            }
        }

        this.refreshAfterMove(true);
        BoardCommands mBoardCommands = CommandBase.createCommand(MainActivity.currentDeepLink);
        String moves;
        // When g.getLastMove() is null, a fixed header string is sent in place of encoded moves.
        if (g.getLastMove() != null) {
            moves = FenCommandEncoder.getInstance().encodeMoves(g.getLastMove(), gameSession.getLastMoveToSend(g));
            mBoardCommands.sendFileHeader(g.getCurrentPosition().toFen(), moves);
        } else {
            String fenNotation = "P5264";
            mBoardCommands.sendFileHeader(g.getCurrentPosition().toFen(), fenNotation);
        }

        // Trimming to the main line ply count runs last, after the header reflecting the current
        // position has been sent.
        this.trimHistory(g.getMainLinePlyCount());

    }
}
