package com.dorvolio.live.client.competition.teammatch;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * One standing for each group plus the game list; any field stays null until set.
 */
@Getter
@Setter
public class TeamMatchDetails {
	/**
	 * Standing of a player from chess group
	 */
	private TeamMatchPlayerStanding chessGroupStanding;

	/**
	 * Standing of a player from challenged group
	 */
	private TeamMatchPlayerStanding challengedGroupStanding;

	/**
	 * Infos of the games played in the match.
	 */
	private List<TeamMatchGameInfo> gameInfos;

	/**
	 * Each game in gameInfos is printed through its own toString.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "{chessGroupStanding=" + getChessGroupStanding() + ", challengedGroupStanding="
				+ getChallengedGroupStanding() + ", gameInfos=" + getGameInfos() + "}";
	}
}
