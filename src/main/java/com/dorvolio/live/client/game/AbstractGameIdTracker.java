/*
 * Tracks the game ids of a registered user: ids are added one at a time or replaced wholesale,
 * removed one at a time, and cleared on reset; for a guest user both add paths do nothing.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.AbstractClientFeature;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract {@link GameRequestService} implementation
 *
 */

public abstract class AbstractGameIdTracker extends AbstractClientFeature<GameActionListener> implements GameRequestService {

	private Set<Long> gameIds = new HashSet<Long>();

    protected AbstractGameIdTracker() {
		super(null);
	}

	/**
	 * Set semantics make adding an id that is already present a no-op.
	 */
	public void addGameId(Long gameId) {
		if (!getClient().getUser().isGuest()) {
			gameIds.add(gameId);
		}
    }

	public boolean removeGameId(Long gameId) {
		boolean ret = gameIds.remove(gameId);
		
		return ret;
    }

	public abstract void onGamesChanged();

	
	@Override
	public void onReset() {
		gameIds.clear();
	}

	/**
	 * The old ids are cleared only for a non-guest; for a guest the current set is left as it is.
	 */
	public void setGameIds(Collection<Long> gameIds) {
		if (!getClient().getUser().isGuest()) {
			this.gameIds.clear();
			this.gameIds.addAll(gameIds);
		}
    }
}
