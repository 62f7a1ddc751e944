/*
 * Binds ClientFeature to GameEventListener2 listeners and declares nothing further.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientFeature;

public interface GameEventListenerRegistry extends ClientFeature<GameEventListener2> {
}
