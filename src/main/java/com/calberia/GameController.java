package com.calberia;

import com.calberia.fragments.BoardFragment;
import com.dorvinex.chessapp.ui.MainActivity;

public class GameController {

    private int state;
    /** Board fragment shown to the user */
    private BoardFragment boardFragment;

    /** Engine used for the play */
    private Board2 engine;

    /** Result code meaning that the user won */
    private int winCode = -10;

    private boolean gameOver;

    /**
     * Constructs a GameController attached to the provided activity.
     *
     * @param activity the client activity
     */
    public GameController(MainActivity activity) {
    }

    /**
     * Passes the provided status to the board fragment.
     *
     */
    public void showStatus(final int status) {
        // boardFragment is not set by the constructor, so setBoardFragment must be called before
        // any method that uses it.
        boardFragment.showStatus(status);
    }

    public void showMove(final int move) {
        boardFragment.showMove(move);
    }

    public void refreshBoard() {
        boardFragment.refresh();
    }

    /**
     * Resets the displayed engine move and move, then shows the result.
     *
     * @param player passed on to {@link #showResult(boolean)}
     */
    public void resetGame(boolean player) {
        displayEngineMove(-6);
        showMove(-6);
        showResult(player);
    }

    /**
     * Passes the provided result to the board fragment while the game is in state -1 or -3.
     *
     * @param result
     */
    public void showResult(final boolean result) {

        // The result is only shown in states -1 or -3; in any other state the call does nothing.
        if (state == -1 || state == -3) {
            boardFragment.showResult(result);
        }
    }

    public Board2 getEngine() {
        return engine;
    }

    public BoardFragment getBoardFragment() {
        return boardFragment;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns a label to be displayed on the user's panel.
     *
     * @return user label
     */
    public String getUserLabel() {
        return "You";
    }

    /**
     * Returns the engine's score of the current board.
     *
     * @return the value of the current board
     */
    public int getEngineScore() {
        // engine must be set through setEngine first, or this throws NullPointerException.
        return engine.getScore();
    }

    /**
     * Returns a label to be displayed on the engine's panel.
     *
     * @return engine label
     */
    public String getEngineLabel() {
        return "Engine";
    }

    public void displayEngineMove(int color) {
        boardFragment.displayEngineMove(color);
    }

    /**
     * Sets the engine level.
     *
     * @param depth the search depth
     */
    public void setEngineLevel(int depth) {
        engine.setLevel(depth);
    }

    /**
     * Usual setter.
     *
     * @param engine the engine to set
     */
    public void setEngine(Board2 engine) {
        this.engine = engine;
    }

    /**
     * Usual setter.
     *
     * @param boardFragment the boardFragment to set
     */
    public void setBoardFragment(BoardFragment boardFragment) {
        this.boardFragment = boardFragment;
    }

    /**
     * Replaces the default -10 as the result code that counts as a user win.
     */
    public void setWinCode(int win) {
        winCode = win;
    }

    public void showScore(int i) {
        boardFragment.showScore(i);
    }

    public void clearScore() {
        boardFragment.clearScore();
    }

    /**
     * Callback invoked when the game has finished.
     *
     * @param gameResult result of the game for the user
     * @param viewed true if the game ended in a draw
     */
    public void onGameFinished(int gameResult, final boolean viewed) {

        // When viewed is true, a draw is reported whatever gameResult holds.
        if (!viewed) {
            // winCode is checked before -7 and -4, so if it is set to one of those values, that
            // result counts as a user win.
            if (gameResult == winCode) {
                System.out.println("USER WIN");
            } else if (gameResult == -7) {
                System.out.println("FORCE LOSS");
            } else if (gameResult == -4) {
                System.out.println("FORCE WIN");
                engine.setActive(false);
                displayEngineMove(-10);
                clearScore();
                gameOver = true;
            } else {
                System.out.println("USER LOST");
            }
        } else {
            System.out.println("GAME DRAW");
        }

        // Only the -4 branch sets gameOver, so only a forced win passes true to the fragment.
        if(gameOver) {
            boardFragment.onGameFinished(gameOver);
            // Cleared here so the next call starts from false.
            gameOver = false;
        } else {
            boardFragment.onGameFinished(false);
        }
    }
}
