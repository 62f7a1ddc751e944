/*
 * A participant's standing in a team match, adding the id of the player's chess group to the
 * generic participant data. The team match id is the competition id under another name. toString
 * lists the standing fields together with the player's username.
 */
package com.dorvolio.live.client.competition.teammatch;

import com.dorvolio.live.client.competition.CompetitionParticipant;
import com.dorvolio.live.client.user.AuthenticatedUser;
import com.dorvolio.live.client.user.User2;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class TeamMatchPlayerStanding extends CompetitionParticipant {
	private Long chessGroupId;

	public Long getTeamMatchId() {
		return getCompetitionId();
	}

	@Override
	public String toString() {
		// The user must be present, because its username is always read below.
		User2 user = getUser();
		// The auth key is shown, in parentheses, only for authenticated users; for anyone else
		// nothing is appended.
		String authKey = user instanceof AuthenticatedUser ? "(" + ((AuthenticatedUser) user).getAuthKey() + ")" : "";

		return getClass().getSimpleName() + "{teamMatchId=" + getTeamMatchId() +
				", chessGroupId=" + getChessGroupId() +
				", user=" + user.getUsername() + authKey +
				", startPlace=" + getStartPlace() +
				", place=" + getPlace() +
				", finishedGameCount=" + getFinishedGameCount() +
				", allGamesPlayed=" + getAllGamesPlayed() +
				", score=" + getScore() +
				", opponentScore=" + getOpponentScore() +
				", rating=" + getRating() + '}';
	}
}
