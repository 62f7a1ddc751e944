/*
 * Base for challenge features that keeps two lag holders in atomic references, one keyed by
 * username and one by game id, which subclasses and callers read and update directly.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;
import com.dorvolio.live.client.lags.GameIdLag;
import com.dorvolio.live.client.lags.UsernameLag;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Challenge manager.
 *
 */

public abstract class AbstractChallengeManager extends AbstractClientFeature<GameSeekListener> implements ChallengeManager {

	private final AtomicReference<UsernameLag> primaryLagRef;
	private final AtomicReference<GameIdLag> secondaryLagRef;

	
	/**
	 * Both references start empty and are never replaced, so the getters hand out the live holders
	 * that other code swaps values into.
	 */
	public AbstractChallengeManager(Client chessClient) {
		super(chessClient);
		primaryLagRef = new AtomicReference<UsernameLag>();
		secondaryLagRef = new AtomicReference<GameIdLag>();
	}

	public AtomicReference<UsernameLag> getPrimaryLag() {
		return primaryLagRef;
	}

	public AtomicReference<GameIdLag> getSecondaryLag() {
		return secondaryLagRef;
	}

}
