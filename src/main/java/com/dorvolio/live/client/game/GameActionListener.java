/*
 * Callback contract for client listeners that hear about aborted games and about single or batched
 * guess results, each delivered together with the server message it came from.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.connection.ConnectionMessage;
import java.util.Collection;

public interface GameActionListener extends ClientListener {

    void onGameAborted(ConnectionMessage serverMessage, Long gameId);

    void onGuessReceived(ConnectionMessage serverMessage, GameSeek gameSeek);

    void onGuessesReceived(ConnectionMessage serverMessage, Collection<GameSeek> seekList, Integer totalGuesses);

}
