/*
 * Turns a raw admin message map into an AdminEvent, parsing the nested sender and target maps into
 * User2 values.
 */
package com.dorvolio.live.client.admin.cometd;

import com.dorvolio.live.client.admin.AdminEvent;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;

import java.util.Map;

public class AdminEventParser extends MessageParsers {

	public static AdminEvent parse(Object messageData) {
		// Each cast throws ClassCastException if the payload or a field has another type, while
		// absent keys give null.
		Map map = (Map) messageData;
		Long chessGroupId = (Long) map.get("chessgroupid");
		Map userMapFrom = (Map) map.get("from");
		Map userMapTo = (Map) map.get("to");
		String reason = (String) map.get("reason");
		String txt = (String) map.get("txt");
		Long period = (Long) map.get("period");

		User2 from = null;
		User2 to = null;

		if (userMapFrom != null) {
			from = CometdUserParser.parseUser(userMapFrom);
		}
		// The target is parsed without the null check the sender gets, so a message with no to
		// entry passes null to parseUser.
		to = CometdUserParser.parseUser(userMapTo);

		return new AdminEvent(chessGroupId, from, to, reason, txt, period);
	}
}
