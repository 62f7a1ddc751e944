/*
 * Holds the client's copy of one tournament: the shared competition data from CompetitionBase plus
 * the tournament type, the total and current round, and the players2 list. Updates arrive through
 * copyFrom, which merges another instance field by field. appendFields extends the base text form
 * with three of the new fields.
 */
package com.dorvolio.live.client.competition.tournament;

import com.dorvolio.live.client.competition.CompetitionBase;
import com.dorvolio.live.common.competition.tournament.TournamentType;

import java.util.List;

/**
 * Tournament - DTO object representing client-side object on server-side tournament.
 * <p/>
 * Contains all the information returned from server in sufficient format.
 *
 */
public class Tournament extends CompetitionBase<Tournament, TournamentEntry> {
    private TournamentType type;
    private Integer totalRounds;
    private Integer currentRound;
    private List<String> players2;

    public TournamentType getType() {
        return type;
    }

    public Integer getCurrentRound() {
        return currentRound;
    }

    public Integer getTotalRounds() {
        return totalRounds;
    }

    public List<String> getPlayers2() {
        return players2;
    }

    /**
     * Narrows the base standing to TournamentEntry, so a stored standing of any other type makes
     * the cast throw ClassCastException.
     */
    @Override
    public TournamentEntry getUserStanding() {
        return (TournamentEntry) super.getUserStanding();
    }

    public void setType(TournamentType type) {
        this.type = type;
    }

    public void setTotalRounds(Integer totalRounds) {
        this.totalRounds = totalRounds;
    }

    public void setCurrentRound(Integer currentRound) {
        this.currentRound = currentRound;
    }

    public void setPlayers2(List<String> players2) {
        this.players2 = players2;
    }

    /**
     * After the base fields, type, totalRounds and currentRound are each written after the
     * separator.
     */
    @Override
    protected void appendFields(StringBuilder sb, String prefix, String separator) {
        super.appendFields(sb, prefix, separator);
        sb.append(separator).append("type=").append(type);
        sb.append(separator).append("totalRounds=").append(totalRounds);
        sb.append(separator).append("currentRound=").append(currentRound);
    }

    /**
     * Merges a newer tournament into this one, base fields first. Each of the four own fields is
     * copied only when the origin holds a non-null value, so a partial update never clears type,
     * rounds or players2. The players2 list is taken by reference, so both objects share the same
     * list afterwards.
     */
    @Override
    public void copyFrom(Tournament origin) {
        super.copyFrom(origin);

        if (origin.getType() != null)
            setType(origin.getType());
        if (origin.getTotalRounds() != null)
            setTotalRounds(origin.getTotalRounds());
        if (origin.getCurrentRound() != null)
            setCurrentRound(origin.getCurrentRound());
        if (origin.getPlayers2() != null)
            setPlayers2(origin.getPlayers2());
    }
}
