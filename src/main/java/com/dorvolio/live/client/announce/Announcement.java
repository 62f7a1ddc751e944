/*
 * Immutable value for one server announcement, holding its type, an optional sender, the text, a
 * code message and an untyped payload kept as received.
 */
package com.dorvolio.live.client.announce;

import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.announce.AnnounceType;

public class Announcement {

	private final AnnounceType type;
	private final User2 from;
	private final String txt;
	private final String codeMessage;
	/**
	 * Holds the raw message value uninterpreted, so its runtime type depends on what the server
	 * sent.
	 */
	private final Object object;

	public Announcement(AnnounceType type, User2 from, String txt, String codeMessage, Object object) {
		this.type = type;
		this.from = from;
		this.txt = txt;
		this.codeMessage = codeMessage;
		this.object = object;
	}

	@Override
	public String toString() {
		// from is printed through User2.toString, not by username as in AdminEvent.
		return "{type=" + type +
				", from=" + from +
				", txt='" + txt + '\'' +
				", codeMessage=" + codeMessage +
				", object=" + object +
				'}';
	}
}
