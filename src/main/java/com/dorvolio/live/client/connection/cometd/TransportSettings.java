/*
 * Adds connect timeout, sticky reconnect and maximum message size to a ServerEndpoint.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.connection.ServerEndpoint;

public interface TransportSettings extends ServerEndpoint {
    long getConnectTimeout();
    boolean isStickyReconnect();
    int getMaxMessageSize();
}
