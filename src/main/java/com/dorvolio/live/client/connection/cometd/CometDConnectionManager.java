/*
 * Manages one CometD client session. It gets an auth key from an HTTP login URL, or takes a token
 * directly, then builds a client from the configured endpoints with one transport per transport
 * type and handshakes. Subscriptions and publishes then go through whichever client is current.
 * Subscriptions the client asked for and subscriptions the server pushed are tracked in two
 * concurrent maps keyed by channel path; both are cleared when the state falls to LoggingIn or
 * below, and on logout. A failed publish is reported and, if the client is still connected,
 * retried after 50 ms on a shared timer. Closing the connection only takes effect once the state
 * is Invalid.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.BaseClient;
import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.ClientException;
import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.connection.AbstractConnectionManager;
import com.dorvolio.live.client.connection.ConnectionMessage;
import com.dorvolio.live.client.connection.LoginFailure;
import com.dorvolio.live.client.connection.ServerEndpoint;
import com.dorvolio.live.client.error.ErrorType;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.user.AuthenticatedUser;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.common.ServiceMessage;
import com.dorvolio.live.common.chat.ChatPrefix;
import com.dorvolio.live.common.service.Service2;
import com.dorvolio.live.tools.SafeTimerTask;
import com.dorvolio.live.tools.log.Log2;
import com.dorvolio.live.util.DateTimeUtils;
import com.dorvolio.live.util.Period;
import com.dorvolio.live.util.URLUtils;
import com.dorvolio.live.util.Utils;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.WebSocketClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

public class CometDConnectionManager extends AbstractConnectionManager {
    /**
     * Sent as the ClientName feature. It is built once per class load from the class compile
     * timestamp, formatted as yyyyMMddhhmm.
     */
    private static final String clientName2 =
            "Unknown Java Client - " + DateTimeUtils.fromDateTime(Utils.getClassCompileTimeStamp(CometDConnectionManager.class), "yyyyMMddhhmm");

    /**
     * One WebSocketClient shared by every manager in the JVM. It is created and started lazily by
     * initWebSocketFactory, and its SSL setting is fixed by the first call that succeeds.
     */
    private static final AtomicReference<WebSocketClient> wsClientFactory = new AtomicReference<WebSocketClient>();

    /**
     * A daemon timer, so it never keeps the JVM alive. It is shared by all instances and runs the
     * delayed republishes scheduled by PublishFailureListener.
     */
    private final static Timer republishTimer = new Timer(
            CometDConnectionManager.class.getSimpleName() + ".MESSAGE_REPUBLISH_TIMER",
            true
    );


    /**
     * Assigned only after a handshake succeeds, and set to null on handshake failure or close.
     * Readers copy it into a local before the null check, because another thread may change the
     * field between the check and the use.
     */
    private volatile CometDClient bayeuxClient;
    /**
     * Zero means reset; any other value is at least 1000 ms, as the setters enforce.
     */
    private volatile long metaConnectTimeoutIdle;
    private volatile long metaConnectTimeoutPlaying;
    /**
     * Passed to each new client as the maxBackoff option, and only when the value is positive.
     */
    private long maxBackoffInterval;
    /**
     * Passed to each new client as the backoffIncrement option, and only when the value is
     * positive.
     */
    private long backoffIncrement;
    private AuthenticatedUser user;
    /**
     * Taken from the first HTTP or HTTPS endpoint (which must be an HttpClientProvider) while the
     * field is null. Every later long-polling transport reuses it, and other endpoints' providers
     * are not asked again.
     */
    private volatile HttpClient httpClient;
    /**
     * Only stored and returned here; the default is 1.
     */
    private volatile int maxRetries = 1;
    /**
     * Subscriptions the client requested, keyed by channel path. putIfAbsent on this map rejects a
     * second subscribe to the same path.
     */
    private final ConcurrentMap<String, ChannelDefinition> subscriptions = new ConcurrentHashMap<String, ChannelDefinition>();
    /**
     * Used as a concurrent set of channel paths the server subscribed this client to; each key is
     * mapped to itself.
     */
    private final ConcurrentMap<String, String> serverSubscriptions = new ConcurrentHashMap<String, String>();
    /**
     * Created on first use by addPendingRepublish. The map object itself is the lock for every
     * access. It keeps insertion order, so tasks rerun in the order they were first queued.
     */
    private final AtomicReference<LinkedHashMap<String, ResubscribeTask>> pendingRepublishes
            = new AtomicReference<LinkedHashMap<String, ResubscribeTask>>();
    /**
     * The default publish callback, used whenever publish is given no callback.
     */
    private final PublishFailureListener republishCallback = new PublishFailureListener();
    private CometDClientFactory bayeuxClientFactory;


    /**
     * Registers the client name, protocol version and UserService flag as server features before
     * any connection is made.
     */
    public CometDConnectionManager(CometDClientFacade client) {
        super(client);
        bayeuxClientFactory = new CometDClientFactory(client);

        setAttribute(ServerFeature.ClientName, clientName2);
        setAttribute(ServerFeature.ProtocolVersion, ClientConstants.protocolVersion);
        setFlag(ServerFeature.UserService, true);
    }

    /**
     * Explicitly set max number of retries (default is 1).
     *
     * @param maxRetries retries number
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public AuthenticatedUser getUser() {
        return user;
    }

    /**
     * Reinitializes server session by authentication token.
     *
     * @param token   authentication token
     * @param lagCalc period passed to the lag calculator
     * @throws ClientException if the handshake fails
     */
    @Override
    public void connectWithTokenAndPeriod(String token, Period lagCalc) {
        // The token is used directly as the auth key, so no login request is made.
        updateLagCalculator(lagCalc);
        startHandshake(token);
    }

    @Override
    public void connect(String login, String password, String baseAuthURL, Period lagCalc) {
        updateLagCalculator(lagCalc);
	    // Any failure in the login request surfaces as a ClientException. A null key from the
	    // response parser is rejected by startHandshake.
	    String authKey = requestAuthKey(login, password, baseAuthURL);
        startHandshake(authKey);
    }

    private void startHandshake(String authKey) throws ClientException {
	    // A null key is reported to typed error listeners before the exception, so the failure is
	    // visible even if the caller swallows it.
	    if (authKey == null) {
		    reportNullAuthKey((CometDClientFacade)getClient());
		    throw new ClientException("Client handshake failed: authKey=null");
	    }

	    // The user is replaced before the handshake and is not restored if the handshake fails.
	    user = new AuthenticatedUser(authKey);
	    reportSetUserOnHandshake((CometDClientFacade)getClient(), this.user);
        try {
            setState(ClientState.LoggingIn);
            CometDClient client = createClient(authKey);
            client.handshake();
            // The field changes only once handshake() returns without throwing, so earlier
            // publishes go to the previous client or are dropped.
            this.bayeuxClient = client;
        } catch (Exception e) {
            // On any failure the manager is left without a client, in state Invalid, with its
            // features and client cleared. A ClientException is rethrown unchanged; anything else
            // is wrapped with AUTH_URL_FAILED.
            bayeuxClient = null;
            setState(ClientState.Invalid);
            ((CometDClientFacade)getClient()).resetFeatures();
            getClient().clear();

            if (e instanceof ClientException) {
                throw (ClientException) e;
            }
            String errMsg = "Client handshake failed: " + getLoginInfo();
            throw new ClientException(errMsg, e, LoginFailure.AUTH_URL_FAILED);
        }
    }

    /**
     * A null message, or the lack of a current client, makes the publish a silent no-op, with no
     * error and no retry.
     */
    private void publish(final String channelId, final Map<String, Object> message, org.cometd.bayeux.client.ClientSessionChannel.MessageListener callback) {
        if (message != null) {
            CometDClient client = bayeuxClient;
            if (client != null) {
                client.publishToChannel(channelId, message, callback != null ? callback : republishCallback);
            }
        }
    }

    private void reportPublishError(final BaseClient client, final User2 user, final String errMsg, final Throwable e) {
        // Nothing is reported without a cause. Exceptions thrown by listeners are swallowed so
        // that reporting can never break the publish callback.
        if (e == null) {
            return;
        }

        try {
            client.notifyTypedErrorListeners(ErrorType.ErrorOnMessagePublishCallback,
                    "@@ANDROID-DEBUG-ErrorOnMessagePublishCallback: client=" + client.getId() + ", errMsg=" + errMsg + ", user=" + user,
                    e
            );
        } catch (Exception ignored) {
        }
    }

    private String getClientId2() {
        CometDClient client = bayeuxClient;
        // Null before the first successful handshake and after close.
        return client != null ? client.getId() : null;
    }


    /**
     * Two threads may each build a client, but compareAndSet lets only the winner install and
     * start its own; the loser's instance is dropped and the loser returns true. If start fails,
     * the slot is reset to null so a later call can try again, and false is returned so that WS
     * and WSS endpoints are skipped.
     */
    protected static boolean initWebSocketFactory(boolean sslUsed) {
        if (wsClientFactory.get() == null) {
            Log2.debug("SUI.initSharedWSClient: sslUsed=" + sslUsed);
            final WebSocketClient clientFactory = sslUsed
                    ? new WebSocketClient(new SslContextFactory(false))
                    : new WebSocketClient()
                    ;
            if (wsClientFactory.compareAndSet(null, clientFactory)) {
                try {
                    wsClientFactory.get().start();
                } catch (Exception e) {
                    wsClientFactory.compareAndSet(clientFactory, null);
                    ClientConstants.logger.errorWithCause("WebSocketClientFactory Initialization Error", e);
                    return false;
                }
            }
        }
        return true;
    }


    private void reportNullAuthKey(final BaseClient client) {
		// Errors from listeners are ignored so that the handshake failure itself is still thrown.
		try {
			client.notifyTypedErrorListeners(ErrorType.NullAuthkeyOnHandshake,
					"@@ANDROID-DEBUG-NullAuthkeyOnHandshake: client=" + client.getId(),
					null
			);
		} catch (Exception ignored) {
		}
    }

    /**
     * Requests an authentication key on auth. URL
     *
     * @param username    username
     * @param password    user password
     * @param baseAuthURL auth. url tepmplate (e.g. http://{host}:{port}/api/login?login=%1$s&password=%2$s)
     * @return authentication key
     */
    private String requestAuthKey(String username, String password, String baseAuthURL) throws ClientException {
        try {
            // The URL is a Formatter pattern: %1$s receives the URL-encoded username and %2$s the
            // URL-encoded password, so "a b" becomes "a+b".
            String url = new Formatter().format(baseAuthURL, URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8")).toString();
            StringBuilder sb = new StringBuilder();
            final URL urlAuth = new URL(url);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(urlAuth.openStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator before parsing.
                    sb.append(line);
                }
            } finally {
                reader.close();
            }
            return LoginResponseParser.parseLoginResponse(sb);
        } catch (Exception e) {
            // The message carries the username and URL but not the password. URL, I/O and parse
            // failures all map to AUTH_URL_FAILED.
            throw new ClientException("Request AuthKey: username=" + username + ", baseAuthURL=" + baseAuthURL, e, LoginFailure.AUTH_URL_FAILED);
        }
    }


    private void sendUnsubscribe(String channelPath) {
        // A server-side subscription is dropped by asking the User service over UserServices, not
        // by a Bayeux unsubscribe.
        final Map<String, Object> message = new ServiceMessage(Service2.User.getServiceId(), CommandType.Unsubscribe.toString());
        message.put("channel", channelPath);
        sendServiceMessage(ChannelType.UserServices, message);
    }

    private void reportSetUserOnHandshake(final CometDClientFacade client, final User2 user) {
        try {
            client.notifyTypedErrorListeners(ErrorType.SetUserOnHandshake,
                    "@@ANDROID-DEBUG-SetUserOnHandshake: client=" + client.getId() + ", user=" + user,
                    null
            );
        } catch (Exception ignored) {
        }
    }

    private void clearSubscriptions() {
        // Only local bookkeeping changes; nothing is sent to the server.
        subscriptions.clear();
        serverSubscriptions.clear();
    }

    public ChannelDefinition createSubscriptionWithData(
            ChannelType channelType, String idAddition, String subscriptionPath, Map<String, Object> extensionData) {
        // Captures the client id current at creation time, which is null before a handshake.
        return new ChannelDefinition(channelType, idAddition, null, subscriptionPath, getClientId2(), extensionData);
    }

    /**
     * Convenient method, subscribes to server-side channels.
     *
     * @param subscriptionId channel definition
     */
    public void subscribe(ChannelDefinition subscriptionId) {
        String channelPath = subscriptionId.getPath();
        // Server-pushed paths are checked first, so a path the server subscribed to is never added
        // to the local map.
        if (serverSubscriptions.containsKey(channelPath)) {
            Log2.warn("Attempt to subscribe to server-subscribed channel: " + channelPath + ". Ignoring.");
            return;
        }

        // The path is recorded even when no client exists yet, so a later subscribe to the same
        // path is ignored as a duplicate.
        if (subscriptions.putIfAbsent(channelPath, subscriptionId) != null) {
            Log2.warn("Duplicate subscription to channel: " + channelPath + ". Ignoring.");
            return;
        }

        CometDClient client = bayeuxClient;
        if (client != null) {
            client.subscribeChannel(channelPath);
        }
        Map<String, Object> extData = subscriptionId.getExtensionData();
        // Extension data is published to the channel right after the subscribe request, through
        // the default failure callback.
        if (extData != null) {
            publishToChannel(subscriptionId, extData);
        }
    }

    /**
     * Returns the increment of the backoff timeout for re-handshaking.
     *
     * @return backoff increment
     */
    public long getBackoffIncrement() {
        return backoffIncrement;
    }

    public long getMaxBackoffInterval() {
        return maxBackoffInterval;
    }

    /**
     * Returns max number of retries.
     *
     * @return max number of retries
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Returns timeout in ms, to be used with long-connect connection (/meta/connect)
     * in IDLE state.
     *
     * @return timeout in ms
     */
    public long getMetaConnectTimeoutIdle() {
        return metaConnectTimeoutIdle;
    }

    /**
     * Returns timeout in ms, to be used with long-connect connection (/meta/connect)
     * in PLAYING state.
     *
     * @return timeout in ms
     */
    public long getMetaConnectTimeoutPlaying() {
        return metaConnectTimeoutPlaying;
    }

    /**
     * Returns timeout in ms, to be used with long-connect connection (/meta/connect)
     * according to idle/playing state.
     *
     * @return timeout in ms
     */
    public long getMetaConnectTimeout() {
        // A playing game selects the playing timeout. No GameManager feature, or not playing,
        // selects the idle timeout. Either may be 0 if it was never set.
        final GameManager gameMgr = getClient().getFeature(GameManager.class);
        return (gameMgr != null && gameMgr.isPlaying())
                ? getMetaConnectTimeoutPlaying()
                : getMetaConnectTimeoutIdle();
    }

    /**
     * Returns the channel subscription by the subscription id.
     *
     * @param subscribeId Subscription Id
     * @return Channel definition associated with the supplied ID
     */
    public ChannelDefinition getSubscription(String subscribeId) {
        // The lookup key is the channel path, because subscriptions is keyed by path.
        return subscriptions.get(subscribeId);
    }

    @Override
    public void onReset() {
        super.onReset();
        // Pending republishes are left in place here; only onStateChanged and onLoggedOut clear
        // them.
        clearSubscriptions();
    }

    /**
     * Walks the endpoints in order. Each transport type is built at most once, and the first one
     * built becomes primary with its URL. Every endpoint's URL is still collected for cookies and
     * for the endpoint list. For example, endpoints [WSS u1, HTTPS u2, WSS u3] give primary WSS at
     * u1, fallback [HTTPS], and all three URLs.
     */
    protected CometDClient createClient(String authKey) {
        CometDClientFacade client = (CometDClientFacade) getClient();

        List<? extends ServerEndpoint> configs = getEndpoints();
        if (configs == null || configs.isEmpty()) {
            throw new IllegalStateException("No Connection Configurations provided");
        }

		List<String> urlList = new ArrayList<String>();
        List<TransportEndpoint> basicEndpoints = new ArrayList<TransportEndpoint>();

        TransportType primaryTransport = null;
        String primaryUrl = null;
        LinkedHashMap<TransportType, org.cometd.client.transport.ClientTransport> transports
                = new LinkedHashMap<TransportType, org.cometd.client.transport.ClientTransport>();
        for (ServerEndpoint endpoint : configs) {
	        // Every endpoint must be a CometDConnectionConfig. HTTP and HTTPS endpoints must also
	        // be HttpClientProvider, and WS and WSS endpoints TransportSettings, or the casts
	        // throw.
	        CometDConnectionConfig config = (CometDConnectionConfig) endpoint;
	        TransportType transportType = config.getTransportType();
	        String url = config.getUrl();
	        urlList.add(url);
	        basicEndpoints.add(new TransportEndpoint(transportType, url));
	        Map<String, Object> options;
	        org.cometd.client.transport.ClientTransport clientTransport = transports.get(transportType);
	        // A repeated transport type adds only its URL; its own options are never read.
	        if (clientTransport != null) {
		        Log2.info("Secondary Connection Configuration: One more URL for existing transport: "
				        + getLoginInfo()
				        + ", transport=" + transportType
				        + ", url=" + url);
			    continue;
	        }

	        options = new HashMap<String, Object>();
            options.put("maxNetworkDelay", config.getMaxNetworkDelay());

            switch (transportType) {
                case HTTP:
                case HTTPS:
                    if (httpClient == null) {
                        httpClient = ((HttpClientProvider) config).getHttpClient();
                    }
                    // HTTP builds a plain long-polling transport and HTTPS an SSL one; both share
                    // httpClient.
                    clientTransport = (transportType == TransportType.HTTP)
                            ? new org.cometd.client.transport.LongPollingTransport(url, options, httpClient)
                            : new SslLongPollingTransport(url, options, httpClient);
                    break;

                case WS:
                case WSS:
                    TransportSettings transportSettings = (TransportSettings) config;
                    // If the shared WebSocket client cannot start, this endpoint gets no transport
                    // and is logged as an error below. Other endpoints still proceed.
                    if (initWebSocketFactory(transportSettings.isSslUsed())) {
                        options.put("connectTimeout", transportSettings.getConnectTimeout());
                        options.put("maxMessageSize", transportSettings.getMaxMessageSize());
                        options.put("stickyReconnect", transportSettings.isStickyReconnect());
                        clientTransport = (transportType == TransportType.WS)
                                ? new ChessWebSocketTransport(url, options, null, wsClientFactory.get())
                                : new SslWebSocketTransport(url, options, null, wsClientFactory.get())
                        ;
                    } else {
                        clientTransport = null;
                    }
                    break;

                default:
                    clientTransport = null;
            }

            if (clientTransport != null) {
                transports.put(transportType, clientTransport);
                // The first transport built wins, so endpoint order decides the primary.
                if (primaryTransport == null) {
	                Log2.info("Primary Connection Configuration: " + getLoginInfo()
			                + ", transport=" + transportType
			                + ", url=" + url);

                    primaryTransport = transportType;
                    primaryUrl = url;
                }
                else {
                    Log2.info("Secondary Connection Configuration: " + getLoginInfo()
				            + ", transport=" + transportType
				            + ", url=" + url);
                }
            } else {
	            ClientConstants.logger.error("Connection Configuration Initialization Error: " + getLoginInfo()
			            + ", connectionConfiguration=" + config);
            }
        }

        // Reached when no endpoint produced a transport, for example every one was WS while the
        // WebSocket client failed to start.
        if (primaryTransport == null) {
            throw new NullPointerException("No proper Connection Configuration provided: authKey" + getLoginInfo());
        }


        // The primary is removed so that the remaining transports, in insertion order, become the
        // fallback array.
        final org.cometd.client.transport.ClientTransport primaryClientTransport = transports.remove(primaryTransport);
        final CometDClient bayeuxClient = bayeuxClientFactory.createClient(
                primaryClientTransport,
                transports.values().toArray(new org.cometd.client.transport.ClientTransport[transports.size()]),
                primaryUrl,
                basicEndpoints
        );

        // Every domain derived from all the URLs gets a PHPSESSID cookie holding the auth key.
        for (final String domain : URLUtils.determineDomainsForCookies(urlList)) {
            HttpCookie cookie = new HttpCookie("PHPSESSID", authKey);
            cookie.setDomain(domain);
            bayeuxClient.putCookie(cookie);
        }

        // A value of zero or less leaves the client's own backoff defaults in place.
        final long maxBackoffInterval = getMaxBackoffInterval();
        if (maxBackoffInterval > 0) {
	        ClientConstants.logger.log("New MaxBackoffInterval=" + maxBackoffInterval);
            bayeuxClient.setOption("maxBackoff", maxBackoffInterval);
        }

        final long backoffIncrement = getBackoffIncrement();
        if (backoffIncrement > 0) {
	        ClientConstants.logger.log("New BackoffIncrement=" + backoffIncrement);
            bayeuxClient.setOption("backoffIncrement", backoffIncrement);
        }

        // One listener instance serves both handshake and connect replies. /meta/subscribe gets
        // its own listener, and every application channel gets another.
        final MetaChannelListener metaChannelListener = bayeuxClientFactory.createMetaChannelListener();
        bayeuxClient.getChannel("/meta/handshake").addListener(metaChannelListener);
        bayeuxClient.getChannel("/meta/connect").addListener(metaChannelListener);
        bayeuxClient.getChannel("/meta/subscribe")
                .addListener(bayeuxClientFactory.createMetaDisconnectListener());
        bayeuxClient.getChannel(ChannelType.AllChannels.getPath()).addListener(bayeuxClientFactory.createChannelListener());
        // Two extensions share the CometDMessageListener name: this package's takes the manager,
        // the other takes the client facade. They are added together with timesync, ack and
        // handshake extensions.
        bayeuxClient.addExtension(new CometDMessageListener(this));

	    bayeuxClient.addExtension(new org.cometd.client.ext.TimesyncClientExtension());
	    bayeuxClient.addExtension(new org.cometd.client.ext.AckExtension());
        bayeuxClient.addExtension(new HandshakeExtension());
	    bayeuxClient.addExtension(new com.dorvolio.live.client.cometd.CometDMessageListener(client));

        return bayeuxClient;
    }

    public boolean registerServerSubscription(String channelPath) {
        // Returns false for a path already registered, which is logged with a DUP suffix.
        boolean registered = serverSubscriptions.putIfAbsent(channelPath, channelPath) == null;
        Log2.debug("Server subscription received: " + channelPath + (!registered ? " DUP" : ""));
        return registered;
    }

    @Override
    protected void onStateChanged(ClientState newState) {
        // Relies on the declaration order of ClientState: any state declared at or before
        // LoggingIn drops all subscriptions and queued republishes.
        if (newState.ordinal() <= ClientState.LoggingIn.ordinal()) {
            clearSubscriptions();
            clearPendingRepublishes();
        }
    }

    public void sendServiceMessage(ChannelType channelType, Map<String, Object> message) {
        publish(channelType.getPath(), message, null);
    }

    public void publishToChannel(ChannelDefinition subscription, Map<String, Object> message) {
        publish(subscription.getPath(), message, null);
    }

    @Override
    public void onDisconnected(ClientState oldState) {
        // Queued tasks run before the superclass handles the disconnect.
        republishPending();
        super.onDisconnected(oldState);
    }

    public void sendUserServiceMessage(Map<String, Object> message) {
        sendServiceMessage(ChannelType.UserServices, message);
    }

    public void republishPending() {
        LinkedHashMap<String, ResubscribeTask> pendingRepublishes = this.pendingRepublishes.get();
        if (pendingRepublishes != null) {
            LinkedHashMap<String, ResubscribeTask> republishes;
            // The map is copied and emptied under its lock, and the tasks run outside it. A task
            // that queues a new republish therefore adds to the emptied map, which the next call
            // picks up, instead of modifying the map being iterated.
            synchronized (pendingRepublishes) {
                republishes = new LinkedHashMap<String, ResubscribeTask>(pendingRepublishes);
                pendingRepublishes.clear();
            }
            for (ResubscribeTask resubscribe : republishes.values()) {
                resubscribe.run();
            }
        }
    }

    /**
     * Sets the increment of the backoff timeout for re-handshaking.
     *
     * @param backoffIncrement backoff increment
     */
    public void setBackoffIncrement(long backoffIncrement) {
        this.backoffIncrement = backoffIncrement;
    }

    @Override
    protected void onLoggedOut(ClientState oldState) {
        // Relies on ClientState order: only states declared at or after Disconnected return to
        // Connected and drop subscriptions and queued republishes.
        if (oldState.ordinal() >= ClientState.Disconnected.ordinal()) {
            setState(ClientState.Connected);
            clearSubscriptions();
            clearPendingRepublishes();
        }
    }

    public void setMaxBackoffInterval(long maxBackoffInterval) {
        this.maxBackoffInterval = maxBackoffInterval;
    }

    /**
     * Sets timeout in ms, to be used with long-connect connection (/meta/connect)
     * in IDLE state.
     *
     * @param metaConnectTimeoutIdle timeout in ms
     */
    public void setMetaConnectTimeoutIdle(long metaConnectTimeoutIdle) {
        // Allowed values are 0 or at least 1000, so 500 and -1 both throw.
        if (metaConnectTimeoutIdle != 0 /*only to reset*/ && metaConnectTimeoutIdle < 1000L) {
            throw new IllegalArgumentException("Too little metaConnectTimeoutIdle: given=" + metaConnectTimeoutIdle
                    + ", allowed={0 - to reset | >=1000}");
        }
        this.metaConnectTimeoutIdle = metaConnectTimeoutIdle;
    }

    /**
     * Sets timeout in ms, to be used with long-connect connection (/meta/connect)
     * in PLAYING state.
     *
     * @param metaConnectTimeoutPlaying timeout in ms
     */
    public void setMetaConnectTimeoutPlaying(long metaConnectTimeoutPlaying) {
        // The same rule as the idle timeout: 0, or at least 1000.
        if (metaConnectTimeoutPlaying != 0 /*only to reset*/ && metaConnectTimeoutPlaying < 1000L) {
            throw new IllegalArgumentException("Too little metaConnectTimeoutPlaying: given=" + metaConnectTimeoutPlaying
                    + ", allowed={0 - to reset | >=1000}");
        }
        this.metaConnectTimeoutPlaying = metaConnectTimeoutPlaying;
    }

    public void subscribeChannel(final ChannelType channelType, final String idAddition, final String subscriptionPath) {
        // The definition carries no extension data, so subscribe publishes nothing extra.
        final ChannelDefinition subscriptionId = createSubscription(channelType, idAddition, subscriptionPath);
        subscribeWith(subscriptionId);
    }

    public void subscribeWith(ConnectionMessage subscr) {
        final CometDClientFacade client = (CometDClientFacade) getClient();
        // The facade's filter must return a ChannelDefinition, or the cast throws.
        final ChannelDefinition subscriptionId = (ChannelDefinition) client.filterCommand(subscr);
        subscribe(subscriptionId);
    }

    public void unsubscribe(ChannelDefinition channelId) {
        String channelPath = channelId.getPath();
        // A path the server subscribed to is released by a service message. Any other path is
        // removed locally and unsubscribed through the client, even if it was never recorded.
        if (serverSubscriptions.remove(channelPath) != null) {
            sendUnsubscribe(channelPath);
        } else {
            subscriptions.remove(channelPath);
            CometDClient client = bayeuxClient;
            if (client != null) {
                client.unsubscribeChannel(channelPath);
            }
        }
    }

    @Override
    public boolean isConnected() {
        CometDClient bayeuxClient = this.bayeuxClient;
        // Both the base state and the current client must report connected.
        return super.isConnected()
                && bayeuxClient != null && bayeuxClient.isConnected();
    }

    @Override
    protected void closeConnection(boolean calledByUser, boolean checkAutoReconnect, boolean forceReset, String sourceDetails) {
        final String loginInfo = getLoginInfo() + ", disconnect=" + calledByUser + ", sourceDetails=" + sourceDetails;

        // Does nothing unless the state is already Invalid, so callers must set Invalid first, as
        // setAutoReconnect and setSendingEnabled do.
        if (getState() != ClientState.Invalid) {
            return;
        }

        try {
            CometDClient bayeuxClient = this.bayeuxClient;
            if (bayeuxClient != null) {
                // A user-initiated close disconnects gracefully; any other close aborts.
                if (calledByUser) {
                    bayeuxClient.disconnect();
                } else {
                    bayeuxClient.abort();
                }
                this.bayeuxClient = null;
            } else {
	            ClientConstants.logger.log("No valid BayeuxClient: " + loginInfo);
            }
            ((CometDClientFacade)getClient()).resetFeatures();
        } catch (Exception e) {
            final String errMsg = "Client Stop Failed: " + loginInfo;
	        ClientConstants.logger.log(errMsg);
            // With forceReset the stop failure is thrown; otherwise it goes to the error
            // listeners.
            if (forceReset) {
                throw new ClientException(errMsg, e);
            } else {
                ((CometDClientFacade)getClient()).notifyErrorListeners(errMsg, e);
            }
        } finally {
            // Runs even after a failed stop, so the client is cleared whenever checkAutoReconnect
            // is set.
            if (checkAutoReconnect) {
                getClient().clear();
            }
        }
    }

    /**
     * Disconnects current user and leaves the application
     *
     * @param sendLogout if true, the client is cleared after the connection is closed
     */
    @Override
    public void setAutoReconnect(boolean sendLogout) {
	    ClientConstants.logger.log("Leaving: " + getLoginInfo());
        setState(ClientState.Invalid);
        // Aborts rather than disconnects, and forceReset makes stop failures throw.
        closeConnection(false, sendLogout, true, "Explicit Leave");
    }

    @Override
    public void setSendingEnabled(boolean isDisconnect) {
	    ClientConstants.logger.log("Disconnecting: " + getLoginInfo());
        setState(ClientState.Invalid);
        // Disconnects gracefully, and stop failures throw.
        closeConnection(true, isDisconnect, true, "Explicit Disconnection");
    }


    public void addPendingRepublish(ResubscribeTask task) {
        if (pendingRepublishes.get() == null) {
            // Concurrent first calls race on compareAndSet, and the re-read afterwards makes every
            // thread lock and fill the same map.
            pendingRepublishes.compareAndSet(null, new LinkedHashMap<String, ResubscribeTask>());
        }
        LinkedHashMap<String, ResubscribeTask> pendingRepublishes = this.pendingRepublishes.get();
        synchronized (pendingRepublishes) {
            // A second task for the same channel replaces the first but keeps the original
            // position in the run order.
            pendingRepublishes.put(task.getChannelId(), task);
        }
    }

    public void clearPendingRepublishes() {
        LinkedHashMap<String, ResubscribeTask> pendingRepublishes = this.pendingRepublishes.get();
        if (pendingRepublishes != null) {
            synchronized (pendingRepublishes) {
                pendingRepublishes.clear();
            }
        }
    }

    public ChannelDefinition createSubscription(ChannelType channelType, String idAddition, String subscriptionPath) {
        return createSubscriptionWithData(channelType, idAddition, subscriptionPath, null);
    }


    private class PublishFailureListener implements org.cometd.bayeux.client.ClientSessionChannel.MessageListener {
        /**
         * Successful replies are ignored. For a failure, the cause is read from the failure map's
         * "exception" entry and reported to the log, the typed error listeners and the error
         * listeners. If the client is disconnected, a second error is sent and nothing is retried.
         */
        @Override
        public void onMessage(org.cometd.bayeux.client.ClientSessionChannel bayeuxClient, final org.cometd.bayeux.Message message) {
            if (message.isSuccessful()) {
                return;
            }

            Object _failure = message.get("failure");
            Throwable exception = (_failure != null && _failure instanceof Map)
                    ? (Throwable) ((Map) _failure).get("exception")
                    : null;
            final String errMsg = "Exception on message publish, the message will be republished"
                    + ": user=" + getUsername()
                    + ", channel=" + message.getChannelId()
                    + ", message=" + message.getJSON()
                    ;
            Log2.errorWithCause("@@ANDROID-DEBUG-" + errMsg, exception);
            reportPublishError((BaseClient) getClient(), user, errMsg, exception);
            ((CometDClientFacade)getClient()).notifyErrorListeners(errMsg, exception);

            if (!isConnected()) {
                final String errMsg2 = "Message NOT republished, because client gets disconnected"
                        + ": user=" + getUsername()
                        + ", channel=" + message.getChannelId()
                        + ", message=" + message.getJSON()
                        ;
                ((CometDClientFacade)getClient()).notifyErrorListeners(errMsg2, exception);
                return;
            }

            // The original payload comes from the failure map's "message" entry; without it,
            // nothing is scheduled.
            final Map messageData = _failure != null && _failure instanceof Map && (_failure = ((Map) _failure).get("message")) != null
                    ? (Map) _failure
                    : null
                    ;
            if (messageData != null) {
                // The retry reuses this listener, so while the client stays connected a publish
                // that keeps failing is retried every 50 ms.
                republishTimer.schedule(new SafeTimerTask() {
                    @Override
                    public void execute() {
                        publish(message.getChannel(), messageData, republishCallback);
                        ClientConstants.logger.debug("Message republished"
                                + ": user=" + getUsername()
                                + ", channel=" + message.getChannelId()
                                + ", messageData=" + messageData
                        );
                    }
                }, 50);
            }
        }
    }


    /**
     * Only the handshake message is changed. A known user id, prefixed with the ChessGroup chat
     * prefix, takes precedence over the session key, and if neither is set no authContext is sent.
     * Options are added only when the listener set is non-empty. Returning true lets every message
     * through.
     */
    protected class HandshakeExtension extends org.cometd.bayeux.client.ClientSession.Extension.Adapter {
        @Override
        public boolean sendMeta(org.cometd.bayeux.client.ClientSession bayeux, org.cometd.bayeux.Message.Mutable message) {
            if ("/meta/handshake".equals(message.getChannel())) {
                // client features, auth context and options are sent along with the handshake
                final AbstractConnectionManager connMgr = (AbstractConnectionManager) getClient().getConnectionManager();
                message.put("clientFeatures", connMgr.getAttributes());
                Long userId = connMgr.getUserId();
                if (userId != null) {
                    message.put("authContext", ChatPrefix.ChessGroup.getPrefix() + userId);
                } else {
                    String sessionKey = connMgr.getSessionKey();
                    if (sessionKey != null) {
                        message.put("authContext", sessionKey);
                    }
                }

                final Set<Object> listeners = getListeners();
                if (!listeners.isEmpty()) {
                    message.put("options", listeners);
                }
            }

            return true;
        }
    }
}
