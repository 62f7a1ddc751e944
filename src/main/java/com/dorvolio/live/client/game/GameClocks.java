/*
 * Pairs a white and a black clock for one game and routes server updates and UI reads to them.
 * Every public method is synchronized on this instance, so both clocks are updated and read under
 * one lock. Returned lists hold white first, then black, matching the order of the incoming clocks
 * list.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.common.game.GameState2;

import java.util.ArrayList;
import java.util.List;

public class GameClocks {

	private final ClientGame game;

	private final GameClock2 whiteClock;
	private final GameClock2 blackClock;

	public GameClocks(ClientGame game, String username) {
		this.game = game;

		whiteClock = new GameClock2(game, true, username);
		blackClock = new GameClock2(game, false, username);
	}

	/**
	 * A user index of 0 selects white; any other index selects black.
	 */
	public synchronized void setTime(String turnUsername, long remainingSeconds) {
		if (game.getUserIndex(turnUsername) == 0) {
			whiteClock.startClock(remainingSeconds);
		} else {
			blackClock.startClock(remainingSeconds);
		}
	}

	public synchronized List<Long> getRemainingSeconds() {
		List<Long> values = new ArrayList<Long>();
		values.add(whiteClock.getRemainingSeconds());
		values.add(blackClock.getRemainingSeconds());
		return values;
	}

	public synchronized List<Long> getRemainingMillis() {
		List<Long> values = new ArrayList<Long>();
		values.add(whiteClock.getRemainingMillis());
		values.add(blackClock.getRemainingMillis());
		return values;
	}

	public synchronized List<Long> getClockValues() {
		List<Long> values = new ArrayList<Long>();
		values.add(whiteClock.getClockValue());
		values.add(blackClock.getClockValue());
		return values;
	}

	/**
	 * Derives the running clock from the game's move count and passes each clock's current value
	 * back, so only the running flag changes. An even count runs white, e.g. move count 3 runs
	 * black, and neither runs unless the game is in progress.
	 */
	public synchronized void refreshClocks() {
		boolean isBlackTurn = game.getMoveCount() % 2 == 1;
		boolean isWhiteRunning = game.getGameStatus() == GameState2.InProgress && !isBlackTurn;
		boolean isBlackRunning = game.getGameStatus() == GameState2.InProgress && isBlackTurn;

		whiteClock.updateRunning(isWhiteRunning, whiteClock.getClockValue());
		blackClock.updateRunning(isBlackRunning, blackClock.getClockValue());
	}

	public synchronized void updateFromGame(GameDetails gameDetails, boolean isHardSync) {
		boolean isBlackTurn = gameDetails.moveCount % 2 == 1;

		boolean isWhiteRunning = gameDetails.gameStatus == GameState2.InProgress && !isBlackTurn;
		boolean isBlackRunning = gameDetails.gameStatus == GameState2.InProgress && isBlackTurn;

		long whiteClockValue = gameDetails.clocks.get(0);
		long blackClockValue = gameDetails.clocks.get(1);

		// A hard sync overwrites both clocks directly; otherwise updateRunning applies the lag
		// delay and transition rules.
		if (isHardSync) {
			whiteClock.setRunningState(isWhiteRunning, whiteClockValue);
			blackClock.setRunningState(isBlackRunning, blackClockValue);
		} else {
			whiteClock.updateRunning(isWhiteRunning, whiteClockValue);
			blackClock.updateRunning(isBlackRunning, blackClockValue);
		}
	}

	@Override
	public synchronized String toString() {
		return new StringBuilder("Game Clock Info: gameId=" + game.getId())
				.append(':').append("\n  White: player=").append(game.getWhitePlayer().getUsername())
				.append(", clock=").append(whiteClock)
				.append("\n  Black: player=").append(game.getBlackPlayer().getUsername())
				.append(", clock=").append(blackClock)
				.toString();
	}

}
