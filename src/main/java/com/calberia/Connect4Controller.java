package com.calberia;

/**
 * Plays the moves of both sides on the grid and tells the game controller when a game is over.
 */
public class Connect4Controller extends Board2 {

    private final GameController gameController;

    public Connect4Controller(GameController gameController) {
        this.gameController = gameController;
    }

    /**
     * Drops the current player's disc into the column and passes the turn; returns the row, or -1
     * if the column is full or the game is over.
     */
    public int play(int column) {
        if (!isActive()) {
            return -1;
        }
        int row = drop(column);
        if (row < 0) {
            return -1;
        }
        int player = getCurrentPlayer();
        if (isFourInRow(row, column)) {
            setActive(false);
            gameController.onGameFinished(player, false);
        } else if (isFull()) {
            setActive(false);
            gameController.onGameFinished(0, true);
        }
        return row;
    }

    /**
     * Passes the turn to the other player.
     */
    public void nextPlayer() {
        setCurrentPlayer(getCurrentPlayer() == RED ? YELLOW : RED);
    }
}
