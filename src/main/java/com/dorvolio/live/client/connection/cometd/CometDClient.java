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

/**
 * Bayeux client that cycles through endpoints on transport failure. It also blocks traffic while
 * disconnectBackoff is positive.
 */
public class CometDClient extends BayeuxClient {
    public static final Logger2 LOG = Logger2.forClass(CometDClient.class);

    /**
     * One shared instance, so c in unsubscribeChannel removes the very listener that
     * subscribeChannel added.
     */
    private static final ClientSessionChannel.MessageListener NO_OP_LISTENER = new ClientSessionChannel.MessageListener() {
        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
        }
    };

    private final CometDClientFacade client;
    private final RoundRobinTransportSelector endpointQueue;

    /**
     * Positive means abnormal disconnection: publish, subscribe and unsubscribe are skipped, and
     * O, r0 and y0 change behaviour. B0 resets it to zero.
     */
    private volatile long disconnectBackoff;

    public CometDClient(ClientTransport primaryClientTransport, ClientTransport[] secondaryClientTransports, String url,
                        List<TransportEndpoint> endpoints, CometDClientFacade client) {
        super(url, primaryClientTransport, secondaryClientTransports);

        Log2.info(this.getClass().getSimpleName() + ": " + client.getLoginInfo() +
                ", url=" + url +
                ", primaryClientTransport=" + primaryClientTransport.d()
                + ", secondaryClientTransports=" + transportsToString(secondaryClientTransports));

        this.client = client;
        long maxRetries = ((CometDConnectionManager) client.getConnectionManager()).getMaxRetries();
        // The long retry limit is narrowed to int for the selector.
        endpointQueue = new RoundRobinTransportSelector(endpoints, (int) maxRetries);
    }

    /**
     * Example: transports named a and b give "[a, b]"; an empty array gives "[]".
     */
    private static String transportsToString(ClientTransport[] transports) {
        StringBuilder sb = new StringBuilder();
        String pref = "[";
        for (ClientTransport t : transports) {
            sb.append(pref).append(t.d());
            pref = ", ";
        }
        sb.append("]");
        return sb.toString();
    }


    /**
     * Swallows any exception so reporting cannot interrupt failure handling.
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
    protected boolean B0() {
        // Cleared before delegating so the blocked operations work again.
        if (disconnectBackoff > 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(this.getClass().getSimpleName() + ": Abnormal disconnection reset: " +
                        client.getLoginInfo());
            }
            disconnectBackoff = 0;
        }


        return super.B0();
    }


    public void publishToChannel(String channelName, Object data, ClientSessionChannel.MessageListener callback) {
        if (disconnectBackoff == 0) {
            ClientSessionChannel channel = f(channelName);
            channel.d(data, callback);
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, cannot publish: " +
                        client.getLoginInfo() + ", toChannel=" + channelName);
            }
        }
    }

    public void subscribeChannel(String channelName) {
        // When i0() is false the call does nothing and logs nothing.
        if (i0()) {
            if (disconnectBackoff == 0) {
                ClientSessionChannel channel = f(channelName);
                channel.a(NO_OP_LISTENER);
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
            ClientSessionChannel channel = f(channelName);
            channel.c(NO_OP_LISTENER);
            channel.release();
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, cannot unsubscribe: " +
                        client.getLoginInfo() + ", toChannel=" + channelName);
            }
        }
    }


    @Override
    protected void O(Message.Mutable message) {
        // While backing off, the message goes to s rather than O.
        if (disconnectBackoff > 0) {
            super.s(message);
        } else {
            super.O(message);
        }
    }


    @Override
    protected void p0(Message message, ClientTransport.FailureInfo failure, ClientTransport.FailureHandler result) {
        ClientTransport failedClientTransport = Z();
        String failedUrl = failedClientTransport.q();

        // The next endpoint is chosen round robin from the endpoints given at construction.
        TransportEndpoint nextEndpoint = endpointQueue.next();
        String nextUrl = nextEndpoint.getUrl();
        String nextTransportType = nextEndpoint.getTransport().getTransportName();

        ClientTransport nextClientTransport = a0(nextTransportType);
        nextClientTransport.v(nextUrl);

        // Must be set before super.p0, which receives this same failure object.
        failure.a_4 = nextClientTransport;


        reportDebug(this.getClass().getSimpleName() + ": Transport Failure: " +
                client.getLoginInfo() +
                ",\n  currentUrl=" + failedUrl +
                ", nextUrl=" + nextUrl +
                ",\n  currentTransport=" + failedClientTransport.d() +
                ", nextTransport=" + nextTransportType
                + ", allowedTransports=" + T());

        // Cycled only when the transport instance or the URL changes; retrying the same endpoint
        // leaves it untouched.
        if (failedClientTransport != nextClientTransport || !failedUrl.equals(nextUrl)) {
            failedClientTransport.w();
            nextClientTransport.r();
        }

        super.p0(message, failure, result);
    }


    @Override
    protected void r0(Message.Mutable message) {
        if (disconnectBackoff > 0) {
            if (LOG.isInfoEnabled()) {
                LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, cannot ping server: " +
                        client.getLoginInfo());
            }
            // Passes false to q on the message before the superclass handles it.
            message.q(false);
        }
        super.r0(message);
    }

    public String toString() {
        return this.getClass().getSimpleName() + " (" + client.getUser() + ")";
    }


    @Override
    protected boolean y0(long delay, long backoff) {
        if (disconnectBackoff > 0) {
            if (LOG.isInfoEnabled()) {
                LOG.warn(this.getClass().getSimpleName() + ": Abnormal disconnection, scheduling a reconnection: " +
                        client.getLoginInfo() + ", initialBackoff=" + backoff + ", newBackoff=" + disconnectBackoff);
            }
            // The backoff from the superclass is replaced with disconnectBackoff.
            backoff = disconnectBackoff;
        }

        return super.y0(delay, backoff);
    }

}
