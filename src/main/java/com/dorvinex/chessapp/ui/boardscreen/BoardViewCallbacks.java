/*
 * Declares what a board screen must expose so game logic can drive its display: board layout and
 * orientation, clocks, move history and move numbers, captured pieces, player and turn indicators,
 * battery status, sounds, and a set of dialogs for promotion, draws, resignation, game over and
 * connectivity. The methods take already-prepared values such as strings, resource ids, alphas and
 * sizes, so the implementer only presents them. GameBoardFragment supplies its own versions of
 * several of these methods.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.LocalPlayer;

import java.util.ArrayList;
import java.util.List;

public interface BoardViewCallbacks {
    /**
     * GameBoardFragment overrides this with an empty body, so hint squares are not shown on that
     * screen.
     */
    void setHintVisible(int position, boolean visible);

    void showPlacePieceDialog(String piece, String message);

    void showMoveHistory(List<MoveObj> historyList);

    void setPlayers(LocalPlayer player1, LocalPlayer player2, boolean value);

    void setUndoButtonVisibility(int visibility);

    void showToastMessage(int messageId);

    void showOpponentMove(String string);

    void showTitle(String title);

    void showHintMove(String move, boolean isThreat);

    void showError(String error);

    void showGameOverDialog(GameOverPojo pojo);

    /**
     * GameBoardFragment passes these two ints, in order, as the title and tree arguments of
     * GameMenuDialog.newInstance.
     */
    void showResignDialog(int gameType, int game_type);

    void setBoardFlipped(boolean flipped);

    void requestThreat();

    void showBoardLayout(boolean isUserWhite);

    void showResult(String result, int resultType, String fragmentTag);

    void setCaptured(int[] captured, int[] brunk);

    /**
     * GameBoardFragment overrides this with an empty body.
     */
    void onNewGame();

    void showDrawRejectedDialog();

    void setBlackBoardIndicator(int iconResId);

    void updateClocks(long time, long timeLeft);

    void showBoardDisconnected();

    void showStatus(String status);

    void showPromotionPicker(boolean isUserWhite);

    /**
     * Receives the engine's game object directly rather than a prepared value.
     */
    void animateLastMove(boolean canvasVisible, galtetix.game.Game mGame);

    void setWhiteBoardIndicatorSize(int width, int height);

    void showBatteryIcon(int level, boolean isWhite);

    void playSoundByCode(int soundCode);

    void updateEvaluationBar(Double evaluation);

    void showNoInternetDialog();

    void setMoveCount(int moveCount);

    void setWhiteBoardIndicator(int iconResId);

    void goToHomeScreen();

    void showLowBatteryWarning(String percent);

    void setPauseOverlayVisibility(int visibility);

    void setTurnIndicators(float userAlpha, float opponentAlpha, String userText, String opponentText);

    void refreshBoardAndClocks(boolean unused);

    void setMoveNumber(int index);

    void showUndoTurnError();

    void requestHint();

    void sendPathForSquare(String square);

    void setBlackBoardIndicatorSize(int width, int height);

    void showDrawOfferDialog();

    void onConnected();

    void setPlayerAlphas(float whiteAlpha, float blackAlpha);

    void showDrawRequest(String fromColor);

    void showOptions(ArrayList<String> pHintMoves);

    void showOverlayScreen();

    void showEndGameDialog();
}
