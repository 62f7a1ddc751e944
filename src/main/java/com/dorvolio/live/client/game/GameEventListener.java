/*
 * Callbacks for game lifecycle events from the server; six of the seven pass the two users
 * involved plus a server message code, while the connection event passes a connected flag and a
 * code.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.ServerMessageCode;

/**
 * <code>ClientListener</code> interface for game-related server events.
 *
 */
	
public interface GameEventListener extends ClientListener {


	void onGameStarted(User2 user1, User2 user2, ServerMessageCode code);

	void onGameEnded(User2 user1, User2 user2, ServerMessageCode code);

	void onConnectionChanged(boolean connected, ServerMessageCode code);

	void onGameRematch(User2 user1, User2 user2, ServerMessageCode code);

	void onGameDeclined(User2 user1, User2 user2, ServerMessageCode code);

	void onGameTimeoutNotice(User2 user1, User2 user2, ServerMessageCode code);

	void onGameUpdated(User2 user1, User2 user2, ServerMessageCode code);
	
}
