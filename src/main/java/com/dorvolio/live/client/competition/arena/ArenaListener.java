/*
 * Callback interface for arena events; besides the generic competition callbacks it reports an
 * arena's status change and the creation of an arena, with its URL and host and admin ids.
 */
package com.dorvolio.live.client.competition.arena;

import com.dorvolio.live.client.competition.CompetitionListener;

public interface ArenaListener extends CompetitionListener<Arena, ArenaGame> {

    void onArenaStatusChanged(Long arenaId, boolean status, String hostId,
                              String adminId);

    void onArenaCreated(Long arenaId,
                        String arenaUrl,
                        boolean permanentArena,
                        String clusterId,
                        String hiveId,
                        String hostId,
                        String adminId);

}
