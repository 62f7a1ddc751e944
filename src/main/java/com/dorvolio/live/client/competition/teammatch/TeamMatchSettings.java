/*
 * Team match settings, which pass the competition id, game id, standings and sides straight to the
 * generic game-id settings.
 */
package com.dorvolio.live.client.competition.teammatch;

import com.dorvolio.live.client.competition.CompetitionGameId;

import java.util.List;

public class TeamMatchSettings extends CompetitionGameId {

	public TeamMatchSettings(Long compId, Long gameId, List<? extends TeamMatchPlayerStanding> standings, List<String> sides) {
		super(compId, gameId, standings, sides);
	}
}
