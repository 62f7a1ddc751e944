/*
 * Callback for listeners that are told the server's user and game counts have changed.
 */
package com.dorvolio.live.client.server;

import com.dorvolio.live.client.ClientListener;

public interface ServerCountsListener extends ClientListener {
	
	public void onCountsChanged(int usersCount, int gamesCount);
	
}
