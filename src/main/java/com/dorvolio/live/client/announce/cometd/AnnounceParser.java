/*
 * Converts announcement maps into Announcement values, either directly or through an EntityParser
 * that array handlers can use per element.
 */
package com.dorvolio.live.client.announce.cometd;

import com.dorvolio.live.client.announce.Announcement;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.EntityParser;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.announce.AnnounceType;

import java.util.Map;

public class AnnounceParser extends MessageParsers {


	/**
	 * Adapter that lets EntityArrayHandler parse array elements; each element is cast to Map
	 * before delegating to parse.
	 */
	public static final EntityParser<Announcement> announceParser = new EntityParser<Announcement>() {

		@Override
		public Announcement parse(Object entity, CometDClientFacade cometDClientFacade) {
			return AnnounceParser.parse((Map) entity, cometDClientFacade);
		}
	};

	public static Announcement parse(Map mapData, CometDClientFacade facade) {
		Object from = mapData.get("from");
		String type = (String) mapData.get("type");
		String txt = (String) mapData.get("txt");
		String codeMessage = (String) mapData.get("codemessage");
		Object object = mapData.get("object");

		User2 fromUser = null;
		// A missing from entry leaves the sender null instead of calling the user parser.
		if (from != null) {
			fromUser = CometdUserParser.parseUser(from);
		}

		// The type string is matched against AnnounceType names without regard to case. What a
		// null or unknown name yields is decided by fromNameIgnoreCase.
		AnnounceType type2 = AnnounceType.fromNameIgnoreCase(type);
		return new Announcement(type2, fromUser, txt, codeMessage, object);
	}
}
