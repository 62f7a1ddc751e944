/*
 * Pairs a CometD endpoint with a Jetty HttpClient and hands that client out through
 * HttpClientProvider, stored exactly as given.
 */
package com.dorvolio.live.client.connection.cometd;

import org.eclipse.jetty.client.HttpClient;

public class JettyHttpTransport extends CometDTransport implements HttpClientProvider {
	private final HttpClient httpClient;

	public JettyHttpTransport(HttpClient httpClient, TransportType clientTransport, String url,
							  long maxNetworkDelay, boolean reloadOnFailure) {
		// Forwards with true as the fourth argument, which the other constructor names sslUsed.
		this(httpClient, clientTransport, url, true, maxNetworkDelay, reloadOnFailure);
	}

	public JettyHttpTransport(HttpClient httpClient, TransportType clientTransport, String url,
							  boolean sslUsed, long maxNetworkDelay, boolean reloadOnFailure) {
		super(clientTransport, url, sslUsed, maxNetworkDelay, reloadOnFailure);
		this.httpClient = httpClient;
	}

	@Override
	public HttpClient getHttpClient() {
		return httpClient;
	}
}
