/*
 * Online board controller that starts the opponent's inactivity-warning timer after each finished
 * move, and records a warning by running a SaveDataTask with the remaining time. When the delay
 * timer ends, the session's ack is set back to 0. After an undo, the session is notified again.
 * Several base hooks are left empty or return null or false here.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.selmetec.async.SaveDataTask;
import com.quatelio.wallet.model.Balance;

import galtetix.position.Position;

public class OnlineBoardScreen extends BoardController {



    public OnlineBoardScreen(BoardViewCallbacks callbacks, GamePlay gamePlay) {
        super(callbacks, gamePlay);
    }

    @Override
    public void onMoveFinished(boolean moveAccepted) {
        Position position = gameSession.mGame.getCurrentPosition();
        // The move timer starts in timeout mode (0) only when getPlyNumber() is at least 2 and it is not the
        // user's turn. getToPlay() is passed as the player index. This runs before the base handling.
        if (position.getPlyNumber() >= 2 && !isUserTurn()) {
            int sideToMove = position.getToPlay();
            ClockManager.getInstance().startMoveTimer(sideToMove, 0);

        }
        super.onMoveFinished(moveAccepted);
    }
    @Override
    public void onGameLoaded(String pgn, boolean movesReplayed) {
        super.onGameLoaded(pgn, movesReplayed);
        boolean refreshFeEND = false;
        // The board refresh runs after the base load, with false passed as its flag.
        refreshAfterMove(refreshFeEND);



    }

    @Override
    public void onDelayTimerFinished() {
        gameSession.setAck(0);
    }

    @Override
    public void undoMove() {
        super.undoMove();
        // Runs only after the base undo has changed the game.
        gameSession.onMovePlayedOnBoard();
    }

    @Override
    public void onTurnChanged(boolean blackTurn, boolean pnp) {
        // do nothing
    }

    @Override
    public void onInactivityTick(String sideName, long millisLeft) {
        super.onInactivityTick(sideName, millisLeft);
    }

    @Override
    public void onInactivityWarning(int playerIndex, String remainingTime) {
        super.onInactivityWarning(playerIndex, remainingTime);
        // when timeout happens set the result
        boolean isBlack = isUserWhite();
        // The id chosen is the opponent's: a white user yields gamePlay.black.playerId, and a
        // black user yields white's.
        String playerId = isBlack ? gamePlay.black.playerId : gamePlay.white.playerId;

        // Sends the challenge id, the user's id, the opponent's id and the formatted remaining
        // time.
        new SaveDataTask(gamePlay.challengeId, userPlayer.getPlayerId(), playerId, remainingTime, context).execute();
    }


    @Override
    String getSavedPgn() {
        return null;
    }

    @Override
    public void onWallet(Balance balance) {

    }

    @Override
    boolean isOnlineGame() {
        return false;
    }

    @Override
    public String getGameTitle() {
        return null;
    }

    @Override
    public void onResult(EngineMove move) {

    }


    @Override
    protected void updateGameState() {
        super.updateGameState();

        // Online analytics are set only after the base state update has run.
        statsTracker.setOnlineAnalytics(gamePlay);

    }

}
