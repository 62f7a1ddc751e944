/*
 * Callbacks for a created event, an updated event, and a batch of events with a count, each passed
 * the source connection message.
 */
package com.dorvolio.live.client.event;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.connection.ConnectionMessage;

import java.util.Collection;

public interface EventListener extends ClientListener {
	void onEventCreated(ConnectionMessage message, EventInfo eventInfo);

	void onEventUpdated(ConnectionMessage message, EventInfo eventInfo);

	void onEventsReceived(ConnectionMessage message, Collection<EventInfo> eventInfo, Integer count);
}
