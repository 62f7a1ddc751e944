/*
 * Callbacks from AbstractSubscriptionManager: onMessage gets a message with its data map, and
 * onEvent gets an event alone.
 */
package com.dorvolio.live.client.connection;

import com.dorvolio.live.client.ClientListener;

import java.util.Map;

public interface SubscriptionListener extends ClientListener {

    void onMessage(ConnectionMessage wrapper, Map<String, Object> data);

    void onEvent(ConnectionMessage wrapper);
}
