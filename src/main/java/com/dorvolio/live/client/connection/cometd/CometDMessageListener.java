/*
 * A client-session extension that sees every message the CometD client sends and receives. On the
 * way out it logs messages, reports handshakes to the error listeners as debug entries and caps
 * the timeout in the ext of each /meta/connect. On the way in it logs messages and tracks a
 * connected flag. A failed /meta/connect clears the flag and reports the carried exception; the
 * next successful message sets it again and calls notifyDisconnected on the facade.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.error.ErrorType;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;

import java.util.Map;

public class CometDMessageListener extends ClientSession.Extension.Adapter {
    private final CometDClientFacade client;
    private final CometDConnectionManager connectionManager;
    /**
     * Written from both rcv and rcvMeta; volatile so each callback reads the latest value.
     */
    private volatile boolean connected;

    public CometDMessageListener(final CometDConnectionManager connectionManager) {
        this.client = (CometDClientFacade) connectionManager.getClient();
        this.connectionManager = connectionManager;
    }


    /**
     * Reports through the error listeners as a ConnectSendMetaHandshakeDebug entry; exceptions are
     * swallowed so reporting cannot stop the send.
     */
    private void logHandshakeMessage(final Message.Mutable message) {
        try {
            if ("/meta/handshake".equals(message.getChannel())) {
                client.notifyTypedErrorListeners(ErrorType.ConnectSendMetaHandshakeDebug,
                        "@@ANDROID-DEBUG-SENDMETA: user=" + client.getUsername() + ", message=" + message, null);
            }
        } catch (Exception ignore) {
        }
    }


    @Override
    public boolean sendMeta(final ClientSession session, final Message.Mutable message) {

        logHandshakeMessage(message);

        // Example: if getMetaConnectTimeout() returns 20000 and the ext has a timeout of 30000 or
        // none, the ext gets 20000; an existing 10000 stays. Values under 1000 turn the cap off.
        if ("/meta/connect".equals(message.getChannel())) {
            long metaTimeout = connectionManager.getMetaConnectTimeout();
            if (metaTimeout >= 1000) {
                Map<String, Object> ext = message.getExt(true);
                Number t = (Number) ext.get("timeout");
                if (t == null || t.longValue() > metaTimeout) {
                    ext.put("timeout", metaTimeout);
                }
            }
        }
        // Returning true lets every meta message continue, changed at most in its timeout.
        return true;
    }


    @Override
    public boolean rcv(ClientSession client, Message.Mutable message) {
        if (ClientConstants.logger.isDebugEnabled()) {
            ClientConstants.logger.debug("Message received: user=" + this.client.getUsername() + ", channel=" + message.getChannel() +
                    ", message=" + message.getJSON());
        }
        // A message with no successful field counts as success here, because only an explicit
        // false keeps the flag down.
        if (!connected) {
            Boolean b = (Boolean) message.get("successful");
            if (!Boolean.FALSE.equals(b)) {
                connected = true;

                this.client.notifyDisconnected();
            }
        }
        return true;
    }

    @Override
    public boolean send(ClientSession client, Message.Mutable message) {
        if (ClientConstants.logger.isDebugEnabled()) {
            ClientConstants.logger.debug("Message sent: user=" + this.client.getUsername() + ", channel=" + message.getChannel() +
                    ", message=" + message.getJSON());
        }
        return super.send(client, message);
    }


    @Override
    public boolean rcvMeta(ClientSession session, Message.Mutable message) {
        if (connected) {
            // A /meta/connect unsuccessful is what clears the flag and reports the carried
            // exception.
            if (!message.isSuccessful() && "/meta/connect".equals(message.getChannel())) {
                connected = false;
                // If the message carries no exception entry, notifyError receives null.
                client.notifyError((Throwable) message.get("exception"));
            }
        } else {
            // Any message successful other than a handshake sets the flag again.
            if (message.isSuccessful() && !"/meta/handshake".equals(message.getChannel())) {
                connected = true;
                client.notifyDisconnected();
            }
        }
        return true;
    }

}
