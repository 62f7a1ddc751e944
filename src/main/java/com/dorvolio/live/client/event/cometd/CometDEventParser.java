/*
 * Turns one raw event map into an EventInfo. It reads a fixed set of keys and parses each
 * participant entry into a User2 keyed by username. Any other keys are gathered as extra
 * parameters. The two date strings go through the inherited parseDateTime, and the type string is
 * mapped to an EventType constant.
 */
package com.dorvolio.live.client.event.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.event.EventInfo;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.event.EventType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * <code>Cometd</code>-related implementation of {@link MessageParsers} which
 * provides parsing of the event data to {@link EventInfo} class. Messages
 * parsers include:
 * <ul>
 * <li>{@link #parseEvent(Object, com.dorvolio.live.client.cometd.CometDClientFacade)}
 * {@link EventInfo} parser.</li>
 * </ul>
 */
public class CometDEventParser extends MessageParsers {
	public static EventInfo parseEvent(Object data, CometDClientFacade client) {
		// data must be a Map; anything else throws ClassCastException here.
		Map eventMap = (Map) data;

		String name = (String) eventMap.get("type");
		String identifier = (String) eventMap.get("id");
		String title = (String) eventMap.get("title");
		// Participants must arrive as an Object[]; a List under "users" fails this cast.
		Object[] participants = (Object[]) eventMap.get("users");
		String status = (String) eventMap.get("status");

		String dateStr = (String) eventMap.get("date");
		String serverTimeStr = (String) eventMap.get("servertime");

		// Insertion order follows the payload. A repeated username replaces the earlier user's
		// value but keeps its first position.
		Map<String, User2> users = new LinkedHashMap<String, User2>();
		if (participants != null && participants.length > 0) {
			for (Object userData : participants) {
				User2 user = CometdUserParser.parseUser(userData);
				users.put(user.getUsername(), user);
			}
		}

		// These keys must match the ones read above, or a consumed field would also appear in the
		// extra parameters.
		Set knownKeys = new HashSet();
		knownKeys.add("type");
		knownKeys.add("id");
		knownKeys.add("title");
		knownKeys.add("users");
		knownKeys.add("status");
		knownKeys.add("servertime");
		knownKeys.add("date");

		Map additionalParams = new HashMap();
		for (Object key : eventMap.keySet()) {
			// Keys are compared by toString. A payload with "type", "id" and "location" yields
			// extra parameters holding only "location".
			if (!knownKeys.contains(key.toString())) {
				additionalParams.put(key.toString(), eventMap.get(key));
			}
		}

		String username = client.getUsername();
		// The client's username and a method/field label pair go with each date string to the
		// inherited parser.
		Date date = parseDateTime(dateStr, username, "parsePublicEvent", "date");
		Date serverTime = parseDateTime(serverTimeStr, username, "parsePublicEvent", "servertime");

		// The type is upper-cased with Locale.ROOT, so "abc" becomes "ABC" whatever the default
		// locale. A missing type throws NullPointerException, and a name matching no constant
		// throws IllegalArgumentException. An event with no extra keys gets null rather than an
		// empty map.
		return new EventInfo(identifier,
				Enum.valueOf(EventType.class, name.toUpperCase(java.util.Locale.ROOT)),
				title,
				users.values(),
				status,
				date,
				serverTime,
				additionalParams.isEmpty() ? null : additionalParams);
	}
}
