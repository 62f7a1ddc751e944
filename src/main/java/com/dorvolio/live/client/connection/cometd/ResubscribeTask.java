/*
 * A timer task that re-subscribes one channel. At construction it looks up the channel's
 * ChannelDefinition in the client's CometDConnectionManager; when run, it passes that definition
 * back through subscribeWith. The manager queues these tasks by channel id and runs them on
 * disconnect.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;

import java.util.TimerTask;

public class ResubscribeTask extends TimerTask implements ClientConstants {
	private final CometDClientFacade client;
	private final String channelId;
	private final ChannelDefinition subscriptionId;

	/**
	 * Rejects a null client or channel id with NullPointerException and an empty id with
	 * IllegalArgumentException. The subscription is looked up only once, here, and a missing one
	 * is logged. The client's connection manager must be a CometDConnectionManager.
	 */
	public ResubscribeTask(CometDClientFacade client, String channelId) {
		if (client == null) {
			throw new NullPointerException("Client expected");
		}

		if (channelId == null) {
			throw new NullPointerException("ChannelId expected");
		}
		if (channelId.length() == 0) {
			throw new IllegalArgumentException("ChannelId expected");
		}

		this.client = client;
		this.channelId = channelId;
		subscriptionId = ((CometDConnectionManager) client.getConnectionManager()).getSubscription(channelId);
		if (subscriptionId == null) {
			logger.log("SubscriptionId not found: task=" + this);
		}
	}

	public String getChannelId() {
		return channelId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ResubscribeTask that = (ResubscribeTask) o;

		// Equality uses only the client and the channel id, not the captured subscription.
		return !(!channelId.equals(that.channelId)
				|| !client.equals(that.client));
	}

	@Override
	public int hashCode() {
		int result = client.hashCode();
		result = 31 * result + channelId.hashCode();
		return result;
	}

	@Override
	public void run() {
		ChannelDefinition subscriptionId = this.subscriptionId;
		// If no subscription was found at construction, running only logs.
		if (subscriptionId != null) {
			((CometDConnectionManager) client.getConnectionManager()).subscribeWith(subscriptionId);
		} else {
			logger.log("Unable to resubscribe because SubscriptionId not found: task=" + this);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{"
				+ "user={" + client.getLoginInfo() + "}"
				+ ", channelId=" + channelId
				+ ", subscriptionId=" + subscriptionId
				+ '}';
	}
}
