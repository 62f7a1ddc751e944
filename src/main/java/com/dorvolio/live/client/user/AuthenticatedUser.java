/*
 * A User2 whose username is the authentication key itself, with the key also kept in its own field
 * for getAuthKey. Guest status is read from the membership level, and both describe and
 * describeFields put the key first.
 */
package com.dorvolio.live.client.user;

import com.dorvolio.live.common.user.MembershipLevel;

/**
 * <code>User</code> extension which holds an authentication key.
 */
public class AuthenticatedUser extends User2 {

	private String authKey;

	/**
	 * @param authKey authentication key, must not be <code>null</code> or empty
	 */
	public AuthenticatedUser(String authKey) {
		// The superclass constructor validates the same key as a username first, so a null or
		// empty key fails there, with the username messages.
		super(authKey);
		if (authKey == null)
			throw new NullPointerException("Authentication Key expected");
		if (authKey.length() == 0)
			throw new IllegalArgumentException("Authentication Key expected");

		this.authKey = authKey;
	}

	@Override
	public String describe() {
		final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
		sb.append("authKey=").append(authKey).append(", ");
		sb.append("username=").append(getUsername()).append(", ");
		sb.append("ratings=").append(getRatings());
		sb.append('}');
		return sb.toString();
	}

	public boolean isGuest() {
		// Returns false when the membership level is unset (null).
		return getMembershipLevel() == MembershipLevel.Guest;
	}

	public String getAuthKey() {
		return authKey;
	}

	@Override
	protected String describeFields() {
		final StringBuilder sb = new StringBuilder();
		sb.append("authKey=").append(authKey).append(", ");
		sb.append(super.describeFields());
		return sb.toString();
	}
}
