/*
 * Listens on the CometD meta channels and turns connect and handshake replies into calls on the
 * client facade. Two flags shared by both paths record whether a handshake has ever succeeded and
 * whether a failure has happened since. Together they decide whether a successful handshake is a
 * first login, reported as a state change, or a re-established session, reported through
 * notifyLoggedOut. Other unsuccessful meta messages are only logged.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.connection.LoginFailure;
import com.dorvolio.live.client.error.ErrorType;
import com.dorvolio.live.util.cometd.CometDUtils;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

import java.util.Formatter;
import java.util.Map;

public class MetaChannelListener implements ClientSessionChannel.MessageListener, ClientConstants {
    private final CometDClientFacade client;

    /**
     * Set by the first successful handshake and never cleared in this class.
     */
    private volatile boolean wasConnected = false;
    /**
     * Set by a connect or handshake failure after a successful handshake; cleared by the next
     * success of either.
     */
    private volatile boolean reconnecting = false;

    public MetaChannelListener(final CometDClientFacade client) {
        this.client = client;
    }


    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        boolean success = message.isSuccessful();

        if ("/meta/connect".equals(channel.getId())) {
            onMetaConnect(success, message);
        } else if ("/meta/handshake".equals(channel.getId())) {
            onMetaHandshake(success, message);
        } else if (!success) {
            logger.warn("MetaChannelListenerImpl: Unsuccessful message: clientSessionChannelId=" +
                    channel.getId() + ", message=" + message);
        }
    }


    private void logReconnectAdvice(Message message) {
        Map<String, Object> advice = message.getAdvice();

        // Only reconnect advice of none is reported, as a ReconnectNone error entry; other advice
        // values pass silently.
        if (advice != null && "none".equals(advice.get("reconnect"))) {
            String debug = "Reconnect Advise: NONE: user=" + client.getUsername() + ", message=" + message;

            logger.warn(debug);
            client.notifyTypedErrorListeners(ErrorType.ReconnectNone, debug, null);
        }
    }


    public void onMetaConnect(boolean success, Message message) {

        logReconnectAdvice(message);

        // Logs every failure and, while reconnecting, also the successful reply that ends it.
        if (!success || reconnecting) {
            logger.warn(new Formatter().format("metaConnect: success=%b, message=\"%s\"", success, message.toString()));
        }
        if (!success) {
            // A failure before any successful handshake leaves reconnecting false, so the first
            // login is never treated as re-established.
            if (wasConnected) {
                reconnecting = true;
            }
            client.notifyError((Throwable) message.get("exception"));
        } else {
            reconnecting = false;
            client.notifyDisconnected();
        }
    }

    public void onMetaHandshake(boolean success, Message message) {

        logReconnectAdvice(message);

        // Captured before the flags change below. For example, a handshake failure after a prior
        // success followed by a successful handshake finds both flags true, so reestablish is true
        // and notifyLoggedOut is called.
        boolean reestablish = wasConnected && reconnecting;

        if (!success || reconnecting || !wasConnected) {
            logger.warn(new Formatter().format(this.getClass().getSimpleName() + ".metaHandshake: success=%b, reestablish=%b, message=\"%s\"",
                    success, reestablish, CometDUtils.messageToString(message, "\n  ", false)));
        }
        if (!success) {
            if (wasConnected) {
                reconnecting = true;
            }
            // The hfdetails ext entry, when present, becomes a LoginFailure through fromCode; the
            // retry flag passed on is true only when the advice reconnect value is retry.
            Object cf = message.getExt() != null ? message.getExt().get("hfdetails") : null;
            if (message.getExt() == null) {
                logger.warn("message.getExt() returns null");
            }
            LoginFailure loginFailure = cf != null ? LoginFailure.fromCode(cf.toString()) : null;

            client.notifyConnectionClosed(loginFailure, (Throwable) message.get("exception"),
                    "retry".equals(message.getAdvice() != null ? message.getAdvice().get("reconnect") : null));
        } else {
            reconnecting = false;
            wasConnected = true;

            if (reestablish) {
                client.notifyLoggedOut();
            } else {
                client.notifyStateChanged();
            }
        }
    }
}
