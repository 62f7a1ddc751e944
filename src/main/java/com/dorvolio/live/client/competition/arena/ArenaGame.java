/*
 * Identifies one game in an arena by arena id and game id, with its players' standings and result
 * strings.
 */
package com.dorvolio.live.client.competition.arena;

import com.dorvolio.live.client.competition.CompetitionGameId;

import java.util.List;

public class ArenaGame extends CompetitionGameId {

    public ArenaGame(Long arenaId, Long gameId, List<? extends ArenaStanding> participants, List<String> results) {
        super(arenaId, gameId, participants, results);
    }

}
