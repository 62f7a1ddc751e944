package com.dorvolio.live.client.chessgroup;

import com.dorvolio.live.client.ClientFeature;

/**
 * Client group manager.
 */
public interface ChessGroupSubscriber extends ClientFeature<ChessGroupListener> {
}
