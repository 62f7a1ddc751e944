/*
 * Sorts incoming challenge messages for the client's game request service and decides which seeks
 * the local user may see. The constructor registers three handlers with the router base: one for a
 * full challenge list, one for a single added challenge and one for a removed challenge. The add
 * and list handlers run each seek through isOutOfRange. Visible seeks go to the service's
 * listeners, and hidden ones are only recorded as ids in the service, which must also be an
 * AbstractGameIdTracker. The remove handler checks those recorded ids before telling listeners.
 * Every handler does nothing when the client has no GameRequestService feature.
 */
package com.dorvolio.live.client.game.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.RouterBase;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.connection.cometd.ChannelDefinition;
import com.dorvolio.live.client.game.AbstractGameIdTracker;
import com.dorvolio.live.client.game.GameActionListener;
import com.dorvolio.live.client.game.GameRequestService;
import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.tools.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChallengeHandler extends RouterBase {

    public ChallengeHandler() {
        super(
                new ChallengeListHandler(),
                new ChallengeAddHandler(),
                new ChallengeRemoveHandler()
        );
    }

    /**
     * Returns true when the user may not see the seek. Both bounds are inclusive: with minRating
     * 1200 and maxRating 1600, a rating of 1200 or 1600 is in range and 1199 is out. A missing
     * rating for the seek's time control is out whenever either bound is set. With neither bound
     * set and no monitor mismatch, the seek is always visible.
     */
    protected static boolean isOutOfRange(User2 user, GameSeek game) {
        final Integer rating = user.getRating(game.getGameTimeControl());
        final Integer minRating = game.getMinRating();
        final Integer maxRating = game.getMaxRating();

        return (!user.isMonitor() && game.getInitiator().isMonitor()) // the user is not a monitor but the initiator is
                || (minRating != null && (rating == null || rating < minRating)) // if minimal rating is set we must have rating and it must not be lower
                || (maxRating != null && (rating == null || rating > maxRating)); // if maximal rating is set we must have rating and it must not be higher
    }

    /**
     * Handles a removed challenge whose id sits in the map under the message's "challenge" key.
     */
    protected static class ChallengeRemoveHandler extends BaseTypedHandler {

        public ChallengeRemoveHandler() {
            super(CommandType.ChallengeRemove);
        }

        @Override
        public void handle(String channel, Map responseMessage, CometDClientFacade client) {
            GameRequestService requestService = client.getFeature(GameRequestService.class);
            if (requestService != null) {
                Object challengeObj = responseMessage.get("challenge");
                Assert.assertNotNull(challengeObj);
                Assert.assertTrue(challengeObj instanceof Map);

                Map challengeMap = (Map) challengeObj;
                // The id must arrive as a Long; any other number type makes this cast throw.
                Long challengeId = (Long) challengeMap.get("id");
                Assert.assertNotNull(challengeId);

                // The removal always goes through the tracker first, and listeners hear
                // onGameAborted only when removeGameId returns false. The request service must be
                // an AbstractGameIdTracker or this cast throws.
                if (!((AbstractGameIdTracker) requestService).removeGameId(challengeId)) {
                    ChannelDefinition subscription = ((CometDConnectionManager) client.getConnectionManager()).getSubscription(channel);
                    for (GameActionListener listener : requestService.getFeatures()){
                        listener.onGameAborted(subscription, challengeId);
                    }
                }
            }
        }
    }

    /**
     * Handles a single new challenge, parsed by GameMessages from the map under "challenge".
     */
    protected static class ChallengeAddHandler extends BaseTypedHandler {

        public ChallengeAddHandler() {
            super(CommandType.Challenge);
        }

        @Override
        public void handle(String channel, Map responseMessage, CometDClientFacade client) {
            GameRequestService requestService = client.getFeature(GameRequestService.class);
            if (requestService != null) {
                Map challengeMap = (Map) responseMessage.get("challenge");
                Assert.assertNotNull(challengeMap);
                GameSeek game = GameMessages.parseGame(challengeMap, client);

                // An out-of-range seek is not passed to listeners; its id is kept instead, so a
                // later list or removal can account for it.
                if (!isOutOfRange(client.getUser(), game)) {
                    ChannelDefinition subscription = ((CometDConnectionManager) client.getConnectionManager()).getSubscription(channel);
                    for (GameActionListener listener : requestService.getFeatures()){
                        listener.onGuessReceived(subscription, game);
                    }
                } else {
                    ((AbstractGameIdTracker) requestService).addGameId(game.getGameId());
                }
            }
        }
    }

    /**
     * Handles the full challenge list found under "challenges", turning each entry into a GameSeek
     * through parse.
     */
    protected static class ChallengeListHandler extends RouterBase.ArrayEntityParser<GameSeek> {

        public ChallengeListHandler() {
            super(CommandType.ChallengeList, "challenges");
        }

        @Override
        public GameSeek parse(Object message, CometDClientFacade client) {
            return GameMessages.parseGame(message, client);
        }

        @Override
        public void handle(String channel, Map responseMessage, CometDClientFacade client) {
            GameRequestService requestService = client.getFeature(GameRequestService.class);
            if (requestService != null) {
                // A null list ends handling with no change to the tracked ids and no listener
                // call. An empty list still clears the ids and sends listeners an empty list.
                List<GameSeek> challengeList = parseEntities(channel, responseMessage, client);
                Long total = (Long) responseMessage.get("total");

                if (challengeList != null) {
                    ArrayList<GameSeek> foundGames = new ArrayList<>();
                    ArrayList<Long> notFoundGames = new ArrayList<>();
                    for (GameSeek e : challengeList) {
                        if (!isOutOfRange(client.getUser(), e)) {
                            foundGames.add(e);
                        } else {
                            notFoundGames.add(e.getGameId());
                        }
                    }

                    // The full list replaces the tracked ids, so a list where every seek is
                    // visible clears the earlier ones.
                    ((AbstractGameIdTracker) requestService).setGameIds(notFoundGames);

                    ChannelDefinition subscription = ((CometDConnectionManager) client.getConnectionManager()).getSubscription(channel);
                    // The server total arrives as a Long and is narrowed to int; when it is
                    // absent, listeners get null rather than zero.
                    final Integer intTotal = total != null ? total.intValue() : null;
                    for (GameActionListener listener : requestService.getFeatures()) {
                        listener.onGuessesReceived(subscription, foundGames, intTotal);
                    }
                }
            }
        }
    }
}
