/*
 * Registers two message handlers with the base group: one for full arena messages and one for
 * arena state messages, both keyed by "arena". Each one sends arena, game, standing and
 * user-standing parsing to ArenaCometDParser and differs only in what it does with the result. The
 * full handler stores a loaded arena in the CometD arena manager and reports onCompetitionUpdated
 * to every listener, while the state handler finds the arena by id through the manager and reports
 * onCompetitionStatusChanged with the status string.
 */
package com.dorvolio.live.client.competition.arena.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.arena.Arena;
import com.dorvolio.live.client.competition.arena.ArenaGame;
import com.dorvolio.live.client.competition.arena.ArenaListener;
import com.dorvolio.live.client.competition.arena.ArenaManager;
import com.dorvolio.live.client.competition.arena.ArenaStanding;
import com.dorvolio.live.client.competition.cometd.CompetitionHandlerGroup;
import com.dorvolio.live.common.CommandType;

import java.util.List;

public class ArenaCometDRegistry extends CompetitionHandlerGroup {
    public ArenaCometDRegistry() {
        super(new FullArenaHandler(), new ArenaStateHandler());
    }

    // Handles full arena messages
    protected static class FullArenaHandler extends StandingsWithoutMessageHandler<Arena, ArenaStanding, ArenaGame> {
        public FullArenaHandler() {
            super(CommandType.FullArena, "arena");
        }

        @Override
        protected List<ArenaGame> parseGames(Object data, CometDClientFacade clientFacade) {
            return ArenaCometDParser.parseGames(data, clientFacade);
        }

        @Override
        protected List<ArenaStanding> parseStandings(Object data, CometDClientFacade clientFacade) {
            return ArenaCometDParser.parseStandings(data);
        }

        @Override
        protected void onResult(CometDClientFacade clientFacade, Arena competition, String status) {
            ArenaManager manager = clientFacade.getFeature(ArenaManager.class);
            // Without an ArenaManager feature no listener is notified and the update is dropped
            // without error.
            if(manager!= null){
                for (ArenaListener arenaListener : manager.getFeatures()) {
                    arenaListener.onCompetitionUpdated(competition);
                }
            }
        }

        /**
         * Unlike onResult there is no null check here, and the cast requires the registered
         * ArenaManager to be a CometDArenaManager.
         */
        @Override
        protected void onCompetitionLoaded(CometDClientFacade clientFacade, Arena competition){
            ((CometDArenaManager)clientFacade.getFeature(ArenaManager.class)).addCompetition(competition);
        }

        @Override
        public Arena parse(Object data, CometDClientFacade clientFacade) {
            return ArenaCometDParser.parseArena(data, clientFacade);
        }

        @Override
        protected ArenaStanding parseUserStanding(Object userStanding, CometDClientFacade clientFacade) {
            // A missing user standing is returned as null rather than parsed, so the arena then
            // has no user standing.
            if (userStanding == null) {
                return null;
            }

            return ArenaCometDParser.parseStanding(userStanding);
        }
    }

    // Handles arena state messages
    protected static class ArenaStateHandler extends StandingsHandler<Arena, ArenaStanding, ArenaGame> {
        public ArenaStateHandler() {
            super(CommandType.ArenaState, "arena");
        }

        @Override
        protected List<ArenaGame> parseGames(Object data, CometDClientFacade clientFacade) {
            return ArenaCometDParser.parseGames(data, clientFacade);
        }

        @Override
        protected List<ArenaStanding> parseStandings(Object data, CometDClientFacade clientFacade) {
            return ArenaCometDParser.parseStandings(data);
        }

        @Override
        protected void onResult(CometDClientFacade clientFacade, Arena competition, String status) {
            ArenaManager manager = clientFacade.getFeature(ArenaManager.class);
            // Every listener registered with the manager gets the same arena and status string.
            if(manager!= null){
                for (ArenaListener arenaListener : manager.getFeatures()) {
                    arenaListener.onCompetitionStatusChanged(competition, status);
                }
            }
        }

        @Override
        protected Arena findCompetition(CometDClientFacade clientFacade, Long id) {
            // The manager is used without a null check; the result is whatever the manager stores
            // for the id.
            return clientFacade.getFeature(ArenaManager.class).getCompetition(id);
        }

        @Override
        public Arena parse(Object data, CometDClientFacade clientFacade) {
            return ArenaCometDParser.parseArena(data, clientFacade);
        }

        @Override
        protected ArenaStanding parseUserStanding(Object usrStanding, CometDClientFacade clientFacade) {
            // Same null handling as the full handler: no user standing in the payload gives null.
            if (usrStanding == null) {
                return null;
            }

            return ArenaCometDParser.parseStanding(usrStanding);
        }
    }
}
