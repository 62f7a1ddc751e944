/*
 * Lists the four CometD transports, each with a URL scheme, a transport name and a default port.
 * The WebSocket types share the http and https schemes with the long-polling types.
 */
package com.dorvolio.live.client.connection.cometd;

public enum TransportType {
    /**
     * HTTP transport, implemented as {@code LongPollingTransport}.
     */
    HTTP("http", "long-polling", 80),

    /**
     * HTTPS transport, implemented as
     * {@link SslLongPollingTransport}.
     */
    HTTPS("https", "ssl-long-polling", 443),

    /**
     * WebSockets transport, implemented as {@link ChessWebSocketTransport}.
     */
    WS("http", "websocket", 80),

    /**
     * WebSockets-over-SSL transport, implemented as
     * {@link SslWebSocketTransport}.
     */
    WSS("https", "ssl-websocket", 443);

    private final String scheme;
    private final String transportName;
    private final int port;

    TransportType(String scheme, String transportName, int port) {
        this.scheme = scheme;
        this.transportName = transportName;
        this.port = port;
    }

    /**
     * Matches the constant name, ignoring case, not transportName. So "wss" returns WSS, while
     * "websocket", null or an empty string returns null.
     */
    public static TransportType fromName(String name) {
        if (name != null && name.length() > 0) {
            for (TransportType transportType : values()) {
                if (name.equalsIgnoreCase(transportType.name())) {
                    return transportType;
                }
            }
        }

        return null;
    }

    public String getTransportName() {
        return transportName;
    }

    public String getScheme() {
        return scheme;
    }
}
