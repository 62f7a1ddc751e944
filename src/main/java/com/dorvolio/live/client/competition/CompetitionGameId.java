/*
 * Identifies one game within one competition and carries the standings and results sent with it.
 * equals and hashCode rest on the two ids only.
 */
package com.dorvolio.live.client.competition;

import java.util.List;

import static com.dorvolio.live.tools.Assert.assertNotNull;

public abstract class CompetitionGameId {
	private final Long competitionId;
	private final Long gameId;
	private final List<? extends CompetitionParticipant> standings;
	private final List<String> results;

	/**
	 * Both ids must be non-null because equals and hashCode dereference them. The lists may be
	 * null and are stored as given.
	 */
	protected CompetitionGameId(Long competitionId, Long gameId, List<? extends CompetitionParticipant> standings, List<String> results) {
		assertNotNull(competitionId);
		assertNotNull(gameId);

		this.competitionId = competitionId;
		this.gameId = gameId;
		this.standings = standings;
		this.results = results;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CompetitionGameId that = (CompetitionGameId) o;

		return gameId.equals(that.gameId) && competitionId.equals(that.competitionId);
	}

	@Override
	public int hashCode() {
		// Combines the two id hashes as 31 times the competition hash plus the game hash: ids 2
		// and 7 (Long hashes 2 and 7) give 69.
		return competitionId.hashCode() * 31 + gameId.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" +
				"competitionId=" + competitionId +
				", gameId=" + gameId +
				", standings=" + standings +
				", results=" + results +
				'}';
	}
}
