/*
 * Callback contract for game updates: a batch of games with a total count, a single updated game,
 * or the id of a cancelled game, each delivered with its source message.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.connection.ConnectionMessage;
import java.util.Collection;

public interface GameEventListener2 extends ClientListener {

    void onMovesReceived(ConnectionMessage movesMessage, Collection<ClientGame> gameList, Integer totalGamesCount);

    void onMoveReceived(ConnectionMessage message, ClientGame game);

    void onGameCancelled(ConnectionMessage cancelMessage, Long cancelledGameId);

}
