/*
 * Callbacks for seek events from the server. Most identify the seek by its id, six add a server
 * reason code, and the expired and joined events also name the opponent; one reports a bad
 * opponent name, and the last two deliver a single new seek or a whole batch.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientListener;
import com.dorvolio.live.common.ServerMessageCode;

import java.util.Collection;

/**
 * <code>ClientListener</code> interface for game seek-related
 * server events.
 *
 */

public interface GameSeekListener extends ClientListener {
	
	void onSeekNameError(String to, ServerMessageCode reasonCode);

	void onSeekRemoved(Long seekId);
	
	void onSeekCancelled(Long seekId, ServerMessageCode reasonCode);
	
	void onSeekExpired(Long seekId, String opponent, ServerMessageCode reasonCode);
	
	void onSeekJoined(Long seekId, String opponent, ServerMessageCode reasonCode);

	void onSeekAccepted(Long seekId, ServerMessageCode reasonCode);
	
	void onSeekRejected(Long seekId, ServerMessageCode reasonCode);

	void onSeekAdded(GameSeek seek);

	void onSeekError(Long gameId, String errorDescription);

	void onSeeksReceived(Collection<GameSeek> seeks);
}
