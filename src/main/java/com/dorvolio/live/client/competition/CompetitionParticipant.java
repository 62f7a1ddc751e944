/*
 * Holds one user's standing in one competition: the start place and current place, finished games,
 * score, opponent score and rating, all as nullable boxed values set through plain setters.
 * Equality and hash code use only the competition id and the user, so a participant stays equal to
 * itself while its place or score changes. toString adds the user's authentication key in
 * parentheses when the user is an AuthenticatedUser.
 */
package com.dorvolio.live.client.competition;

import com.dorvolio.live.client.user.AuthenticatedUser;
import com.dorvolio.live.client.user.User2;

public abstract class CompetitionParticipant {

    private Long competitionId;
    private User2 user;
    private Integer startPlace;
    private Integer place;
    private Integer finishedGameCount;
    private Boolean allGamesPlayed;
    private Float score;
    private Float opponentScore;
    private Integer rating;

    public Boolean getAllGamesPlayed() {
        return allGamesPlayed;
    }

    public Long getCompetitionId() {
        return competitionId;
    }

    public Integer getFinishedGameCount() {
        return finishedGameCount;
    }

    public Float getOpponentScore() {
        return opponentScore;
    }

    public Integer getPlace() {
        return place;
    }

    /**
     * Two participants are equal when they belong to the same competition and user.
     */
    @SuppressWarnings({"SimplifiableIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means instances of two different subclasses are never equal,
        // even with the same competition id and user.
        if (o == null || getClass() != o.getClass()) return false;

        CompetitionParticipant that = (CompetitionParticipant) o;
        // Both competitionId and user must be set before equals or hashCode is called, since each
        // is dereferenced without a null check.
        if (!competitionId.equals(that.competitionId)) return false;
        return user.equals(that.user);
    }

    public Integer getRating() {
        return rating;
    }

    public Float getScore() {
        return score;
    }

    public Integer getStartPlace() {
        return startPlace;
    }

    @Override
    public int hashCode() {
        int result = competitionId.hashCode();
        // Combines the same two fields that equals compares, so equal participants always produce
        // the same hash.
        result = 31 * result + user.hashCode();
        return result;
    }

    public User2 getUser() {
        return user;
    }

    public void setAllGamesPlayed(Boolean allGamesPlayed) {
        this.allGamesPlayed = allGamesPlayed;
    }

    public void setCompetitionId(Long competitionId) {
        this.competitionId = competitionId;
    }

    public void setFinishedGameCount(Integer finishedGameCount) {
        this.finishedGameCount = finishedGameCount;
    }

    public void setOpponentScore(Float opponentScore) {
        this.opponentScore = opponentScore;
    }

    public void setPlace(Integer place) {
        this.place = place;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setStartPlace(Integer startPlace) {
        this.startPlace = startPlace;
    }

    public void setUser(User2 player) {
        this.user = player;
    }

    @Override
    public String toString() {
        String authKey = "";
        // For any other user the key stays empty and nothing is appended after the username.
        if (user instanceof AuthenticatedUser) {
            authKey = "(" + ((AuthenticatedUser)user).getAuthKey() + ")";
        }

        // The simple class name is taken at runtime, so a subclass that keeps this method prints
        // its own name; user must be non-null because getUsername is called on it.
        return   this.getClass().getSimpleName() + "{" +
                "competitionId=" + competitionId +
                ", user=" + user.getUsername() + authKey +
                ", startPlace=" + startPlace +
                ", place=" + place +
                ", finishedGameCount=" + finishedGameCount +
                ", allGamesPlayed=" + allGamesPlayed +
                ", score=" + score +
                ", opponentScore=" + opponentScore +
                ", rating=" + rating +
                '}';
    }

}
