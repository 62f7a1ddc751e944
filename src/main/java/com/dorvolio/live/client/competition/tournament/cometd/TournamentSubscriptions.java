/*
 * Bundles four message handlers into one CompetitionHandlerGroup: full tournament snapshots, state
 * updates, single game updates and bye round changes. Each handler parses its payload with
 * TournamentParser and passes the result to the TournamentListener set held by the client's
 * TournamentManager feature. The full handler also registers each loaded tournament with the
 * manager. The state handler instead finds existing tournaments through the manager.
 */
package com.dorvolio.live.client.competition.tournament.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.CompetitionBase;
import com.dorvolio.live.client.competition.cometd.CompetitionHandlerGroup;
import com.dorvolio.live.client.competition.tournament.Tournament;
import com.dorvolio.live.client.competition.tournament.TournamentDetails;
import com.dorvolio.live.client.competition.tournament.TournamentEntry;
import com.dorvolio.live.client.competition.tournament.TournamentListener;
import com.dorvolio.live.client.competition.tournament.TournamentManager;
import com.dorvolio.live.common.CommandType;

import java.util.Collection;
import java.util.List;

public class TournamentSubscriptions extends CompetitionHandlerGroup {

    public TournamentSubscriptions() {
        // Each handler is built once here, with its command type and payload name fixed in its own
        // constructor.
        super(new FullTournamentHandler(),
                new TournamentStateHandler(),
                new TournamentGameHandler(),
                new TournamentByeHandler()
        );
    }

    /**
     * Handles FullTournament snapshots and tells listeners through onCompetitionUpdated.
     */
    protected static class FullTournamentHandler extends StandingsWithoutMessageHandler<Tournament, TournamentEntry, TournamentDetails> {
        public FullTournamentHandler() {
            super(CommandType.FullTournament, "tournament");
        }

        @Override
        protected List<TournamentDetails> parseGames(Object gameArr, CometDClientFacade cc) {
            return TournamentParser.parseGames(gameArr, cc);
        }

        @Override
        protected List<TournamentEntry> parseStandings(Object entryArr, CometDClientFacade cc) {
            return TournamentParser.parseEntries(entryArr);
        }

        @Override
        protected void onResult(CometDClientFacade cc, Tournament tournament, String reason) {
            TournamentManager tm = cc.getFeature(TournamentManager.class);
            // Without a TournamentManager feature the result is dropped and no listener is told.
            if (tm != null) {
                Collection<TournamentListener> tournamentListeners = tm.getFeatures();
                for (TournamentListener l : tournamentListeners) {
                    l.onCompetitionUpdated(tournament);
                }
            }
        }

        /**
         * Unlike onResult, this casts without a null check, so the TournamentManager feature must
         * exist and be a CometDTournamentManager; otherwise it throws NullPointerException or
         * ClassCastException.
         */
        @Override
        protected void onCompetitionLoaded(CometDClientFacade cc, Tournament tournament) {
            ((CometDTournamentManager) cc.getFeature(TournamentManager.class)).addCompetition(tournament);
        }

        @Override
        public Tournament parse(Object competition, CometDClientFacade cc) {
            return TournamentParser.parseTournament(competition, cc);
        }

        @Override
        protected TournamentEntry parseUserStanding(Object standing, CometDClientFacade cc) {
            // A missing user standing yields null instead of being handed to the entry parser.
            if (standing == null) {
                return null;
            }
            return TournamentParser.parseEntry(standing);
        }
    }

    /**
     * Handles TournamentState messages and forwards the reason string to listeners through
     * onCompetitionStatusChanged.
     */
    protected static class TournamentStateHandler extends StandingsHandler<Tournament, TournamentEntry, TournamentDetails> {
        public TournamentStateHandler() {
            super(CommandType.TournamentState, "tournament");
        }

        @Override
        protected List<TournamentDetails> parseGames(Object gameArr, CometDClientFacade cc) {
            return TournamentParser.parseGames(gameArr, cc);
        }

        @Override
        protected List<TournamentEntry> parseStandings(Object entryArr, CometDClientFacade cc) {
            return TournamentParser.parseEntries(entryArr);
        }

        /**
         * Any call throws AbstractMethodError; listeners are reached through
         * onResult instead.
         */
        protected void notifyCompetitionChanged(CometDClientFacade cc, CompetitionBase competition) {
            throw new AbstractMethodError();
        }

        @Override
        protected void onResult(CometDClientFacade cc, Tournament tournament, String reason) {
            TournamentManager tm = cc.getFeature(TournamentManager.class);
            if (tm != null) {
                Collection<TournamentListener> tournamentListeners = tm.getFeatures();
                for (TournamentListener l : tournamentListeners) {
                    l.onCompetitionStatusChanged(tournament, reason);
                }
            }
        }

        /**
         * The TournamentManager feature must be registered here, because getCompetition is called
         * on it with no null check.
         */
        @Override
        protected Tournament findCompetition(CometDClientFacade cc, Long competitionId) {
            return cc.getFeature(TournamentManager.class).getCompetition(competitionId);
        }

        @Override
        public Tournament parse(Object competition, CometDClientFacade cc) {
            return TournamentParser.parseTournament(competition, cc);
        }

        @Override
        protected TournamentEntry parseUserStanding(Object standing, CometDClientFacade cc) {
            if (standing == null) {
                return null;
            }
            return TournamentParser.parseEntry(standing);
        }
    }

    /**
     * Parses single-game payloads found under "game" and tells listeners through
     * onCompetitionGameUpdated.
     */
    protected static class TournamentGameHandler extends GameHandler<TournamentDetails> {
        public TournamentGameHandler() {
            super(CommandType.TournamentGame, "game");
        }

        @Override
        protected void onGameLoaded(CometDClientFacade cc, TournamentDetails game) {
            TournamentManager tm = cc.getFeature(TournamentManager.class);
            if (tm != null) {
                Collection<TournamentListener> tournamentListeners = tm.getFeatures();
                for (TournamentListener l : tournamentListeners) {
                    l.onCompetitionGameUpdated(game);
                }
            }
        }

        @Override
        protected TournamentDetails parseGame(Object game, CometDClientFacade cc) {
            return TournamentParser.parseGame(game);
        }
    }

    /**
     * Turns TournamentBye messages into onCompetitionRoundChanged calls carrying the tournament id
     * and round number.
     */
    protected static class TournamentByeHandler extends RoundUpdateHandler {
        public TournamentByeHandler() {
            super(CommandType.TournamentBye, "tournament");
        }

        @Override
        protected void onRoundUpdate(CometDClientFacade cc, Long id, Integer round) {
            TournamentManager tm = cc.getFeature(TournamentManager.class);
            if (tm != null) {
                Collection<TournamentListener> tournamentListeners = tm.getFeatures();
                for (TournamentListener l : tournamentListeners) {
                    l.onCompetitionRoundChanged(id, round);
                }
            }
        }
    }
}
