/*
 * Builds and configures a CometD chess client. createClient turns a comma-separated list of server
 * URLs into endpoints: a Jetty HTTP transport for http and https, and a configured CometD
 * transport for every other scheme. It passes them to createClientFromConnections, which registers
 * the connection feature and, if given, the subscription feature. Finally it applies timeout,
 * backoff and retry settings to the connection manager. The remaining static methods build the
 * HTTP client configuration that the HTTP endpoints use.
 */
package com.dorvolio.live.client.cometd;

import com.dorvolio.live.client.BaseClient;
import com.dorvolio.live.client.connection.ConnectionManager;
import com.dorvolio.live.client.connection.ConnectionListener;
import com.dorvolio.live.client.connection.ServerEndpoint;
import com.dorvolio.live.client.connection.SubscriptionListener;
import com.dorvolio.live.client.connection.SubscriptionManager;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.connection.cometd.ConfiguredCometDTransport;
import com.dorvolio.live.client.connection.cometd.HttpClientConfig;
import com.dorvolio.live.client.connection.cometd.HttpClientFactory;
import com.dorvolio.live.client.connection.cometd.JettyHttpTransport;
import com.dorvolio.live.client.connection.cometd.TransportType;
import com.dorvolio.live.tools.log.Log2;

import java.util.LinkedList;
import java.util.List;

public class CometDClientFacade extends BaseClient {

    /**
     * Supplies CometDClientFactory as the feature factory. Under that factory's naming convention,
     * ConnectionManager resolves to CometDConnectionManager, the type that reenter and
     * createClient cast to.
     */
    public CometDClientFacade() {
        super(new CometDClientFactory());
    }

    /**
     * The server has taken the session back: messages still pending are sent again.
     */
    public void reenter() {
        ((CometDConnectionManager) getConnectionManager()).republishPending();
    }

    /**
     * Passes the seven settings, in the same order, straight to the HttpClientConfig constructor.
     */
    public static HttpClientConfig createConfig(boolean maxConnectionsPerAddressEnabled,
            int maxConnectionsPerAddress,
            long idleTimeout,
            boolean threadPoolEnabled,
            int threadPoolSize,
            boolean selectorManagerEnabled,
            boolean sslEnabled) {
        return new HttpClientConfig(
                maxConnectionsPerAddressEnabled,
                maxConnectionsPerAddress,
                idleTimeout,
                threadPoolEnabled,
                threadPoolSize,
                selectorManagerEnabled,
                sslEnabled);
    }

    public static HttpClientConfig defaultConfig() {
        return HttpClientFactory.DEFAULT_CONFIG;
    }

    @SuppressWarnings({"unchecked"})
    public static CometDClientFacade createClient(String connectionUrls,
                                            boolean useDefaultHttpConfig,
                                            long metaConnectTimeoutIdle,
                                            long metaConnectTimeoutPlaying,
                                            long maxNetworkDelay,
                                            long maxBackoffInterval,
                                            long backoffIncrement,
                                            int maxRetries,
                                            long connectTimeout,
                                            int maxSendBayeuxMessageSize,
                                            boolean appendMessageTypeToURL,
                                            boolean sslEnabled,
                                            ConnectionListener connectionListener,
                                            SubscriptionListener subscriptionListener) {

        // Splits on bare commas without trimming, so a space after a comma becomes part of the
        // next URL and its scheme.
        String[] split = connectionUrls.split(",");
        List<ServerEndpoint> connections = new LinkedList<ServerEndpoint>();
        // The chosen config is used only when an http or https endpoint is built; other transports
        // never read it.
        HttpClientConfig clientConfig = useDefaultHttpConfig ? defaultConfig() : createDefaultConfig(sslEnabled);
        for (String url : split) {
            String proto = url.split("://")[0];
            TransportType type = TransportType.fromName(proto);
            ServerEndpoint endpoint;
            if (type == TransportType.HTTP || type == TransportType.HTTPS) {
                Log2.debug("LiveChessClientFacade.createClient, LP: url=" + url + ", sslUsed=" + sslEnabled);
                org.eclipse.jetty.client.HttpClient client = createJettyClient(clientConfig);
                endpoint = new JettyHttpTransport(client, type, url, maxNetworkDelay, sslEnabled);
            } else {
                Log2.debug("LiveChessClientFacade.createClient, WS: url=" + url + ", sslUsed=" + sslEnabled);
                endpoint = new ConfiguredCometDTransport(type, url, maxNetworkDelay, connectTimeout,
                        maxSendBayeuxMessageSize, appendMessageTypeToURL, sslEnabled);
            }
            connections.add(endpoint);
        }

        // The connection manager exists only after this call registers it, so the timing settings
        // below must come afterwards.
        CometDClientFacade client = createClientFromConnections(connections, connectionListener, subscriptionListener);

        CometDConnectionManager cm = (CometDConnectionManager) client.getConnectionManager();
        cm.setMetaConnectTimeoutIdle(metaConnectTimeoutIdle);
        cm.setMetaConnectTimeoutPlaying(metaConnectTimeoutPlaying);
        cm.setMaxBackoffInterval(maxBackoffInterval);
        cm.setBackoffIncrement(backoffIncrement);
        cm.setMaxRetries(maxRetries);

        return client;
    }

    /**
     * Checks its inputs before building anything. A null endpoint list or a null connection
     * listener throws NullPointerException, and an empty list throws IllegalArgumentException. The
     * connection feature is always registered with the endpoints; the subscription feature is
     * registered only when its listener is non-null.
     */
    public static CometDClientFacade createClientFromConnections(
            List<? extends ServerEndpoint> connections,
            ConnectionListener connectionListener,
            SubscriptionListener subscriptionListener) {
        if (connections == null) {
            throw new NullPointerException(ServerEndpoint.class.getSimpleName() + "(s) expected");
        }
        if (connections.isEmpty()) {
            throw new IllegalArgumentException(ServerEndpoint.class.getSimpleName() + "(s) expected");
        }
        if (connectionListener == null) {
            throw new NullPointerException(ConnectionListener.class.getSimpleName() + " expected");
        }
        CometDClientFacade client = new CometDClientFacade();

        ConnectionManager connectionManager = client.registerFeature(ConnectionManager.class, connectionListener);
        connectionManager.setEndpoints(connections);
        if (subscriptionListener != null) {
            client.registerFeature(SubscriptionManager.class, subscriptionListener);
        }

        return client;
    }

    public static org.eclipse.jetty.client.HttpClient createJettyClient(HttpClientConfig config) {
        return HttpClientFactory.getHttpClient(config, true);
    }

    /**
     * Used when the shared DEFAULT_CONFIG is not requested. The per-address connection cap and the
     * thread pool are switched off, though their values 5 and 50 are still passed. Idle timeout is
     * 5000, the selector manager is on, and SSL follows the argument.
     */
    public static HttpClientConfig createDefaultConfig(boolean sslEnabled) {
        return createConfig(false,
                5,
                5000,
                false,
                50,
                true,
                sslEnabled);
    }
}
