/*
 * Groups typed handlers into a RoutingHandler and defines abstract handler templates for
 * competition messages. The two standings handlers parse the competition under the subtype key,
 * then parse standings, the user's standing and games, attach them, and hand the result to
 * subclass callbacks. CompetitionResultHandler supplies the parse hooks and page-map parsing they
 * share. RoundUpdateHandler pulls an id and a current round from the sub-map, and GameHandler
 * parses a single game under "game".
 */
package com.dorvolio.live.client.competition.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.BaseTypedHandler;
import com.dorvolio.live.client.cometd.handlers.EntityParser;
import com.dorvolio.live.client.cometd.handlers.RoutingHandler;
import com.dorvolio.live.client.cometd.handlers.TypedHandler;
import com.dorvolio.live.client.competition.CompetitionBase;
import com.dorvolio.live.client.competition.CompetitionGameId;
import com.dorvolio.live.client.competition.CompetitionParticipant;
import com.dorvolio.live.common.CommandType;
import com.dorvolio.live.tools.Assert;

import java.util.List;
import java.util.Map;

public class CompetitionHandlerGroup extends RoutingHandler {
    public CompetitionHandlerGroup(TypedHandler... handlers) {
        super(handlers);
    }

    public static abstract class StandingsHandler<C extends CompetitionBase<C, CUS>,
            CUS,
            CG extends CompetitionGameId>
            extends CompetitionResultHandler<C, CUS, CG> {

        public StandingsHandler(CommandType commandType, String subType) {
            super(commandType, subType);
        }

        @Override
        public void handle(String type, Map dataMap, CometDClientFacade client) {
            // The competition is stored under the key equal to this handler's subtype, for example
            // "arena".
            C competition = parse(dataMap.get(getSubType()), client);

            List<CUS> standings = parseStandings(dataMap.get("standings"), client);
            CompetitionParticipant userStanding = parseUserStanding(dataMap.get("userstanding"), client);
            List<CG> games = parseGames(dataMap.get("games"), client);

            // "codemessage" may be absent, in which case onResult receives a null error message.
            String errorMessage = (String) dataMap.get("codemessage");
            // Page-version maps for standings and games are null when their keys are missing,
            // because parsePages returns null for absent data.
            Map<Integer, Integer> standingPages = parsePages(dataMap.get("standingpages"), client);
            Map<Integer, Integer> gamesPages = parsePages(dataMap.get("gamepages"), client);

            // The parsed parts are set on the freshly parsed object before the lookup, so they
            // travel with it into copyFrom when an existing competition is found.
            competition.setStandings(standings);
            competition.setUserStanding(userStanding);
            competition.setGames(games);
            competition.setStandingsPageVersions(standingPages);
            competition.setGamesPageVersions(gamesPages);

            // When a competition with the same id is already known, copyFrom is called on it with
            // the new data, and that existing instance, rather than the parsed one, is what
            // onResult receives.
            C existingCompetition = findCompetition(client, competition.getId());
            if (existingCompetition != null) {
                existingCompetition.copyFrom(competition);
                competition = existingCompetition;
            }

            onResult(client, competition, errorMessage);
        }

        /**
         * A null result means no known competition, and the freshly parsed object is passed on
         * unchanged.
         */
        protected abstract C findCompetition(CometDClientFacade client, Long id);
    }

    public static abstract class StandingsWithoutMessageHandler<C extends CompetitionBase<C, CUS>,
            CUS,
            CG extends CompetitionGameId>
            extends CompetitionResultHandler<C, CUS, CG> {

        protected StandingsWithoutMessageHandler(CommandType commandType, String subType) {
            super(commandType, subType);
        }

        /**
         * Unlike StandingsHandler, this variant reads no error message or page versions and does
         * no lookup of an existing competition. It calls onCompetitionLoaded before onResult, and
         * always passes a null message.
         */
        @Override
        public void handle(String type, Map dataMap, CometDClientFacade client) {
            C competition = parse(dataMap.get(getSubType()), client);

            List<CUS> standings = parseStandings(dataMap.get("standings"), client);
            CompetitionParticipant userStanding = parseUserStanding(dataMap.get("userstanding"), client);
            List<CG> games = parseGames(dataMap.get("games"), client);

            competition.setStandings(standings);
            competition.setUserStanding(userStanding);
            competition.setGames(games);

            onCompetitionLoaded(client, competition);
            onResult(client, competition, null);
        }

        protected abstract void onCompetitionLoaded(CometDClientFacade client, C competition);
    }

    public static abstract class CompetitionResultHandler<C extends CompetitionBase<C, CUS>,
            CUS,
            CG extends CompetitionGameId>
            extends BaseTypedHandler
            implements EntityParser<C> {

        protected CompetitionResultHandler(CommandType commandType, String subType) {
            super(commandType, subType);
        }

        /**
         * Returns null for missing data instead of an empty map, so callers can tell an absent key
         * from an empty page list.
         */
        protected Map<Integer, Integer> parsePages(Object dataObj, CometDClientFacade client) {
            if (dataObj == null) {
                return null;
            }

            return CompetitionParser.parsePageMap(dataObj);
        }

        protected abstract void onResult(CometDClientFacade client, C competition, String errorMessage);

        protected abstract List<CUS> parseStandings(Object dataObj, CometDClientFacade client);

        protected abstract CompetitionParticipant parseUserStanding(Object dataObj, CometDClientFacade client);

        protected abstract List<CG> parseGames(Object dataObj, CometDClientFacade client);
    }

    public static abstract class RoundUpdateHandler extends BaseTypedHandler {
        public RoundUpdateHandler(CommandType commandType, String subType) {
            super(commandType, subType);
        }

        @Override
        public void handle(String type, Map dataMap, CometDClientFacade client) {
            // Both "id" and "currentround" must be present in the sub-map and decoded as Long. The
            // round is narrowed to an int, so 3L becomes 3, before onRoundUpdate is called.
            Map subData = (Map) dataMap.get(getSubType());
            Long id = (Long) subData.get("id");
            Long round = (Long) subData.get("currentround");
            Assert.assertNotNull(id);
            Assert.assertNotNull(round);

            onRoundUpdate(client, id, round.intValue());
        }

        protected abstract void onRoundUpdate(CometDClientFacade client, Long id, Integer round);
    }

    public static abstract class GameHandler<CG extends CompetitionGameId>
            extends BaseTypedHandler {

        public GameHandler(CommandType commandType, String subType) {
            super(commandType, subType);
        }

        @Override
        public void handle(String type, Map dataMap, CometDClientFacade client) {
            // The game is always read from the "game" key, whatever the subtype, and is passed
            // straight to onGameLoaded.
            CG game = parseGame(dataMap.get("game"), client);
            onGameLoaded(client, game);
        }

        protected abstract CG parseGame(Object dataObj, CometDClientFacade client);

        protected abstract void onGameLoaded(CometDClientFacade client, CG game);
    }
}
