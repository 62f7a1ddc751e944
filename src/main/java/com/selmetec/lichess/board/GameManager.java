/*
 * Operations for driving one board game: sending moves, draw, resign, abort and chat actions,
 * feeding in game and state, and querying turn and result.
 */
package com.selmetec.lichess.board;

import com.selmetec.lichess.board.models.FullGame;
import com.selmetec.lichess.board.models.GameState;

public interface GameManager {

  void makeMove(String san, boolean draw);

  void listenGame(String gameID);

  void initGame(FullGame fullGame);

  void handleGameState(GameState gameState);

  boolean isMyMove();

  boolean isGameDrawn();

  boolean hasUserLost();

  boolean hasUserWon();

  void offerDraw();

  void acceptDraw();

  void rejectDraw();

  void resignGame();

  void abortGame();

  void sendMessage(String message);

}
