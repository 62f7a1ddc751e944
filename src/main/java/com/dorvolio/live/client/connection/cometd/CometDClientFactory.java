/*
 * Builds the CometD client and its listeners around one facade, so every object created here
 * reports to the same client.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import org.cometd.client.transport.ClientTransport;

import java.util.List;

public class CometDClientFactory {

    private final CometDClientFacade client;


    public CometDClientFactory(CometDClientFacade client) {
        this.client = client;
    }

    /**
     * Each call creates a new CometDClient with the stored facade. The facade must be non-null,
     * because the client constructor logs client.getLoginInfo() right away.
     */
    public CometDClient createClient(ClientTransport primaryTransport, ClientTransport[] secondaryTransports,
                                     String url, List<TransportEndpoint> endpoints) {
        return new CometDClient(primaryTransport, secondaryTransports, url, endpoints, client);
    }

    /**
     * Creates a new listener on each call; the listener constructor throws NullPointerException if
     * this factory was given a null facade.
     */
    public ChannelMessageListener createChannelListener() {
        return new ChannelMessageListener(client);
    }


    public MetaChannelListener createMetaChannelListener() {
        return new MetaChannelListener(client);
    }

    public SubscriptionFailureListener createMetaDisconnectListener() {
        return new SubscriptionFailureListener(client);
    }
}
