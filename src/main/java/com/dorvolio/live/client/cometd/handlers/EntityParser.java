package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.cometd.CometDClientFacade;

/**
 * Abstract parser of an entity received within CometD message.
 *
 */
public interface EntityParser<Entity> {
	/**
	 * Converts one raw payload value; implementations may throw.
	 */
	Entity parse(Object rawData, CometDClientFacade client);
}
