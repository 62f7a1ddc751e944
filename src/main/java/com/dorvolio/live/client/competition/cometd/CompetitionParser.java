/*
 * Static helpers that fill client competition objects from decoded message maps, reusing
 * MessageParsers for dates. parseSetup copies a competition's setup into CompetitionData, writing
 * only the fields present so that partial messages leave other fields untouched.
 * parseStandingsEntry fills a CompetitionParticipant and writes every field, null included.
 * parsePageMap turns a page-version map into an Integer map sorted by key. Numbers are expected as
 * Long, and scores as Double, and are narrowed to int or float.
 */
package com.dorvolio.live.client.competition.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.competition.CompetitionData;
import com.dorvolio.live.client.competition.CompetitionParticipant;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.game.GameTimeConfig;
import com.dorvolio.live.common.game.Variant2;
import com.dorvolio.live.tools.Assert;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class CompetitionParser extends MessageParsers {
    /**
     * Every value is read first, then the id is checked, then each setter runs only for a non-null
     * value. For example, a message holding just id and name changes the title and leaves limits,
     * times and owner as they were.
     */
    protected static void parseSetup(Map dataMap, CometDClientFacade client, CompetitionData competitionData) {
        Long id = (Long) dataMap.get("id");
        String name = (String) dataMap.get("name");
        Long minml = (Long) dataMap.get("minml");
        Long minPlayers = (Long) dataMap.get("minplayers");
        Long maxPlayers = (Long) dataMap.get("maxplayers");
        Long minRating = (Long) dataMap.get("minrating");
        Long maxRating = (Long) dataMap.get("maxrating");
        Long minGames = (Long) dataMap.get("mingames");
        Boolean rated = (Boolean) dataMap.get("rated");
        Boolean titled = (Boolean) dataMap.get("titled");
        Long chessGroupId = (Long) dataMap.get("chessgroupid");
        String chessGroupName = (String) dataMap.get("chessgroupname");
        String chessGroupUrl = (String) dataMap.get("chessgroupurl");
        String chessGroupAvatarUrl = (String) dataMap.get("chessgroupavatar");
        String gameType = (String) dataMap.get("gametype");

        String handle = client.getUsername();
        // Each date's context string combines "ParseCompetitionSetup.class=" with the target's
        // simple class name, followed by the field name.
        Date serverTime = parseDateTime(
                (String) dataMap.get("servertime"),
                handle,
                "ParseCompetitionSetup.class=" + competitionData.getClass().getSimpleName(),
                "servertime");
        Date startTime = parseDateTime(
                (String) dataMap.get("starttime"),
                handle, "ParseCompetitionSetup.class=" + competitionData.getClass().getSimpleName(),
                "starttime");
        Date finishTime = parseDateTime(
                (String) dataMap.get("finishtime"),
                handle,
                "ParseCompetitionSetup.class=" + competitionData.getClass().getSimpleName(),
                "finishtime"
        );

        Object ownerObj = dataMap.get("owner");
        // The owner is parsed only when the "owner" entry exists, so a missing owner keeps the
        // current one.
        User2 owner = ownerObj != null ? CometdUserParser.parseUser(ownerObj) : null;

        Map timeMap = (Map) dataMap.get("time");
        Long baseTime = timeMap != null ? (Long) timeMap.get("basetime") : null;
        Long timeInc = timeMap != null ? (Long) timeMap.get("timeinc") : null;

        // The id is checked for presence before any field of competitionData is written.
        Assert.assertNotNull(id);
        competitionData.setId(id);
        if (name != null) {
            competitionData.setTitle(name);
        }
        if (owner != null) {
            competitionData.setOwner(owner);
        }
        if (chessGroupId != null) {
            competitionData.setChessGroupId(chessGroupId);
        }
        if (chessGroupName != null) {
            competitionData.setChessGroupName(chessGroupName);
        }
        if (chessGroupUrl != null) {
            competitionData.setChessGroupUrl(chessGroupUrl);
        }
        if (chessGroupAvatarUrl != null) {
            competitionData.setChessGroupAvatarUrl(chessGroupAvatarUrl);
        }
        if (serverTime != null) {
            competitionData.setServerTime(serverTime);
        }
        if (startTime != null) {
            competitionData.setStartTime(startTime);
        }
        if (finishTime != null) {
            competitionData.setFinishTime(finishTime);
        }
        // The time config is cleared or replaced only when a "time" map is present.
        // {"basetime":300,"timeinc":2} gives GameTimeConfig(300, 2), while a map missing either
        // key sets null. With no "time" entry the config is left unchanged.
        if (timeMap != null) {
            GameTimeConfig timeConfig = (baseTime != null && timeInc != null)
                    ? new GameTimeConfig(baseTime.intValue(), timeInc.intValue())
                    : null;
            competitionData.setTimeConfig(timeConfig);
        }
        // Limits arrive as Long and are narrowed with intValue, for example minplayers 4L becomes
        // 4.
        if (minml != null) {
            competitionData.setRequiredMembershipLevel(minml.intValue());
        }
        if (minPlayers != null) {
            competitionData.setMinPlayers(minPlayers.intValue());
        }
        if (maxPlayers != null) {
            competitionData.setMaxPlayers(maxPlayers.intValue());
        }
        if (minRating != null) {
            competitionData.setMinRating(minRating.intValue());
        }
        if (maxRating != null) {
            competitionData.setMaxRating(maxRating.intValue());
        }
        if (minGames != null) {
            competitionData.setMinGames(minGames.intValue());
        }
        if (titled != null) {
            competitionData.setTitled(titled);
        }
        if (rated != null) {
            competitionData.setRated(rated);
        }
        if (gameType != null) {
            // The game type arrives as a code string and is turned into a Variant2.
            competitionData.setGameType(Variant2.fromCode(gameType));
        }
    }

    /**
     * The key holding the competition id is chosen by the caller through idKey, so this works for
     * different competition kinds. Unlike parseSetup, every setter is called, so missing entries
     * overwrite the struct's fields with null.
     */
    protected static void parseStandingsEntry(Object dataObj, CompetitionParticipant struct, String idKey) {
        Map entry = (Map) dataObj;

        Long competitionId = (Long) entry.get(idKey);
        Long startPlace = (Long) entry.get("startplace");
        Long place = (Long) entry.get("place");
        Long gameCount = (Long) entry.get("games");
        Boolean allGamesPlayed = (Boolean) entry.get("allgamesplayed");
        Double score = (Double) entry.get("score");
        Double opponentScore = (Double) entry.get("opponentscore");
        Long rating = (Long) entry.get("rating");
        Object userObj = entry.get("user");
        User2 user = userObj != null ? CometdUserParser.parseUser(userObj) : null;

        struct.setCompetitionId(competitionId);
        struct.setUser(user);
        struct.setStartPlace(startPlace != null ? startPlace.intValue() : null);
        struct.setPlace(place != null ? place.intValue() : null);
        struct.setFinishedGameCount(gameCount != null ? gameCount.intValue() : null);
        struct.setAllGamesPlayed(allGamesPlayed);
        // Scores are decoded as Double and narrowed to float, for example 2.5 becomes 2.5f. A null
        // score stays null.
        struct.setScore(score != null ? score.floatValue() : null);
        struct.setOpponentScore(opponentScore != null ? opponentScore.floatValue() : null);
        struct.setRating(rating != null ? rating.intValue() : null);
    }

    /**
     * Converts null to null, any Number through intValue (5L becomes 5, 2.0 becomes 2), and
     * anything else by parsing its string form ("3" becomes 3). A non-numeric string makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static Integer toInteger(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Number) {
            return ((Number) value).intValue();
        } else {
            return Integer.parseInt(value.toString());
        }
    }

    /**
     * Keys are converted with toInteger because they may arrive as strings or as numbers. The
     * TreeMap keeps them ascending, so {"2":7, "1":4} becomes {1=4, 2=7}. Two keys that convert to
     * the same integer collapse into one entry, and the later one in iteration order wins.
     */
    protected static Map<Integer, Integer> parsePageMap(Object dataObj) {
        Map source = (Map) dataObj;

        Map<Integer, Integer> result = new TreeMap<Integer, Integer>();
        for (Object o : source.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            result.put(toInteger(entry.getKey()), toInteger(entry.getValue()));
        }
        
        return result;
    }
}
