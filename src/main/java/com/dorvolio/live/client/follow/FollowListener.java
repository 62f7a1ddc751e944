/*
 * Callbacks a follow feature fires for server events: the whole list of followed users, a follow
 * status reported for one user, and a change of that status.
 */
package com.dorvolio.live.client.follow;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.user.User2;

import java.util.Collection;

/**
 * <code>ClientListener</code> interface for following-related
 * server events.
 *
 */

public interface FollowListener extends ClientListener {

	void onFollowedUsersReceived(Collection<? extends User2> users);

	void onFollowStatusReceived(String username, boolean following);

	void onFollowStatusChanged(String username, boolean following);
}
