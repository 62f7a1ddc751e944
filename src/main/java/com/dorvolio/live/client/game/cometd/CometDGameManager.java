/*
 * Sends game commands over CometD: moves, timeouts, game state queries and simple game actions,
 * and keeps retrying some of them. Moves, timeouts and state queries each get a resend task that
 * repeats every 3000 ms on one shared timer. These tasks live in three lazily created concurrent
 * maps keyed by game id. A new send for a game first removes and cancels that game's task of the
 * same kind, and the cancellation notifies the game listeners. Moves are serialized on moveLock
 * and validated before they are appended to the game and sent. resetLagRefs cancels all three
 * kinds of task at once.
 */
package com.dorvolio.live.client.game.cometd;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.CometDTask;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.game.AbstractGameManager;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameListener;
import com.dorvolio.live.client.game.GameListeners;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.game.MoveNotation;
import com.dorvolio.live.client.lags.GameMoveLag;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.game.GameState2;
import com.dorvolio.live.common.service.Service2;
import com.dorvolio.live.tools.Assert;
import com.dorvolio.live.util.Period;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * General CometD game manager implementation.
 *
 */
public class CometDGameManager extends AbstractGameManager {

    /**
     * The timer is static, so every instance shares this one thread. It is a daemon, so pending
     * resends never keep the JVM alive.
     */
    private static final Timer messageResendTimer = new Timer(CometDGameManager.class.getSimpleName() +
            ".MESSAGE_RESENDING_TIMER", true);
    /**
     * Makes validation, clock computation, append and task registration in updateGameWithClock run
     * for one move at a time per manager.
     */
    private final Object moveLock = new Object();

    // Resending tasks by game id
    private final AtomicReference<ConcurrentMap<Long, MoveMessageResendingTask>> moveTasks =
            new AtomicReference<ConcurrentMap<Long, MoveMessageResendingTask>>();
    /**
     * These maps start null and are created on first use with compareAndSet, so threads racing on
     * the first use still end up sharing one map.
     */
    private final AtomicReference<ConcurrentMap<Long, GameResendingTask>> timeoutTasks =
            new AtomicReference<ConcurrentMap<Long, GameResendingTask>>();
    private final AtomicReference<ConcurrentMap<Long, GameMoveResendingTask>> queryTasks =
            new AtomicReference<ConcurrentMap<Long, GameMoveResendingTask>>();

    public CometDGameManager(CometDClientFacade client) {
        super(client);
    }

    /**
     * Builds a Games channel subscription for this game id and subscribes with it. gameId must be
     * non-null.
     */
    @Override
    public void removeGame(Long gameId) {
        CometDConnectionManager connectionManager = (CometDConnectionManager) getClient().getConnectionManager();
        connectionManager.subscribeWith(connectionManager.createSubscription(ChannelType.Games, null, gameId.toString()));
    }

    /**
     * Cancels and clears every pending move, timeout and query resend task. Maps that were never
     * created are skipped.
     */
    @Override
    public void resetLagRefs() {
        cancelTasks(moveTasks.get());
        cancelTasks(timeoutTasks.get());
        cancelTasks(queryTasks.get());
    }

    /**
     * Rejects a null game, then queries the state for the game's id with the two optional flags
     * passed through.
     */
    @Override
    public void finishGame(ClientGame game, Boolean fullGame, Boolean gameState) {
        if (game == null) {
            throw new NullPointerException("Game must not be null");
        }

        sendGameStateQuery(game.getId(), game, fullGame, gameState);
    }

    /**
     * Sends a QueryGameState for gameId. When a game is given, the game's earlier query task is
     * cancelled first, which fires onGameStarted for listeners. If the manager is loaded, a new
     * task is scheduled to resend the same message. After sending, listeners get onGameRemoved.
     */
    private void sendGameStateQuery(Long gameId, ClientGame game, Boolean fullGame, Boolean gameState) {
        Assert.assertNotNull(gameId);

        Map<String, Object> message = new HashMap<String, Object>();
        message.put("sid", Service2.Game.getServiceId());
        message.put("tid", CommandType.QueryGameState);
        message.put("gid", gameId);
        // Each flag is put only when non-null, so the server sees the key only if the caller set
        // it.
        if (fullGame != null) message.put("fullgame", fullGame);
        if (gameState != null) message.put("gamestate", gameState);

        final CometDClientFacade client = (CometDClientFacade) getClient();
        if (game != null) {
            // The GameManager feature is cast to CometDGameManager, and its isLoaded() decides
            // whether a resend task is created.
            CometDGameManager gameManager = (CometDGameManager) client.getFeature(GameManager.class);
            gameManager.cancelQueryResending(game.getId());

            if (gameManager.isLoaded()) {
                final GameMoveResendingTask queryTask = new GameMoveResendingTask(client, game, message);

                ConcurrentMap<Long, GameMoveResendingTask> currentTasks = queryTasks.get();
                if (currentTasks == null) {
                    queryTasks.compareAndSet(null, new ConcurrentHashMap<Long, GameMoveResendingTask>());
                    currentTasks = queryTasks.get();
                }
                // If another task for this game was stored between the cancel and here,
                // putIfAbsent keeps it and this task is never scheduled. A stored task first runs
                // after 3000 ms and then every 3000 ms.
                if (currentTasks.putIfAbsent(game.getId(), queryTask) == null) {
                    messageResendTimer.schedule(queryTask, 3000L, 3000L);
                }
            }
        }

        ((CometDConnectionManager) client.getConnectionManager()).sendUserServiceMessage(message);

        final ClientFeature listenersRef = (GameListeners) client.getFeature(GameListeners.class);
        if (listenersRef != null) {
            for (GameListener listener : (Collection<GameListener>) listenersRef.getFeatures()) {
                listener.onGameRemoved(game);
            }
        }
    }

    /**
     * The four hooks map onto actions: move sends Draw, abort sends Resign, chat sends Abort, and
     * timeout sends Draw with "decline" set to TRUE. The string argument becomes the optional
     * "message".
     */
    @Override
    public void onGameMove(ClientGame game, String move) {
        sendAction(game, move, GameAction.Draw, null);
    }

    @Override
    public void onGameAbort(ClientGame game, String move) {
        sendAction(game, move, GameAction.Resign, null);
    }

    @Override
    public void onGameChat(ClientGame game, String move) {
        sendAction(game, move, GameAction.Abort, null);
    }

    @Override
    public void onGameTimeout(ClientGame game, String move) {
        sendAction(game, move, GameAction.Draw, Boolean.TRUE);
    }

    /**
     * No username is passed, so the "uid" key is never set on these actions.
     */
    private void sendAction(ClientGame game, String move, GameAction action,
                            Boolean timeOutOrDraw) {
        sendGameMessage(game.getId(), null, move, action, timeOutOrDraw);
    }

    /**
     * The action's enum name is used as "tid". "message" is added only for a non-empty string, and
     * "decline" only when the flag is non-null.
     */
    private void sendGameMessage(Long gameId, String username, String move, GameAction action,
                                 Boolean timeOutOrDraw) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("sid", Service2.Game.getServiceId());
        message.put("tid", action.toString());
        message.put("gid", gameId);
        if (null != username) {
            message.put("uid", username);
        }
        if (move != null && move.length() > 0) {
            message.put("message", move);
        }
        if (timeOutOrDraw != null) {
            message.put("decline", timeOutOrDraw);
        }
        ((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(message);
    }

    /**
     * Runs three checks in order: the user must be a player, then the user must be on move, then
     * the move must be legal. The first two throw IllegalStateException and the third throws
     * IllegalArgumentException. Each message lists the game's players, move count and moves.
     */
    private void validateMove(ClientGame game, String move) {
        if (!game.isPlayer(getUsername())) {
            throw new IllegalStateException("Not a player: " +
                    "user=" + getUsername() +
                    ", gameId=" + game.getId() +
                    ", whitePlayer=" + game.getWhitePlayer().getUsername() +
                    ", blackPlayer=" + game.getBlackPlayer().getUsername() +
                    ", moveCount=" + game.getMoveCount() +
                    ", move=" + move +
                    ", moves=" + game.getMoveList());
        }

        if (!game.isUserToMove(getUsername())) {
            throw new IllegalStateException("move order violation: " +
                    "user=" + getUsername() +
                    ", gameId=" + game.getId() +
                    ", whitePlayer=" + game.getWhitePlayer().getUsername() +
                    ", blackPlayer=" + game.getBlackPlayer().getUsername() +
                    ", moveCount=" + game.getMoveCount() +
                    ", move=" + move +
                    ", moves=" + game.getMoveList());
        }

        boolean moveLegal = false;
        Exception exception = null;
        // An exception from isMoveLegal leaves moveLegal false. The move is therefore reported as
        // illegal, with the exception kept as the cause.
        try {
            moveLegal = game.isMoveLegal(move);
        } catch (Exception e) {
            exception = e;
        }
        if (!moveLegal) {
            final String message = "Illegal move: " +
                    "user=" + getUsername() +
                    ", gameId=" + game.getId() +
                    ", whitePlayer=" + game.getWhitePlayer().getUsername() +
                    ", blackPlayer=" + game.getBlackPlayer().getUsername() +
                    ", moveCount=" + game.getMoveCount() +
                    ", move=" + move +
                    ", moves=" + game.getMoveList();
            if (exception != null) {
                throw new IllegalArgumentException(message, exception);
            } else {
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * Removes and cancels the game's move resend task. Only if one existed, listeners get
     * onGameAborted with that task's game, move count and decoded move.
     */
    public void cancelMoveResending(Long gameId) {
        MoveMessageResendingTask oldTask = (MoveMessageResendingTask) removeAndCancel(moveTasks.get(), gameId);
        if (oldTask != null) {
            final ClientFeature listenersRef = (GameListeners) getClient().getFeature(GameListeners.class);
            if (listenersRef != null) {
                for (GameListener listener : (Collection<GameListener>) listenersRef.getFeatures()) {
                    listener.onGameAborted(oldTask.getGame(), oldTask.getMoveCount(),
                            MoveNotation.decodeMove(oldTask.getMove()));
                }
            }
        }
    }

    /**
     * Removes and cancels the game's query task. If one existed, listeners get onGameStarted with
     * its game.
     */
    public void cancelQueryResending(Long gameId) {
        GameMoveResendingTask oldTask = (GameMoveResendingTask) removeAndCancel(queryTasks.get(), gameId);
        if (oldTask != null) {
            final ClientFeature listenersRef = (GameListeners) getClient().getFeature(GameListeners.class);
            if (listenersRef != null) {
                for (GameListener listener : (Collection<GameListener>) listenersRef.getFeatures()) {
                    listener.onGameStarted(oldTask.getGame());
                }
            }
        }
    }

    /**
     * Removes and cancels the game's timeout task. If one existed, listeners get onGameCreated
     * with its game.
     */
    public void cancelTimeoutTask(Long gameId) {
        GameResendingTask oldTask = (GameResendingTask) removeAndCancel(timeoutTasks.get(), gameId);
        if (oldTask != null) {
            final ClientFeature listenersRef = (GameListeners) getClient().getFeature(GameListeners.class);
            if (listenersRef != null) {
                for (GameListener listener : (Collection<GameListener>) listenersRef.getFeatures()) {
                    listener.onGameCreated(oldTask.getGame());
                }
            }
        }
    }

    /**
     * Returns the removed task so callers can tell whether one existed. A null map or an unknown
     * id returns null and cancels nothing.
     */
    protected CometDTask removeAndCancel(ConcurrentMap<Long, ? extends CometDTask> tasksMap, Long gameId) {
        CometDTask task = null;
        if (tasksMap != null) {
            task = tasksMap.remove(gameId);
        }
        if (task != null) {
            task.cancel();
        }
        return task;
    }

    /**
     * Cancels each stored task before clearing the map, so no timer run survives the reset.
     */
    protected void cancelTasks(ConcurrentMap<Long, ? extends CometDTask> tasksMap) {
        if (tasksMap != null) {
            for (CometDTask task : tasksMap.values()) {
                task.cancel();
            }
            tasksMap.clear();
        }
    }

    /**
     * Runs the stored task synchronously on the caller's thread without removing it, so its timer
     * schedule continues afterwards.
     */
    protected void runTask(ConcurrentMap<Long, ? extends CometDTask> tasksMap, Long gameId) {
        CometDTask task = null;
        if (tasksMap != null) {
            task = tasksMap.get(gameId);
        }
        if (task != null) {
            task.run();
        }
    }

    /**
     * Runs the game's pending move task at once, or does nothing if there is none.
     */
    public void runMoveTask(Long gameId) {
        runTask(moveTasks.get(), gameId);
    }

    /**
     * Runs the game's pending timeout task at once, or does nothing if there is none.
     */
    public void runTimeoutTask(Long gameId) {
        runTask(timeoutTasks.get(), gameId);
    }

    /** Update game for the user to move*/
    @Override
    public void updateGameWithClock(ClientGame game, String move,
                                    Period timeout, Boolean logoffNotifierAllowedNullable) {
        // The whole move path holds moveLock, so two moves for any game cannot interleave between
        // validation and append.
        synchronized (moveLock) {
            validateMove(game, move);

            // Both clock values are read for the logged-in user before any increment is added.
            long clock = game.getActualClock(getUsername());
            long clockMs = game.getActualClockMs(getUsername());
            // A positive clock sends the move. Otherwise the else branch sends a timeout instead,
            // and the game is not changed.
            if (clock > 0) {
                // The increment is added only while the game is InProgress. clockMs gains the
                // increment times 100; for example, increment 5 with clock 300 and clockMs 30000
                // gives 305 and 30500. A null increment throws on unboxing.
                if (game.getGameStatus() == GameState2.InProgress) {
                    final Integer timeIncrement = game.getGameTimeConfig().getTimeIncrement();
                    clock += timeIncrement;
                    clockMs += timeIncrement * 100L;
                }
                // Moves longer than two characters are encoded, and shorter ones are sent
                // unchanged. The encoded form is what gets appended, resent and recorded in the
                // lag.
                if (move.length() > 2) {
                    move = MoveNotation.encodeMove(move);
                }

                // The sequence is the move count before this move is appended. It should equal
                // half the encoded moves length, for example 10 moves and 20 characters. A
                // mismatch is only logged, and the move is still sent.
                final Integer sequence = game.getMoveCount();
                if (sequence != game.getEncodedMoves().length() / 2) {
                    ClientConstants.logger.warn(getClass().getSimpleName() + ": Sequence error: " +
                            "seq=" + sequence +
                            ", encodedMovesLength=" + game.getEncodedMoves().length() +
                            ", gameId=" + game.getId() +
                            ", user=" + getUsername());
                }

                Map<String, Object> message = new HashMap<String, Object>();
                message.put("sid", Service2.Game.getServiceId());
                message.put("tid", CommandType.Move);
                // The move fields are nested under the outer message's "move" key, and the outer
                // message carries only "sid" and "tid".
                Map<String, Object> moveMessage = new HashMap<String, Object>();
                moveMessage.put("gid", game.getId());
                moveMessage.put("uid", getUsername());
                moveMessage.put("seq", sequence);
                moveMessage.put("clock", clock);
                moveMessage.put("clockms", clockMs);
                moveMessage.put("move", move);
                // "squared" is sent only when the nullable flag is set.
                if (logoffNotifierAllowedNullable != null) {
                    moveMessage.put("squared", logoffNotifierAllowedNullable);
                }
                message.put("move", moveMessage);

                // The game's previous move task is cancelled before the new one is registered,
                // which fires onGameAborted for the earlier move. Without this, putIfAbsent would
                // keep the old task and skip the new one.
                cancelMoveResending(game.getId());

                // The move is appended to the local game before the message is sent, so local
                // state advances even if sending later fails.
                game.appendMove(move);

                // A resend task is created only when the manager is loaded. It repeats every 3000
                // ms until it is cancelled.
                if (isLoaded()) {
                    final MoveMessageResendingTask moveResendingTask =
                            new MoveMessageResendingTask((CometDClientFacade) getClient(), game, move, sequence, message);

                    ConcurrentMap<Long, MoveMessageResendingTask> currentTasks = moveTasks.get();
                    if (currentTasks == null) {
                        moveTasks.compareAndSet(null, new ConcurrentHashMap<Long, MoveMessageResendingTask>());
                        currentTasks = moveTasks.get();
                    }
                    if (currentTasks.putIfAbsent(game.getId(), moveResendingTask) == null) {
                        messageResendTimer.schedule(moveResendingTask, 3000L, 3000L);
                    }
                }

                // Listeners get onOpponentResigned with the sequence and the decoded move.
                final ClientFeature listenersRef = (GameListeners) getClient().getFeature(GameListeners.class);
                if (listenersRef != null) {
                    String usernameLocal = MoveNotation.decodeMove(move);
                    for (GameListener listener : (Collection<GameListener>) listenersRef.getFeatures()) {
                        listener.onOpponentResigned(game, sequence, usernameLocal);
                    }
                }

                // A timeout records a GameMoveLag for this user, game, move and sequence. Without
                // a timeout, the move lag is cleared.
                AtomicReference<GameMoveLag> lagRef = getMoveLagRef();
                if (timeout != null) {
                    lagRef.set(new GameMoveLag(getUsername(), game.getId(), move, sequence, timeout));
                } else {
                    lagRef.set(null);
                }

                ((CometDConnectionManager) getClient().getConnectionManager()).sendUserServiceMessage(message);
            } else {
                // When the clock is zero or negative, no move is sent and a Timeout command goes
                // out instead.
                sendTimeout(game);
            }
        }
    }

    /**
     * Sends a Timeout for the game. The game's earlier timeout task is cancelled first, which
     * fires onGameCreated. If the manager is loaded, a new task is scheduled to resend every 3000
     * ms. After sending, listeners get onGameEnded.
     */
    public void sendTimeout(ClientGame game) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("sid", Service2.Game.getServiceId());
        message.put("tid", CommandType.Timeout);
        message.put("gid", game.getId());

        final CometDClientFacade client = (CometDClientFacade) getClient();
        final CometDGameManager gameManager = (CometDGameManager) client.getFeature(GameManager.class);
        gameManager.cancelTimeoutTask(game.getId());

        if (gameManager.isLoaded()) {
            final GameResendingTask timeoutTask = new GameResendingTask(client, game, message);

            ConcurrentMap<Long, GameResendingTask> currentTasks = timeoutTasks.get();
            if (currentTasks == null) {
                timeoutTasks.compareAndSet(null, new ConcurrentHashMap<Long, GameResendingTask>());
                currentTasks = timeoutTasks.get();
            }
            if (currentTasks.putIfAbsent(game.getId(), timeoutTask) == null) {
                messageResendTimer.schedule(timeoutTask, 3000L, 3000L);
            }
        }

        ((CometDConnectionManager) client.getConnectionManager()).sendUserServiceMessage(message);

        final ClientFeature listenersRef = (GameListeners) client.getFeature(GameListeners.class);
        if (listenersRef != null) {
            for (GameListener listener : (Collection<GameListener>) listenersRef.getFeatures()) {
                listener.onGameEnded(game);
            }
        }
    }

    /**
     * The constant names are sent directly as the "tid" value by sendGameMessage, so renaming one
     * changes the wire command.
     */
    private enum GameAction {
        Abort,
        Resign,
        Draw
    }
}
