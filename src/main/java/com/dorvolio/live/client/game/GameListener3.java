/*
 * Callback contract for game lifecycle events: clock updates and endings keyed by game id, and
 * creation with the names of players and observers.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.common.ServerMessageCode;
import java.util.Collection;

public interface GameListener3 extends ClientListener {

    void onGameClockUpdated(Long gameId, Long clockValue);

    void onGameEnded(Long gameId);

    void onGameCreated(ServerMessageCode code, Collection<String> players, Collection<String> observers);

}
