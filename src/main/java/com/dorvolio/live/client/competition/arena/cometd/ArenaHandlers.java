/*
 * Routes the server's arena messages to the client's ArenaManager and its ArenaListener features.
 * The constructor registers one instance of each handler defined here, and accepts limits the
 * whole group to connections whose attribute keys include ServerFeature.Arenas. List and update
 * handlers parse arenas with ArenaCometDParser and then either notify listeners or change the
 * CometDArenaManager. Named-event handlers receive the id, status, rated flag, chess group and
 * game type already split out, read any extra fields from the raw data map, and pass them to every
 * listener. Most listener-notifying methods do nothing when the client has no ArenaManager
 * feature.
 */
package com.dorvolio.live.client.competition.arena.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.competition.arena.Arena;
import com.dorvolio.live.client.competition.arena.ArenaListener;
import com.dorvolio.live.client.competition.arena.ArenaManager;
import com.dorvolio.live.client.competition.arena.ArenaStanding;
import com.dorvolio.live.client.competition.cometd.CompetitionHandler;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerFeature;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class ArenaHandlers extends CompetitionHandler {
    @Override
    protected boolean accepts(CometDClientFacade client) {
        // The check reads the connection manager's attribute keys on each call, so the result
        // follows whatever features the current connection reports.
        return client.getConnectionManager().getAttributeKeys().contains(ServerFeature.Arenas);
    }

    /**
     * Eleven handlers are registered: list and update handlers first, then the named arena events,
     * then the per-user arena list.
     */
    public ArenaHandlers() {
        register(new ArenaListHandler());
        register(new ArenaStartHandler());
        register(new EndArenaHandler());

        register(new ArenaScheduledHandler());
        register(new ArenaCancelledHandler());
        register(new ArenaGameRequestedHandler());
        register(new ArenaGameRequestCancelledHandler());
        register(new ArenaUserAddedHandler());
        register(new ArenaUserRemovedHandler());
        register(new ArenaGameArchiveHandler());

        register(new UserArenaListHandler());
    }

    /**
     * Handles UserArenaList messages, where the arenas sit under the "arenas" key. Each entry is
     * parsed as an Arena, and the manager's listeners are returned as the collection to load into,
     * or null when no ArenaManager feature exists.
     */
    protected static class UserArenaListHandler extends CompetitionCollectionHandler<Arena> {
        public UserArenaListHandler() {
            super(CommandType.UserArenaList, "arenas");
        }

        @Override
        protected Arena parseCompetition(Object entity, CometDClientFacade client) {
            return ArenaCometDParser.parseArena(entity, client);
        }

        @Override
        protected Collection<ArenaListener> loadCompetitions(CometDClientFacade client) {
            ArenaManager arenaManager = client.getFeature(ArenaManager.class);
            return (arenaManager != null) ? arenaManager.getFeatures() : null;
        }
    }

    /**
     * Inner (non-static) handler for ArenaList messages, with the list under the "arenas" key and
     * items parsed through ArenaCometDParser.
     */
    protected class ArenaListHandler extends CompetitionListUpdateHandler<Arena, ArenaStanding> {
        public ArenaListHandler() {
            super(CommandType.ArenaList, "arenas");
        }

        @Override
        protected boolean acceptList(CometDClientFacade client, Collection<Arena> arenas) {
            // Every listener is offered the list, because |= does not short-circuit. For example,
            // listeners returning false, true and false all run, and the result is true. With no
            // manager, or no listeners, the result is false.
            ArenaManager am = (ArenaManager) client.getFeature(ArenaManager.class);
            boolean acceptGames = false;
            if (am != null) {
                for (ArenaListener listener : am.getFeatures()) {
                    acceptGames |= listener.onCompetitionsLoaded(arenas);
                }
            }
            return acceptGames;
        }

        @Override
        protected void onCompetitionItem(CometDClientFacade client, Arena competition) {
            // Casts the registered ArenaManager feature to CometDArenaManager, so this path needs
            // that implementation. The arena is then removed from the manager's own records.
            CometDArenaManager m = (CometDArenaManager) client.getFeature(ArenaManager.class);
            m.removeCompetition(competition);
        }

        @Override
        public Arena parse(Object entity, CometDClientFacade client) {
            return ArenaCometDParser.parseArena(entity, client);
        }
    }

    /**
     * Shared base for single-arena update messages. The arena is read under the "arena" key, and
     * an existing arena is looked up by id in the ArenaManager.
     */
    protected abstract class ArenaBaseHandler extends CompetitionUpdateHandler<Arena, ArenaStanding> {
        protected ArenaBaseHandler(CommandType commandType) {
            super(commandType, "arena");
        }

        @Override
        protected Arena findCompetition(CometDClientFacade client, Long id) {
            ArenaManager m = client.getFeature(ArenaManager.class);
            // Looks up the competition by the incoming id so that an already known arena can be
            // found.
            return m.getCompetition(id);
        }

        @Override
        public Arena parse(Object entity, CometDClientFacade client) {
            return ArenaCometDParser.parseArena(entity, client);
        }
    }

    /**
     * Handles CommandType.Arena. Loading an arena tells each listener it was created, and saving
     * it removes it from the CometDArenaManager.
     */
    protected class ArenaStartHandler extends ArenaBaseHandler {
        public ArenaStartHandler() {
            super(CommandType.Arena);
        }

        @Override
        protected void onCompetitionLoaded(CometDClientFacade client, Arena arena) {
            ArenaManager am = client.getFeature(ArenaManager.class);
            if (am != null) {
                for (ArenaListener listener : am.getFeatures()) {
                    listener.onCompetitionCreated(arena);
                }
            }
        }

        @Override
        protected void onCompetitionSaved(CometDClientFacade client, Arena competition) {
            CometDArenaManager m = (CometDArenaManager) client.getFeature(ArenaManager.class);
            m.removeCompetition(competition);
        }
    }

    /**
     * Handles CommandType.EndArena. Loading an arena tells each listener it finished, and saving
     * it passes the arena to the CometDArenaManager's onCompetitionAdded.
     */
    protected class EndArenaHandler extends ArenaBaseHandler {
        public EndArenaHandler() {
            super(CommandType.EndArena);
        }

        @Override
        protected void onCompetitionLoaded(CometDClientFacade client, Arena arena) {
            ArenaManager am = client.getFeature(ArenaManager.class);
            if (am != null) {
                for (ArenaListener listener : am.getFeatures()) {
                    listener.onCompetitionFinished(arena);
                }
            }
        }

        @Override
        protected void onCompetitionSaved(CometDClientFacade client, Arena competition) {
            CometDArenaManager m = (CometDArenaManager) client.getFeature(ArenaManager.class);
            m.onCompetitionAdded(competition);
        }
    }

    /**
     * Fixes the data key to "arena" for all named arena events. Subclasses supply onNamedUpdate,
     * which notifies listeners, and onNamedChange, which changes manager state and is empty in
     * several handlers.
     */
    protected static abstract class ArenaEventHandler extends NamedEventHandler {
        public ArenaEventHandler(CommandType type) {
            super(type, "arena");
        }
    }

    protected static class ArenaScheduledHandler extends ArenaEventHandler {
        public ArenaScheduledHandler() {
            super(CommandType.ArenaScheduled);
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {
            ArenaManager m = client.getFeature(ArenaManager.class);
            if (m != null) {
                String handle = client.getUsername();
                // Both timestamps arrive as strings and are turned into Dates by
                // MessageParsers.parseDateTime. The username, this class's simple name and the
                // field name are passed along with each string.
                Date serverTime = MessageParsers.parseDateTime((String) dataMap.get("servertime"), handle, getClass().getSimpleName(), "servertime");
                Date startTime = MessageParsers.parseDateTime((String) dataMap.get("starttime"), handle, getClass().getSimpleName(), "starttime");
                // Each listener gets the start time and the server time together, so it can relate
                // the start to the server's clock rather than the local one.
                for (ArenaListener listener : m.getFeatures()) {
                    listener.onCompetitionScheduled(id, status, rated, startTime, serverTime, chessGroup, gameType);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {

        }
    }

    protected static class ArenaCancelledHandler extends ArenaEventHandler {
        public ArenaCancelledHandler() {
            super(CommandType.ArenaCancelled);
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {
            ArenaManager m = client.getFeature(ArenaManager.class);
            if (m != null) {
                // A cancelled arena is reported to listeners through onCompetitionLeft with the
                // event's id, status, rated flag, chess group and game type.
                for (ArenaListener listener : m.getFeatures()) {
                    listener.onCompetitionLeft(id, status, rated, chessGroup, gameType);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {
            // State change for a cancellation: the CometDArenaManager leaves the arena with this
            // id. This relies on the feature being a CometDArenaManager.
            CometDArenaManager m = (CometDArenaManager) client.getFeature(ArenaManager.class);
            m.leaveCompetition(id);
        }
    }

    protected static class ArenaGameRequestedHandler extends ArenaEventHandler {
        public ArenaGameRequestedHandler() {
            super(CommandType.ArenaGameRequested);
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {
            ArenaManager m = client.getFeature(ArenaManager.class);
            if (m != null) {
                // The chess group's display name and URL come from the raw map, beside the chess
                // group value the base class has already split out.
                String chessGroupName = (String) dataMap.get("chessgroupname");
                String chessGroupUrl = (String) dataMap.get("chessgroupurl");
                for (ArenaListener listener : m.getFeatures()) {
                    listener.onArenaCreated(id, status, rated, chessGroupName, chessGroupUrl, chessGroup, gameType);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {

        }
    }

    protected static class ArenaGameRequestCancelledHandler extends ArenaEventHandler {
        public ArenaGameRequestCancelledHandler() {
            super(CommandType.ArenaGameRequestCancelled);
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {
            ArenaManager m = client.getFeature(ArenaManager.class);
            if (m != null) {
                // This event passes no status to listeners, only the id, rated flag, chess group
                // and game type.
                for (ArenaListener listener : m.getFeatures()) {
                    listener.onArenaStatusChanged(id, rated, chessGroup, gameType);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {

        }
    }

    protected static class ArenaUserAddedHandler extends ArenaEventHandler {
        public ArenaUserAddedHandler() {
            super(CommandType.ArenaUserAdded);
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {
            ArenaManager m = client.getFeature(ArenaManager.class);
            if (m != null) {
                // The affected user's identifier is read from the "uid" entry, and the group's
                // name and URL are passed through with it to onCompetitionInfo.
                String user = (String) dataMap.get("uid");
                String chessGroupName = (String) dataMap.get("chessgroupname");
                String chessGroupUrl = (String) dataMap.get("chessgroupurl");
                for (ArenaListener listener : m.getFeatures()) {
                    listener.onCompetitionInfo(id, status, user, rated, chessGroupName, chessGroupUrl, chessGroup, gameType);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {

        }
    }

    protected static class ArenaUserRemovedHandler extends ArenaEventHandler {
        public ArenaUserRemovedHandler() {
            super(CommandType.ArenaUserRemoved);
        }

        @Override
        protected void onNamedUpdate(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {
            ArenaManager m = client.getFeature(ArenaManager.class);
            if (m != null) {
                // The removed user's "uid" is passed to onCompetitionChanged along with the
                // event's common fields.
                String user = (String) dataMap.get("uid");
                for (ArenaListener listener : m.getFeatures()) {
                    listener.onCompetitionChanged(id, status, user, rated, chessGroup, gameType);
                }
            }
        }

        @Override
        protected void onNamedChange(CometDClientFacade client, Long id, String status, Boolean rated,
                                     String chessGroup, String gameType, Map dataMap) {
        }
    }

    /**
     * Handles ArenaGameArchive. The games the base handler parses are forwarded, with the arena
     * id, to each listener's onCompetitionGamesUpdated.
     */
    protected static class ArenaGameArchiveHandler extends GamesUpdateHandler {
        public ArenaGameArchiveHandler() {
            super(CommandType.ArenaGameArchive);
        }

        @Override
        protected void onGamesUpdate(CometDClientFacade client, Long id, Collection<ClientGame> games) {
            ArenaManager m = client.getFeature(ArenaManager.class);
            if (m != null) {
                for (ArenaListener listener : m.getFeatures()) {
                    listener.onCompetitionGamesUpdated(id, games);
                }
            }
        }
    }
}
