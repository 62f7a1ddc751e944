/*
 * A BoardController that leaves the engine, turn, wallet and timer callbacks empty, reports no
 * saved PGN or title, and declares itself not online. After each state update it also pushes
 * online analytics built from the game play. After the base game-over display it clears the win,
 * loss and draw counts on the result data and passes both players' Elo ratings with zero changes
 * to addRatings.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import com.dorvinex.analysis.EngineMove;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.quatelio.wallet.model.Balance;

import java.util.ArrayList;
import java.util.List;

public class EloTrackingGameScreen extends BoardController {

    public EloTrackingGameScreen(BoardViewCallbacks b1, GamePlay g) {
        super(b1, g);
    }

    @Override
    public void onResult(EngineMove result) {

    }

    @Override
    public void onTurnChanged(boolean isMyTurn, boolean canAnalyze) {

    }

    @Override
    String getSavedPgn() {
        return null;
    }

    @Override
    public String getGameTitle() {
        return null;
    }

    @Override
    boolean isOnlineGame() {
        return false;
    }

    @Override
    public void onWallet(Balance registerBalance) {

    }

    @Override
    public void onDelayTimerFinished() {

    }

    @Override
    protected void updateGameState() {
        super.updateGameState();
        // Runs after the base update, then hands the current game play to the stats tracker.
        statsTracker.setOnlineAnalytics(gamePlay);

    }

    @Override
    protected void showGameOver(int result, int reason, GameOverPojo overPojo) {
        // The base game-over handling runs first, and the rating update follows it.
        super.showGameOver(result, reason, overPojo);
        updateEloStats(result, overPojo);
    }

    private void updateEloStats(int result, GameOverPojo overPojo) {
        overPojo.won = 0;
        overPojo.lost = 0;
        overPojo.draw = 0;
        // Index 0 holds White and index 1 holds Black in both lists, so addRatings pairs each
        // rating with a change of 0.
        List<Integer> changes = new ArrayList<Integer>();
        changes.add(0);
        changes.add(0);
        int whiteElo = overPojo.whitePlayer.elo;
        int blackElo = overPojo.blackPlayer.elo;
        List<Integer> elo = new ArrayList<Integer>();
        elo.add(whiteElo);
        elo.add(blackElo);
        addRatings(elo, changes);

    }
}
