/*
 * Declares board-screen actions a host implements: flipping or resetting the board, undoing moves,
 * offering draws, sending chat, showing messages, and starting or ending a game.
 */
package com.dorvinex.chessapp.ui.boardscreen;

public interface BoardActionListener {
    void flipBoard();
    void showStatusMessage(String string);

    void resetBoard();

    void showMoveText(String string);

    void offerDraw();

    void undoMove();

    void sendChatMessage(String sMsg);

    void clearSelection();

    void showOpponentName(String string);

    void onStartGame();

    void showNotice(String notice);

    void onGameEnd();
}
