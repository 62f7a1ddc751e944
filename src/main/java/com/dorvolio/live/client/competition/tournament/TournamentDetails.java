/*
 * Details of one tournament game: the tournament id, the game id, standings as tournament entries
 * and result strings, all kept by CompetitionGameId.
 */
package com.dorvolio.live.client.competition.tournament;

import com.dorvolio.live.client.competition.CompetitionGameId;

import java.util.List;

public class TournamentDetails extends CompetitionGameId {
    public TournamentDetails(Long competitionId, Long gameId, List<? extends TournamentEntry> standings, List<String> results) {
        super(competitionId, gameId, standings, results);
    }
}
