/*
 * Keeps the client's games in three concurrent maps keyed by game id: games being played, games
 * being observed, and per-game details. Games enter through addPlayedGame and addObservedGame and
 * are looked up played-first. On reset, on logout from the Disconnected state and on disconnect,
 * each game is marked inactivated with empty results before its map is emptied. Adding a new
 * played game tells the game-id tracker feature, if one is registered, that the set of games
 * changed. Clock and move lag holders live in atomic references whose reset is left to subclasses.
 */
package com.dorvolio.live.client.game;

import com.dorvolio.live.client.AbstractClientFeature;
import com.dorvolio.live.client.Client;
import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.ClientState;
import com.dorvolio.live.client.lags.GameMoveLag;
import com.dorvolio.live.client.lags.UsernameSetLag;
import com.dorvolio.live.client.server.ServerStats;
import com.dorvolio.live.client.user.UserProfile;
import com.dorvolio.live.common.game.GameState2;
import com.dorvolio.live.common.game.rules.GameResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Game play - related functions.
 *
 */

public abstract class AbstractGameManager extends AbstractClientFeature<GameListener2> implements GameManager {

	private final ConcurrentMap<Long, ClientGame> playedGames = new ConcurrentHashMap<Long, ClientGame>();
	private final ConcurrentMap<Long, GameDetails> gameStates = new ConcurrentHashMap<Long, GameDetails>();
	private final ConcurrentMap<Long, ClientGame> observedGames = new ConcurrentHashMap<Long, ClientGame>();

	/**
	 * Starts true and is not changed anywhere in this class.
	 */
	private volatile boolean loaded = true;
	
	private final AtomicReference<UsernameSetLag> clockLagRef;
	private final AtomicReference<GameMoveLag> moveLagRef;

	public AbstractGameManager(Client chessClient) {
		super(chessClient);
		clockLagRef = new AtomicReference<UsernameSetLag>();
		moveLagRef = new AtomicReference<GameMoveLag>();
	}

    /**
     * True as soon as one played game is not over; a snapshot copy is iterated, so concurrent adds
     * or removals do not disturb the loop. With no played games it returns false.
     */
    @Override
	public boolean isPlaying() {
		for (ClientGame game : getPlayedGames())
			if (!game.isOver())
				return true;
		return false;
    }
	
	/**
	 * Looks up the feature registered under GameRequestService and casts it to
	 * AbstractGameIdTracker; when none is registered, nothing is notified.
	 */
	private void notifyGameCountChanged() {
		final AbstractGameIdTracker idTracker = (AbstractGameIdTracker) getClient().getFeature(GameRequestService.class);
		if (idTracker != null) {
			idTracker.onGamesChanged();
		}
	}

	public AtomicReference<UsernameSetLag> getClockLagRef() {
		return clockLagRef;
	}

	public AtomicReference<GameMoveLag> getMoveLagRef() {
		return moveLagRef;
	}

	/**
	 * Returns a fresh list, so callers may change it or keep iterating while the map changes.
	 */
	public Collection<ClientGame> getPlayedGames() {
		return new ArrayList<ClientGame>(playedGames.values());
	}

	public GameDetails getGameState(Long gameId) {
		return gameStates.get(gameId);
	}

	@Override
	public ClientGame getPlayedGame(Long gameId) {
		return gameId != null ? playedGames.get(gameId) : null;
	}

	@Override
	public ClientGame getObservedGame(Long gameId) {
		return gameId != null ? observedGames.get(gameId) : null;
	}

	/**
	 * Played games take precedence: if the same id is in both maps, the played game is returned. A
	 * null id gives null from both lookups.
	 */
	@Override
	public ClientGame getGame(Long gameId) {
		ClientGame playedGame = getPlayedGame(gameId);

		return (playedGame == null) ? getObservedGame(gameId) : playedGame;
	}

	@Override
	public void updateGame(ClientGame updatedGame, String moveTransport) {
		// Delegates with no current clock and no force flag, leaving how those nulls are handled
		// to updateGameWithClock.
		updateGameWithClock(updatedGame, moveTransport, null, null);
	}

	/*
		Reset Manager. All played, observed games and game states are removed.
     */
	@Override
	public void onReset() {
		ClientConstants.logger.debug("Invalidating Games: user=" + getUsername() + ", playedGames.size=" + playedGames.size() +
				", observedGames.size=" + observedGames.size());
		resetLagRefs();
		finishAllGames(playedGames);
		finishAllGames(observedGames);
		gameStates.clear();
	}

	public abstract void resetLagRefs();

	protected void finishGames(Collection<ClientGame> games, Boolean invalidateLags, Boolean forceUnobserve) {
		for (ClientGame game : games) {
			finishGame(game, invalidateLags, forceUnobserve);
		}
	}

	@Override
	protected void onDisconnected(ClientState oldState) {
		if (oldState == ClientState.Disconnected) {
			// Snapshots are iterated, so the loops are unaffected if finishGame changes the maps;
			// game details are cleared between the played and observed passes.
			finishGames(new ArrayList<ClientGame>(playedGames.values()), false, true);
			gameStates.clear();
			finishGames(new ArrayList<ClientGame>(observedGames.values()), false, true);
		}
	}

	@Override
	public void onUserUpdated(ClientState newState, UserProfile oldUser, ServerStats oldStats) {
		// Game details are dropped whenever the update leaves the client in any state other than
		// Connected.
		if (newState != ClientState.Connected) {
			gameStates.clear();
		}
	}

	@Override
	protected void onLoggedOut(ClientState oldState) {
		// A full reset happens only when the previous state was Disconnected; other logouts leave
		// the games in place.
		if (oldState.ordinal() == ClientState.Disconnected.ordinal()) {
			onReset();
		}
	}

	protected void finishAllGames(ConcurrentMap<Long, ClientGame> games) {
		for (ClientGame game : games.values()) {
			// Each game ends as Inactivated with two NONE results, so anyone still holding the
			// game object sees it as finished after the map drops it.
			List<GameResult> results = new ArrayList<GameResult>(2);
			Collections.addAll(results, GameResult.NONE, GameResult.NONE);
			game.setGameStatus(GameState2.Inactivated);
			game.setResults(results);
		}
		games.clear();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void addObservedGame(ClientGame game) {
		ClientConstants.logger.debug("Adding Observed Game: user=" + getUsername() + ", gameId=" + game.getId());
		observedGames.put(game.getId(), game);
	}

	public void addPlayedGame(ClientGame game) {
		ClientConstants.logger.debug("Adding Played Game: user=" + getUsername() + ", gameId=" + game.getId());
		// put returns null only for an id not yet present, so replacing a game already tracked
		// under the same id does not fire a count change.
		if (playedGames.put(game.getId(), game) == null) {
			notifyGameCountChanged();
		}
	}

	public void putGameState(Long gameId, GameDetails gameState) {
		gameStates.put(gameId, gameState);
	}

}
