/*
 * Tracks one colour's countdown clock on the client in 100 ms units, moving it between Stopped,
 * Waiting and Running as updates arrive through updateRunning, setRunningState or startClock. The
 * constructor classes each clock as the local player's, the opponent's or an observer's. The two
 * non-player kinds get a lag-based starting delay, which they spend in Waiting. Remaining time is
 * computed on each read as clockValue minus the time elapsed since clockStartTime. The readers and
 * updaters call checkWaitingTimeout first, so even a read can switch a Waiting clock to Running.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.game.GameState2;
import com.dorvolio.live.util.TickTimer;

class GameClock2 {
	/**
	 * Extra starting delay given to non-player clocks, used as startingDelay: twice the sum of
	 * both players' lags, or 0 for the player's own clock.
	 */
	private final long delayAllowance;
	private final ClockSide side;
	private final ClientGame game;
	private final boolean white;

	/**
	 * App time in ms when the current span began; 0 means not started, and elapsed time is then
	 * ignored.
	 */
	private long clockStartTime;
	/**
	 * Delay in 100 ms units before a Waiting clock runs; checkWaitingTimeout multiplies it by 100
	 * to compare with elapsed ms.
	 */
	private long startingDelay;
	/**
	 * Makes delayAllowance apply only on the first update that finds this clock running.
	 */
	private boolean delayApplied;

	private ClockState state;
	private long clockValue;

	public GameClock2(ClientGame game, boolean white, String username) {
		this.game = game;
		this.white = white;

		User2 whitePlayer = game.getWhitePlayer();
		User2 blackPlayer = game.getBlackPlayer();

		// The side depends on both this clock's colour and the local user: the user's own colour
		// gives Player, the other colour Opponent, and a user in neither seat Observer.
		if (whitePlayer.getUsername().equals(username)) {
			side = white ? ClockSide.Player : ClockSide.Opponent;
		} else if (blackPlayer.getUsername().equals(username)){
			side = !white ? ClockSide.Player : ClockSide.Opponent;
		} else {
			side = ClockSide.Observer;
		}

		long whiteLag = whitePlayer.getLag() != null ? whitePlayer.getLag().longValue() : 0;
		long blackLag = blackPlayer.getLag() != null ? blackPlayer.getLag().longValue() : 0;

		delayAllowance = side == ClockSide.Player ? 0 : whiteLag * 2 + blackLag * 2;

		delayApplied = false;
		state = ClockState.Stopped;

		clockValue = game.getGameTimeConfig().getBaseTime().intValue();
	}

	/**
	 * Like getRemainingSeconds but also subtracts startingDelay; updateRunning takes this snapshot
	 * before changing state.
	 */
	private long computeRemaining() {
		checkWaitingTimeout();
		long value = clockValue;
		if (state == ClockState.Running && clockStartTime != 0
				&& game.getGameStatus() == GameState2.InProgress) {
			value = clockValue - ((TickTimer.getAppTimeMillis() - clockStartTime) / 100);
		}
		value -= startingDelay;
		// Shows one unit less during the first 100 ms of a running span, e.g. clockValue 600 with
		// 40 ms elapsed gives 600, reported as 599.
		if (value >= clockValue && state == ClockState.Running && game.getGameStatus() == GameState2.InProgress) {
			value--;
		}
		return value >= 0 ? value : 0;
	}

	private ClockState getState() {
		checkWaitingTimeout();
		return state;
	}

	/**
	 * Ignored for the player's own clock. A Stopped to Running change starts the span at now, in
	 * Waiting if a delay is pending; other changes compare the new value with the local remainder
	 * to derive a small delay.
	 */
	private void updateOpponentClock(ClockState oldState, ClockState newState, long remaining, long oldClockValue, long newClockValue, long startingDelay, long clockStart, long now) {
		if (side == ClockSide.Player) {
			return;
		}

		checkWaitingTimeout();

		if (oldState == ClockState.Stopped && newState == ClockState.Running) {
			if (startingDelay <= 0) {
				this.startingDelay = 0;
				state = ClockState.Running;
			} else {
				this.startingDelay = startingDelay;
				state = ClockState.Waiting;
			}
			clockStartTime = now;
			checkWaitingTimeout();
			return;
		}

		// When a running or waiting clock stops, the increment is removed first; e.g. new value
		// 605, increment 0, remaining 600 gives valueDiff 5, kept as startingDelay since it lies
		// between 0 and 100 and both values exceed 100.
		long valueDiff = newClockValue - ((oldState == ClockState.Running || oldState == ClockState.Waiting) &&
				newState == ClockState.Stopped ? getTimeIncrement2() : 0) - remaining;
		boolean hasDelay = valueDiff > 0 && remaining > 100 && newClockValue > 100 && valueDiff < 100;

		clockValue = newClockValue;
		// A Waiting clock keeps its start time and state so its pending delay still runs out in
		// checkWaitingTimeout.
		if (oldState != ClockState.Waiting) {
			clockStartTime = now;
			state = newState;
		}
		this.startingDelay = hasDelay ? valueDiff : 0;

		checkWaitingTimeout();
	}

	/**
	 * Handles only the player's own clock, which never enters Waiting because only
	 * updateOpponentClock sets it. On Running to Stopped it keeps the local remainder rather than
	 * the incoming value.
	 */
	private void updatePlayerClock(ClockState oldState, ClockState newState, long remaining, long newClockValue, long now) {
		if (side != ClockSide.Player) {
			return;
		}

		if (oldState == ClockState.Stopped && newState == ClockState.Stopped) {
			state = newState;
			clockValue = newClockValue;
		} else if (oldState == ClockState.Stopped && newState == ClockState.Running) {
			state = newState;
			clockValue = newClockValue;
			clockStartTime = now;
		} else if (oldState == ClockState.Running && newState == ClockState.Stopped) {
			state = newState;
			clockValue = remaining;
			clockStartTime = now;
		} else if (oldState == ClockState.Running && newState == ClockState.Running) {
			state = newState;
			clockValue = newClockValue;
			clockStartTime = now;
		}
	}

	/**
	 * Promotes a Waiting non-player clock to Running once the delay has passed and its colour is
	 * to move, advancing the start by the delay: start 10000 ms, delay 5 (500 ms), checked at
	 * 10600 ms gives clockStartTime 10500, one unit used.
	 */
	private void checkWaitingTimeout() {
		if (side == ClockSide.Player) {
			return;
		}

		long clockStart = clockStartTime;
		long staringDelay = this.startingDelay * 100;
		ClockState currentState = this.state;
		long now = TickTimer.getAppTimeMillis();
		if (clockStart != 0 && currentState == ClockState.Waiting) {
			User2 user;
			if (white) {
				user = game.getWhitePlayer();
			} else {
				user = game.getBlackPlayer();
			}
			String username = user != null ? user.getUsername() : null;
			if (now - clockStart >= staringDelay && username != null && game.isUserToMove(username)) {
				clockStartTime = clockStart + staringDelay;
				state = ClockState.Running;
			}
		}
	}

	/**
	 * Clamped at 0; elapsed time counts only while Running with a start time and the game in
	 * progress, and startingDelay is not subtracted.
	 */
	public long getRemainingSeconds() {
		checkWaitingTimeout();
		long value = clockValue;
		ClockState currentState = this.state;
		if (currentState == ClockState.Running && clockStartTime != 0
				&& game.getGameStatus() == GameState2.InProgress) {
			value = clockValue - ((TickTimer.getAppTimeMillis() - clockStartTime) / 100);
		}
		if (value >= clockValue && currentState == ClockState.Running && game.getGameStatus() == GameState2.InProgress) {
			value--;
		}
		return value >= 0 ? value : 0;
	}

	/**
	 * Same rule at ms precision; the first-span adjustment removes a full 100 ms.
	 */
	public long getRemainingMillis() {
		checkWaitingTimeout();
		long value = clockValue * 100;
		ClockState currentState = this.state;
		if (currentState == ClockState.Running && clockStartTime != 0
				&& game.getGameStatus() == GameState2.InProgress) {
			value = clockValue * 100 - (TickTimer.getAppTimeMillis() - clockStartTime);
		}
		if (value >= clockValue * 100 && currentState == ClockState.Running && game.getGameStatus() == GameState2.InProgress) {
			value -= 100;
		}
		return value >= 0 ? value : 0;
	}

	public long getTimeIncrement2() {
		return game.getGameTimeConfig().getTimeIncrement().intValue();
	}

	public long getClockValue() {
		return clockValue;
	}

	/**
	 * Restarts timing from now and clears any delay; a Waiting clock becomes Running while a
	 * Stopped one stays Stopped.
	 */
	public void startClock(long clockValue) {
		if (state == ClockState.Waiting) {
			state = ClockState.Running;
		}
		this.clockValue = clockValue;
		this.clockStartTime = TickTimer.getAppTimeMillis();
		this.startingDelay = 0;
		checkWaitingTimeout();
	}

	/**
	 * Sets state and value directly and restarts timing, with no delay or transition logic.
	 */
	public void setRunningState(boolean running, long value) {
		state = running ? ClockState.Running : ClockState.Stopped;
		clockValue = value;
		clockStartTime = TickTimer.getAppTimeMillis();
		startingDelay = 0;
		checkWaitingTimeout();
	}

	public void updateRunning(boolean running, long clockValue) {
		checkWaitingTimeout();

		if (running && !delayApplied) {
			delayApplied = true;
			startingDelay = delayAllowance;
		}

		long now = TickTimer.getAppTimeMillis();
		long clockStart = clockStartTime;
		long oldClockValue = this.clockValue;
		// Taken before any state change, so transitions see the outgoing span's remainder.
		long remaining = computeRemaining();
		long startingDelay = this.startingDelay;

		ClockState oldState = state;
		ClockState newState = running ? ClockState.Running : ClockState.Stopped;

		if (side == ClockSide.Player) {
			updatePlayerClock(oldState, newState, remaining, clockValue, now);
		} else {
			updateOpponentClock(oldState, newState, remaining, oldClockValue,
					clockValue, startingDelay, clockStart, now);
		}
	}

	@Override
	public String toString() {
		String color = white ? "white" : "black";
		// Calls getState and getRemainingSeconds, which can switch a Waiting clock to Running.
		return new StringBuilder(getClass().getSimpleName()).append('{')
				.append("gameId=").append(game.getId()).append(", ")
				.append("type=").append(side).append(", ")
				.append("status=").append(getState()).append(", ")
				.append(color).append("Clock=").append(clockValue).append('/').append(getRemainingSeconds())
				.append(", startingDelay=").append(startingDelay)
				.append('}').toString();
	}

	private enum ClockSide {
		Player,
		Opponent,
		Observer
	}

	/**
	 * Waiting marks a non-player clock that is started but still held for its starting delay.
	 */
	private enum ClockState {
		Stopped,
		Waiting,
		Running
	}
}
