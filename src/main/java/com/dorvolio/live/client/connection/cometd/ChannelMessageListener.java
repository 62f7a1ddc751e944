/*
 * Receives each message on a subscribed CometD channel and routes its data to the handler of the
 * ChannelType that matches the channel path. Before routing, it drops messages with no data, join
 * replies and failed subscribes. Any exception along the way is logged and passed to the client's
 * error listeners instead of propagating.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

import java.util.Map;

public class ChannelMessageListener implements ClientSessionChannel.MessageListener, ClientConstants {
    private final CometDClientFacade client;

    public ChannelMessageListener(final CometDClientFacade client) {
        if (client == null) {
            throw new NullPointerException("Client must not be null");
        }
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    private boolean handleJoinResult(final String channel, final Object data) {
        boolean joinMessageHandled = false;
        try {
            final Map<String, Object> responseMap = (Map<String, Object>) data;
            if (responseMap.size() == 1) {
                final Boolean join = (Boolean) responseMap.get("join");

                // handle Join result
                if (join != null) {
                    joinMessageHandled = true;
                    if (!join) {
                        logger.warn("Channel NOT joined: " + channel);
                    }
                }
            }
        } catch (final Exception e) {
            final String error = "Join message parse error: " + e.getMessage();
            logger.warnWithCause(error, e);

            client.notifyErrorListeners(error, e);
        }

        return joinMessageHandled;
    }

    private boolean isSubscribeFailure(final String channel, final Message message) {
        // True only for /meta/subscribe messages whose isSuccessful() is false; these are dropped without
        // notice.
        return "/meta/subscribe".equals(channel) && !message.isSuccessful();
    }


    @Override
    public void onMessage(final ClientSessionChannel channel, final Message message) {
        try {
            final String channelName = message.getChannel();
            Object data = message.getData();

            // Messages without data carry nothing to route and are dropped without notice.
            if (data == null) {
                return;
            }

            // handle Join results
            if (handleJoinResult(channelName, data)) {
                return;
            }

            // messages failing
            if (isSubscribeFailure(channelName, message)) {
                return;
            }

            // forPath picks the router from the channel path; a failure here or in the handler
            // ends up in the catch below.
            ChannelType router = ChannelType.forPath(channelName);

            router.getHandler().handle(channelName, data, client);

        } catch (final Exception e) {
            final String error = "CometD Message handling error: " + e.getMessage();
            logger.errorWithCause(error, e);

            client.notifyErrorListeners(error, e);
        }
    }

}
