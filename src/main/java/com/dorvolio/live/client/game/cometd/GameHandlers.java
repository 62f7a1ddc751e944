/*
 * Routes game-related server messages to handlers, each bound to one CommandType, that parse the
 * payload through GameMessages and hand the result to listeners. The clock, state, full-game and
 * guess-the-move handlers work through the client's GameManager feature, read and replace the
 * ClientGame and GameDetails it holds, and notify its GameListener2 features. The list,
 * single-game and removal handlers notify the GameEventListener2 features of
 * GameEventListenerRegistry. They also pass the ChannelDefinition subscribed under the channel the
 * message arrived on. Features are fetched for each message, and a handler whose feature is absent
 * notifies nobody.
 */
package com.dorvolio.live.client.game.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.ClientFeature;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.cometd.handlers.SingleEntityHandler;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.connection.cometd.ChannelDefinition;
import com.dorvolio.live.client.game.AbstractGameManager;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameDetails;
import com.dorvolio.live.client.game.GameEventListener2;
import com.dorvolio.live.client.game.GameEventListenerRegistry;
import com.dorvolio.live.client.game.GameGuessSummary;
import com.dorvolio.live.client.game.GameListener2;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.game.GuessRecord;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.common.ServerMessageCode;
import com.dorvolio.live.common.game.GameMessageType;
import com.dorvolio.live.tools.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Gives RouterBase one instance of each handler; each handler names the CommandType it serves in
 * its own constructor.
 */
public class GameHandlers extends RouterBase {
    public GameHandlers() {
        super(new GameListHandler(),
                new GameHandler(),
                new GameRemoveHandler(),
                new FullGameHandler(),
                new GameStateHandler(),
                new AdjustClocksHandler(),
                new GuessTheMoveUpdateHandler(),
                new GuessTheMoveResultsHandler());
    }

    /**
     * Turns a guess-the-move results payload into a GameGuessSummary through
     * GameMessages.guessTheMoveResultsHandler. It then passes that summary, with the game found
     * under its game id, to each GameListener2 of the GameManager.
     */
    protected static class GuessTheMoveResultsHandler extends SingleEntityHandler<GameGuessSummary> {
        public GuessTheMoveResultsHandler() {
            super(CommandType.GuessTheMoveResults, "guessthemoveresults", GameMessages.guessTheMoveResultsHandler);
        }

        @Override
        protected void onEntity(String channelName, GameGuessSummary entity, CometDClientFacade client) {
            GameManager gameManager = client.getFeature(GameManager.class);
            if (gameManager != null) {
                // No null check follows the lookup, so listeners get whatever getGame returns for
                // an id this client does not track.
                ClientGame game = gameManager.getGame(entity.getGameId());
                for (GameListener2 listener : gameManager.getFeatures()) {
                    listener.onGameEventReceived(game, entity);
                }
            }
        }
    }

    /**
     * Same flow as the results handler, but for a single GuessRecord update, delivered through
     * onGameResultUpdated.
     */
    protected static class GuessTheMoveUpdateHandler extends SingleEntityHandler<GuessRecord> {
        public GuessTheMoveUpdateHandler() {
            super(CommandType.GuessTheMoveUpdate, "guessthemoveupdate", GameMessages.guessTheMoveUpdateHandler);
        }

        @Override
        protected void onEntity(String channelName, GuessRecord entity, CometDClientFacade client) {
            GameManager gameManager = client.getFeature(GameManager.class);
            if (gameManager != null) {
                ClientGame game = gameManager.getGame(entity.getGameId());
                for (GameListener2 listener : gameManager.getFeatures()) {
                    listener.onGameResultUpdated(game, entity);
                }
            }
        }
    }

    /**
     * Applies a clock adjustment message: the game id, the player and up to three clock values are
     * read from the flat message map, not from a nested game map.
     */
    protected static class AdjustClocksHandler extends BaseTypedHandler {
        public AdjustClocksHandler() {
            super(CommandType.AdjustClocks);
        }

        @Override
        public void handle(String channelName, Map data, CometDClientFacade client) {
            GameManager gameManager = client.getFeature(GameManager.class);
            if (gameManager != null) {
                // Numbers arrive as Long, so each is cast here and narrowed to Integer below; a
                // missing key stays null all the way to the listeners.
                Long gameId = (Long) data.get("gid");
                Object playerData = data.get("player");
                Long clock = (Long) data.get("clock");
                Long adjustclock = (Long) data.get("adjustclock");
                Long resultClock = (Long) data.get("resultclock");

                User2 player = CometdUserParser.parseUser(playerData);
                ClientGame game = gameManager.getGame(gameId);
                // A message for a game this client does not track is ignored without any log.
                if (game != null) {
                    // The result clock is added to the game before listeners run, so they already
                    // see the adjusted time; with resultclock absent the game itself is untouched.
                    // Example: clock 30000, adjustclock 15000 and resultclock 45000 give
                    // addTime(player name, 45000), and listeners receive (30000, 15000, 45000).
                    if (resultClock != null) {
                        game.addTime(player.getUsername(), resultClock);
                    }
                    Integer clockValue = (clock != null) ? clock.intValue() : null;
                    Integer addTime = (adjustclock != null) ? adjustclock.intValue() : null;
                    Integer totalTime = (resultClock != null) ? resultClock.intValue() : null;
                    for (GameListener2 listener : gameManager.getFeatures()) {
                        listener.onGameClockUpdated(game, player, clockValue, addTime, totalTime);
                    }
                }
            }
        }
    }

    /**
     * Applies an incremental game state to a game that is already known; a state for an unknown
     * game is only logged.
     */
    protected static class GameStateHandler extends BaseTypedHandler {
        public GameStateHandler() {
            super(CommandType.GameState);
        }

        @Override
        public void handle(String channelName, Map data, CometDClientFacade client) {
            ClientConstants.logger.info(getClass().getSimpleName() + ": user=" + client.getUsername() + ", data=" + data);

            // The cast to AbstractGameManager is needed for getGameState and putGameState, which
            // hold the last GameDetails seen for each game id.
            AbstractGameManager gameManager = (AbstractGameManager) client.getFeature(GameManager.class);
            // Set inside the listener loop, so it becomes true only when at least one listener
            // actually ran; it only decides whether the diagnostic log at the end is written.
            boolean listenersNotified = false;
            ClientGame clientGame = null;
            if (gameManager != null) {
                Map gameMap = GameMessages.extractGameMap(data);
                clientGame = GameMessages.findGame(client, gameMap);

                if (clientGame != null) {
                    GameDetails gameDetails = GameMessages.parseGameDetails(gameMap);
                    GameDetails oldGameDetails = gameManager.getGameState(gameDetails.gameId);

                    // stale states (lower move count than the known game) are ignored
                    if (clientGame.getMoveCount() <= gameDetails.moveCount) {
                        clientGame.update(client, gameDetails, false);

                        // Listeners are notified only when the details differ from the stored
                        // ones, so a repeated identical state updates the game without a callback.
                        // Example: a known move count of 10 with an incoming 10 and unchanged
                        // details applies the update silently, while an incoming 9 skips both the
                        // update and the callback.
                        if (!gameDetails.equals(oldGameDetails)) {
                            GameMessageType messageType = GameMessageType.fromName((String) gameMap.get("reason"));
                            ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) gameMap.get("codemessage"));
                            String message = (String) gameMap.get("message");
                            for (GameListener2 listener : gameManager.getFeatures()) {
                                listenersNotified = true;
                                listener.onGameMoveMade(clientGame, messageType, codeMessage, message);
                            }
                        }
                    }

                    // Runs even for a stale state, so the stored details always become those of
                    // the latest message received, not the latest one applied.
                    gameManager.putGameState(gameDetails.gameId, gameDetails);
                }
            }

            if (!listenersNotified) {
                ClientConstants.logger.info(getClass().getSimpleName() + "No listeners invoked on GameState: user=" + client.getUsername()
                        + ", gameManager=" + gameManager + "\n  game=" + clientGame + "\n  data=" + data);
            }
        }
    }

    /**
     * Replaces the client's copy of a game with one rebuilt from a complete game message, then
     * registers it with the manager again.
     */
    protected static class FullGameHandler extends BaseTypedHandler {
        public FullGameHandler() {
            super(CommandType.FullGame);
        }

        @Override
        public void handle(String channelName, Map data, CometDClientFacade client) {
            ClientConstants.logger.info(getClass().getSimpleName() + ": user=" + client.getUsername() + ", data=" + data);

            GameManager gameManager = client.getFeature(GameManager.class);
            boolean listenersNotified = false;
            ClientGame oldGame = null;
            if (gameManager != null) {
                Map gameMap = GameMessages.extractGameMap(data);
                oldGame = GameMessages.findGame(client, gameMap);
                GameDetails gameDetails = GameMessages.parseGameDetails(gameMap);

                // The message is accepted when no game is known or when the known move count is
                // not ahead, equal counts included. Example: a known count of 12 with an incoming
                // 12 is rebuilt, while an incoming 11 is dropped and only logged.
                if ((oldGame == null) || (oldGame.getMoveCount() <= gameDetails.moveCount)) {
                    // A fresh ClientGame is built instead of updating the old one, which is why
                    // the observer and top flags are copied across below.
                    ClientGame clientGame = GameMessages.parseGameSummary(gameMap, client);
                    clientGame.update(client, gameDetails, true);

                    Object ratingChangesData = data.get("ratingchanges");
                    // Rating changes are applied only as an array of exactly two entries; each
                    // Long is narrowed to Integer, and a null entry stays null in the list.
                    if (ratingChangesData != null && ratingChangesData instanceof Object[]) {
                        Object[] srcArray = (Object[]) ratingChangesData;
                        if (srcArray.length == 2) {
                            List<Integer> ratings = new ArrayList<Integer>();
                            for (Object rating1 : srcArray) {
                                Long rating = (Long) rating1;
                                ratings.add(rating != null ? rating.intValue() : null);
                            }
                            clientGame.setPossibleRatingChanges(ratings);
                        }
                    }

                    Boolean top = null;
                    Object topData = data.get("top");
                    if (topData != null) {
                        top = (Boolean) topData;
                    }
                    if (top != null) {
                        clientGame.setTopObserved(top);
                    }

                    // carry over client-side state from the previously known game
                    if (oldGame != null) {
                        User2 observer = oldGame.getObserver();
                        if (observer != null) {
                            clientGame.setObserver(observer);
                        }
                        // An explicit top value in this message wins; the old game's flag carries
                        // over only when the message lacks one.
                        if (top == null) {
                            clientGame.setTopObserved(oldGame.isTopObserved());
                        }
                    }

                    // Whether the current user plays in the game decides which of the manager's
                    // collections receives it; the cast assumes the manager is an
                    // AbstractGameManager.
                    if (clientGame.isPlayer(client.getUsername())) {
                        ((AbstractGameManager) gameManager).addPlayedGame(clientGame);
                    } else {
                        ((AbstractGameManager) gameManager).addObservedGame(clientGame);
                    }

                    GameMessageType messageType = GameMessageType.fromName((String) gameMap.get("reason"));
                    ServerMessageCode codeMessage = ServerMessageCode.fromKey((String) gameMap.get("codemessage"));
                    String message = (String) gameMap.get("message");
                    // Listeners hear of a full game through onGameMoveRejected, with the reason,
                    // code and message taken from the game map.
                    for (GameListener2 listener : gameManager.getFeatures()) {
                        listenersNotified = true;
                        listener.onGameMoveRejected(clientGame, messageType, codeMessage, message);
                    }
                }
            }

            if (!listenersNotified) {
                ClientConstants.logger.info(getClass().getSimpleName() + ": No listeners invoked on FullGame: user=" + client.getUsername()
                        + ", gameManager=" + gameManager + "\n  oldGame=" + oldGame + "\n  data=" + data);
            }
        }
    }

    /**
     * Announces that a game was removed from a subscribed channel; only the id of the nested game
     * map is read.
     */
    protected static class GameRemoveHandler extends BaseTypedHandler {
        public GameRemoveHandler() {
            super(CommandType.GameRemove);
        }

        @Override
        public void handle(String channelName, Map data, CometDClientFacade client) {
            Object gameData = data.get("game");
            // These checks run before the registry lookup, so a malformed message is checked even
            // when no listener registry exists.
            Assert.assertNotNull(gameData);
            Assert.assertTrue(gameData instanceof Map);

            Long gameId = (Long) ((Map) gameData).get("id");
            ClientFeature registry = client.getFeature(GameEventListenerRegistry.class);
            if (registry != null) {
                // The cast requires the client's connection manager to be a
                // CometDConnectionManager; the definition returned for this channel name is passed
                // on unchanged.
                CometDConnectionManager subscriptionManager = (CometDConnectionManager) client.getConnectionManager();
                ChannelDefinition channelDefinition = subscriptionManager.getSubscription(channelName);
                for (GameEventListener2 listener : (Collection<GameEventListener2>) registry.getFeatures()) {
                    listener.onGameCancelled(channelDefinition, gameId);
                }
            }
        }
    }

    /**
     * Delivers one parsed game summary to registry listeners through onMoveReceived.
     */
    protected static class GameHandler extends BaseTypedHandler {
        public GameHandler() {
            super(CommandType.Game);
        }

        @Override
        public void handle(String channelName, Map data, CometDClientFacade client) {
            Map gameData = (Map) data.get("game");
            Assert.assertNotNull(gameData);

            // Parsing happens before the registry check, so a malformed summary fails here whether
            // or not anyone listens.
            ClientGame clientGame = GameMessages.parseGameSummary(gameData, client);
            ClientFeature registry = client.getFeature(GameEventListenerRegistry.class);
            if (registry != null) {
                CometDConnectionManager subscriptionManager = (CometDConnectionManager) client.getConnectionManager();
                ChannelDefinition channelDefinition = subscriptionManager.getSubscription(channelName);
                for (GameEventListener2 listener : (Collection<GameEventListener2>) registry.getFeatures()) {
                    listener.onMoveReceived(channelDefinition, clientGame);
                }
            }
        }
    }

    /**
     * Parses the games array found under the key given to the superclass, then delivers the list,
     * with an optional total count, to registry listeners.
     */
    protected static class GameListHandler extends RouterBase.ArrayEntityParser<ClientGame> {
        public GameListHandler() {
            super(CommandType.GameList, "games");
        }

        @Override
        public void handle(String channelName, Map data, CometDClientFacade client) {
            List<ClientGame> clientGames = parseEntities(channelName, data, client);

            ClientFeature registry = client.getFeature(GameEventListenerRegistry.class);
            if (registry != null) {
                CometDConnectionManager subscriptionManager = (CometDConnectionManager) client.getConnectionManager();
                ChannelDefinition channelDefinition = subscriptionManager.getSubscription(channelName);
                // The total is optional; when it is absent, listeners receive null and not the
                // list size.
                Long total = (Long) data.get("total");
                Integer totalValue = (total != null) ? total.intValue() : null;
                for (GameEventListener2 listener : (Collection<GameEventListener2>) registry.getFeatures()) {
                    listener.onMovesReceived(channelDefinition, clientGames, totalValue);
                }
            }
        }

        /**
         * Called by parseEntities for each array element, so every entry is read as a game
         * summary.
         */
        @Override
        public ClientGame parse(Object data, CometDClientFacade client) {
            return GameMessages.parseGameSummary(data, client);
        }
    }
}
