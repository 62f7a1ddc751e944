/*
 * Registers the handlers that turn tournament server commands into updates of the client's
 * TournamentManager and calls on its listeners. The whole group applies only when the server
 * advertises the Tournaments feature. Three kinds of handler are used: full tournament payloads
 * parsed by TournamentParser, named events carrying an id, name, status and details, and game or
 * list updates. Every handler looks the manager up again through client.getFeature on each message
 * instead of holding a reference to it.
 */
package com.dorvolio.live.client.competition.tournament.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.competition.cometd.CompetitionHandler;
import com.dorvolio.live.client.competition.tournament.Tournament;
import com.dorvolio.live.client.competition.tournament.TournamentEntry;
import com.dorvolio.live.client.competition.tournament.TournamentListener;
import com.dorvolio.live.client.competition.tournament.TournamentManager;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerFeature;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class TournamentEventHandlers extends CompetitionHandler {

    /**
     * Registers one handler for each of the eleven tournament command types.
     */
    public TournamentEventHandlers() {
        super();
        register(new TournamentListHandler());
        register(new TournamentHandler());
        register(new EndTournamentHandler());

        register(new TournamentScheduledHandler());
        register(new TournamentCancelledHandler());
        register(new TournamentJoinedHandler());
        register(new TournamentWithdrawnHandler());
        register(new TournamentUserAddedHandler());
        register(new TournamentUserRemovedHandler());
        register(new TournamentGameArchiveHandler());
        register(new UserTournamentListHandler());
    }

    /**
     * Accepts a client only when its connection's attribute keys include the Tournaments server
     * feature.
     */
    @Override
    protected boolean accepts(CometDClientFacade client) {
        return client.getConnectionManager().getAttributeKeys().contains(ServerFeature.Tournaments);
    }

    /**
     * Handles the full tournament list sent under the tournaments key, parsing each entry with
     * TournamentParser.
     */
    protected class TournamentListHandler extends
            CompetitionListUpdateHandler<Tournament, TournamentEntry> {
        public TournamentListHandler() {
            super(CommandType.TournamentList, "tournaments");
        }

        @Override
        public Tournament parse(Object value, CometDClientFacade client) {
            return TournamentParser.parseTournament(value, client);
        }

        /**
         * Every listener sees the list because |= does not short-circuit. The result is true when
         * at least one listener returns true: false, true, false gives true. It is false when no
         * manager is registered.
         */
        @Override
        protected boolean acceptList(CometDClientFacade client, Collection<Tournament> list) {
            boolean allocated = false;
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                for (TournamentListener listener : manager.getFeatures()) {
                    allocated |= listener.onCompetitionsLoaded(list);
                }
            }
            return allocated;
        }

        /**
         * Removes the given tournament from the manager. The manager must be registered and be a
         * CometDTournamentManager, or the call throws.
         */
        @Override
        protected void onCompetitionItem(CometDClientFacade client, Tournament competition) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            ((CometDTournamentManager) manager).removeCompetition(competition);
        }
    }

    /**
     * Base for commands carrying a single tournament under the tournament key. Existing
     * tournaments are found by id in the manager, which must be registered because findCompetition
     * dereferences it directly.
     */
    protected abstract class TournamentItemHandler extends CompetitionUpdateHandler<Tournament, TournamentEntry> {
        protected TournamentItemHandler(CommandType type) {
            super(type, "tournament");
        }

        @Override
        protected Tournament findCompetition(CometDClientFacade client, Long id) {
            return client.getFeature(TournamentManager.class).getCompetition(id);
        }

        @Override
        public Tournament parse(Object value, CometDClientFacade client) {
            return TournamentParser.parseTournament(value, client);
        }
    }

    protected class TournamentHandler extends TournamentItemHandler {
        public TournamentHandler() {
            super(CommandType.Tournament);
        }

        /**
         * Every listener is told the tournament was created, and with no manager the event is
         * dropped.
         */
        @Override
        protected void onCompetitionLoaded(CometDClientFacade client, Tournament competition) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionCreated(competition);
                }
            }
        }

        /**
         * Removes the tournament from the manager, which must be a CometDTournamentManager for the
         * cast to succeed.
         */
        @Override
        protected void onCompetitionSaved(CometDClientFacade client, Tournament competition) {
            ((CometDTournamentManager) client.getFeature(TournamentManager.class)).removeCompetition(competition);
        }
    }

    protected class EndTournamentHandler extends TournamentItemHandler {
        public EndTournamentHandler() {
            super(CommandType.EndTournament);
        }

        /**
         * Reports the tournament as finished to each listener, and with no manager nothing
         * happens.
         */
        @Override
        protected void onCompetitionLoaded(CometDClientFacade client, Tournament competition) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionFinished(competition);
                }
            }
        }

        /**
         * Same removal as in TournamentHandler, with the same requirement on the manager's type.
         */
        @Override
        protected void onCompetitionSaved(CometDClientFacade client, Tournament competition) {
            ((CometDTournamentManager) client.getFeature(TournamentManager.class)).removeCompetition(competition);
        }
    }

    /**
     * Shared base for the named events, all of which read their payload from the tournament key,
     * so subclasses only supply the command type and the two callbacks.
     */
    protected static abstract class TournamentHandlerBase extends NamedEventHandler {
        public TournamentHandlerBase(CommandType type) {
            super(type, "tournament");
        }
    }

    protected static class TournamentScheduledHandler extends TournamentHandlerBase {
        public TournamentScheduledHandler() {
            super(CommandType.TournamentScheduled);
        }

        /**
         * Nothing is changed locally for a scheduled tournament; only the listeners are notified.
         */
        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                final String targetId = client.getUsername();
                // Both times are parsed once, before the loop, from the raw map, passing the
                // client's username, this handler's class name and the field name to
                // parseDateTime. The same Date objects then go to every listener along with the
                // unparsed serverTime string.
                Date serverTimeObj = MessageParsers.parseDateTime((String) value.get("servertime"), targetId, getClass().getSimpleName(), "servertime");
                Date startTimeObj = MessageParsers.parseDateTime((String) value.get("starttime"), targetId, getClass().getSimpleName(), "starttime");
                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionScheduled(id, name, status, startTimeObj, serverTimeObj, details, serverTime);
                }
            }
        }
    }

    protected static class TournamentCancelledHandler extends TournamentHandlerBase {
        public TournamentCancelledHandler() {
            super(CommandType.TournamentCancelled);
        }

        /**
         * Calls leaveCompetition on the manager, which must be registered and be a
         * CometDTournamentManager, or the call throws.
         */
        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            ((CometDTournamentManager) manager).leaveCompetition(id);
        }

        /**
         * Listeners learn of a cancellation through onCompetitionLeft.
         */
        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionLeft(id, name, status, details, serverTime);
                }
            }
        }
    }

    protected static class TournamentJoinedHandler extends TournamentHandlerBase {
        public TournamentJoinedHandler() {
            super(CommandType.TournamentJoined);
        }

        /**
         * No local change on join; listeners get the event in onNamedUpdate.
         */
        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                // The chessgroupname and chessgroupurl values come straight from the raw map and
                // are passed on as null when the message lacks them.
                String chessGroupName = (String) value.get("chessgroupname");
                String chessGroupUrl = (String) value.get("chessgroupurl");

                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionJoined(id, name, status, chessGroupName, chessGroupUrl, details, serverTime);
                }
            }
        }
    }

    protected static class TournamentWithdrawnHandler extends TournamentHandlerBase {
        public TournamentWithdrawnHandler() {
            super(CommandType.TournamentWithdrawn);
        }

        /**
         * Calls leaveCompetitionWithReason with the details text as the reason. As with
         * cancellation, the manager must be registered and be a CometDTournamentManager.
         */
        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            ((CometDTournamentManager) manager).leaveCompetitionWithReason(id, details);
        }

        /**
         * Listeners learn of a withdrawal through onCompetitionCancelled.
         */
        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionCancelled(id, name, status, details, serverTime);
                }
            }
        }
    }

    protected static class TournamentUserAddedHandler extends TournamentHandlerBase {
        public TournamentUserAddedHandler() {
            super(CommandType.TournamentUserAdded);
        }

        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                // The uid and the two group values may each be null when absent and are passed to
                // onCompetitionInfo unchanged.
                String uid = (String) value.get("uid");
                String chessGroupName = (String) value.get("chessgroupname");
                String chessGroupUrl = (String) value.get("chessgroupurl");

                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionInfo(id, name, uid, status, chessGroupName, chessGroupUrl, details, serverTime);
                }
            }
        }
    }

    protected static class TournamentUserRemovedHandler extends TournamentHandlerBase {
        public TournamentUserRemovedHandler() {
            super(CommandType.TournamentUserRemoved);
        }

        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String name, Boolean status, String details, String serverTime, Map value) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                // The uid taken from the raw map is passed to onCompetitionChanged as is, null
                // when absent.
                String uid = (String) value.get("uid");

                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionChanged(id, name, uid, status, details, serverTime);
                }
            }
        }
    }

    protected static class TournamentGameArchiveHandler extends GamesUpdateHandler {
        public TournamentGameArchiveHandler() {
            super(CommandType.TournamentGameArchive);
        }

        /**
         * Passes the tournament id and the parsed games to each listener, and without a manager
         * the update is dropped.
         */
        @Override
        protected void onGamesUpdate(CometDClientFacade client, Long id, Collection<ClientGame> games) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            if (manager != null) {
                for (TournamentListener listener : manager.getFeatures()) {
                    listener.onCompetitionGamesUpdated(id, games);
                }
            }
        }
    }

    /**
     * Handles the list of the user's own tournaments, sent under the tournaments key and parsed
     * with TournamentParser.
     */
    protected static class UserTournamentListHandler extends CompetitionCollectionHandler<Tournament> {
        public UserTournamentListHandler() {
            super(CommandType.UserTournamentList, "tournaments");
        }

        @Override
        protected Collection<TournamentListener> loadCompetitions(CometDClientFacade client) {
            TournamentManager manager = client.getFeature(TournamentManager.class);
            // Returns the manager's listeners, or null when no manager is registered.
            return manager != null ? manager.getFeatures() : null;
        }

        @Override
        protected Tournament parseCompetition(Object value, CometDClientFacade client) {
            return TournamentParser.parseTournament(value, client);
        }
    }
}
