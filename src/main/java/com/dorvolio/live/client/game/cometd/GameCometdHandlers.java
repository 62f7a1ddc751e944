/*
 * Turns game-related server messages received over CometD into client state changes and listener
 * callbacks. The router is built from a fixed set of handlers, each tied to one CommandType. A
 * handler reads keys such as "gid", "codemessage" or "challenge" from the message map and converts
 * them with GameMessages, CometdUserParser or ServerMessageCode.fromKey. It then fetches a manager
 * from the facade and calls every listener that manager returns. Game list and single-game
 * messages are first checked against the server features advertised on the connection. The nested
 * handlers declare no fields, so all state lives in the facade's managers and the ClientGame
 * objects they hold.
 */
package com.dorvolio.live.client.game.cometd;

import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.chat.ChatManager;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.game.AbstractGameManager;
import com.dorvolio.live.client.game.ChallengeManager;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameEventListener;
import com.dorvolio.live.client.game.GameEventListenerManager;
import com.dorvolio.live.client.game.GameListener2;
import com.dorvolio.live.client.game.GameListener3;
import com.dorvolio.live.client.game.GameListenerRegistry;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.game.GameSeekListener;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.common.ServerMessageCode;
import com.dorvolio.live.common.chat.ChatId;
import com.dorvolio.live.common.game.GameType;
import com.dorvolio.live.tools.log.Log2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cometd handlers for game system messages.
 */
public class GameCometdHandlers extends RouterBase {
    /**
     * Builds the router from one instance of each nested handler; a handler class that is not
     * listed here takes no part in this router.
     */
    public GameCometdHandlers() {
        // Each handler below passes its CommandType to its base constructor, either directly or
        // through GameActionFailHandler or ArrayEntityParser.
        super(
                new MatchHandler(),
                new ChallengeListHandler(),
                new ChallengeHandler(),
                new ChallengeFailHandler(),
                new ChallengeRsvpHandler(),
                new ChallengeAcceptHandler(),
                new ChallengeAcceptFailHandler(),
                new ChallengeDeclineHandler(),
                new ChallengeDeclineFailHandler(),
                new ChallengeCancelHandler(),
                new ChallengeCancelFailHandler(),
                new ChallengeRemoveHandler(),
                new GameArchiveHandler(),
                new GameListHandler(),
                new TopGameListHandler(),
                new GameHandler(),
                new EndGameHandler(),
                new BughousePairHandler(),
                new BughousePairCancelHandler(),
                new BughousePairCreateHandler(),
                new RequestBughousePairHandler(),
                new CancelBughousePairHandler(),
                new AcceptBughousePairHandler(),
                new DeclineBughousePairHandler(),
                new ComputerAnalysisHandler(),
                new MoveFailHandler(),
                new AbortFailHandler(),
                new ResignFailHandler(),
                new DrawFailHandler()
        );
    }

    /**
     * Filter games list according to server features
     */
    protected static void filterVisibleGames(Collection<ClientGame> games, CometDClientFacade facade) {
        // Removes, in place, the games the connected server's features cannot show, keeping at
        // most the newest played and newest observed game when only single games are supported.
        // The collection must support removal through its iterator and also add().
        Set<ServerFeature> supportedFeatures = facade.getConnectionManager().getAttributeKeys();
        // Each of these four flags is true when the feature is missing from the connection's
        // attribute keys, so every branch below reads as "the server lacks this feature".
        boolean isGenericGameSupportSet = !supportedFeatures.contains(ServerFeature.GenericGameSupport);
        boolean isSingleGameSupportSet = !supportedFeatures.contains(ServerFeature.MultipleGames);
        boolean isSingleGameObserveSupportSet = !supportedFeatures.contains(ServerFeature.GameObserve);
        boolean isMultipleGameObserveSupportSet = !supportedFeatures.contains(ServerFeature.MultipleGamesObserve);

        // The iterator is used so that games can be removed while walking the collection; removing
        // through the collection itself would break the iteration.
        Iterator<ClientGame> iterator = games.iterator();
        ClientGame lastPlayed = null;
        ClientGame lastObserved = null;
        while (iterator.hasNext()) {
            ClientGame game = iterator.next();
            // Games the current user plays: all are dropped without GenericGameSupport. With that
            // feature the newest is remembered, and all are dropped for now if MultipleGames is
            // missing.
            if (game.isPlayer(facade.getUsername())) {
                if (isGenericGameSupportSet) {
                    iterator.remove();
                } else {
                    // The newest game is the one with the largest id. For example, played ids 5
                    // then 9 leave lastPlayed at 9, and a later 7 does not replace it.
                    if (lastPlayed == null || lastPlayed.getId() < game.getId())
                        lastPlayed = game;
                    if (isSingleGameSupportSet) {
                        iterator.remove();
                    }
                }
            } else {
                // Observed games use the same pattern with GameObserve in place of
                // GenericGameSupport and MultipleGamesObserve in place of MultipleGames.
                if (isSingleGameObserveSupportSet) {
                    iterator.remove();
                } else {
                    if (lastObserved == null || lastObserved.getId() < game.getId())
                        lastObserved = game;
                    if (isMultipleGameObserveSupportSet) {
                        iterator.remove();
                    }
                }
            }
        }

        // The remembered games are added only after the loop, because adding during iteration
        // would invalidate the iterator. Example: played ids 5 and 9, GenericGameSupport present,
        // MultipleGames missing; both are removed in the loop and 9 is added back. If
        // GenericGameSupport is missing, lastPlayed stays null and nothing is added.
        if (isSingleGameSupportSet && lastPlayed != null)
            games.add(lastPlayed);
        if (isMultipleGameObserveSupportSet && lastObserved != null)
            games.add(lastObserved);
    }

    /**
     * Check if game is visible according to server features
     */
    protected static boolean isGameVisible(ClientGame game, CometDClientFacade facade) {
        // Checks a single game with only the first level of filterVisibleGames. Played games need
        // GenericGameSupport and observed games need GameObserve. The single-versus-multiple
        // limits are not applied, because only one game is examined.
        Set<ServerFeature> supportedFeatures = facade.getConnectionManager().getAttributeKeys();
        boolean isGenericGameSupportSet = !supportedFeatures.contains(ServerFeature.GenericGameSupport);
        boolean isSingleGameObserveSupportSet = !supportedFeatures.contains(ServerFeature.GameObserve);
        // The game counts as played when the facade's username is one of its players; every other
        // game is treated as observed.
        if (game.isPlayer(facade.getUsername())) {
            return !isGenericGameSupportSet;
        } else {
            return !isSingleGameObserveSupportSet;
        }
    }

    /**
     * Reports a DrawFail message to each GameManager listener through onDrawFailed, using the
     * shared fields that GameActionFailHandler extracts.
     */
    protected static class DrawFailHandler extends GameActionFailHandler {
        public DrawFailHandler() {
            super(CommandType.DrawFail);
        }

        @Override
        protected void notifyListener(GameListener2 listener, Long gameId, ServerMessageCode codeMessage) {
            listener.onDrawFailed(gameId, codeMessage);
        }
    }

    /**
     * Same flow as DrawFailHandler, for ResignFail messages, ending in onResignFailed.
     */
    protected static class ResignFailHandler extends GameActionFailHandler {
        public ResignFailHandler() {
            super(CommandType.ResignFail);
        }

        @Override
        protected void notifyListener(GameListener2 listener, Long gameId, ServerMessageCode codeMessage) {
            listener.onResignFailed(gameId, codeMessage);
        }
    }

    /**
     * Same flow as DrawFailHandler, for AbortFail messages, ending in onAbortFailed.
     */
    protected static class AbortFailHandler extends GameActionFailHandler {
        public AbortFailHandler() {
            super(CommandType.AbortFail);
        }

        @Override
        protected void notifyListener(GameListener2 listener, Long gameId, ServerMessageCode codeMessage) {
            listener.onAbortFailed(gameId, codeMessage);
        }
    }

    /**
     * Base for failures of a game action that carry only the game id and a server message code.
     */
    protected abstract static class GameActionFailHandler extends BaseTypedHandler {
        /**
         * Subclasses supply only the command type and notifyListener; reading the message and
         * looping over listeners happen once, in handle.
         */
        protected GameActionFailHandler(CommandType commandType) {
            super(commandType);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            // The cast yields null when "gid" is absent and throws ClassCastException if the value
            // is not a Long.
            Long gameId = (Long) data.get("gid");
            ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));

            // The GameManager feature is used without a null check, so it must be registered
            // before these messages arrive. Otherwise getFeatures() throws a NullPointerException
            // and no listener is called.
            for (Iterator<GameListener2> itr = facade.getFeature(GameManager.class).getFeatures().iterator(); itr.hasNext();) {
                GameListener2 listener = itr.next();
                notifyListener(listener, gameId, codeMessage);
            }
        }

        /**
         * Maps the game id and message code onto one listener callback; handle calls it once per
         * listener, in the order getFeatures() yields them.
         */
        protected abstract void notifyListener(GameListener2 listener, Long gameId, ServerMessageCode codeMessage);
    }

    /**
     * Handles MoveFail messages, which carry the sequence number and move text in addition to the
     * game id and code.
     */
    protected static class MoveFailHandler extends BaseTypedHandler {
        public MoveFailHandler() {
            super(CommandType.MoveFail);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            Long gameId = (Long) data.get("gid");
            // "seq" and "move" are passed on unchanged; either is null when its key is absent.
            Long seq = (Long) data.get("seq");
            String move = (String) data.get("move");
            ServerMessageCode serverFailMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));

            // Like GameActionFailHandler, this requires the GameManager feature to be registered,
            // and it calls onMatchGameCreated on every listener with the four values.
            for (Iterator<GameListener2> itr = facade.getFeature(GameManager.class).getFeatures().iterator(); itr.hasNext();) {
                GameListener2 listener = itr.next();
                listener.onMatchGameCreated(gameId, seq, move, serverFailMessage);
            }
        }
    }

    protected static class ComputerAnalysisHandler extends BaseTypedHandler {
        public ComputerAnalysisHandler() {
            super(CommandType.RequestComputerAnalysis);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            // Does nothing when no GameManager is registered, unlike the failure handlers above.
            ClientFeature<GameListener2> featureManager = facade.getFeature(GameManager.class);
            if (featureManager != null) {
                Long gameId = (Long) data.get("gid");
                // "success" is a nullable Boolean that is passed through unchanged, so listeners
                // receive null when the key is absent.
                Boolean success = (Boolean) data.get("success");
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                for (GameListener2 listener : featureManager.getFeatures()) {
                    listener.onGameEnded(gameId, success, codeMessage);
                }
            }
        }
    }

    /**
     * Handles DeclineBughousePairRequest by parsing both users and the code and passing them to
     * onGameDeclined on every GameEventListener.
     */
    protected static class DeclineBughousePairHandler extends BaseTypedHandler {
        public DeclineBughousePairHandler() {
            super(CommandType.DeclineBughousePairRequest);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ClientFeature<GameEventListener> featureManager = facade.getFeature(GameEventListenerManager.class);
            if (featureManager != null) {
                // The raw "from" and "to" values go to parseUser unchecked. Compare
                // RequestBughousePairHandler, which checks each one for null first.
                User2 from = CometdUserParser.parseUser(data.get("from"));
                User2 to = CometdUserParser.parseUser(data.get("to"));
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                for (GameEventListener listener : featureManager.getFeatures()) {
                    listener.onGameDeclined(from, to, codeMessage);
                }
            }
        }
    }

    /**
     * Handles BughousePairCreate, which carries only a success flag and a message code.
     */
    protected static class BughousePairCreateHandler extends BaseTypedHandler {
        public BughousePairCreateHandler() {
            super(CommandType.BughousePairCreate);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ClientFeature<GameEventListener> featureManager = facade.getFeature(GameEventListenerManager.class);
            if (featureManager != null) {
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                // Boolean.TRUE.equals maps a missing or non-Boolean "success" to false instead of
                // failing on a cast or on unboxing.
                boolean success = Boolean.TRUE.equals(data.get("success"));
                for (GameEventListener listener : featureManager.getFeatures()) {
                    listener.onConnectionChanged(success, codeMessage);
                }
            }
        }
    }

    /**
     * Handles BughousePairCancel, passing both users and the code to onGameUpdated.
     */
    protected static class BughousePairCancelHandler extends BaseTypedHandler {
        public BughousePairCancelHandler() {
            super(CommandType.BughousePairCancel);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ClientFeature<GameEventListener> featureManager = facade.getFeature(GameEventListenerManager.class);
            if (featureManager != null) {
                User2 from = CometdUserParser.parseUser(data.get("from"));
                User2 to = CometdUserParser.parseUser(data.get("to"));
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                for (GameEventListener listener : featureManager.getFeatures()) {
                    listener.onGameUpdated(from, to, codeMessage);
                }
            }
        }
    }

    /**
     * Handles BughousePair, passing both users and the code to onGameStarted.
     */
    protected static class BughousePairHandler extends BaseTypedHandler {
        public BughousePairHandler() {
            super(CommandType.BughousePair);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ClientFeature<GameEventListener> featureManager = facade.getFeature(GameEventListenerManager.class);
            if (featureManager != null) {
                User2 from = CometdUserParser.parseUser(data.get("from"));
                User2 to = CometdUserParser.parseUser(data.get("to"));
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                for (GameEventListener listener : featureManager.getFeatures()) {
                    listener.onGameStarted(from, to, codeMessage);
                }
            }
        }
    }

    /**
     * Handles AcceptBughousePairRequest, passing both users and the code to onGameEnded.
     */
    protected static class AcceptBughousePairHandler extends BaseTypedHandler {
        public AcceptBughousePairHandler() {
            super(CommandType.AcceptBughousePairRequest);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ClientFeature<GameEventListener> featureManager = facade.getFeature(GameEventListenerManager.class);
            if (featureManager != null) {
                User2 from = CometdUserParser.parseUser(data.get("from"));
                User2 to = CometdUserParser.parseUser(data.get("to"));
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                for (GameEventListener listener : featureManager.getFeatures()) {
                    listener.onGameEnded(from, to, codeMessage);
                }
            }
        }
    }

    /**
     * Handles CancelBughousePairRequest, passing both users and the code to onGameRematch.
     */
    protected static class CancelBughousePairHandler extends BaseTypedHandler {
        public CancelBughousePairHandler() {
            super(CommandType.CancelBughousePairRequest);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ClientFeature<GameEventListener> featureManager = facade.getFeature(GameEventListenerManager.class);
            if (featureManager != null) {
                User2 from = CometdUserParser.parseUser(data.get("from"));
                User2 to = CometdUserParser.parseUser(data.get("to"));
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                for (GameEventListener listener : featureManager.getFeatures()) {
                    listener.onGameRematch(from, to, codeMessage);
                }
            }
        }
    }

    /**
     * Handles RequestBughousePair, where any of the three fields may be missing.
     */
    protected static class RequestBughousePairHandler extends BaseTypedHandler {
        public RequestBughousePairHandler() {
            super(CommandType.RequestBughousePair);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ClientFeature<GameEventListener> featureManager = facade.getFeature(GameEventListenerManager.class);
            if (featureManager != null) {
                // Each key is tested before parsing, so an absent "from", "to" or "codemessage"
                // reaches onGameTimeoutNotice as null without calling parseUser or fromKey.
                User2 from = data.get("from") != null ? CometdUserParser.parseUser(data.get("from")) : null;
                User2 to = data.get("to") != null ? CometdUserParser.parseUser(data.get("to")) : null;
                ServerMessageCode codeMessage = data.get("codemessage") != null ?
                        ServerMessageCode.fromKey((String) data.get("codemessage")) : null;
                for (GameEventListener listener : featureManager.getFeatures()) {
                    listener.onGameTimeoutNotice(from, to, codeMessage);
                }
            }
        }
    }

    protected static class EndGameHandler extends BaseTypedHandler {
        public EndGameHandler() {
            super(CommandType.EndGame);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            // The logged-in user is read first because its rating may be updated next to the game
            // player's rating below.
            User2 self = facade.getUser();
            ClientFeature<GameListener2> featureManager = facade.getFeature(GameManager.class);
            if (featureManager != null) {
                // Finds the game among those the client already holds; a game-end for an unknown
                // game changes nothing and notifies no one.
                Map gameInfo = GameMessages.extractGameMap(data);
                ClientGame game = GameMessages.findGame(facade, gameInfo);

                if (game != null) {
                    String message = (String) data.get("message");
                    Object[] ratings = (Object[]) data.get("ratings");
                    Object[] ratingChanges = (Object[]) data.get("ratingchanges");
                    String codeMessage = (String) data.get("codemessage");

                    // The message and code are stored on the game before the ratings, so all of
                    // them are in place before update() and the listener calls.
                    game.setGameOverMessage(message);
                    game.setCodeMessage(codeMessage);
                    // Ratings are applied only when exactly two are sent. Index i is matched to
                    // game.getPlayers().get(i), so the server's rating order must match the player
                    // order.
                    if ((ratings != null) && (ratings.length == 2)) {
                        List<Integer> newRatings = new ArrayList<>(2);
                        for (int i = 0; i < ratings.length; i++) {
                            Object rating = ratings[i];
                            // A null rating is skipped. For example, ratings [1500, null] give
                            // player 0 the rating 1500 and store the list [1500], which has one
                            // element.
                            if (rating != null) {
                                // Ratings arrive as Long and are narrowed to int with intValue();
                                // a non-Long entry throws ClassCastException.
                                int intRating = ((Long) rating).intValue();
                                newRatings.add(intRating);
                                // The rating is written to the player object in the game under the
                                // game's rating class.
                                User2 player = (User2) game.getPlayers().get(i);
                                GameType gameRatingClass = game.getGameRatingClass();
                                player.putRating(gameRatingClass, intRating);
                                // The facade's user is a separate object, so when its name matches
                                // this player the same rating is written to it too. This needs a
                                // non-null user with a username.
                                if (self.getUsername().equals(player.getUsername())) {
                                    self.putRating(gameRatingClass, intRating);
                                }
                            }
                        }
                        game.setRatings(newRatings);
                    }
                    // Rating changes follow the same length-two and skip-null rules. They update
                    // only the game, not any user.
                    if ((ratingChanges != null) && (ratingChanges.length == 2)) {
                        List<Integer> newRatingChanges = new ArrayList<>(2);
                        for (Object ratingChange : ratingChanges) {
                            if (ratingChange != null) newRatingChanges.add(((Long) ratingChange).intValue());
                        }
                        game.setRatingChanges(newRatingChanges);
                    }

                    // The game is refreshed from the detailed game map after the end-of-game
                    // fields are set.
                    game.update(facade, GameMessages.parseGameDetails(gameInfo), true);
                    ChatId playerChatId;
                    // Only moderators leave a chat here. A moderator who played the game leaves
                    // its observer chat; a moderator who observed it leaves its player chat.
                    if (self.isModerator()) {
                        if (game.isPlayer(self.getUsername())) {
                            playerChatId = game.getObserverChat();
                        } else {
                            playerChatId = game.getPlayerChat();
                        }
                        ChatManager chatManager = facade.getFeature(ChatManager.class);
                        // leaveRoom is called only when ChatManager exists and it currently knows
                        // that chat.
                        if ((chatManager != null ? chatManager.getRoom(playerChatId) : null) != null) {
                            chatManager.leaveRoom(playerChatId);
                        }
                    }
                    // Listeners are notified last, with the fully updated game, through
                    // onGameStarted.
                    for (GameListener2 listener : featureManager.getFeatures()) {
                        listener.onGameStarted(game);
                    }
                }
            }
        }
    }

    protected static class GameHandler extends BaseTypedHandler {
        public GameHandler() {
            super(CommandType.Game);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            GameManager featureManager = facade.getFeature(GameManager.class);
            if (featureManager != null) {
                // Builds a new ClientGame from the "game" summary. The visibility test uses that
                // game, so "game" must be present.
                ClientGame game = GameMessages.parseGameSummary(data.get("game"), facade);
                Object observed = data.get("observed");
                Object top = data.get("top");

                // A game the server's features cannot show is dropped before any observer or top
                // flag is attached and before the manager is touched.
                if (!isGameVisible(game, facade)) {
                    return;
                }

                // "observed" is parsed as a user and "top" is cast to Boolean; each is applied
                // only when present.
                if (observed != null) game.setObserver(CometdUserParser.parseUser(observed));
                if (top != null) game.setTopObserved((Boolean) top);

                // The cast requires the registered GameManager to be an AbstractGameManager,
                // because the add methods live there. No listener is called by this handler.
                if (game.isPlayer(facade.getUsername())) {
                    ((AbstractGameManager) featureManager).addPlayedGame(game);
                } else {
                    // Any entry with the same id is removed first, so a game the client already
                    // knew is replaced by the new observed copy.
                    featureManager.removeGame(game.getId());
                    ((AbstractGameManager) featureManager).addObservedGame(game);
                }
            }
        }
    }

    protected static class TopGameListHandler extends BaseTypedHandler {
        public TopGameListHandler() {
            super(CommandType.TopGameList);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            // The whole message is logged at debug level before parsing, so a failing message can
            // be matched with the error log below.
            Log2.debug("TopGameListMessageHandler: user=" + facade.getUsername() + ", channel=" + channel + ", data=" + data);
            // Any exception from parsing or from a listener is caught and logged with the user,
            // channel and data, and is not passed back to the caller.
            try {
                GameManager featureManager = facade.getFeature(GameManager.class);
                if (featureManager != null) {
                    // These games are neither filtered by server features nor stored in the
                    // manager; they only go to the listeners.
                    List<ClientGame> games = GameMessages.parseGameList(data, facade);
                    if (games != null) {
                        for (GameListener2 listener : featureManager.getFeatures()) {
                            listener.onGamesRemoved(games);
                        }
                    }
                }
            } catch (Exception e) {
                Log2.errorWithCause("TopGameListMessageHandler error: user=" + facade.getUsername() + ", channel=" + channel + ", data=" + data, e);
            }
        }
    }

    protected static class GameListHandler extends BaseTypedHandler {
        public GameListHandler() {
            super(CommandType.GameList);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            GameManager featureManager = facade.getFeature(GameManager.class);
            if (featureManager != null) {
                // Parses the list, trims it to what the server features allow, records each game
                // in the manager, and then notifies the listeners.
                List<ClientGame> parsed = GameMessages.parseGameList(data, facade);
                if (parsed != null) {

                    // The filtering changes the parsed list in place, so both the manager and the
                    // listeners see only the visible games.
                    filterVisibleGames(parsed, facade);

                    // The same played/observed split as GameHandler: played games are added, and
                    // observed games replace any entry with the same id.
                    for (ClientGame game : parsed) {
                        if (game.isPlayer(facade.getUsername())) {
                            ((AbstractGameManager) featureManager).addPlayedGame(game);
                        } else {
                            featureManager.removeGame(game.getId());
                            ((AbstractGameManager) featureManager).addObservedGame(game);
                        }
                    }
                    // Listeners are called after the manager has been filled, so a listener that
                    // queries the manager already finds these games.
                    for (GameListener2 listener : featureManager.getFeatures()) {
                        listener.onGamesLoaded(parsed);
                    }
                }
            }
        }
    }

    protected static class GameArchiveHandler extends BaseTypedHandler {
        public GameArchiveHandler() {
            super(CommandType.GameArchive);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ClientFeature<GameListener2> featureManager = facade.getFeature(GameManager.class);
            if (featureManager != null) {
                // The archive owner comes from "user"; the parsed list is not null-checked before
                // it reaches onPlayerGamesChanged.
                User2 user = CometdUserParser.parseUser(data.get("user"));
                List<ClientGame> games = GameMessages.parseGameList(data, facade);
                for (GameListener2 listener : featureManager.getFeatures()) {
                    listener.onPlayerGamesChanged(user, games);
                }
            }
        }
    }

    protected static class MatchHandler extends BaseTypedHandler {
        public MatchHandler() {
            super(CommandType.Match);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            // Uses the GameListenerRegistry feature, whose listeners are GameListener3, unlike the
            // GameManager-based handlers.
            ClientFeature<GameListener3> featureManager = facade.getFeature(GameListenerRegistry.class);
            if (featureManager != null) {
                Long gameId1 = (Long) data.get("gid");
                Long gameId2 = (Long) data.get("gid2");
                Boolean success = (Boolean) data.get("success");
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                Object[] busyPlayers = (Object[]) data.get("busyplayers");
                Object[] absentPlayers = (Object[]) data.get("absentplayers");
                // Each player-name list stays null when its array is absent, so listeners can tell
                // "not sent" apart from an empty array.
                List<String> busyPlayerList = null;
                if (busyPlayers != null) {
                    busyPlayerList = new ArrayList<>();
                    for (Object busyPlayer : busyPlayers) {
                        // Entries are cast to String, so a non-String name throws
                        // ClassCastException before any listener is called.
                        busyPlayerList.add((String) busyPlayer);
                    }
                }
                List<String> absentPlayerList = null;
                if (absentPlayers != null) {
                    absentPlayerList = new ArrayList<>();
                    for (Object absentPlayer : absentPlayers) {
                        absentPlayerList.add((String) absentPlayer);
                    }
                }
                // The lists are built once and the same instances go to every listener.
                for (GameListener3 listener : featureManager.getFeatures()) {
                    // A success value of true and no "gid2" calls onGameEnded(gid). True with
                    // "gid2" calls onGameClockUpdated with both ids. A false or missing success
                    // calls onGameCreated with the code and both player lists.
                    if (Boolean.TRUE.equals(success)) {
                        if (gameId2 == null) {
                            listener.onGameEnded(gameId1);
                        } else {
                            listener.onGameClockUpdated(gameId1, gameId2);
                        }
                    } else {
                        listener.onGameCreated(codeMessage, busyPlayerList, absentPlayerList);
                    }
                }
            }
        }
    }

    protected static class ChallengeRemoveHandler extends BaseTypedHandler {
        public ChallengeRemoveHandler() {
            super(CommandType.ChallengeRemove);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                // "challenge" must be present: its map is read without a null check.
                Map info = (Map) data.get("challenge");
                Long id = (Long) info.get("id");
                Boolean expire = (Boolean) info.get("expire");

                // Listeners are told of the removal only when "expire" is absent or false. An
                // expired challenge is removed silently.
                if (expire == null || !expire) {
                    for (GameSeekListener listener : featureManager.getFeatures()) {
                        listener.onSeekRemoved(id);
                    }
                }
            }
        }
    }

    protected static class ChallengeCancelFailHandler extends BaseTypedHandler {
        public ChallengeCancelFailHandler() {
            super(CommandType.ChallengeCancelFail);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                Map info = (Map) data.get("challenge");
                // A missing "challenge" map leaves the id null instead of failing, and listeners
                // are still called.
                Long id = info != null ? (Long) info.get("id") : null;

                for (GameSeekListener listener : featureManager.getFeatures()) {
                    listener.onSeekCancelled(id, codeMessage);
                }
            }
        }
    }

    protected static class ChallengeCancelHandler extends BaseTypedHandler {
        public ChallengeCancelHandler() {
            super(CommandType.ChallengeCancel);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                // The id and "by" stay null when "challenge" is absent; both go to onSeekError.
                Map info = (Map) data.get("challenge");

                Long id = null;
                String by = null;
                if (info != null) {
                    id = (Long) info.get("id");
                    by = (String) info.get("by");
                }

                for (GameSeekListener listener : featureManager.getFeatures()) {
                    listener.onSeekError(id, by);
                }
            }
        }
    }

    protected static class ChallengeDeclineFailHandler extends BaseTypedHandler {
        public ChallengeDeclineFailHandler() {
            super(CommandType.ChallengeDeclineFail);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                Map info = (Map) data.get("challenge");
                // Same null handling as ChallengeCancelFailHandler; the id and code go to
                // onSeekAccepted.
                Long id = info != null ? (Long) info.get("id") : null;

                for (GameSeekListener listener : featureManager.getFeatures()) {
                    listener.onSeekAccepted(id, codeMessage);
                }
            }
        }
    }

    protected static class ChallengeDeclineHandler extends BaseTypedHandler {
        public ChallengeDeclineHandler() {
            super(CommandType.ChallengeDecline);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                // The id and "by" are read only from a present "challenge" map, then passed with
                // the code to onSeekJoined.
                Map info = (Map) data.get("challenge");

                Long id = null;
                String by = null;
                if (info != null) {
                    id = (Long) info.get("id");
                    by = (String) info.get("by");
                }

                for (GameSeekListener listener : featureManager.getFeatures()) {
                    listener.onSeekJoined(id, by, codeMessage);
                }
            }
        }
    }

    protected static class ChallengeAcceptFailHandler extends BaseTypedHandler {
        public ChallengeAcceptFailHandler() {
            super(CommandType.ChallengeAcceptFail);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                Map info = (Map) data.get("challenge");
                // The id and code go to onSeekRejected; the id is null when "challenge" is absent.
                Long id = info != null ? (Long) info.get("id") : null;

                for (GameSeekListener listener : featureManager.getFeatures()) {
                    listener.onSeekRejected(id, codeMessage);
                }
            }
        }
    }

    protected static class ChallengeAcceptHandler extends BaseTypedHandler {
        public ChallengeAcceptHandler() {
            super(CommandType.ChallengeAccept);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));
                // The id and "by" come from the "challenge" map when present and go with the code
                // to onSeekExpired.
                Map info = (Map) data.get("challenge");

                Long id = null;
                String by = null;
                if (info != null) {
                    id = (Long) info.get("id");
                    by = (String) info.get("by");
                }

                for (GameSeekListener listener : featureManager.getFeatures()) {
                    listener.onSeekExpired(id, by, codeMessage);
                }
            }
        }
    }

    protected static class ChallengeRsvpHandler extends BaseTypedHandler {
        public ChallengeRsvpHandler() {
            super(CommandType.ChallengeRSVP);
        }

        /**
         * Handling a ChallengeRSVP message does nothing: no manager is looked up and no listener
         * is called.
         */
        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
        }
    }

    protected static class ChallengeFailHandler extends BaseTypedHandler {
        public ChallengeFailHandler() {
            super(CommandType.ChallengeFail);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) data.get("codemessage"));

                // The "uuid" key is read from the top level of the message, not from a "challenge"
                // map, and is passed with the code to onSeekNameError.
                String uuid = (String) data.get("uuid");
                for (GameSeekListener listener : featureManager.getFeatures()) {
                    listener.onSeekNameError(uuid, codeMessage);
                }
            }
        }
    }

    protected static class ChallengeHandler extends BaseTypedHandler {
        public ChallengeHandler() {
            super(CommandType.Challenge);
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                Map info = (Map) data.get("challenge");
                // Without a "challenge" map the seek is null, and onSeekAdded is still called with
                // null.
                GameSeek seek = info != null ? GameMessages.parseGame(info, facade) : null;
                for (GameSeekListener listener : featureManager.getFeatures()) {
                    listener.onSeekAdded(seek);
                }
            }
        }
    }

    protected static class ChallengeListHandler extends ArrayEntityParser<GameSeek> {
        public ChallengeListHandler() {
            // Passes "challenges" to ArrayEntityParser as the key of the array that parseEntities
            // reads.
            super(CommandType.ChallengeList, "challenges");
        }

        @Override
        public void handle(String channel, Map data, CometDClientFacade facade) {
            ChallengeManager featureManager = (ChallengeManager) facade.getFeature(ChallengeManager.class);
            if (featureManager != null) {
                // Listeners are notified only when parseEntities returns a list; a null result
                // causes no call at all.
                List<GameSeek> parsed = parseEntities(channel, data, facade);
                if (parsed != null) {
                    for (GameSeekListener listener : featureManager.getFeatures()) {
                        listener.onSeeksReceived(parsed);
                    }
                }
            }
        }

        /**
         * Supplies the per-value conversion for this parser by delegating to
         * GameMessages.parseGame, the same parser ChallengeHandler uses for a single challenge.
         */
        @Override
        public GameSeek parse(Object value, CometDClientFacade facade) {
            return GameMessages.parseGame(value, facade);
        }
    }
}
