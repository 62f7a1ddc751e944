/*
 * Base event manager: an AbstractClientFeature typed on EventListener and built for the given
 * client.
 */
package com.dorvolio.live.client.event;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;

public abstract class AbstractEventManager extends AbstractClientFeature<EventListener> implements EventManager {
	public AbstractEventManager(Client c) {
		super(c);
	}
}
