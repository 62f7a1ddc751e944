/*
 * Holds one event as delivered to EventListener callbacks: its id, type, title, users, status,
 * event date, server time and extra parameters, plus the local time at which the object was built.
 * Equality and hashing use the id alone, so two snapshots of the same event compare equal even
 * when their other fields differ.
 */
package com.dorvolio.live.client.event;

import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.event.EventType;
import com.dorvolio.live.util.DateTimeUtils;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventInfo {
	private final String id;
	private final EventType type;
	private final String title;
	/**
	 * Users are copied into this list, so later changes to the caller's collection do not show
	 * here; a null collection makes the constructor throw.
	 */
	private final List<User2> users = new LinkedList<User2>();
	private final String status;
	private final Date date;
	private final Date serverTime;
	private final Date clientTime;
	private Map<String, Object> extraParams;

	public EventInfo(String id, EventType type, String title, Collection<User2> users, String status,
					 Date date, Date serverTime, Map<String, Object> extraParams) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.users.addAll(users);
		this.status = status;
		this.date = date;
		this.serverTime = serverTime;
		// Stamped at construction rather than taken from the caller.
		this.clientTime = new Date();
		this.extraParams = extraParams;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		EventInfo eventInfo = (EventInfo) o;

		// The id must not be null, or equals and hashCode throw.
		if (!id.equals(eventInfo.id)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append(" {")
				.append("id=").append(id)
				.append(", type=").append(type)
				.append(", title=").append(title)
				.append(", users=").append(users)
				.append(", status=").append(status)
				.append(", date=").append(date != null ? DateTimeUtils.fromDateTime(date) : null)
				.append(", serverTime=").append(serverTime != null ? DateTimeUtils.fromDateTime(serverTime) : null)
				.append(", clientTime=").append(clientTime != null ? DateTimeUtils.fromDateTime(clientTime) : null)
				.append(", extraParams=").append(extraParams)
				.append("}");
		return builder.toString();
	}
}
