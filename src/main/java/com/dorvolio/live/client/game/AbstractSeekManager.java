/*
 * Base for seek features that binds GameListener registrations to a client; it adds no behaviour
 * of its own.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;

/**
 * Game play - related functions.
 *
 */

public abstract class AbstractSeekManager extends AbstractClientFeature<GameListener> implements GameListeners {

	
	public AbstractSeekManager(Client chessClient) {
		super(chessClient);
	}

}
