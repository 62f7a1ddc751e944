/*
 * Display side of the game-over screen that GameOverPresenter drives: result, player, time, level,
 * mistake and points views, plus the exit, rematch, feedback and analysis actions the presenter
 * triggers from clicks.
 */
package com.dorvinex.chessapp.ui.aftergame;

import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessmoves.model.Player;

public interface GameOverView {

    void showMistakeCount(int count);

    void showPlayerCards(LocalPlayer whitePlayer, LocalPlayer blackPlayer, boolean isOnline);

    void setFavourite(boolean favourite);

    void showCoins(int coins);

    void showBonusDialog();

    void showGameLevel(int level);

    void setStarRating(int rating);

    void continueWatching();

    void showPointsMessage(String pointsMessage);

    void startOnlineRematch();

    void showGameResult(int result, boolean isCompleted);

    void setResetBoard(boolean resetBoard);

    void submitFeedback();

    void showTimeTaken(String timeTakenString);

    /**
     * won is true only for a user result of 1, subResult receives the presenter's user result, and
     * messageResId is a string resource id.
     */
    void showResultMessage(boolean won, int result, int subResult, int messageResId);

    void showCustomPlayers(LocalPlayer whitePlayer, LocalPlayer blackPlayer);

    void analyseGame();

    void rematchAgainst(Player player);

    void showRegistrationInfo(String info);

    void startRematchWith(Player player);

    void saveGame();

    void showDefaultResult();

    void showWaitingForBoard();

    void startLocalRematch();

    void showSpecialResult();

    void prepareForReset();

    void exitGame();

    void startLocalMatch();
}
