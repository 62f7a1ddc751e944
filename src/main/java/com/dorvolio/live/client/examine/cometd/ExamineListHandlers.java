/*
 * Keeps examine-board lists and feed sessions on the client in step with the server and forwards
 * them to registered listeners. Each nested handler is bound to one CommandType in its constructor
 * and registered with RouterBase. On a message, a handler looks up the manager feature from the
 * client and does nothing if that feature is absent. Otherwise it parses the payload with
 * ExamineMessageParser and notifies every listener returned by the manager's getFeatures. The
 * board-list and single-board handlers also store boards in the AbstractExamineManager, and both
 * check whether the connection has the ExamineBoards server feature active.
 */
package com.dorvolio.live.client.examine.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.EntityArrayHandler;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.examine.AbstractExamineManager;
import com.dorvolio.live.client.examine.Examine;
import com.dorvolio.live.client.examine.ExamineListener;
import com.dorvolio.live.client.examine.ExamineManager;
import com.dorvolio.live.client.examine.ExamineSession;
import com.dorvolio.live.client.examine.ExamineSessionListener;
import com.dorvolio.live.client.examine.ExamineSessionManager;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerFeature;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Handlers for examine boards list messages
 */
public class ExamineListHandlers extends RouterBase {

    public ExamineListHandlers() {
        // Registers one handler per examine-list command type with the router, so a new command
        // type needs its handler added to this call.
        super(new ExamineBoardListHandler(), new ExamineBoardHandler(),
                new CancelExamineInviteHandler(), new ExamineRsvpHandler(), new ExamineFeedHandler(),
                new ExamineFeedListHandler());
    }

    /**
     * Clears the caller's collection in place when ExamineBoards is not active. A caller that then
     * iterates the same collection, as ExamineBoardListHandler does, stores nothing.
     */
    protected static void clearBoardsIfUnsubscribed(Collection<Examine> examines, CometDClientFacade client) {
        if (!isSubscribedToExamineBoards(client)) {
            examines.clear();
        }
    }

    /**
     * Treats the connection manager's attribute keys as the set of activated server features and
     * returns true only when ExamineBoards is in that set.
     */
    protected static boolean isSubscribedToExamineBoards(CometDClientFacade client) {
        Collection<ServerFeature> activatedFeatures = client.getConnectionManager().getAttributeKeys();
        return activatedFeatures.contains(ServerFeature.ExamineBoards);
    }

    /**
     * Handles ExamineBoardList messages, passing "examineboards" to the array parser base, and
     * turns each array element into an Examine with parseBoard.
     */
    protected static class ExamineBoardListHandler extends RouterBase.ArrayEntityParser<Examine> {

        public ExamineBoardListHandler() {
            super(CommandType.ExamineBoardList, "examineboards");
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            // The cast is needed because addExamine is only available on AbstractExamineManager. A
            // feature registered under ExamineManager that is not of that type would throw
            // ClassCastException here.
            final AbstractExamineManager examineManager = (AbstractExamineManager) client.getFeature(ExamineManager.class);
            if (examineManager != null) {
                final List<Examine> boards = parseEntities(dest, message, client);
                // A null result from parseEntities skips both the listener calls and the storing.
                if (boards != null) {
                    boolean isPresent = false;
                    // The |= operator evaluates every listener's onBoardList even after one has
                    // returned true, so each listener always sees the list. isPresent ends up true
                    // if any listener claimed it.
                    for (final ExamineListener listener : examineManager.getFeatures()) {
                        isPresent |= listener.onBoardList(boards);
                    }
                    // The boards are dropped only when no listener claimed them and the feature is
                    // inactive. For example, two listeners returning false and false with
                    // ExamineBoards off leaves the list empty, so the loop below adds nothing.
                    if (!isPresent) {
                        clearBoardsIfUnsubscribed(boards, client);
                    }

                    for (Examine board : boards) {
                        examineManager.addExamine(board);
                    }
                }
            }
        }

        @Override
        public Examine parse(Object m, CometDClientFacade client) {
            // Per-element parse used by the array parser base. Delegating to parseBoard means list
            // entries and single-board messages are read in the same format.
            return ExamineMessageParser.parseBoard(m);
        }
    }

    protected static class ExamineBoardHandler extends BaseTypedHandler {

        public ExamineBoardHandler() {
            super(CommandType.ExamineBoard);
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            final AbstractExamineManager examineManager = (AbstractExamineManager) client.getFeature(ExamineManager.class);
            // Unlike the list handler, a single-board update is ignored whenever ExamineBoards is
            // inactive, whatever the listeners would return.
            if (examineManager != null && isSubscribedToExamineBoards(client)) {

                Examine board = ExamineMessageParser.parseBoard(message.get("examine"));
                // A closed board is only reported to listeners and is never passed to addExamine.
                // An open board is added before listeners are notified, so a listener reading the
                // manager inside onBoardUpdated finds the new board.
                if (board.isClosed()) {
                    for (final ExamineListener listener : examineManager.getFeatures()) {
                        listener.onBoardClosed(board);
                    }
                } else {
                    examineManager.addExamine(board);
                    for (final ExamineListener listener : examineManager.getFeatures()) {
                        listener.onBoardUpdated(board);
                    }
                }
            }
        }
    }

    protected static class CancelExamineInviteHandler extends BaseTypedHandler {

        public CancelExamineInviteHandler() {
            super(CommandType.CancelExamineInvite);
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            // A plain ExamineManager cast is enough here, since this handler only notifies
            // listeners and stores nothing.
            final ExamineManager examineManager = (ExamineManager) client.getFeature(ExamineManager.class);
            if (examineManager != null) {

                // If "id" is absent, null is passed to every listener.
                Long boardId = (Long) message.get("id");
                for (final ExamineListener listener : examineManager.getFeatures()) {
                    listener.onInviteCancelled(boardId);
                }
            }
        }
    }

    protected static class ExamineRsvpHandler extends BaseTypedHandler {
        public ExamineRsvpHandler() {
            super(CommandType.ExamineRsvp);
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            final ExamineManager examineManager = (ExamineManager) client.getFeature(ExamineManager.class);
            if (examineManager != null) {
                Long id = (Long) message.get("id");
                Boolean rsvp = (Boolean) message.get("rsvp");
                User2 user = CometdUserParser.parseUser(message.get("user"));

                for (final ExamineListener listener : examineManager.getFeatures()) {
                    // Only a present true value counts as an added RSVP. A missing, null or false
                    // "rsvp" field calls onRsvpRemoved.
                    if (rsvp != null && rsvp) {
                        listener.onRsvpAdded(id, user);
                    } else {
                        listener.onRsvpRemoved(id, user);
                    }
                }
            }
        }
    }

    protected static class ExamineFeedHandler extends BaseTypedHandler {
        public ExamineFeedHandler() {
            super(CommandType.ExamineFeed);
        }

        @Override
        public void handle(String dest, Map message, CometDClientFacade client) {
            final ExamineSessionManager sessionManager = (ExamineSessionManager) client.getFeature(ExamineSessionManager.class);
            if (sessionManager != null) {
                // The identity comparison with Boolean.TRUE treats a missing or null "success"
                // field as a failed feed.
                boolean success = message.get("success") == Boolean.TRUE;
                for (final ExamineSessionListener listener : sessionManager.getFeatures()) {
                    listener.onFeedResult(success);
                }
            }
        }
    }

    /**
     * Uses the generic array handler with the "list" key and ExamineMessageParser.feedParser, so
     * onEntities receives sessions that are already parsed.
     */
    protected static class ExamineFeedListHandler extends EntityArrayHandler<ExamineSession> {
        public ExamineFeedListHandler() {
            super(CommandType.ExamineFeedList, "list", ExamineMessageParser.feedParser);
        }

        @Override
        protected void onEntities(String dest, List<ExamineSession> objects, CometDClientFacade client) {
            final ExamineSessionManager sessionManager = (ExamineSessionManager) client.getFeature(ExamineSessionManager.class);
            if (sessionManager != null) {
                for (final ExamineSessionListener listener : sessionManager.getFeatures()) {
                    listener.onFeedList(objects);
                }
            }
        }
    }
}
