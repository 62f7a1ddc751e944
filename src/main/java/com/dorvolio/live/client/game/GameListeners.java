/*
 * Exposes GameListener as a client feature type, adding no members.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientFeature;

public interface GameListeners extends ClientFeature<GameListener> {

}
