/*
 * Contract for the feature that tracks played and observed games: lookups by id, finishing or
 * removing a game, and applying moves, aborts, timeouts, chat and updates, the last optionally
 * with a current clock and a force flag.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.util.Period;

/**
 * <code>ClientFeature</code> managing games.
 *
 */

public interface GameManager extends ClientFeature<GameListener2> {

	boolean isPlaying();

	ClientGame getObservedGame(Long gameId);

	ClientGame getPlayedGame(Long gameId);

	ClientGame getGame(Long gameId);

	void finishGame(ClientGame game, Boolean invalidateLags, Boolean forceUnobserve);

	void removeGame(Long gameId);

	void onGameMove(ClientGame game, String moveTransport);

	void onGameAbort(ClientGame game, String reason);

	void onGameTimeout(ClientGame game, String reason);

	void updateGame(ClientGame updatedGame, String moveTransport);

	void updateGameWithClock(ClientGame game, String moveTransport, Period currentClock, Boolean forceApplyMove);

	void onGameChat(ClientGame game, String comment);

}
