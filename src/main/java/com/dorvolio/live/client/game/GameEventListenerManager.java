package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientFeature;

/**
 * <code>ClientFeature</code> allowing control over game-related listeners.
 *
 */
	
public interface GameEventListenerManager extends ClientFeature<GameEventListener> {
}
