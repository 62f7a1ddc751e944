/*
 * Catch-all handler that dispatches nothing. It reports each message it receives as unhandled: to
 * the client's error listeners when a client is given, otherwise to the logger.
 */
package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.util.Utils;

import java.util.Map;

/**
 * Default handler to be invoked for all CometD messages not processed by any other handler.
 *
 */
public class UnhandledMessageHandler extends RoutingHandler {
	public UnhandledMessageHandler() {
	}

	@Override
	public void handle(String channelId, Object data, CometDClientFacade client) {
		// Data must be a Map; anything else throws ClassCastException to the caller.
		Map map = (Map) data;
		String msgType = (String) map.get("tid");

		String error = getClass().getSimpleName() + ": Unhandled message: : " +
				(client != null ? client.getLoginInfo() : null) +
				", channelId=" + channelId +
				", msgType=" + msgType +
				", data=" + Utils.mapToString(map);

		if(client != null) {
			client.notifyErrorListeners(error, null);
		} else {
			logger.error(error);
		}
	}
}
