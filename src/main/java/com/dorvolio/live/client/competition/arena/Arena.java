/*
 * Adds an arena type and a list of trophy image URLs to the shared competition data. The string
 * form and copyFrom both build on the base class before adding these fields.
 */
package com.dorvolio.live.client.competition.arena;

import com.dorvolio.live.client.competition.CompetitionBase;
import com.dorvolio.live.common.competition.arena.ArenaType;

import java.util.List;

public class Arena extends CompetitionBase<Arena,ArenaStanding> {

    private ArenaType arenaType;

    private List<String> trophyUrls;

    @Override
    protected void appendFields(StringBuilder result
            , String shortClassName, String indent) {
        // The base fields are written first and the arena type is appended after them, with the
        // same indent.
        super.appendFields(result, shortClassName, indent);
        result.append(indent);
        result.append("type=");
        result.append(arenaType);
    }

    public List<String> getTrophyUrls() {
        return trophyUrls;
    }

    public ArenaType getArenaType() {
        return arenaType;
    }

    @Override
    public ArenaStanding getUserStanding() {
       // The cast assumes the base class holds an ArenaStanding as the user standing, as the arena
       // handlers supply through parseUserStanding.
       return (ArenaStanding)super.getUserStanding();
    }

    public void setTrophyUrls(List<String> trophyUrls) {
        this.trophyUrls = trophyUrls;
    }

    public void setArenaType(ArenaType arenaType) {
        this.arenaType = arenaType;
    }

    /**
     * Copies the arena type and trophy URLs from the given arena when they are set.
     */
    @Override
    public void copyFrom(Arena competition) {
        super.copyFrom(competition);
        // The null checks keep values that are already set when an update lacks them; for example,
        // the parser leaves trophyUrls null when no URLs arrive, so the earlier list survives.
        if (competition.getArenaType() != null) {
            setArenaType(competition.getArenaType());
        }
        if (competition.getTrophyUrls() != null) {
            setTrophyUrls(competition.getTrophyUrls());
        }
    }

}
