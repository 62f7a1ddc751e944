package com.dorvolio.live.client.event;

import com.dorvolio.live.client.ClientFeature;

/**
 * A ClientFeature typed on EventListener, with no members of its own.
 */
public interface EventManager extends ClientFeature<EventListener> {
}
