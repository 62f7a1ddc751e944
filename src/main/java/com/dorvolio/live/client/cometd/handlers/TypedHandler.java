package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.common.CommandType;

import java.util.Map;

/**
 * Abstract handler of one particular type of CometD message.
 *
 */
public interface TypedHandler {

	/**
	 * @return the type of CometD message this handler can process.
	 */
	CommandType getType();

	/**
	 * @param channelName the channel that received the message.
	 * @param data       CometD message received.
	 * @param client    owner client instance.
	 */
	void handle(String channelName, Map data, CometDClientFacade client);
}
