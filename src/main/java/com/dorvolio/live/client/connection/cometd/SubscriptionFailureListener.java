/*
 * Handles replies on a CometD subscription channel by mapping each reported subscription back to a
 * known channel definition. onMessage passes the message to handleFailureMessage, which takes the
 * subscription from the message or from its nested failure message and calls handleFailure once
 * for each string in it. A successful reply tells the SubscriptionManager feature that an event
 * arrived. A failed one is logged, reported with its data map and, unless the error mentions 403,
 * queued as a ResubscribeTask on the connection manager. Any exception during handling is logged
 * and passed to the client's error listeners instead of being thrown to the caller.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.connection.AbstractSubscriptionManager;
import com.dorvolio.live.client.connection.SubscriptionManager;
import com.dorvolio.live.tools.StringSets;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

import java.util.Collections;
import java.util.Map;

public class SubscriptionFailureListener implements ClientSessionChannel.MessageListener, ClientConstants {
	private static final String LOG_TAG = "r";

	private final CometDClientFacade client;

	public SubscriptionFailureListener(CometDClientFacade client) {
		this.client = client;
	}

    private void handleFailure(Message message, String subscriptionChannel) {
		String username = client.getUsername();
		CometDConnectionManager connectionManager = (CometDConnectionManager) client.getConnectionManager();

		// A null id, or one the connection manager does not know, falls through to the warning at
		// the end; known ids return after handling.
		if (subscriptionChannel != null) {
			ChannelDefinition subscription = connectionManager.getSubscription(subscriptionChannel);
			if (subscription != null) {
                // The feature lookup may yield null, and then listeners are skipped while logging
                // and resubscription still happen.
                final AbstractSubscriptionManager subscriptionManager =
						(AbstractSubscriptionManager) client.getFeature(SubscriptionManager.class);
                if (message.isSuccessful()) {
                    if (subscriptionManager != null) {
                        subscriptionManager.notifyEventReceived(subscription);
                    }
                } else {
                    logger.warn(LOG_TAG + ": Channel Subscription Failure: user=" + username + ", details="
                            + message);
                    if (subscriptionManager != null) {
                        subscriptionManager.notifyMessageReceived(subscription, getMessageExtras(message));
                    }
                    if (isRetryable(message)) {
                        ResubscribeTask task = new ResubscribeTask(client, subscriptionChannel);
                        logger.warn(LOG_TAG + ": ChannelResubscriptionTask scheduled: " + task);
                        ((CometDConnectionManager) client.getConnectionManager()).addPendingRepublish(task);
                    }
                }
                return;
            }
        }

        logger.warn(LOG_TAG + ": Unable to get SubscriptionId: user=" + username + ", channel=" + subscriptionChannel
                + ", message=" + message);
    }

	private void handleFailureMessage(Message message) {
        Object subscription = extractSubscription(message);
        for (String subscriptionId : StringSets.asStringSet(subscription)) {
			handleFailure(message, subscriptionId);
		}
	}

	private Map<String, Object> getMessageExtras(Message message) {
        // Listeners always receive a map: a message with no data map yields an immutable empty
        // one.
        Map<String, Object> extras = message.getDataAsMap();
        return extras == null ? Collections.<String, Object>emptyMap() : extras;
	}

	// Errors reporting 403 are not resubscribed
	private boolean isRetryable(Message message) {
		Object error = message.get("error");
		// An error whose text contains "403" anywhere is not retried; a message with no error at
		// all is retried.
		return error == null || !error.toString().contains("403");
	}

	// The subscription is taken from the message itself or from the failed message it reports
	@SuppressWarnings("unchecked")
	private Object extractSubscription(Message message) {
		Object result = message.get("subscription");
		if (result == null) {
			Object failure = message.get("failure");
			if (failure != null) {
				// A failure or nested message that is not a Map throws ClassCastException here,
				// which onMessage catches and reports.
				Object subMessage = ((Map<String, Object>) failure).get("message");
				if (subMessage != null) {
					result = ((Map<String, Object>) subMessage).get("subscription");
				}
			}
		}
		return result;
	}


	@Override
	public void onMessage(ClientSessionChannel channel, Message data) {
		try {
			handleFailureMessage(data);
		} catch (Exception e) {
			String errorMsg = LOG_TAG + ": Handling Failure: " + client.getLoginInfo()
					+ ", channelId=" + channel.getId() + ", message=" + data;
			logger.warnWithCause(errorMsg, e);
			client.notifyErrorListeners(errorMsg, e);
		}
	}
}
