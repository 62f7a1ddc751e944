/*
 * Callbacks for batched user updates: one changed user with a timestamp, users added, users
 * removed, and users listed under a group name.
 */
package com.dorvolio.live.client.user;

import com.dorvolio.live.client.ClientListener;

import java.util.Collection;

public interface UserBatchListener extends ClientListener {
	void onUserChanged(User2 user, Long timestamp);

	void onUsersAdded(Collection<User2> users);

	void onUsersByGroup(String groupName, Collection<User2> user2);

	void onUsersRemoved(Collection<User2> users);
}
