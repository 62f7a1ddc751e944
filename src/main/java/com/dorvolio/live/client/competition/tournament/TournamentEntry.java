package com.dorvolio.live.client.competition.tournament;

import com.dorvolio.live.client.competition.CompetitionParticipant;

/**
 * User standing in tournament.
 *
 */
public class TournamentEntry extends CompetitionParticipant {
}
