/*
 * Hands out endpoints in turn, giving each one requestsPerTransport consecutive calls to next
 * before moving on, and wrapping to the first after the last.
 */
package com.dorvolio.live.client.connection.cometd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RoundRobinTransportSelector {
	
	private final List<TransportEndpoint> transports;
	private int currentIndex;
	private final int requestsPerTransport;
	private int requestCount;
	
	public RoundRobinTransportSelector(Collection<TransportEndpoint> transports, int requestsPerTransport) {
		this.transports = new ArrayList<TransportEndpoint>(transports);
		this.currentIndex = 0;
		this.requestsPerTransport = requestsPerTransport;
		this.requestCount = 0;
	}
	
	public TransportEndpoint next() {
		// With 3 endpoints and 2 calls per endpoint, successive calls return indexes
		// 0,0,1,1,2,2,0; an empty list makes get throw.
		requestCount++;
		if (requestCount > requestsPerTransport) {
			requestCount = 1;
			currentIndex++;
		}
		if (currentIndex >= transports.size()) {
			currentIndex = 0;
		}
		return transports.get(currentIndex);
	}
}
