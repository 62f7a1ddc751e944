/*
 * A BayeuxClient that adds endpoint rotation on transport failure and a backoff mode for abnormal
 * disconnection. On each transport failure it takes the next endpoint from a round-robin selector,
 * points the matching transport at that URL, and then hands over to the library's failure
 * handling. While disconnectBackoff is positive, publish, subscribe and unsubscribe are refused
 * with a log line, outgoing messages are queued, connect replies are marked failed and reconnects
 * use disconnectBackoff as their backoff. The next handshake clears the backoff mode.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.error.ErrorType;
import com.dorvolio.live.tools.log.Log2;
import com.dorvolio.live.tools.log.Logger2;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;

import java.util.List;

public class CometDClient extends BayeuxClient {
    public static final Logger2 LOG = Logger2.forClass(CometDClient.class);

    /**
     * One shared instance, so unsubscribe in unsubscribeChannel removes the very listener that
     * subscribeChannel added.
     */
    private static final ClientSessionChannel.MessageListener NO_OP_LISTENER = new ClientSessionChannel.MessageListener() {
        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
        }
    };

    private final CometDClientFacade client;
    /**
     * Supplies the endpoint to switch to on each transport failure, rotating through the
     * configured list.
     */
    private final RoundRobinTransportSelector endpointQueue;

    /**
     * Positive means abnormal disconnection: publish, subscribe and unsubscribe are skipped, and
     * send, processConnect and scheduleConnect change behaviour. sendHandshake resets it to zero.
     */
    private volatile long disconnectBackoff;

    /**
     * Logs the setup, then sizes the endpoint rotation with the connection manager's max retry
     * count. The cast requires getConnectionManager() to return a CometDConnectionManager, and the
     * long count is narrowed to int.
     */
    public CometDClient(ClientTransport primaryClientTransport, ClientTransport[] secondaryClientTransports, String url,
                        List<TransportEndpoint> endpoints, CometDClientFacade client) {
        super(url, primaryClientTransport, secondaryClientTransports);

        Log2.info(this.getClass().getSimpleName() + ": " + client.getLoginInfo() +
                ", url=" + url +
                ", primaryClientTransport=" + primaryClientTransport.getName()
                + ", secondaryClientTransports=" + transportsToString(secondaryClientTransports));

        this.client = client;
        long maxRetries = ((CometDConnectionManager) client.getConnectionManager()).getMaxRetries();
        endpointQueue = new RoundRobinTransportSelector(endpoints, (int) maxRetries);
    }

    /**
     * Builds a bracketed, comma-separated list of transport names, for example [a, b]; an empty
     * array gives [].
     */
    private static String transportsToString(ClientTransport[] transports) {
        StringBuilder sb = new StringBuilder("[");
        String pref = "";
        for (ClientTransport t : transports) {
            sb.append(pref).append(t.getName());
            pref = ", ";
        }
        sb.append("]");
        return sb.toString();
    }


    /**
     * Logs the text as a warning and forwards it as an OnTransportFailureDebug error entry. Any
     * exception from either step is swallowed, so a reporting problem does not interrupt failure
     * handling.
     */
    private void reportDebug(String debug) {
        try {
            Log2.warn(debug);

            client.notifyTypedErrorListeners(ErrorType.OnTransportFailureDebug,
                    "@@ANDROID-DEBUG-ONFAILURE: user=" + client.getUsername() + ", debug=" + debug, null);
        } catch (Exception ignore) {
        }
    }


    @Override
    protected boolean sendHandshake() {
        // A new handshake ends the backoff mode, so later publish, subscribe and connect calls
        // behave normally again.
        if (disconnectBackoff > 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(this.getClass().getSimpleName() + ": Abnormal disconnection reset: " +
                        client.getLoginInfo());
            }
            disconnectBackoff = 0;
        }


        return super.sendHandshake();
    }


    public void publishToChannel(String channelName, Object data, ClientSessionChannel.MessageListener callback) {
        // In backoff mode the data is dropped rather than queued, and the callback is not called.
        if (disconnectBackoff == 0) {
            ClientSessionChannel channel = getChannel(channelName);
            channel.publish(data, callback);
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, cannot publish: " +
                        client.getLoginInfo() + ", toChannel=" + channelName);
            }
        }
    }

    public void subscribeChannel(String channelName) {
        // When isHandshook() is false the call does nothing and logs nothing.
        if (isHandshook()) {
            if (disconnectBackoff == 0) {
                ClientSessionChannel channel = getChannel(channelName);
                channel.subscribe(NO_OP_LISTENER);
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, cannot subscribe: " +
                            client.getLoginInfo() + ", toChannel=" + channelName);
                }
            }
        }
    }


    public void unsubscribeChannel(String channelName) {
        if (disconnectBackoff == 0) {
            ClientSessionChannel channel = getChannel(channelName);
            channel.unsubscribe(NO_OP_LISTENER);
            channel.release();
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, cannot unsubscribe: " +
                        client.getLoginInfo() + ", toChannel=" + channelName);
            }
        }
    }


    @Override
    protected void send(Message.Mutable message) {
        // While backing off, the message goes to enqueueSend rather than send.
        if (disconnectBackoff > 0) {
            super.enqueueSend(message);
        } else {
            super.send(message);
        }
    }


    @Override
    protected void onTransportFailure(Message message, ClientTransport.FailureInfo failure, ClientTransport.FailureHandler result) {
        // The failed transport and its URL are captured before the selector advances. For example,
        // if transport T1 failed at URL A and the next endpoint names T2 at URL B, T2 is given URL
        // B and becomes the failure's transport.
        ClientTransport failedClientTransport = getTransport();
        String failedUrl = failedClientTransport.getURL();

        TransportEndpoint nextEndpoint = endpointQueue.next();
        String nextUrl = nextEndpoint.getUrl();
        String nextTransportType = nextEndpoint.getTransport().getTransportName();

        ClientTransport nextClientTransport = getTransport(nextTransportType);
        nextClientTransport.setURL(nextUrl);

        // Must be set before super.onTransportFailure, which receives this same failure object.
        failure.transport = nextClientTransport;


        reportDebug(this.getClass().getSimpleName() + ": Transport Failure: " +
                client.getLoginInfo() +
                ",\n  currentUrl=" + failedUrl +
                ", nextUrl=" + nextUrl +
                ",\n  currentTransport=" + failedClientTransport.getName() +
                ", nextTransport=" + nextTransportType
                + ", allowedTransports=" + getAllowedTransports());

        // Transports are swapped only when the transport or the URL changed; if the selector
        // returns the same endpoint, the live transport is neither terminated nor re-initialised.
        if (failedClientTransport != nextClientTransport || !failedUrl.equals(nextUrl)) {
            failedClientTransport.terminate();
            nextClientTransport.init();
        }

        super.onTransportFailure(message, failure, result);
    }


    @Override
    protected void processConnect(Message.Mutable message) {
        // A connect reply marked unsuccessful is treated as failed by the superclass, so the
        // connection does not count as alive while backing off.
        if (disconnectBackoff > 0) {
            if (LOG.isInfoEnabled()) {
                LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, cannot ping server: " +
                        client.getLoginInfo());
            }
            // Marks the message unsuccessful before the superclass handles it.
            message.setSuccessful(false);
        }
        super.processConnect(message);
    }

    public String toString() {
        return this.getClass().getSimpleName() + " (" + client.getUser() + ")";
    }


    @Override
    protected boolean scheduleConnect(long delay, long backoff) {
        // The reconnect is scheduled with disconnectBackoff as its backoff, replacing the value
        // computed by the library.
        if (disconnectBackoff > 0) {
            if (LOG.isInfoEnabled()) {
                LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, scheduling a reconnection: " +
                        client.getLoginInfo() + ", initialBackoff=" + backoff + ", newBackoff=" + disconnectBackoff);
            }
            backoff = disconnectBackoff;
        }

        return super.scheduleConnect(delay, backoff);
    }

}
