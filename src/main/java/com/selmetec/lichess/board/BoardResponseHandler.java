/*
 * Turns JSON responses into calls on the game action listener held by the LichessClient. canHandle
 * claims a node that has an "ok" field or whose "type" is gameState or gameFull. handleResponse
 * then routes it: an "ok" reply to a makeMove action becomes move success or failure. A gameState
 * node is mapped to GameState and a gameFull node to FullGame, and each is reported as ongoing,
 * started or over depending on its status. Mapping uses Jackson's treeToValue and yields null on
 * failure, which ends handling with no callback.
 */
package com.selmetec.lichess.board;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selmetec.lichess.IResponseHandler;
import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.LichessClient.ACTIONS;
import com.selmetec.lichess.ResponseVO.RESPONSE_TYPE;
import com.selmetec.lichess.board.models.FullGame;
import com.selmetec.lichess.board.models.GameState;
import com.selmetec.lichess.board.models.GameState.GameStatus;

import java.util.logging.Logger;

public class BoardResponseHandler implements IResponseHandler {

  private static final Logger logger = Logger.getLogger(BoardResponseHandler.class.getSimpleName());


  /**
   * Only used to fetch the game action listener, read anew on each handleResponse call so a
   * listener set later is picked up.
   */
  private final LichessClient mLichessClient;

  public BoardResponseHandler(LichessClient lichessClient) {
    mLichessClient = lichessClient;
  }

  private boolean isFullGame(JsonNode node) {
    return isOfType(node, RESPONSE_TYPE.gameFull);
  }

  private boolean isGameFinish(JsonNode node) {
    return isOfType(node, RESPONSE_TYPE.gameFull);
  }

  /**
   * True only for the eight listed end statuses, matched by exact name; null or any other status,
   * such as a game still in progress, counts as not over.
   */
  private boolean isGameOver(String status) {
    return status != null && (
        status.equals(GameStatus.aborted.name()) ||
            status.equals(GameStatus.mate.name()) ||
            status.equals(GameStatus.resign.name()) ||
            status.equals(GameStatus.stalemate.name()) ||
            status.equals(GameStatus.timeout.name()) ||
            status.equals(GameStatus.draw.name()) ||
            status.equals(GameStatus.outoftime.name()) ||
            status.equals(GameStatus.noStart.name())
    );
  }

  private boolean isGameState(JsonNode node) {
    return isOfType(node, RESPONSE_TYPE.gameState);
  }

  /**
   * Assumes the node has a "type" field, because get would return null and asText would then
   * throw; callers check for the field first.
   */
  private boolean isOfType(JsonNode node, RESPONSE_TYPE type) {
    String nodeType = node.get("type").asText();
    return type.name().equals(nodeType);
  }

  /**
   * Builds a fresh ObjectMapper per call; on a mapping failure the stack trace is printed and null
   * is returned, so callers must null-check.
   */
  public static FullGame nodeToFullGameObject(JsonNode node) {
    FullGame response = null;
    try {
      response = new ObjectMapper().treeToValue(node, FullGame.class);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    return response;
  }

  public static GameState nodeToGameStateObject(JsonNode node) {
    GameState response = null;
    try {
      response = new ObjectMapper().treeToValue(node, GameState.class);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    return response;
  }

  @Override
  public boolean canHandle(JsonNode node) {

    // Any node carrying an "ok" field is claimed, whatever its value or the action that produced
    // it.
    if (node.get("ok") != null)
      return true;

    // Typed board responses: game state or full game
    if (node.get("type") != null) {
      return isGameState(node) || isFullGame(node);
    }

    return false;
  }

  @Override
  public void handleResponse(JsonNode node, ACTIONS action) {
    IGameActionListener gameActionListener = mLichessClient.getGameActionListener();

    // Without a listener nothing is parsed or reported.
    if (gameActionListener == null) { // no listener
      System.out.println("No listener, returning null");
      return;
    }

    JsonNode nodeType = node.get("type");
    logger.info("Board response: " + node + " type : " + nodeType);

    // "ok" is checked before "type", so a node with both fields is handled as an action reply.
    if (node.get("ok") != null) {
      boolean ok = node.get("ok").asBoolean();
      // Replies to actions other than makeMove are accepted but produce no callback.
      if (action == ACTIONS.makeMove) {
        if (ok) {
          gameActionListener.onMoveSendSuccess();
        } else {
          String reason = node.asText();
          gameActionListener.onMoveSendFailed(reason);
        }
      }
    } else if (nodeType != null) {
      GameState gameState;
      System.out.println("game move response: " + node);
      if (isGameState(node)) {
        gameState = nodeToGameStateObject(node);
        if (gameState == null)
          return;
        System.out.println("Game state response: " + gameState);
        // Terminal statuses go to onGameOver instead of onGameState, so the listener gets the
        // final state through onGameOver.
        if (isGameOver(gameState.getStatus()))
          gameActionListener.onGameOver(gameState);
        else
          gameActionListener.onGameState(gameState);

      } else if (isFullGame(node)) {
        FullGame fullGame = nodeToFullGameObject(node);
        if (fullGame == null)
          return;
        System.out.println("Full game response: " + fullGame);

        // The outcome is judged from the embedded state, so a full game that arrives already
        // finished is reported as over and onGameStarted is not called.
        gameState = fullGame.getState();
        if (isGameOver(gameState.getStatus()))
          gameActionListener.onGameOver(gameState);
        else
          gameActionListener.onGameStarted(fullGame);
      }

    }
  }
}
