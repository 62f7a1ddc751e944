/*
 * Base for routers that dispatch on message type. It also nests a handler base whose own parse
 * method is applied to every element of the array stored under its sub-type key.
 */
package com.dorvolio.live.client.cometd.handlers;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.common.CommandType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dorvolio.live.tools.Assert.assertNotNull;
import static com.dorvolio.live.tools.Assert.assertTrue;

public abstract class RouterBase extends RoutingHandler {
	protected RouterBase(TypedHandler... initialHandlers) {
		super(initialHandlers);
	}

	public static abstract class ArrayEntityParser<Entity> extends BaseTypedHandler implements EntityParser<Entity> {

		protected ArrayEntityParser(CommandType type, String subType) {
			super(type, subType);
		}

		/**
		 * Asserts the sub-type entry exists and is an object array, and returns an empty list for
		 * an empty array. A parse failure on any element propagates out of this method rather than
		 * being reported and skipped.
		 */
		protected List<Entity> parseEntities(String channelId, Map map, CometDClientFacade client) {
			Object array = map.get(getSubType());
			assertNotNull(array);
			assertTrue(array.getClass().isArray());
			Object[] arr = (Object[]) array;
			List<Entity> entitys = new ArrayList<Entity>(arr.length);
			for (Object rawCompetition : arr) {
				entitys.add(parse(rawCompetition, client));
			}
			return entitys;
		}

	}

}
