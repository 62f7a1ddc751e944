package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.cometd.CometDClientFacade;

/**
 * Entry point to handle CometD messages.
 *
 */
public interface ChannelHandler {

	/**
	 * @param channelName the channel that received the message.
	 * @param data       CometD message received.
	 * @param client    owner client instance.
	 */
	void handle(String channelName, Object data, CometDClientFacade client);
}
