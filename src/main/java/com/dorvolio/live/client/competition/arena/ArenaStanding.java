/*
 * Extends a competition participant with current and longest streak counts for arenas. The arena
 * id is the inherited competition id under another name.
 */
package com.dorvolio.live.client.competition.arena;

import com.dorvolio.live.client.competition.CompetitionParticipant;
import com.dorvolio.live.client.user.AuthenticatedUser;
import com.dorvolio.live.client.user.User2;

public class ArenaStanding extends CompetitionParticipant {

    private Long currentStreak;
    private Long longestStreak;

    /**
     * The same value as getCompetitionId; no separate field is kept.
     */
    public Long getArenaId() {
        return getCompetitionId();
    }

    public Long getCurrentStreak() {
        return currentStreak;
    }

    @Override
    public String toString() {
        // Uses the getters instead of the base toString so that the id is labelled arenaId and
        // both streaks are appended at the end.
        User2 user = getUser();
        String authKey = "";
        if (user instanceof AuthenticatedUser) {
            authKey = "(" + ((AuthenticatedUser)user).getAuthKey() + ")";
        }

        // As in the base class, the user must be non-null here, because getUsername is called on
        // it directly.
        return   this.getClass().getSimpleName() + "{" +
                "arenaId=" + getArenaId() +
                ", user=" + user.getUsername() + authKey +
                ", startPlace=" + getStartPlace() +
                ", place=" + getPlace() +
                ", finishedGameCount=" + getFinishedGameCount() +
                ", allGamesPlayed=" + getAllGamesPlayed() +
                ", score=" + getScore() +
                ", opponentScore=" + getOpponentScore() +
                ", rating=" + getRating() +
                ", currentStreak=" + getCurrentStreak() +
                ", longestStreak=" + getLongestStreak() +
                '}';
    }

    public Long getLongestStreak() {
        return longestStreak;
    }

    public void setCurrentStreak(Long currentStreak) {
        this.currentStreak = currentStreak;
    }

    public void setLongestStreak(Long longestStreak) {
        this.longestStreak = longestStreak;
    }

}
