/*
 * Callbacks a client listener receives about games: whole collections loaded or removed, a game
 * started or ended, moves made or rejected, clock and result updates, and abort, draw or resign
 * requests that failed, mostly with a server message code.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.ServerMessageCode;
import com.dorvolio.live.common.game.GameMessageType;

import java.util.Collection;

public interface GameListener2 extends ClientListener {

    void onGamesLoaded(Collection<? extends ClientGame> games);

    void onGameEnded(Long gameId, boolean success, ServerMessageCode code);

    void onGamesRemoved(Collection<? extends ClientGame> games);

    void onAbortFailed(Long gameId, ServerMessageCode code);

    void onGameMoveMade(ClientGame game, GameMessageType type, ServerMessageCode code, String move);

    void onGameStarted(ClientGame game);

    /**
     * Passes both the server's and the local move count, the two counters that ClientGame keeps
     * apart.
     */
    void onGameClockUpdated(ClientGame game, User2 user, Integer clock, Integer serverMoveCount, Integer moveCount);

    void onGameEventReceived(ClientGame game, GameGuessSummary summary);

    void onDrawFailed(Long gameId, ServerMessageCode code);

    void onPlayerGamesChanged(User2 user, Collection<? extends ClientGame> games);

    void onGameResultUpdated(ClientGame game, GuessRecord guessRecord);

    void onGameMoveRejected(ClientGame game, GameMessageType type, ServerMessageCode code, String move);

    void onMatchGameCreated(Long gameId, Long matchId, String code, ServerMessageCode message);

    void onResignFailed(Long gameId, ServerMessageCode code);
}
