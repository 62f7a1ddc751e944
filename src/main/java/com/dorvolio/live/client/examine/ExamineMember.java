/*
 * Pairs a user with an examine role and a muted flag. Identity rests on the user alone, so a
 * member whose role or muting changes still equals its earlier instance.
 */
package com.dorvolio.live.client.examine;

import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.examine.ExamineRole;

/**
 * <code>ExamineMember</code> encapsulate logic for <code>User</code> info depending on examine role.
 */
public class ExamineMember {
	private User2 user;
	private ExamineRole role;
	private Boolean muted;

	public ExamineMember(User2 user, ExamineRole role, Boolean muted) {
		// equals, hashCode and toString all dereference user, so null is refused at construction.
		if (user == null) {
			throw new NullPointerException("User must not be null");
		}

		this.user = user;
		this.role = role;
		this.muted = muted;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ExamineMember that = (ExamineMember) o;
		// Role and muted are ignored; the same user with different roles compares equal.
		return this.user.equals(that.user);

	}

	@Override
	public int hashCode() {
		return user.hashCode();
	}

	@Override
	public String toString() {
		// A null role is printed as the text "Exited/Disconnected/Kicked-out".
		return new StringBuilder(this.getClass().getSimpleName())
				.append("{")
				.append("user=").append(user.getUsername()).append(", ")
				.append("role=").append(role != null ? role : "Exited/Disconnected/Kicked-out").append(", ")
				.append("muted=").append(muted)
				.append('}')
				.toString();
	}
}
