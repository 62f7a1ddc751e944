package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.common.CommandType;

import java.util.Map;

import static com.dorvolio.live.tools.Assert.assertNotNull;
import static com.dorvolio.live.tools.Assert.assertTrue;

/**
 * Handles standard single entity messages i.e. with standard structure data: {"tid":CommandType, SUB_TYPE:Entity}
 *
 */
public abstract class SingleEntityHandler<Entity> extends BaseTypedHandler {
	private final EntityParser<Entity> parser;

	/**
	 * @param type    the type of CometD message to handle.
	 * @param subType the type of CometD message payload entity.
	 * @param parser  payload entity parser to be invoked on the payload entity.
	 */
	protected SingleEntityHandler(CommandType type, String subType, EntityParser<Entity> parser) {
		super(type, subType);
		this.parser = parser;
	}

	/**
	 * @param channelId the channel that received the message.
	 * @param msg       CometD message received.
	 * @param client    owner client instance.
	 */
	@Override
	public void handle(String channelId, Map msg, CometDClientFacade client) {
		// The payload sits under the subtype key and is expected to be a non-null Map before it
		// reaches the parser.
		Object entityMsg = msg.get(getSubType());
		assertNotNull(entityMsg);
		assertTrue(entityMsg instanceof Map);

		// Parser exceptions are not caught here. Under RoutingHandler they are logged and reported
		// there, and onEntity is skipped.
		Entity entity = parser.parse(entityMsg, client);
		onEntity(channelId, entity, client);
	}

	/**
	 * Called to notify the application about successful parsing of CometD message payload entity.
	 *
	 * @param channelId the channel that received the message.
	 * @param entity    parsed entity.
	 * @param client    owner client instance.
	 */
	protected abstract void onEntity(String channelId, Entity entity, CometDClientFacade client);
}
