/*
 * Immutable pair of a transport type and a URL, the unit that RoundRobinTransportSelector hands
 * out in turn.
 */
package com.dorvolio.live.client.connection.cometd;

public class TransportEndpoint {
	private final TransportType transport;
	private final String url;
	
	public TransportEndpoint(TransportType transport, String url) {
		this.transport = transport;
		this.url = url;
	}

	public TransportType getTransport() {
		return transport;
	}

	public String getUrl() {
		return url;
	}
}
