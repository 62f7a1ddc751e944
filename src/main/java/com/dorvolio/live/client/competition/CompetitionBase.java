/*
 * Extends the common competition data with status, players, paged standings and games, and the
 * user's own standing. copyFrom merges another instance into this one field by field, skipping
 * nulls so a partial update keeps earlier values. appendFields adds these fields after the
 * parent's in the toString text. The self-referencing CCopy type lets copyFrom accept the concrete
 * subclass, and CUS is the element type of standings.
 */
package com.dorvolio.live.client.competition;

import com.dorvolio.live.common.competition.CompetitionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CompetitionBase<CCopy extends CompetitionBase<CCopy, CUS>, CUS> extends CompetitionData<CCopy> {
	private List<String> players;
	private CompetitionParticipant userStanding;

	private Integer standingsCount;
	private Integer gamesCount;

	private Integer standingsPageSize;
	private Integer gamesPageSize;

	/**
	 * Both version maps are stored and returned by reference, and copyFrom copies the reference,
	 * so a change made through a getter is seen by every instance sharing the map.
	 */
	private Map<Integer, Integer> standingsPageVersions;
	private Map<Integer, Integer> gamesPageVersions;

	private List<CUS> standings;
	/**
	 * Wildcard lets setGames accept a list of any CompetitionGameId subtype; getGames widens it by
	 * copying into a new List<CompetitionGameId>.
	 */
	private List<? extends CompetitionGameId> games;

	private CompetitionStatus status;

	@Override
	protected void appendFields(StringBuilder sb, String startDelim, String delim) {
		super.appendFields(sb, startDelim, delim);

		sb.append(delim).append("status=").append(status);
		sb.append(delim).append("players=").append(players);

		sb.append(delim).append("standingsCount=").append(standingsCount);
		sb.append(delim).append("gamesCount=").append(gamesCount);

		sb.append(delim).append("standingsPageSize=").append(standingsPageSize);
		sb.append(delim).append("gamesPageSize=").append(gamesPageSize);

		sb.append(delim).append("standingsPageVersions=").append(standingsPageVersions);
		sb.append(delim).append("gamesPageVersions=").append(gamesPageVersions);

		sb.append(delim).append("userStanding=").append(userStanding);
		sb.append(delim).append("standings=").append(standings);
		sb.append(delim).append("games=").append(games);
	}

	public List<CompetitionGameId> getGames() {
		return games != null ? new ArrayList<CompetitionGameId>(games) : null;
	}

	public Integer getGamesCount() {
		return gamesCount;
	}

	public Integer getGamesPageSize() {
		return gamesPageSize;
	}

	public Map<Integer, Integer> getGamesPageVersions() {
		return gamesPageVersions;
	}

	public List<String> getPlayers() {
		return players;
	}

	/**
	 * Returns a new list on each call, so adding or removing elements leaves this instance
	 * unchanged, though the elements themselves are shared. By contrast, players is returned
	 * as-is.
	 */
	public List<CUS> getStandings() {
		return standings != null ? new ArrayList<CUS>(standings) : null;
	}

	public Integer getStandingsCount() {
		return standingsCount;
	}

	public Integer getStandingsPageSize() {
		return standingsPageSize;
	}

	public Map<Integer, Integer> getStandingsPageVersions() {
		return standingsPageVersions;
	}

	public CompetitionStatus getStatus() {
		return status;
	}

	public CompetitionParticipant getUserStanding() {
		return userStanding;
	}

	public void setGames(List<? extends CompetitionGameId> games) {
		this.games = games;
	}

	public void setGamesCount(Integer gamesCount) {
		this.gamesCount = gamesCount;
	}

	public void setGamesPageSize(Integer gamesPageSize) {
		this.gamesPageSize = gamesPageSize;
	}

	public void setGamesPageVersions(Map<Integer, Integer> gamesPageVersions) {
		this.gamesPageVersions = gamesPageVersions;
	}

	public void setPlayers(List<String> players) {
		this.players = players;
	}

	public void setStandings(List<CUS> standings) {
		this.standings = standings;
	}

	public void setStandingsCount(Integer standingsCount) {
		this.standingsCount = standingsCount;
	}

	public void setStandingsPageSize(Integer standingsPageSize) {
		this.standingsPageSize = standingsPageSize;
	}

	public void setStandingsPageVersions(Map<Integer, Integer> standingsPageVersions) {
		this.standingsPageVersions = standingsPageVersions;
	}

	public void setStatus(CompetitionStatus status) {
		this.status = status;
	}

	public void setUserStanding(CompetitionParticipant userStanding) {
		this.userStanding = userStanding;
	}

	/**
	 * Calls copyCommonFrom first for the inherited fields. A null in other never clears a field
	 * here, so an update without standings keeps the old list. Lists are copied into fresh
	 * ArrayLists, while userStanding and the version maps are shared.
	 */
	public void copyFrom(CCopy other) {
		super.copyCommonFrom(other);

		if (other.getStatus() != null) {
			setStatus(other.getStatus());
		}
		if (other.getPlayers() != null) {
			setPlayers(new ArrayList<String>(other.getPlayers()));
		}
		if (other.getStandings() != null) {
			setStandings(new ArrayList<CUS>(other.getStandings()));
		}
		if (other.getGames() != null) {
			setGames(new ArrayList<CompetitionGameId>(other.getGames()));
		}
		if (other.getUserStanding() != null) {
			setUserStanding(other.getUserStanding());
		}

		if (other.getStandingsCount() != null) {
			setStandingsCount(other.getStandingsCount());
		}
		if (other.getGamesCount() != null) {
			setGamesCount(other.getGamesCount());
		}
		if (other.getStandingsPageSize() != null) {
			setStandingsPageSize(other.getStandingsPageSize());
		}
		if (other.getGamesPageSize() != null) {
			setGamesPageSize(other.getGamesPageSize());
		}
		if (other.getStandingsPageVersions() != null) {
			setStandingsPageVersions(other.getStandingsPageVersions());
		}
		if (other.getGamesPageVersions() != null) {
			setGamesPageVersions(other.getGamesPageVersions());
		}
	}
}
