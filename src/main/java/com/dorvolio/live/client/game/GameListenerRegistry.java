/*
 * Binds ClientFeature to GameListener3 listeners and declares nothing further.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientFeature;

public interface GameListenerRegistry extends ClientFeature<GameListener3> {
}
