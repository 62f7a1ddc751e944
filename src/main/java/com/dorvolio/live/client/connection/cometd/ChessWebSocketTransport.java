/*
 * Extends the Jetty WebSocket transport of CometD only to set a fixed Origin header on every
 * handshake upgrade request.
 */
package com.dorvolio.live.client.connection.cometd;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class ChessWebSocketTransport extends org.cometd.websocket.client.JettyWebSocketTransport {

    public ChessWebSocketTransport(String url, Map<String, Object> cometdOptions, ScheduledExecutorService scheduler,
                                   org.eclipse.jetty.websocket.client.WebSocketClient wsClient) {
        super(url, cometdOptions, scheduler, wsClient);
    }

    // adds an explicit Origin header to the upgrade request
    @Override
    public void onHandshakeRequest(org.eclipse.jetty.websocket.api.UpgradeRequest request) {
        // The superclass runs first, so the Origin header set next replaces any value it may have
        // put there.
        super.onHandshakeRequest(request);
        request.setHeader("Origin", "https://www.origin.example");
    }
}
