/*
 * A web socket transport built on ChessWebSocketTransport with the same constructor arguments,
 * differing from its parent only in reporting the name ssl-websocket.
 */
package com.dorvolio.live.client.connection.cometd;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class SslWebSocketTransport extends ChessWebSocketTransport {
    public SslWebSocketTransport(String url, Map<String, Object> options, ScheduledExecutorService scheduler,
                                 org.eclipse.jetty.websocket.client.WebSocketClient client) {
        super(url, options, scheduler, client);
    }

    @Override
    public String getName() {
        return "ssl-websocket";
    }
}
