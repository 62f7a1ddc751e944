package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.connection.ServerEndpoint;

public interface CometDConnectionConfig extends ServerEndpoint {
    /**
     * Defines transport type to be used.
     *
     * @see TransportType
     */
    TransportType getTransportType();

    long getMaxNetworkDelay();
}
