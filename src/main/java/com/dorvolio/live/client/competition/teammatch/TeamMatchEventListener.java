/*
 * Callbacks for team match events on top of the generic competition callbacks: players being
 * added, removed or marked ready in a given match, and challenge updates.
 */
package com.dorvolio.live.client.competition.teammatch;

import com.dorvolio.live.client.competition.CompetitionListener;
import com.dorvolio.live.client.user.User2;

public interface TeamMatchEventListener extends CompetitionListener<TeamMatch, TeamMatchSettings> {

	void onPlayerAdded(Long teamMatchId, User2 player);

	void onPlayerRemoved(Long teamMatchId, User2 player);

	void onPlayerReady(Long teamMatchId, User2 player);

	void onChallengeUpdated(TeamMatchChallenge challenge);
}
