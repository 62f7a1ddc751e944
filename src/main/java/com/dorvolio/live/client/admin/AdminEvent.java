/*
 * Immutable record of one admin action parsed from a server message, holding the chess group,
 * sender, target, reason, text and period, with a log-oriented toString.
 */
package com.dorvolio.live.client.admin;

import com.dorvolio.live.client.user.User2;

public class AdminEvent {

	private final Long chessGroupId;
	private final User2 sender;
	private final User2 target;
	private final String reason;
	private final String txt;
	private final Long period;

	public AdminEvent(Long chessGroupId, User2 sender, User2 target, String reason, String txt, Long period) {
		this.chessGroupId = chessGroupId;
		this.sender = sender;
		this.target = target;
		this.reason = reason;
		this.txt = txt;
		this.period = period;
	}

	@Override
	public String toString() {
		// Users are printed by username only, and a null sender or target prints as null. Reason
		// and txt come last, after period.
		return getClass().getSimpleName() + "{" +
				"chessGroupId=" + chessGroupId +
				", sender=" + (sender != null ? sender.getUsername() : null) +
				", target=" + (target != null ? target.getUsername() : null) +
				", period=" + period +
				", reason=" + reason +
				", txt=" + txt +
				'}';
	}
}
