package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.common.CommandType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.dorvolio.live.tools.Assert.assertNotNull;
import static com.dorvolio.live.tools.Assert.assertTrue;

/**
 * Handles standard array entities i.e. with standard structure data: {"tid":CommandType, SUB_TYPE:[Entity1, Entity2,...]}
 *
 */
public abstract class EntityArrayHandler<Entity> extends BaseTypedHandler implements ClientConstants {
	private final EntityParser<Entity> parser;

	/**
	 * @param type    the type of CometD message to handle.
	 * @param subType the type of CometD message payload entity.
	 * @param parser  payload entity parser to be invoked on the payload entities.
	 */
	protected EntityArrayHandler(CommandType type, String subType, EntityParser<Entity> parser) {
		super(type, subType);
		this.parser = parser;
	}

	/**
	 * Null or empty input yields the shared immutable empty list. Each entity is parsed on its
	 * own: one that throws is reported to error listeners and dropped. The result may then be
	 * shorter than the input, but it keeps the order of the rest.
	 */
	private List<Entity> parseEntities(Object[] rawEntities, CometDClientFacade client) {
		if (rawEntities == null || rawEntities.length == 0) {
			return Collections.emptyList();
		}

		List<Entity> entities = new ArrayList<Entity>();
		for (Object rawEntity : rawEntities) {
			try {
				entities.add(parser.parse(rawEntity, client));
			} catch (Exception e) {
				client.notifyErrorListeners("Cannot parse entity: " + client.getLoginInfo() + ", entity=" + rawEntity, e);
			}
		}
		return entities;
	}

	/**
	 * @param channelId the channel that received the message.
	 * @param msg       CometD message received.
	 * @param client    owner client instance.
	 */
	@Override
	public void handle(String channelId, Map msg, CometDClientFacade client) {
		// The payload must be an array stored under the subtype key.
		Object entities = msg.get(getSubType());
		assertNotNull(entities);
		assertTrue(entities.getClass().isArray());

		List<Entity> entityList = parseEntities((Object[])entities, client);
		// Called even when every entity failed, in which case the list is empty.
		onEntities(channelId, entityList, client);
	}

	/**
	 * Called to notify the application about successful parsing of CometD message payload entities.
	 *
	 * @param channelId the channel that received the message.
	 * @param entities    parsed entities.
	 * @param client    owner client instance.
	 */
	protected abstract void onEntities(String channelId, List<Entity> entities, CometDClientFacade client);
}
