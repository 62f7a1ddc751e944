package com.dorvolio.live.client.competition.arena;

import com.dorvolio.live.client.competition.CompetitionLookup;

/**
 * Manager for arena competitions.
 */
public interface ArenaManager extends CompetitionLookup<Arena, ArenaGame,ArenaListener> {

}
