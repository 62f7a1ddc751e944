/*
 * Callbacks through which board responses reach the application: game start, state updates, game
 * end, draw offers and the outcome of a sent move.
 */
package com.selmetec.lichess.board;

import com.selmetec.lichess.board.models.FullGame;
import com.selmetec.lichess.board.models.GameState;

public  interface IGameActionListener {

  void onDrawOfferReceived();

  void onDrawRejected();

  void onGameOver(GameState gameState);

  void onGameStarted(FullGame game);

  public abstract void onGameState(GameState gameState);

  void onMoveSendFailed(String reason);

  void onMoveSendSuccess();

}
