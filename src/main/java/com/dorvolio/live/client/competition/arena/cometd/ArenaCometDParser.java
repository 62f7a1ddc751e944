/*
 * Turns CometD message payloads, already decoded into maps, Object arrays, Strings and Longs, into
 * Arena, ArenaGame and ArenaStanding objects. parseArena fills the shared setup through parseSetup
 * and then adds the arena-only keys. Games and standings both go through parseStanding, which
 * relies on parseStandingsEntry with "arenaid" as the id key. A payload of any other shape throws
 * a ClassCastException from the casts.
 */
package com.dorvolio.live.client.competition.arena.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.arena.Arena;
import com.dorvolio.live.client.competition.arena.ArenaGame;
import com.dorvolio.live.client.competition.arena.ArenaStanding;
import com.dorvolio.live.client.competition.cometd.CompetitionParser;
import com.dorvolio.live.common.competition.CompetitionStatus;
import com.dorvolio.live.common.competition.arena.ArenaType;
import com.dorvolio.live.common.game.GameTimeConfig;
import com.dorvolio.live.tools.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArenaCometDParser extends CompetitionParser {


    /**
     * Optional keys are only applied when present, so a partial payload leaves those fields null,
     * while status and players are always set.
     */
    public static Arena parseArena(Object data, CometDClientFacade clientFacade) {
        Arena competition = new Arena();

        Map<String, Object> arenaValue = (Map<String, Object>) data;

        parseSetup( arenaValue,clientFacade,competition);

        final ArenaType arenaType = ArenaType.fromCode((String) arenaValue.get("arenatype"));
        final String chessGroupName = (String) arenaValue.get("chessgroupname");
        final String chessGroupUrl = (String) arenaValue.get("chessgroupurl");
        final String chessGroupAvatar = (String) arenaValue.get("chessgroupavatar");
        final Long standingsCount = (Long) arenaValue.get("standingscount");
        final Long gamesCount = (Long) arenaValue.get("gamescount");
        final Long standingsPageSize = (Long) arenaValue.get("standingspagesize");
        final Long gamesPageSize = (Long) arenaValue.get("gamespagesize");
        final String status = (String) arenaValue.get("status");
        final Map<String, Object> timeConfig = (Map<String, Object>) arenaValue.get("time");
        final CompetitionStatus competitionState = CompetitionStatus.fromCode(status);

        final Object[] players = (Object[]) arenaValue.get("players");
        final List<String> usersList = new ArrayList<String>();
        // A missing or empty players array still yields an empty list, which is set at the end, so
        // the arena's players are never null after parsing.
        if (players != null && players.length > 0) {
            for (Object player : players) {
                usersList.add((String) player);
            }
        }

        final Object[] trophyUrls = (Object[]) arenaValue.get("trophyurls");
        final List<String> trophyUrlsList = new ArrayList<String>();
        if (trophyUrls!= null && trophyUrls.length > 0) {
            for (Object player : trophyUrls) {
                trophyUrlsList.add((String) player);
            }
        }
        if (arenaType != null) {
            competition.setArenaType(arenaType);
        }
        if (chessGroupName != null) {
            competition.setChessGroupName(chessGroupName);
        }
        if (chessGroupUrl != null) {
            competition.setChessGroupUrl(chessGroupUrl);
        }
        if (chessGroupAvatar != null) {
            competition.setChessGroupAvatarUrl(chessGroupAvatar);
        }
        // An empty list is not set and trophyUrls stays null; Arena.copyFrom then keeps trophy
        // URLs that were loaded earlier.
        if (!trophyUrlsList.isEmpty()) {
            competition.setTrophyUrls(trophyUrlsList);
        }

        if (standingsCount != null) {
            // The Long counts and page sizes are narrowed with intValue, so values outside the int
            // range wrap around.
            competition.setStandingsCount(standingsCount.intValue());
        }

        if (gamesCount != null) {
            competition.setGamesCount(gamesCount.intValue());
        }

        if (standingsPageSize != null) {
            competition.setStandingsPageSize(standingsPageSize.intValue());
        }

        if (gamesPageSize != null) {
            competition.setGamesPageSize(gamesPageSize.intValue());
        }

        competition.setStatus(competitionState);
        competition.setPlayers(usersList);

        Long baseTime = null;
        Long increment = null;

        if (timeConfig != null) {
            baseTime = (Long) timeConfig.get("basetime");
        }

        if (timeConfig != null) {
            increment = (Long) timeConfig.get("timeinc");
        }

        // Both values are required; for example, basetime 1800 and timeinc 0 give
        // GameTimeConfig(1800, 0), while a map holding only basetime leaves the time config unset.
        if (baseTime != null && increment != null) {
            competition.setTimeConfig(new GameTimeConfig(baseTime.intValue(), increment.intValue()));
        }

        return competition;
    }

    public static ArenaGame parseGame(Object data) {
        final Map<String, Object> gameData = (Map<String, Object>) data;
        final Long arenaId = (Long) gameData.get("arenaid");
        final Long gameId = (Long) gameData.get("gameid");
        final Object[] gameParticipants = (Object[]) gameData.get("players");
        // The initial capacity of two only sizes the list; it grows when more players arrive.
        List<ArenaStanding> standingList = new ArrayList<ArenaStanding>(2);

        if (gameParticipants != null && gameParticipants.length > 0) {
            for (Object gameParticipant : gameParticipants) {
                standingList.add(ArenaCometDParser.parseStanding(gameParticipant));
            }
        }

        final Object[] results = (Object[]) gameData.get("results");
        List<String> resultList = new ArrayList<String>();

        if (results != null && results.length > 0) {
            for (Object result : results) {
                resultList.add((String) result);
            }
        }
        // The ids are checked only after the player and result lists are built; those lists may be
        // empty when their arrays are missing.
        Assert.assertNotNull(arenaId);
        Assert.assertNotNull(gameId);
        return new ArenaGame(arenaId, gameId, standingList, resultList);
    }

    /**
     * Each element goes through parseGame; a null or empty array gives an empty list.
     */
    public static List<ArenaGame> parseGames(Object data, CometDClientFacade clientFacade) {
        final Object[] value = (Object[]) data;

        final List<ArenaGame> list = new ArrayList<ArenaGame>();

        if (value != null && value.length > 0) {
            for (Object competitionValue : value) {
                list.add(parseGame(competitionValue));
            }
        }

        return list;
    }

    public static ArenaStanding parseStanding(Object data) {
        ArenaStanding arenaStanding = new ArenaStanding();
        // The shared participant fields are filled first, with the competition id read from the
        // "arenaid" key.
        ArenaCometDParser.parseStandingsEntry(data,arenaStanding,"arenaid");

        Map<String, Object> value = (Map<String, Object>) data;
        final Long currentStreak = (Long) value.get("currentstreak");
        // Both streaks are read as Long and stay null when their keys are absent.
        arenaStanding.setLongestStreak((Long) value.get("longeststreak"));
        arenaStanding.setCurrentStreak(currentStreak);
        return arenaStanding;
    }

    public static List<ArenaStanding> parseStandings(Object data) {
        // A null or empty array gives an empty list; each element is parsed with parseStanding.
        final Object[] value = (Object[]) data;

        final List<ArenaStanding> list = new ArrayList<ArenaStanding>();

        if (value != null && value.length > 0) {
            for (Object gameParticipant : value) {
                list.add(ArenaCometDParser.parseStanding(gameParticipant));
            }
        }
        return list;
    }

}
