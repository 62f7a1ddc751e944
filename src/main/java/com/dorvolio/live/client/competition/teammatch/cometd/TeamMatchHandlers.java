/*
 * Routes team-match CometD messages to client-side listeners. The constructor registers one
 * handler per CommandType. Each handler reads fields from the message map or parses them with
 * TeamMatchMapper, looks up the TeamMatchListener feature on the client facade, and calls one
 * callback on every TeamMatchEventListener that feature returns. Handlers that split their work
 * into a notify step and a change or save step use the second step to update the
 * TeamMatchCometdService registry, adding, removing, unsubscribing or leaving team matches. The
 * accepts method reports whether the connection advertises TeamMatches, and the challenge handlers
 * check it themselves on every message.
 */
package com.dorvolio.live.client.competition.teammatch.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.competition.cometd.CompetitionHandler;
import com.dorvolio.live.client.competition.teammatch.TeamMatch;
import com.dorvolio.live.client.competition.teammatch.TeamMatchChallenge;
import com.dorvolio.live.client.competition.teammatch.TeamMatchDetails;
import com.dorvolio.live.client.competition.teammatch.TeamMatchEventListener;
import com.dorvolio.live.client.competition.teammatch.TeamMatchListener;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerFeature;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Handlers for team match messages received over CometD.
 */
public class TeamMatchHandlers extends CompetitionHandler {

    /**
     * Each handler binds itself to one CommandType in its own constructor, so a new message type
     * needs both a handler class and a register call here.
     */
    public TeamMatchHandlers() {
        super();
        register(new TeamMatchListHandler());
        register(new TeamMatchHandler());
        register(new EndTeamMatchHandler());
        register(new ScheduledHandler());
        register(new CancelledHandler());
        register(new JoinedHandler());
        register(new WithdrawnHandler());
        register(new UserAddedHandler());
        register(new UserRemovedHandler());

        register(new ChallengeHandler());
        register(new ChallengeCancelledHandler());
        register(new ChallengeAcceptedHandler());
        register(new ChallengeDeclinedHandler());

        register(new TeamMatchGameArchiveHandler());
        register(new UserTeamMatchListHandler());
    }

    /**
     * Returns true only when the connection manager's attribute keys include
     * ServerFeature.TeamMatches.
     */
    @Override
    protected boolean accepts(CometDClientFacade clientFacade) {
        return clientFacade.getConnectionManager().getAttributeKeys()
                .contains(ServerFeature.TeamMatches);
    }

    /**
     * Handles UserTeamMatchList, whose entries sit under the "teammatches" key. It gives the
     * collection base class the listeners to notify through loadCompetitions and a per-entry
     * parser through parseCompetition.
     */
    protected static class UserTeamMatchListHandler extends CompetitionCollectionHandler<TeamMatch> {

		public UserTeamMatchListHandler() {
			super(CommandType.UserTeamMatchList, "teammatches");
		}

		@SuppressWarnings({"unchecked"})
		@Override
		protected Collection<TeamMatchEventListener> loadCompetitions(CometDClientFacade clientFacade) {
			// Returns null, not an empty collection, when no TeamMatchListener feature is
			// installed.
			TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
			return teamMatchListener != null ? teamMatchListener.getFeatures() : null;
		}

		@Override
		protected TeamMatch parseCompetition(Object data, CometDClientFacade clientFacade) {
			return TeamMatchMapper.parseTeamMatch(data, clientFacade);
		}

	}

    /**
     * Forwards the id and games that GamesUpdateHandler supplies for a TeamMatchGameArchive
     * message to every listener's onCompetitionGamesUpdated.
     */
    protected static class TeamMatchGameArchiveHandler extends GamesUpdateHandler {
        public TeamMatchGameArchiveHandler() {
            super(CommandType.TeamMatchGameArchive);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onGamesUpdate(CometDClientFacade clientFacade, Long tourneyId, Collection<ClientGame> games) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            // Without the feature the message is dropped with no callback, as in the other
            // listener-notifying methods here.
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener
                        .getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionGamesUpdated(tourneyId, games);
                }
            }
        }
    }

    /**
     * A declined challenge is reported to listeners as onPlayerRemoved, with the user parsed from
     * "by".
     */
    protected class ChallengeDeclinedHandler extends ChallengeBaseHandler {
        public ChallengeDeclinedHandler() {
            super(CommandType.TeamMatchChallengeDeclined);
        }

        @Override
        protected void onChallengeEvent(TeamMatchEventListener listener, Long tournamentId, User2 user) {
            listener.onPlayerRemoved(tournamentId, user);
        }
    }

    /**
     * An accepted challenge is reported to listeners as onPlayerAdded, with the user parsed from
     * "by".
     */
    protected class ChallengeAcceptedHandler extends ChallengeBaseHandler {
        public ChallengeAcceptedHandler() {
            super(CommandType.TeamMatchChallengeAccepted);
        }

        @Override
        protected void onChallengeEvent(TeamMatchEventListener listener, Long tournamentId, User2 user) {
            listener.onPlayerAdded(tournamentId, user);
        }
    }

    /**
     * A cancelled challenge is reported through onPlayerReady, with the user parsed from "by".
     */
    protected class ChallengeCancelledHandler extends ChallengeBaseHandler {
        public ChallengeCancelledHandler() {
            super(CommandType.TeamMatchChallengeCancelled);
        }

        @Override
        protected void onChallengeEvent(TeamMatchEventListener listener, Long tournamentId, User2 user) {
            listener.onPlayerReady(tournamentId, user);
        }
    }

    /**
     * Unlike the other challenge handlers, it replaces dispatchChallenge entirely, so "id", "by"
     * and onChallengeEvent go unused. Listeners instead receive a TeamMatchChallenge built from
     * the nested "teammatch" map.
     */
    protected class ChallengeHandler extends ChallengeBaseHandler {
        public ChallengeHandler() {
            super(CommandType.TeamMatchChallenge);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void dispatchChallenge(String channelId, Map data, CometDClientFacade clientFacade, TeamMatchListener teamMatchListener) {
            // If "teammatch" holds anything other than a Map, this cast throws ClassCastException.
            Map teamMatchMap = (Map) data.get("teammatch");
            TeamMatchChallenge challenge = TeamMatchMapper.parseTeamMatchSummary(teamMatchMap, clientFacade);
            Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
            for (TeamMatchEventListener listener : list) {
                listener.onChallengeUpdated(challenge);
            }
        }
    }

    /**
     * Non-static so that handle can call the enclosing instance's accepts, which means subclasses
     * can only be created inside a TeamMatchHandlers instance. A subclass either overrides
     * onChallengeEvent to choose the listener callback or overrides dispatchChallenge to read the
     * message differently.
     */
    protected abstract class ChallengeBaseHandler extends BaseTypedHandler {
        public ChallengeBaseHandler(CommandType commandType) {
            super(commandType);
        }

        @Override
        public void handle(String channelId, Map data, CometDClientFacade clientFacade) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            // Both conditions are checked on every message; if the listener feature is missing or
            // the server lacks TeamMatches, the message is ignored.
            if (teamMatchListener != null && TeamMatchHandlers.this.accepts(clientFacade)) {
                dispatchChallenge(channelId, data, clientFacade, teamMatchListener);
            }
        }

        protected void dispatchChallenge(String channelId, Map data, CometDClientFacade clientFacade, TeamMatchListener teamMatchListener) {
            // The id is cast directly to Long, so a numeric value delivered as an Integer would
            // throw ClassCastException. A missing id passes through as null.
            Long teamMatchId = (Long) data.get("id");
            User2 user = CometdUserParser.parseUser(data.get("by"));
            // The id and user are parsed once, and the same objects go to each listener in turn.
            Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
            for (TeamMatchEventListener listener : list) {
                onChallengeEvent(listener, teamMatchId, user);
            }
        }

        /**
         * The default does nothing, so a subclass that overrides neither hook consumes the message
         * without any effect.
         */
        protected void onChallengeEvent(TeamMatchEventListener listener, Long tournamentId, User2 user) {
        }
    }

    /**
     * When a user is removed, the id under "uid" is passed with the title, open flag and the two
     * trailing strings to onCompetitionChanged. The change step is empty, so the registry is
     * untouched.
     */
    protected static class UserRemovedHandler extends TeamMatchEventHandler {
        public UserRemovedHandler() {
            super(CommandType.TeamMatchUserRemoved);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onNamedUpdate(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                String userName = (String) data.get("uid");
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionChanged(teamMatchId, title, userName, isOpen, description, price);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
        }
    }

    /**
     * When a user is added, "uid", "chessgroupname" and "chessgroupurl" are read and passed with
     * description and price to onCompetitionInfo. The registry is not changed.
     */
    protected static class UserAddedHandler extends TeamMatchEventHandler {
        public UserAddedHandler() {
            super(CommandType.TeamMatchUserAdded);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onNamedUpdate(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                String userName = (String) data.get("uid");
                String chessGroupName = (String) data.get("chessgroupname");
                String chessGroupUrl = (String) data.get("chessgroupurl");
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionInfo(teamMatchId, title, userName, isOpen, chessGroupName, chessGroupUrl, description, price);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
        }
    }

    /**
     * Here the two strings after isOpen are named chessGroupName and chessGroupUrl and are passed
     * in that order to onCompetitionLeft. The change step also calls leaveCompetitionWithReason on
     * the service.
     */
    protected static class WithdrawnHandler extends TeamMatchEventHandler {
        public WithdrawnHandler() {
            super(CommandType.TeamMatchWithdrawn);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onNamedUpdate(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String chessGroupName, String chessGroupUrl, Map data) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionLeft(teamMatchId, title, isOpen, chessGroupName, chessGroupUrl);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String chessGroupName, String chessGroupUrl, Map data) {
            // Requires the TeamMatchListener feature to be a TeamMatchCometdService: another
            // implementation fails the cast, and a missing feature throws NullPointerException on
            // the next line. The other cast-based change and save steps have the same requirement.
            TeamMatchCometdService tourneyService = (TeamMatchCometdService) clientFacade.getFeature(TeamMatchListener.class);
            // Only the fourth string argument, chessGroupName, is passed along with the id.
            tourneyService.leaveCompetitionWithReason(teamMatchId, chessGroupName);
        }
    }

    /**
     * When a team match is joined, the group name and URL are read from the message and passed
     * with description and price to onCompetitionJoined. The registry is not changed.
     */
    protected static class JoinedHandler extends TeamMatchEventHandler {
        public JoinedHandler() {
            super(CommandType.TeamMatchJoined);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onNamedUpdate(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                String chessGroupName = (String) data.get("chessgroupname");
                String chessGroupUrl = (String) data.get("chessgroupurl");
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionJoined(teamMatchId, title, isOpen, chessGroupName, chessGroupUrl, description, price);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
        }
    }

    /**
     * Listeners receive onCompetitionCancelled, and the change step unsubscribes the team match id
     * from the service.
     */
    protected static class CancelledHandler extends TeamMatchEventHandler {
        public CancelledHandler() {
            super(CommandType.TeamMatchCancelled);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onNamedUpdate(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionCancelled(teamMatchId, title, isOpen, description, price);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
            TeamMatchCometdService tourneyService = (TeamMatchCometdService) clientFacade.getFeature(TeamMatchListener.class);
            tourneyService.unsubscribeCompetition(teamMatchId);
        }
    }

    /**
     * The start time and server time are parsed from strings into Dates and handed to
     * onCompetitionScheduled. The registry is not changed.
     */
    protected static class ScheduledHandler extends TeamMatchEventHandler {
        public ScheduledHandler() {
            super(CommandType.TeamMatchScheduled);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onNamedUpdate(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                // The client's username is passed as the time-zone argument of parseDateTime,
                // along with this handler's simple class name and the key being read.
                String timeZoneId = clientFacade.getUsername();
                // Both dates are parsed once, before the loop, so every listener receives the same
                // Date objects.
                final Date serverTime = MessageParsers.parseDateTime((String) data.get("servertime"), timeZoneId,
                        getClass().getSimpleName(), "servertime");
                final Date startTime = MessageParsers.parseDateTime((String) data.get("starttime"), timeZoneId,
                        getClass().getSimpleName(), "starttime");
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionScheduled(teamMatchId, title, isOpen, startTime, serverTime, description, price);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade clientFacade, Long teamMatchId, String title, Boolean isOpen, String description, String price, Map data) {
        }
    }

    /**
     * Fixes the payload key to "teammatch" for every named-event subclass. Subclasses use
     * onNamedUpdate to notify listeners and onNamedChange for registry side effects.
     */
    protected static abstract class TeamMatchEventHandler extends NamedEventHandler {
        public TeamMatchEventHandler(CommandType commandType) {
            super(commandType, "teammatch");
        }
    }

    /**
     * Ends a team match: listeners receive onCompetitionFinished, and the save step removes the
     * team match from the service registry.
     */
    protected class EndTeamMatchHandler extends TeamMatchBaseHandler {
        public EndTeamMatchHandler() {
            super(CommandType.EndTeamMatch);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onCompetitionLoaded(CometDClientFacade clientFacade, TeamMatch competition) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionFinished(competition);
                }
            }
        }

        @Override
        protected void onCompetitionSaved(CometDClientFacade cometDFacade, TeamMatch competition) {
            TeamMatchCometdService teamMatchCometdService = (TeamMatchCometdService) cometDFacade.getFeature(TeamMatchListener.class);
            teamMatchCometdService.removeCompetition(competition);
        }
    }

    /**
     * Updates a team match: listeners receive onCompetitionUpdated, and the save step calls
     * addCompetition on the service.
     */
    protected class TeamMatchHandler extends TeamMatchBaseHandler {
        public TeamMatchHandler() {
            super(CommandType.TeamMatch);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onCompetitionLoaded(CometDClientFacade clientFacade, TeamMatch competition) {
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    listener.onCompetitionUpdated(competition);
                }
            }
        }

        @Override
        protected void onCompetitionSaved(CometDClientFacade cometdFacade, TeamMatch competition) {
            TeamMatchCometdService cometDService = (TeamMatchCometdService) cometdFacade.getFeature(TeamMatchListener.class);
            cometDService.addCompetition(competition);
        }
    }

    /**
     * Shared by the update and end handlers: it reads "teammatch", parses it with TeamMatchMapper,
     * and finds an existing team match by id through the listener feature. Non-static, so it
     * exists only within a TeamMatchHandlers instance.
     */
    protected abstract class TeamMatchBaseHandler extends CompetitionUpdateHandler<TeamMatch, TeamMatchDetails> {
        protected TeamMatchBaseHandler(CommandType commandType) {
            super(commandType, "teammatch");
        }

        @Override
        protected TeamMatch findCompetition(CometDClientFacade clientFacade, Long competitionId) {
            // There is no null check here, so this lookup requires the TeamMatchListener feature
            // to be installed.
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            return teamMatchListener.getCompetition(competitionId);
        }

        @Override
        public TeamMatch parse(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatch(data, cometdFacade);
        }
    }

    /**
     * Handles the list under "teammatches": acceptList decides from the listeners' answers, and
     * onCompetitionItem stores each parsed team match in the service.
     */
    protected class TeamMatchListHandler extends CompetitionListUpdateHandler<TeamMatch, TeamMatchDetails> {
        public TeamMatchListHandler() {
            super(CommandType.TeamMatchList, "teammatches");
        }

        @SuppressWarnings({"unchecked"})
        @Override
        protected boolean acceptList(CometDClientFacade clientFacade, Collection<TeamMatch> competitions) {
            // Because |= does not short-circuit, every listener is called even after one returns
            // true, and the result is true if any listener returned true. For example, answers of
            // false, true, false give true; no feature or no listeners leaves it false.
            boolean result = false;
            TeamMatchListener teamMatchListener = clientFacade.getFeature(TeamMatchListener.class);
            if (teamMatchListener != null) {
                Collection<TeamMatchEventListener> list = teamMatchListener.getFeatures();
                for (TeamMatchEventListener listener : list) {
                    result |= listener.onCompetitionsLoaded(competitions);
                }
            }
            return result;
        }

        @Override
        protected void onCompetitionItem(CometDClientFacade cometDFacade, TeamMatch competition) {
            TeamMatchCometdService cometDService = (TeamMatchCometdService) cometDFacade.getFeature(TeamMatchListener.class);
            cometDService.addCompetition(competition);
        }

        @Override
        public TeamMatch parse(Object data, CometDClientFacade cometdFacade) {
            return TeamMatchMapper.parseTeamMatch(data, cometdFacade);
        }
    }
}
