/*
 * A CometD long-polling transport over a given Jetty HttpClient that differs from its parent only
 * in the name it reports, ssl-long-polling.
 */
package com.dorvolio.live.client.connection.cometd;

import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;

import java.util.Map;

public class SslLongPollingTransport extends LongPollingTransport {

	public SslLongPollingTransport(String url, Map<String, Object> options, HttpClient httpClient) {
		super(url, options, httpClient);
	}

	@Override
	public String getName() {
		return "ssl-long-polling";
	}
}
