package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.connection.ServerEndpoint;
import org.eclipse.jetty.client.HttpClient;

/**
 * <code>HttpClientProvider</code> something that has a httpClient.
 *
 */
public interface HttpClientProvider extends ServerEndpoint {
    /**
     * Server endpoint that also exposes a Jetty HttpClient.
     */
    HttpClient getHttpClient();
}
