package com.dorvolio.live.client.examine;

import com.dorvolio.live.client.ClientListener;

import java.util.Collection;

/**
 * Receives the session list and active-state changes from an ExamineSessionManager.
 */
public interface ExamineSessionListener extends ClientListener {
	/**
	 * Called when examine sessions are received
	 *
	 * @param sessions  list of examine sessions
	 */
	void onFeedList(Collection<ExamineSession> sessions);

	/**
	 * Called when the active state changes
	 * @param active active state
	 */
	void onFeedResult(boolean active);
}
