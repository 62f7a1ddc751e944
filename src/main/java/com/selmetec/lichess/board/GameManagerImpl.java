/*
 * Keeps the current game (FullGame and latest GameState) for the signed-in user and turns user
 * actions into LichessClient calls. Each action is wrapped in a BackgroundTask and queued on one
 * daemon thread, so calls run one at a time in submission order, off the caller's thread. initGame
 * must store the full game before queued tasks run, since every task reads the game id from it.
 * handleGameState refreshes the state that the turn, draw and result queries read. The static
 * helpers compute the same answers from explicit arguments, using the user id to decide which
 * colour the user plays.
 */
package com.selmetec.lichess.board;

import com.selmetec.lichess.IConnectionListener;
import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.LichessClient.ACTIONS;
import com.selmetec.lichess.board.models.FullGame;
import com.selmetec.lichess.board.models.GameState;
import com.selmetec.lichess.board.models.GameState.GameStatus;
import com.selmetec.lichess.board.models.GameState.Winner;
import com.selmetec.lichess.chat.IChatListener;
import com.selmetec.lichess.chat.models.ChatRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GameManagerImpl implements GameManager {

  ExecutorService executorService = newBackgroundExecutor();

  /**
   * One core and one maximum thread with an unbounded queue: tasks never run concurrently and are
   * not turned away for lack of room. allowCoreThreadTimeOut lets the lone thread end after 60
   * seconds idle, and daemon threads do not keep the JVM alive.
   */
  private static ExecutorService newBackgroundExecutor() {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
          @Override
          public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
          }
        });
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }
  public FullGame mFullGame;
  public GameState mGameState;
  private final LichessClient mLcc;

  /**
   * Leaves mLcc null; methods that reach the client, directly or through a queued task, need the
   * other constructor.
   */
  public GameManagerImpl() {
    mLcc = null;
  }

  public GameManagerImpl(LichessClient lichessClient,
                         IConnectionListener connectionListener,
                         IGameActionListener gameActionListener,
                         IChatListener chatListener) {
    // The client hands these listeners out through getters such as getGameActionListener.
    mLcc = lichessClient;
    mLcc.setConnectionListener(connectionListener);
    mLcc.setGameActionListener(gameActionListener);
    mLcc.setChatListener(chatListener);

  }

  /**
   * A null winner gives false; board itself must not be null.
   */
  public static boolean isBlackWon(GameState board) {
    String winner = board.getWinner();
    return winner != null ? winner.equals(Winner.black.name()) : false;
  }

  public static boolean isGameAborted(GameState board) {
    String status = board.getStatus();
    return status != null ? status.equals(GameStatus.aborted.name()) : false;
  }

  public static boolean isGameDrawn(GameState gameState) {
    return gameState != null && gameState.getStatus() != null && GameStatus.draw.name().equals(gameState.getStatus());
  }

  /**
   * Moves are space separated, and an even count means white is to move. For example, "e2e4 e7e5"
   * holds 2 moves, so white plays next. With no moves yet, white is to move. Returns false when no
   * full game or game state is known.
   */
  public static boolean isMyMove(FullGame fullGame, GameState gameState, String myId) {

    boolean myMove = false;

    if (fullGame != null && gameState != null) {
      final boolean isUserWhite = isUserWhite(fullGame, myId);
      final String move = gameState.getMoves();
      sout("moves: " + move);

      if (move == null || move.length() == 0) {
        myMove = isUserWhite;
      } else {
        String[] moves = move.split(" ");
        final boolean whiteMove = moves.length % 2 == 0;

        // True when the side to move matches the user's colour; a user not found as white is taken
        // to be black.
        myMove = (whiteMove && isUserWhite) || (!whiteMove && !isUserWhite);
      }
    }

    return myMove;
  }

  public static boolean hasUserLost(String myId, FullGame fullGame, GameState gameState) {
    boolean amIWhite = isUserWhite(fullGame, myId);

    // A loss needs a non-null status and a winner naming the opponent's colour; when isUserWhite
    // is false, for instance because fullGame is null, the user is counted as black.
    return gameState != null && gameState.getStatus() != null &&
        (
            (amIWhite && Winner.black.name().equals(gameState.getWinner())) ||
                (!amIWhite && Winner.white.name().equals(gameState.getWinner()))
        );
  }

  public static boolean hasUserWon(String myId, FullGame fullGame, GameState gameState) {
    boolean amIWhite = isUserWhite(fullGame, myId);

    return gameState != null && gameState.getStatus() != null &&
        (
            (amIWhite && Winner.white.name().equals(gameState.getWinner())) ||
                (!amIWhite && Winner.black.name().equals(gameState.getWinner()))
        );
  }

  /**
   * False when fullGame, its white player, that player's id or myId is null; otherwise an exact id
   * match.
   */
  public static boolean isUserWhite(FullGame fullGame, String myId) {
    return fullGame != null && fullGame.getWhite() != null && fullGame.getWhite().getId() != null && myId != null ?
        fullGame.getWhite().getId().equals(myId) :
        false;
  }

  public static boolean isWhiteWon(GameState board) {
    String winner = board.getWinner();
    return winner != null ? winner.equals(Winner.white.name()) : false;
  }

  public static void sout(String msg) {
    System.out.println(msg);
  }

  @Override
  public void abortGame() {
    executorService.submit(new BackgroundTask(ACTIONS.abortGame));
  }

  @Override
  public void acceptDraw() {
    executorService.submit(new BackgroundTask(ACTIONS.acceptDraw));
  }

  /**
   * Throws if initGame has not stored a game yet.
   */
  public String getGameId() {
    return mFullGame.getId();
  }

  @Override
  public void handleGameState(GameState gameState) {
    mGameState = gameState;
    String myId = mLcc.getUserId();
    final boolean amIWhite = isUserWhite(mFullGame, myId);

    // Only the opponent's draw flag triggers the callback: a black user reacts to wdraw, a white
    // user to bdraw. Since this runs on every state update, the callback fires again for each
    // update that still carries the flag.
    if ((!amIWhite && mGameState.isWdraw()) ||
        (amIWhite && mGameState.isBdraw())
    ) {
      mLcc.getGameActionListener().onDrawOfferReceived();
    }
  }

  public boolean hasTimedOut() {
    // Both timeout and outoftime count; mGameState must already be set by handleGameState.
    return GameStatus.timeout.name().equals(mGameState.getStatus()) ||
        GameStatus.outoftime.name().equals(mGameState.getStatus());
  }

  @Override
  public boolean hasUserLost() {
    String myId = mLcc.getUserId();
    return hasUserLost(myId, mFullGame, mGameState);
  }

  @Override
  public boolean hasUserWon() {
    String myId = mLcc.getUserId();
    return hasUserWon(myId, mFullGame, mGameState);
  }

  @Override
  public void initGame(FullGame fullGame) {
    mFullGame = fullGame;
  }

  @Override
  public boolean isGameDrawn() {
    return isGameDrawn(mGameState);
  }

  @Override
  public boolean isMyMove() {
    return isMyMove(mFullGame, mGameState, mLcc.getUserId());
  }

  @Override
  public void listenGame(String gameId) {
    mLcc.listenGame(gameId);
  }

  @Override
  public void makeMove(String san, boolean draw) {
    // The draw flag travels with the move as the task's second parameter.
    executorService.submit(new BackgroundTask(ACTIONS.makeMove, san, draw));
  }

  @Override
  public void offerDraw() {
    executorService.submit(new BackgroundTask(ACTIONS.offerDraw));
  }

  @Override
  public void rejectDraw() {
    executorService.submit(new BackgroundTask(ACTIONS.rejectDraw));
  }

  @Override
  public void resignGame() {
    executorService.submit(new BackgroundTask(ACTIONS.resignGame));
  }

  @Override
  public void sendMessage(String text) {
    // The request is built on the caller's thread; only sending is deferred.
    ChatRequest chatRequest = new ChatRequest(text);
    executorService.submit(new BackgroundTask(ACTIONS.chat, chatRequest));
  }

  /**
   * Runs one queued action against the game id read when it runs, not when it was queued.
   */
  class BackgroundTask implements Runnable {

    private final ACTIONS mAction;
    /**
     * Positional by action: makeMove expects the move string then a Boolean draw flag, chat
     * expects a ChatRequest, and the other actions take none.
     */
    private final Object[] mParams;

    public BackgroundTask(ACTIONS action, Object... params) {
      mAction = action;
      mParams = params;
    }

    @Override
    public void run() {
      try {
        System.out.println("runnable action " + mAction + " params " + Arrays.toString(mParams));
        switch (mAction) {
          case acceptDraw:
            mLcc.acceptDraw(getGameId());
            break;

          case abortGame:
            mLcc.abortGame(getGameId());
            break;

          case chat:
            ChatRequest chatRequest = (ChatRequest) mParams[0];
            mLcc.chat(getGameId(), chatRequest);
            break;

          case makeMove:
            String bestMove = (String) mParams[0];
            // Unboxes the Boolean autoboxed by makeMove's varargs call.
            boolean offeringDraw = (boolean) mParams[1];
            mLcc.makeMove(getGameId(), bestMove, offeringDraw);
            break;

          case offerDraw:
            mLcc.offerDraw(getGameId());
            break;

          case rejectDraw:
            mLcc.rejectDraw(getGameId());
            break;

          case resignGame:
            mLcc.resignGame(getGameId());
            break;

          // ACTIONS values without a case here are dequeued and ignored.
          default:
            break;
        }
      } catch (IOException e) {
        // Network failures are only logged; no listener is told and the action is not retried.
        System.out.println("Gamemanager IOException: " + e.getMessage() + " action: " + mAction);
      }
    }
  }
}
