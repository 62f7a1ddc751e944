/*
 * A routing handler that accepts any message on its channel and ignores it, so ping traffic routed
 * here changes no client state and reaches no listener.
 */
package com.dorvolio.live.client.ping.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.RoutingHandler;

public class PingMessageHandler extends RoutingHandler {

    public PingMessageHandler() {
        super();
    }

    @Override
    public void handle(String channel, Object responseMessage, CometDClientFacade client) {
        // nothing to do
    }
}
