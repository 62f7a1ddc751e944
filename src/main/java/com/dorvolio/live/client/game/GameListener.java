package com.dorvolio.live.client.game;

import com.dorvolio.live.client.ClientListener;

/**
 * Callbacks for a game's lifecycle, results and clock changes. Every method receives the
 * ClientGame the event concerns.
 */
public interface GameListener extends ClientListener {
	void onGameStarted(ClientGame game);

	void onGameEnded(ClientGame game);

	/**
	 *
	 * @param game Game that was aborted
	 * @param playerIdx Starting with 0
	 * @param byUsername Who aborted
	 */
	void onGameAborted(ClientGame game, int playerIdx, String byUsername);

	/**
	 *
	 * @param game  Game that was drawn
	 * @param playerIdx Starting with 0
	 * @param byUsername Who offered draw
	 */
	void onGameDrawn(ClientGame game, int playerIdx, String byUsername);

	void onGameCreated(ClientGame game);

	void onGameUpdated(ClientGame game);

	void onGameRemoved(ClientGame game);

	/**
	 *
	 * @param game Game that is over
	 * @param playerIdx who resigned
	 * @param byUsername who resigned
	 */
	void onOpponentResigned(ClientGame game, int playerIdx, String byUsername);

	/**
	 * Called when game clock values needs to be updated in UI or clock state is changed.
	 *
	 * @param game Game with clock changed
	 */
	void onGameClockChanged(ClientGame game);
}
