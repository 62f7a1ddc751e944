/*
 * Listener type that binds the generic competition callbacks to Tournament and TournamentDetails.
 */
package com.dorvolio.live.client.competition.tournament;

import com.dorvolio.live.client.competition.CompetitionListener;

public interface TournamentListener extends CompetitionListener<Tournament, TournamentDetails> {
}
