/*
 * Immutable record of one game in a team match: its id, the player names and the scores. Two
 * instances are equal whenever their game ids are equal, whatever their names or scores.
 */
package com.dorvolio.live.client.competition.teammatch;

import com.dorvolio.live.tools.Assert;

import java.util.Collections;
import java.util.List;

public class TeamMatchGameInfo {
	private final Long gameId;

	private final List<String> playerNames;

	private final List<Double> scores;

	public TeamMatchGameInfo(Long gameId, List<String> playerNames, List<Double> scores) {
		// A game id is required, since equals and hashCode both rely on it.
		Assert.assertNotNull(gameId);

		this.gameId = gameId;
		// Callers get read-only views of the lists passed in; a null list throws
		// NullPointerException here.
		this.playerNames = Collections.unmodifiableList(playerNames);
		this.scores = Collections.unmodifiableList(scores);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TeamMatchGameInfo that = (TeamMatchGameInfo) o;

		return gameId.equals(that.gameId);
	}

	@Override
	public int hashCode() {
		return gameId.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{gameId=" + gameId + ", playerNames=" + playerNames + ", scores=" + scores + "}";
	}
}
