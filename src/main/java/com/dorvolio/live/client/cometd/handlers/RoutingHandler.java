/*
 * Dispatches each incoming CometD message to the TypedHandler registered for the CommandType named
 * by its "tid" entry. Subclasses pass handlers to the constructor or call register. handle
 * validates its arguments, resolves the type and delegates. Any failure along that path becomes
 * one error string, which is logged and forwarded to the client's error listeners.
 */
package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes every message to the specific handler based on the type of the message.
 */
public abstract class RoutingHandler implements ChannelHandler, ClientConstants {
	/**
	 * LinkedHashMap keeps registration order. There is one handler per CommandType, so registering
	 * a second handler for the same type replaces the first.
	 */
	private final Map<CommandType, TypedHandler> handlers;

	protected RoutingHandler(TypedHandler... initialHandlers) {
		handlers = new LinkedHashMap<CommandType, TypedHandler>();
		for (TypedHandler handler : initialHandlers) {
			register(handler);
		}
	}

	@Override
	public void handle(String channelId, Object data, CometDClientFacade client) {
		String loginInfo = null;
		Object msgType = null;
		try {
			if (channelId == null) {
				throw new NullPointerException("ChannelId is null");
			}
			if (data == null) {
				throw new NullPointerException("Message data is null");
			}
			if (client == null) {
				throw new NullPointerException("Client instance is null");
			}

			if (!(data instanceof Map)) {
				throw new IllegalArgumentException("Unexpected data type: " + data.getClass().getName());
			}
			Map map = (Map) data;

			msgType = map.get("tid");
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// when "tid" is missing. A non-String "tid" fails the cast. Each of these lands in the
			// catch below like any other failure.
			CommandType type = CommandType.valueOf((String) msgType);
			TypedHandler handler = handlers.get(type);
			if (handler != null) {
				handler.handle(channelId, map, client);
			} else {
				throw new NullPointerException("No Message Handler defined");
			}
		} catch (Exception ex) {
			// Because msgType is assigned before valueOf runs, an unknown "tid" still appears in
			// this text; the "tid" entry is read again only if msgType was never set.
			String error = getClass().getSimpleName() + ": Message Handling Error: " + ex.getMessage() +
					(client != null ? client.getLoginInfo() : loginInfo) +
					", channelId=" + channelId +
					", msgType=" + ((msgType == null && data != null && data instanceof Map) ? ((Map) data).get("tid") : msgType) +
					", data=" + ((data != null && data instanceof Map) ? Utils.mapToString((Map) data) : data);
			logger.errorWithCause(error, ex);
			if (client != null) {
				client.notifyErrorListeners(error, ex);
			}
		}
	}

	protected void register(TypedHandler handler) {
		handlers.put(handler.getType(), handler);
	}
}
