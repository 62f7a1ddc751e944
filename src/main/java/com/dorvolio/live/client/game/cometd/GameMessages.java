/*
 * Converts the loosely typed maps and arrays of server game messages into client objects: game
 * seeks, game summaries, full game details, game lists and guess-the-move records. JSON numbers
 * arrive as Long and are narrowed to Integer where the target needs it, and absent keys mostly
 * become null or false. Two-player fields rely on shared helpers: parsePlayers yields the ordered
 * player list, and indexOfPlayer maps a uid onto that order so per-player flags line up with it.
 * Every initial position passes through normalizeInitPos. The two EntityParser constants plug the
 * guess-the-move parsers into the single-entity handlers.
 */
package com.dorvolio.live.client.game.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.EntityParser;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameDetails;
import com.dorvolio.live.client.game.GameGuessSummary;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.game.GuessRecord;
import com.dorvolio.live.client.game.PlayerColor;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.game.GameState2;
import com.dorvolio.live.common.game.GameTimeConfig;
import com.dorvolio.live.common.game.GameType;
import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.common.game.rules.GameResult;
import com.dorvolio.live.util.Utils;
import org.eclipse.jetty.util.ajax.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GameMessages extends MessageParsers {
    /**
     * Adapter that lets a single-entity handler parse guess-the-move updates; the constant below
     * does the same for result summaries.
     */
    public static final EntityParser<GuessRecord> guessTheMoveUpdateHandler = new EntityParser<GuessRecord>() {
        @Override
        public GuessRecord parse(Object data, CometDClientFacade client) {
            return parseGuessTheMoveUpdate(data, client);
        }
    };

    public static final EntityParser<GameGuessSummary> guessTheMoveResultsHandler = new EntityParser<GameGuessSummary>() {
        @Override
        public GameGuessSummary parse(Object data, CometDClientFacade client) {
            return parseGuessTheMoveResults(data, client);
        }
    };

    /**
     * Returns null for a null array. Otherwise it starts from Utils.listFilledBy(Boolean.FALSE, 2)
     * and overwrites slots by position, casting each element to Boolean as is, null included. A
     * one-entry array therefore leaves the second slot as listFilledBy set it.
     */
    public static List<Boolean> toBooleanList(Object[] objects) {
        List<Boolean> result = null;
        if (objects != null) {
            result = Utils.listFilledBy(Boolean.FALSE, 2);
            for (int i = 0; i < objects.length; i++) {
                result.set(i, (Boolean) objects[i]);
            }
        }

        return result;
    }

    // appends the halfmove clock and fullmove number when the position lacks them
    protected static String normalizeInitPos(String initPos) {
        // Only the last space-separated token of the trimmed string is tested, so any trailing
        // number counts as complete. Example: a position ending in "w - -" gets " 0 1" appended,
        // one ending in "w - - 0 1" comes back unchanged, and null or empty input is returned as
        // is.
        if (initPos != null && !initPos.isEmpty()
                && !initPos.trim().substring(initPos.trim().lastIndexOf(' ') + 1).matches("\\d+")) {
            // An existing trailing space is reused rather than doubled, so "w - - " becomes "w - -
            // 0 1".
            if (initPos.charAt(initPos.length() - 1) != ' ') {
                initPos += " ";
            }
            initPos += "0 1";
        }
        return initPos;
    }

    /**
     * Turns an array of per-player maps into two flags ordered like players. Each map with a uid
     * marks that player's slot true, and maps without a uid are skipped. Example: players P1 and
     * P2 with entries [{uid: P2}] give [false, true]. A uid that matches no player makes
     * indexOfPlayer throw IllegalArgumentException.
     */
    public static List<Boolean> toPlayerFlags(Object[] objects, List<User2> players) {
        List<Boolean> result = null;
        if (objects != null) {
            result = Utils.listFilledBy(Boolean.FALSE, 2);
            for (Object object : objects) {
                Map drawsDataMap = (Map) object;
                String uid = (String) drawsDataMap.get("uid");
                if (uid != null) {
                    result.set(indexOfPlayer(players, uid), true);
                }
            }
        }
        return result;
    }

    /**
     * Looks the game up by the map's id; yields null when the client has no GameManager feature.
     */
    public static ClientGame findGame(CometDClientFacade client, Map gameMap) {
        Long gameId = (Long) gameMap.get("id");
        GameManager gameManager = client.getFeature(GameManager.class);
        return (gameManager != null) ? gameManager.getGame(gameId) : null;
    }

    /**
     * Accepts the game payload either as a nested map or as a JSON string, which Jetty's JSON
     * parser turns into a map. A missing payload throws NullPointerException, and any other type
     * throws IllegalArgumentException.
     */
    public static Map extractGameMap(Map data) {
        Object gameData = data.get("game");
        if (gameData == null) {
            throw new NullPointerException("Game data is null");
        }
        Map gameMap;
        if (gameData instanceof String) {
            gameMap = (Map) JSON.parse((String) data.get("game"));
        } else if (gameData instanceof Map) {
            gameMap = (Map) gameData;
        } else {
            throw new IllegalArgumentException("Unexpected type of game data: " + gameData.getClass().getName());
        }
        return gameMap;
    }

    /**
     * The position follows the collection's iteration order and usernames are compared with
     * equals; the first match wins, and no match throws instead of returning -1.
     */
    public static int indexOfPlayer(Collection<User2> players, String username) {
        int playerNum = 0;
        for (User2 user : players) {
            if (user.getUsername().equals(username)) return playerNum;
            playerNum++;
        }
        throw new IllegalArgumentException("Not a player: players=" + players + ", username=" + username);
    }

    /**
     * Builds a GameSeek from a seek payload. The from and time maps are dereferenced directly, so
     * both must be present; the to, color, rating and time fields are optional.
     */
    public static GameSeek parseGame(Object data, CometDClientFacade client) {
        Map gameData = (Map) data;
        Long id = (Long) gameData.get("id");
        Map fromData = (Map) gameData.get("from");
        String fromUid = (String) fromData.get("uid");
        Map toData = (Map) gameData.get("to");
        String gameType = (String) gameData.get("gametype");
        String initPos = (String) gameData.get("initpos");
        Long color = (Long) gameData.get("color");
        Boolean rated = (Boolean) gameData.get("rated");
        Map timeData = (Map) gameData.get("time");
        Long baseTime = (Long) timeData.get("basetime");
        Long timeInc = (Long) timeData.get("timeinc");
        Long minMembership = (Long) gameData.get("minml");
        Long minRating = (Long) gameData.get("minrating");
        Long maxRating = (Long) gameData.get("maxrating");
        Long rematchGameId = (Long) gameData.get("rematchgid");
        String seekUuid = (String) gameData.get("uuid");
        Boolean offline = (Boolean) gameData.get("offline");

        String toUid = (toData != null) ? (String) toData.get("uid") : null;
        User2 currentUser = client.getUser();
        User2 from;
        // When the sender is the current user, the client's existing User2 object is used instead
        // of parsing a new one from the payload.
        if (!currentUser.getUsername().equals(fromUid)) {
            from = CometdUserParser.parseUser(fromData);
        } else {
            from = currentUser;
        }
        GameSeek result = new GameSeek(id, seekUuid, from);
        result.setTo(toUid);
        result.setGameType(Variant2.fromCode(gameType));
        result.setInitialPosition(normalizeInitPos(initPos));

        PlayerColor playerColor = (color != null) ? PlayerColor.fromValue(color.intValue()) : null;
        result.setColor(playerColor);
        // An absent rated value counts as unrated, and only an explicit true offline value sets
        // the seek flag.
        result.setRated(rated != null && rated);

        // A time config is created when either time field is present; the missing one is passed as
        // null.
        if (baseTime != null || timeInc != null) {
            GameTimeConfig timeConfig = new GameTimeConfig((baseTime != null) ? baseTime.intValue() : null,
                    (timeInc != null) ? timeInc.intValue() : null);
            result.setTimeConfig(timeConfig);
        }
        result.setMinMembershipLevel((minMembership != null) ? minMembership.intValue() : null);
        result.setMinRating((minRating != null) ? minRating.intValue() : null);
        result.setMaxRating((maxRating != null) ? maxRating.intValue() : null);
        result.setRematchGameId(rematchGameId);
        result.setSeekFlag(Boolean.TRUE.equals(offline));
        return result;
    }

    /**
     * Builds the ClientGame summary used by game lists, single-game messages and full games.
     * Absent boolean flags become false, and the optional lists and counts are set only when
     * present, so ClientGame keeps its own values otherwise.
     */
    public static ClientGame parseGameSummary(Object data, CometDClientFacade client) {
        Map gameData = (Map) data;
        Long id = (Long) gameData.get("id");
        String gameType = (String) gameData.get("gametype");
        Map timeData = (Map) gameData.get("time");
        Boolean rated = (Boolean) gameData.get("rated");
        Boolean pcl = (Boolean) gameData.get("pcl");
        Boolean liveShow = (Boolean) gameData.get("liveshow");
        Boolean isProtected = (Boolean) gameData.get("protected");
        Object[] players = (Object[]) gameData.get("players");
        Object[] results = (Object[]) gameData.get("results");
        Long gameAge = (Long) gameData.get("gameage");
        Long guessers = (Long) gameData.get("guessers");
        Long tournamentId = (Long) gameData.get("tournamentid");
        Long teamMatchId = (Long) gameData.get("teammatchid");
        Long arenaId = (Long) gameData.get("arenaid");
        // The three timeout arrays feed, in order, setGameRatingDeltas, setClockSettings and
        // setRatingDeltas below; the movetimestamps string goes to setReserved.
        Object[] gameRatingDeltas = (Object[]) gameData.get("stalltimeouts");
        Object[] clockSettings = (Object[]) gameData.get("abandontimeouts");
        Object[] ratingDeltas = (Object[]) gameData.get("disconnecttimeouts");
        String initPos = (String) gameData.get("initpos");

        String reserved = (String) gameData.get("movetimestamps");
        GameType rtg = GameType.fromName((String) gameData.get("ratingtype"));

        Variant2 gameTypeEnum = Variant2.fromCode(gameType);
        GameTimeConfig timeConfig = parseTimeConfig(timeData);
        boolean ratedValue = (rated != null) && rated;
        boolean pclValue = (pcl != null) && pcl;
        boolean liveShowValue = (liveShow != null) && liveShow;
        boolean isProtectedValue = (isProtected != null) && isProtected;
        // parsePlayers and parseRules give null unless their array has exactly two entries. That
        // either skips the matching setter or passes null players to the constructor.
        List<User2> playersList = parsePlayers(players);
        List<GameResult> resultList = parseRules(results);
        List<Integer> gameRatingDeltasList = parseIntegers(gameRatingDeltas);
        List<Integer> clockSettingsList = parseIntegers(clockSettings);
        List<Integer> ratingDeltasList = parseIntegers(ratingDeltas);

        ClientGame result = new ClientGame(client, id, tournamentId, teamMatchId, arenaId,
                gameTypeEnum, rtg, timeConfig, ratedValue, pclValue, playersList, normalizeInitPos(initPos));
        result.setGameAge(gameAge);
        result.setLiveShowGame(liveShowValue);
        result.setProtected(isProtectedValue);
        result.setReserved(reserved);
        if (guessers != null) {
            result.setGuessersCount(guessers.intValue());
        }
        if (resultList != null) {
            result.setResults(resultList);
        }
        if (gameRatingDeltasList != null) {
            result.setGameRatingDeltas(gameRatingDeltasList);
        }
        if (clockSettingsList != null) {
            result.setClockSettings(clockSettingsList);
        }
        if (ratingDeltasList != null) {
            result.setRatingDeltas(ratingDeltasList);
        }

        return result;
    }

    /**
     * Parses the full game state that the handlers compare and store. A missing seq becomes 0, and
     * a missing guessers count stays null. Protected is passed as the raw Boolean, so here it may
     * be null, unlike in the summary.
     */
    public static GameDetails parseGameDetails(Object data) {
        Map details = (Map) data;
        Long id = (Long) details.get("id");
        Long tournamentId = (Long) details.get("tournamentid");
        Long teamMatchId = (Long) details.get("teammatchid");
        Long arenaId = (Long) details.get("arenaid");
        String gameType = (String) details.get("gametype");
        String status = (String) details.get("status");
        Boolean isProtected = (Boolean) details.get("protected");
        Object[] players = (Object[]) details.get("players");
        Object[] abortable = (Object[]) details.get("abortable");
        Long seq = (Long) details.get("seq");
        String moves = (String) details.get("moves");
        Object[] draws = (Object[]) details.get("draws");
        Object[] clocks = (Object[]) details.get("clocks");
        Object[] results = (Object[]) details.get("results");
        Object[] grudgematchscores = (Object[]) details.get("grudgematchscores");
        Long gameAge = (Long) details.get("gameage");
        Long guessers = (Long) details.get("guessers");
        String aborterUid = (String) details.get("aborteruid");
        Object[] tournamentScores = (Object[]) details.get("tournamentscores");
        Object[] squares = (Object[]) details.get("squares");
        String initPos = (String) details.get("initpos");
        Object[] stalltimeouts = (Object[]) details.get("stalltimeouts");
        Object[] abandontimeouts = (Object[]) details.get("abandontimeouts");
        Object[] disconnecttimeouts = (Object[]) details.get("disconnecttimeouts");

        Variant2 variant = Variant2.fromCode(gameType);
        GameState2 gs = GameState2.fromValueIgnoreCase(status);
        int seqValue = (seq != null) ? seq.intValue() : 0;
        Integer guessersValue = (guessers != null) ? guessers.intValue() : null;
        List<User2> playerList = parsePlayers(players);
        List<Boolean> abortableList = toBooleanList(abortable);
        List<Long> clocks0List = parseLongs(clocks);
        // Draw entries are matched against the players parsed just above, so a draws array needs
        // the player array to hold two users whose usernames match the uids.
        List<Boolean> draws0List = toPlayerFlags(draws, playerList);
        List<GameResult> results1List = parseRules(results);
        List<Double> grudgeMatchScoresList = parseDoubles(grudgematchscores);
        List<Double> tournamentScoresList = parseDoubles(tournamentScores);
        List<Integer> squaresList = parseIntegers(squares);
        List<Integer> stalltimeoutsList = parseIntegers(stalltimeouts);
        List<Integer> abandontimeoutsList = parseIntegers(abandontimeouts);
        List<Integer> disconnecttimeoutsList = parseIntegers(disconnecttimeouts);

        return new GameDetails(
                id,
                tournamentId,
                teamMatchId,
                arenaId,
                variant,
                gs,
                gameAge,
                guessersValue,
                aborterUid,
                playerList,
                abortableList,
                clocks0List,
                draws0List,
                results1List,
                grudgeMatchScoresList,
                tournamentScoresList,
                squaresList,
                stalltimeoutsList,
                abandontimeoutsList,
                disconnecttimeoutsList,
                normalizeInitPos(initPos),
                seqValue,
                moves,
                isProtected);
    }

    /**
     * Builds a summary for each element of a games array and marks the one whose id equals
     * topgameid as top observed. A missing or non-array games value yields null, not an empty
     * list.
     */
    public static List<ClientGame> parseGameList(Map gameListData, CometDClientFacade client) {
        Object gamesData = gameListData.get("games");
        Long topGameId = (Long) gameListData.get("topgameid");

        List<ClientGame> result = null;

        if ((gamesData != null) && gamesData.getClass().isArray()) {
            Object[] gamesArray = (Object[]) gamesData;
            result = new ArrayList<ClientGame>(gamesArray.length);
            for (Object aGamesArray : gamesArray) {
                ClientGame clientGame = GameMessages.parseGameSummary(aGamesArray, client);
                result.add(clientGame);
                // Ids are compared with equals on Long values, so a topgameid naming a game absent
                // from the list marks nothing.
                if (topGameId != null && topGameId.equals(clientGame.getId())) {
                    clientGame.setTopObserved(true);
                }
            }
        }
        return result;
    }

    /**
     * Reads the game id and total guessers as Long and delegates the per-user entries to
     * parseGuessResults.
     */
    static GameGuessSummary parseGuessTheMoveResults(Object data, CometDClientFacade client) {
        Map results = (Map) data;
        Long gameId = (Long) results.get("gid");
        Long totalgGuessers = (Long) results.get("totalguessers");

        Object[] resultsArray = (Object[]) results.get("results");
        List<GameGuessSummary.UserGuessResult> parsedResults = parseGuessResults(resultsArray, client);

        return new GameGuessSummary(gameId, totalgGuessers, parsedResults);
    }

    @SuppressWarnings({"unchecked"})
    protected static List<GameGuessSummary.UserGuessResult> parseGuessResults(Object[] results, CometDClientFacade client) {
        // Null and empty arrays both give an empty list, never null.
        if (results == null || results.length == 0) {
            return Collections.emptyList();
        }

        List<GameGuessSummary.UserGuessResult> result = new ArrayList<GameGuessSummary.UserGuessResult>();

        for (Object ro : results) {
            // A bad entry is logged with the client's username and skipped, so the remaining
            // entries are still parsed.
            try {
                result.add(parseGuessResult((Map) ro));
            } catch (Exception e) {
                ClientConstants.logger.errorWithCause("Cannot parse GuessTheMoveResult: user=" + client.getUsername() + ", result=" + ro, e);
            }
        }
        return result;
    }

    /**
     * Copies the six fields straight from the map; absent keys reach GuessRecord as null.
     */
    static GuessRecord parseGuessTheMoveUpdate(Object data, CometDClientFacade client) {
        Map update = (Map) data;
        Long gameId = (Long) update.get("gid");
        Boolean correctguess = (Boolean) update.get("correctguess");
        String actualMove = (String) update.get("actualmove");
        Long actualPly = (Long) update.get("actualply");
        String guessedMove = (String) update.get("guessedmove");
        Long guessedPly = (Long) update.get("guessedply");

        return new GuessRecord(gameId, correctguess, actualMove, actualPly, guessedMove, guessedPly);
    }

    @SuppressWarnings({"unchecked"})
    protected static GameGuessSummary.UserGuessResult parseGuessResult(Map resultMap) {
        String uid = (String) resultMap.get("uid");
        User2 user = CometdUserParser.parseUser(resultMap.get("user"));
        Long totalguesses = (Long) resultMap.get("totalguesses");
        Long correctguesses = (Long) resultMap.get("correctguesses");
        // Rank is read through Number, so any numeric type works. A missing key yields null, while
        // a key present with a null value throws, which parseGuessResults catches and logs.
        Integer rank = resultMap.containsKey("rank") ? ((Number) resultMap.get("rank")).intValue() : null;
        return new GameGuessSummary.UserGuessResult(uid, user, totalguesses, correctguesses, rank);
    }

    /**
     * Returns a two-element list in payload order, or null when the array is missing or its length
     * is not exactly two. This order is what indexOfPlayer and the per-player lists index into.
     */
    public static List<User2> parsePlayers(Object[] players) {
        List<User2> result = null;
        if (players != null && players.length == 2) {
            result = new ArrayList<User2>(2);

            for (Object playerData1 : players) {
                result.add(CometdUserParser.parseUser(playerData1));
            }
        }
        return result;
    }

    public static List<GameResult> parseRules(Object[] rulesData) {
        List<GameResult> result = null;
        if (rulesData != null && rulesData.length == 2) {
            result = new ArrayList<GameResult>(2);
            for (Object anArr1 : rulesData) {
                // A null entry becomes GameResult.NONE; any other entry goes through fromName on
                // its string form.
                result.add((anArr1 != null) ? GameResult.fromName(anArr1.toString()) : GameResult.NONE);
            }
        }
        return result;
    }

    /**
     * A null map gives a null config; a missing base time or increment is passed to GameTimeConfig
     * as null.
     */
    public static GameTimeConfig parseTimeConfig(Map map) {
        GameTimeConfig result = null;
        if (map != null) {
            Long baseTime = (Long) map.get("basetime");
            Long timeInc = (Long) map.get("timeinc");

            result = new GameTimeConfig(
                    (baseTime != null) ? baseTime.intValue() : null,
                    (timeInc != null) ? timeInc.intValue() : null);
        }
        return result;
    }
}
