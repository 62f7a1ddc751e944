/*
 * Binds the generic competition lookup to team matches, their settings and event listener.
 */
package com.dorvolio.live.client.competition.teammatch;

import com.dorvolio.live.client.competition.CompetitionLookup;

public interface TeamMatchListener extends CompetitionLookup<TeamMatch, TeamMatchSettings, TeamMatchEventListener> {
}
