/*
 * Tournament lookup contract: CompetitionLookup bound to tournaments, their details and tournament
 * listeners.
 */
package com.dorvolio.live.client.competition.tournament;

import com.dorvolio.live.client.competition.CompetitionLookup;

public interface TournamentManager extends
        CompetitionLookup<Tournament, TournamentDetails, TournamentListener> {
}
