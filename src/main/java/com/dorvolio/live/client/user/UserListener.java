/*
 * Callbacks for user data arriving in connection messages: a username, one updated user, or a
 * collection of users together with a user id.
 */
package com.dorvolio.live.client.user;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.connection.ConnectionMessage;

import java.util.Collection;

public interface UserListener extends ClientListener {
	void onUsernameReceived(ConnectionMessage message, String username);

	void onUserUpdated(ConnectionMessage message, User2 user);

	void onUsersReceived(ConnectionMessage message, Collection<User2> users, Integer userId);
}
