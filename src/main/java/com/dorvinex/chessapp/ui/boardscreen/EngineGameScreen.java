/*
 * Runs a game against the engine. It shows the overlay or the board depending on the board
 * connection, builds the title from the result and the engine player's difficulty, and reports a
 * live-game status to the board. Clocks and game loading are switched off, and the saved PGN comes
 * from the EngineGamePlay data. Engine results, wallet updates, turn changes and inactivity
 * warnings are ignored.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.BoardCommands;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.ble.commands.StatusSender;
import com.selmetec.chess.R;
import com.quatelio.wallet.model.Balance;

/**
 * A run of the engine game screen.
 */

public class EngineGameScreen extends BoardController {

    @Override
    public void onInactivityWarning(int playerIndex, String remainingTime) {

    }




    public EngineGameScreen(BoardViewCallbacks view, GamePlay gamePlay) {
        super(view, gamePlay);
    }


    /**
     * Begin a new session
     */
    @Override
    public void startSession(MyApplication activity) {
        super.startSession(activity);
        if (boardConnected) {
            view.showOverlayScreen();
        } else {
            view.showBoardLayout(this.isUserWhite());
        }

    }

    @Override
    public void onStart(Fragment hasName) {
        super.onStart(hasName);
        updatePlayerIconsAll();
    }



    @Override
    protected String getFenForSave() {
        // The loop runs lastPly + 1 times after one goToStart call, e.g. lastPly 3 calls goForward four times. A
        // lastPly of -1 skips the loop.
        int lastPly = gameSession.mLastPly;
        // Replays to the session's last ply before reading the FEN, so the saved position is at
        // mLastPly and not at whatever ply the view was browsing.
        gameSession.mGame.goToStart();
        for (int ply2 = lastPly; ply2 >= 0; ply2--) {
            gameSession.mGame.goForward();
        }
        return gameSession.getFEN();
    }



    /* Results from the engine. */

    @Override
    public void onResult(EngineMove analysis) {

    }

    @Override
    void sendGameStatus(boolean syncRequested) {
        // The liveGame event is sent with no extra data, whatever the value of syncRequested.
        BoardCommands mBoardCommands = CommandBase.createCommand(MainActivity.currentDeepLink);
        mBoardCommands.showGameResult(StatusSender.GameEvent.liveGame, null);
    }


    @Override
    String getSavedPgn() {
        // The cast holds only when this screen was built with an EngineGamePlay. Any other
        // GamePlay throws ClassCastException.
        EngineGamePlay game = (EngineGamePlay) gamePlay;
        return game.pgn;
    }

    @Override
    protected void updatePlayerIconsAll() {
        showBoardIndicator();
    }

    @Override
    public String getGameTitle() {

        int turn = this.gameSession.mGame.getResultCode();
        GamePlay d = gamePlay;
        String result;
        // When both players have a non-zero userType, the title is only the result text, or
        // aborted if that is empty. Otherwise it names one player's level. Example: the user is
        // white and black.userType is 0, so black's difficulty is used. Difficulty 5 gives the
        // level_chosen text with 5, then " - " and the result.
        if (d.black.userType != 0 && d.white.userType != 0) {
            result = getResultText(turn);
            if (TextUtils.isEmpty(result)) {
                result = this.context.getString(R.string.aborted);
            }
        } else {
            LocalPlayer hasCustomName;
            if (!d.isUserWhite || d.black.userType != 0) {
                hasCustomName = d.white;
            } else {
                hasCustomName = d.black;
            }
            String pgn = getResultText(turn);


            if (TextUtils.isEmpty(pgn)) {
                pgn = this.context.getString(R.string.aborted);
            }
            int d2 = hasCustomName.difficulty;
            // a difficulty of 1000 stands for the automatic level
            result = d2 == 1000 ? this.context.getString(R.string.auto_ai) : this.context.getString(R.string.level_chosen, d2);
            result += " - " + pgn;
        }
        return result;
    }


    @Override
    public void onTurnChanged(boolean white, boolean isStart) {

    }

    @Override
    protected boolean shouldShowClock() {
        return false;
    }



    @Override
    protected boolean shouldLoadGame() {
        return false;
    }

    @Override
    boolean isOnlineGame() {
        return false;
    }

    @Override
    protected boolean isSessionOver() {
        return true;
    }

    @Override
    public void onWallet(Balance balance) {
    }

    @Override
    public void onDelayTimerFinished() {

    }

    @Override
    protected void initGame(GamePlay gameData, GameBoardFragment2 fragment) {
        super.initGame(gameData, fragment);
    }

    @Override
    protected boolean showsMoveClocks() {
        return true;
    }

    @Override
    public void undoMove() {
        super.undoMove();
        // The move is marked as played on the board only after super.undoMove completes.
        gameSession.onMovePlayedOnBoard();
    }


}
