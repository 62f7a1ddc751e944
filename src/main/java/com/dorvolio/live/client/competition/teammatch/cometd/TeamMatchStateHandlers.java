/*
 * Groups four CometD handlers for team-match progress into one CompetitionHandlerGroup: a full
 * snapshot, a state and standings update, a single game result and a bye. Each handler parses its
 * payload through TeamMatchMapper, fetches the TeamMatchListener feature and passes the result to
 * every TeamMatchEventListener. The snapshot handler also stores the team match in the
 * TeamMatchCometdService registry. The two standings handlers parse games, standings and the
 * user's own standing the same way but call different listener callbacks.
 */
package com.dorvolio.live.client.competition.teammatch.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.CompetitionBase;
import com.dorvolio.live.client.competition.cometd.CompetitionHandlerGroup;
import com.dorvolio.live.client.competition.teammatch.TeamMatch;
import com.dorvolio.live.client.competition.teammatch.TeamMatchEventListener;
import com.dorvolio.live.client.competition.teammatch.TeamMatchListener;
import com.dorvolio.live.client.competition.teammatch.TeamMatchPlayerStanding;
import com.dorvolio.live.client.competition.teammatch.TeamMatchDetails;
import com.dorvolio.live.client.competition.teammatch.TeamMatchSettings;
import com.dorvolio.live.common.CommandType;

import java.util.Collection;
import java.util.List;

/**
 * Handlers for team match state, game and bye messages.
 */
public class TeamMatchStateHandlers extends CompetitionHandlerGroup {
    /**
     * Each handler binds one CommandType in its constructor, so this group covers FullTeamMatch,
     * TeamMatchState, TeamMatchGame and TeamMatchBye.
     */
    public TeamMatchStateHandlers() {
        super(new FullTeamMatchHandler(), new TeamMatchStateHandler(), new TeamMatchGameHandler(), new TeamMatchByeHandler());
    }


    /**
     * A bye is reported to listeners only as a round change, using the id and round number that
     * RoundUpdateHandler supplies for the "teammatch" payload.
     */
    protected static class TeamMatchByeHandler extends RoundUpdateHandler {
        public TeamMatchByeHandler() {
            super(CommandType.TeamMatchBye, "teammatch");
        }

        @SuppressWarnings({"unchecked"})
        @Override
        protected void onRoundUpdate(CometDClientFacade clientFacade, Long tourneyId, Integer round) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionRoundChanged(tourneyId, round);
                }
            }
        }
    }

    /**
     * Reads the "game" entry and maps it to TeamMatchSettings without using the facade; listeners
     * receive the result through onCompetitionGameUpdated.
     */
    protected static class TeamMatchGameHandler extends GameHandler<TeamMatchSettings> {
        public TeamMatchGameHandler() {
            super(CommandType.TeamMatchGame, "game");
        }

        @Override
        protected void onGameLoaded(CometDClientFacade clientFacade, TeamMatchSettings competitionGame) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionGameUpdated(competitionGame);
                }
            }
        }

        @Override
        protected TeamMatchSettings parseGame(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatchResult(data);
        }
    }

    /**
     * Handles incremental state: it parses the games list, the standings list and the user's own
     * standing, finds the existing team match by id, and reports the state string through
     * onCompetitionStatusChanged.
     */
    protected static class TeamMatchStateHandler extends StandingsHandler<TeamMatch, TeamMatchDetails, TeamMatchSettings> {
        public TeamMatchStateHandler() {
            super(CommandType.TeamMatchState, "teammatch");
        }

        @Override
        protected List<TeamMatchSettings> parseGames(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatchResults(data, cometdFacade);
        }

        @Override
        protected List<TeamMatchDetails> parseStandings(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatchStandingsList(data);
        }

        @Override
        protected void onResult(CometDClientFacade clientFacade, TeamMatch competition, String state) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionStatusChanged(competition, state);
                }
            }
        }

        @Override
        protected TeamMatch findCompetition(CometDClientFacade clientFacade, Long competitionId) {
            // Requires the TeamMatchListener feature; without it, getCompetition is called on
            // null.
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            return teamMatchListener.getCompetition(competitionId);
        }

        @Override
        public TeamMatch parse(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatch(data, cometdFacade);
        }

        @Override
        protected TeamMatchPlayerStanding parseUserStanding(Object data, CometDClientFacade cometdFacade) {
            // A missing user standing stays null and is never passed to the mapper.
            return (data==null) ? null : TeamMatchMapper.parseTeamStanding(data);
        }

        protected void onCompetitionLoaded(CometDClientFacade cometdFacade, CompetitionBase competition) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Handles a complete team match snapshot with the same parsing as the state handler, but
     * listeners receive onCompetitionCreated. Unlike the state handler, it stores the loaded team
     * match in the service registry and does not override findCompetition.
     */
    protected static class FullTeamMatchHandler extends StandingsWithoutMessageHandler<TeamMatch, TeamMatchDetails, TeamMatchSettings> {
        public FullTeamMatchHandler() {
            super(CommandType.FullTeamMatch, "teammatch");
        }

        @Override
        protected List<TeamMatchSettings> parseGames(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatchResults(data, cometdFacade);
        }

        @Override
        protected List<TeamMatchDetails> parseStandings(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatchStandingsList(data);
        }

        @Override
        protected void onResult(CometDClientFacade clientFacade, TeamMatch competition, String state) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionCreated(competition);
                }
            }
        }

        @Override
        public TeamMatch parse(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatch(data, cometdFacade);
        }

        @Override
        protected TeamMatchPlayerStanding parseUserStanding(Object data, CometDClientFacade cometdFacade) {
            // A missing user standing stays null and is never passed to the mapper.
            return (data==null) ? null : TeamMatchMapper.parseTeamStanding(data);
        }

        @Override
        protected void onCompetitionLoaded(CometDClientFacade cometdFacade, TeamMatch competition) {
            TeamMatchListener teamMatchListener = cometdFacade.getFeature(TeamMatchListener.class);
            // Requires the feature to be a TeamMatchCometdService; unlike the notify steps, this
            // cast and call have no null guard.
            TeamMatchCometdService cometdService = (TeamMatchCometdService) teamMatchListener;
            cometdService.addCompetition(competition);
        }
    }

}
