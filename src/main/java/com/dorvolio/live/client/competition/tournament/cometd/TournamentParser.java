/*
 * Turns raw competition payloads (maps and Object arrays) into Tournament, TournamentDetails and
 * TournamentEntry objects. parseTournament first lets CompetitionParser.parseSetup fill the shared
 * competition fields, then reads the tournament keys, setting each optional one only when it is
 * present. parseGames and parseEntries map arrays element by element through parseGame and
 * parseEntry, and parseGame reuses parseEntry for each player. A null or empty array gives an
 * empty list rather than null.
 */
package com.dorvolio.live.client.competition.tournament.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.cometd.CompetitionParser;
import com.dorvolio.live.client.competition.tournament.Tournament;
import com.dorvolio.live.client.competition.tournament.TournamentDetails;
import com.dorvolio.live.client.competition.tournament.TournamentEntry;
import com.dorvolio.live.common.competition.CompetitionStatus;
import com.dorvolio.live.common.competition.tournament.TournamentType;
import com.dorvolio.live.common.game.GameTimeConfig;
import com.dorvolio.live.tools.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TournamentParser extends CompetitionParser {
    public static Tournament parseTournament(Object comp, CometDClientFacade cc) {
        Tournament t = new Tournament();
        Map compMap = (Map) comp;
        CompetitionParser.parseSetup(compMap, cc, t);

        TournamentType type = TournamentType.fromCode((String) compMap.get("tournamenttype"));
        // Numbers must arrive as Long; any other boxed type makes these casts throw
        // ClassCastException, and intValue below keeps only the low 32 bits.
        Long totalRounds = (Long) compMap.get("rounds");
        Long currentRound = (Long) compMap.get("currentround");
        String chessGroupName = (String) compMap.get("chessgroupname");
        String chessGroupUrl = (String) compMap.get("chessgroupurl");
        String chessGroupAvatarUrl = (String) compMap.get("chessgroupavatar");
        Long totalPlayers = (Long) compMap.get("standingscount");
        Long totalGames = (Long) compMap.get("gamescount");
        Long standingsPageSize = (Long) compMap.get("standingspagesize");
        Long gamesPageSize = (Long) compMap.get("gamespagesize");
        String status = (String) compMap.get("status");
        Map timeObj = (Map) compMap.get("time");

        CompetitionStatus competitionStatus = CompetitionStatus.fromCode(status);

        // Lists must arrive as Object[]; a java.util.List here would fail the cast.
        Object[] players = (Object[]) compMap.get("players");
        List<String> playersList = new ArrayList<>();
        if (players != null && players.length > 0) {
            for (Object username : players) {
                playersList.add((String) username);
            }
        }

        Object[] trophyUrls = (Object[]) compMap.get("trophyurls");
        List<String> trophyUrlsList = new ArrayList<>();
        if (trophyUrls != null && trophyUrls.length > 0) {
            for (Object trophyUrl : trophyUrls) {
                trophyUrlsList.add((String) trophyUrl);
            }
        }

        if (type != null) {
            t.setType(type);
        }
        if (chessGroupName != null) {
            t.setChessGroupName(chessGroupName);
        }
        if (chessGroupUrl != null) {
            t.setChessGroupUrl(chessGroupUrl);
        }
        if (chessGroupAvatarUrl != null) {
            t.setChessGroupAvatarUrl(chessGroupAvatarUrl);
        }
        if (totalRounds != null) {
            t.setTotalRounds(totalRounds.intValue());
        }
        if (currentRound != null) {
            t.setCurrentRound(currentRound.intValue());
        }
        if (totalPlayers != null) {
            t.setStandingsCount(totalPlayers.intValue());
        }
        if (totalGames != null) {
            t.setGamesCount(totalGames.intValue());
        }
        if (standingsPageSize != null) {
            t.setStandingsPageSize(standingsPageSize.intValue());
        }
        if (gamesPageSize != null) {
            t.setGamesPageSize(gamesPageSize.intValue());
        }
        // Trophy URLs go to setPlayers2 only when at least one is present, so an empty array
        // leaves that property untouched.
        if (!trophyUrlsList.isEmpty()) {
            t.setPlayers2(trophyUrlsList);
        }

        // Status and the player list are set unconditionally, unlike the optional fields above, so
        // the player list may be empty.
        t.setStatus(competitionStatus);
        t.setPlayers(playersList);
        // A time config is built only when both basetime and timeinc are present; for example
        // basetime 300 and timeinc 5 give GameTimeConfig(300, 5), while a missing timeinc leaves
        // the config unset.
        Long baseTime = timeObj != null ? (Long) timeObj.get("basetime") : null;
        Long timeInc = timeObj != null ? (Long) timeObj.get("timeinc") : null;
        if (baseTime != null && timeInc != null) {
            GameTimeConfig timeConfig = new GameTimeConfig(baseTime.intValue(), timeInc.intValue());
            t.setTimeConfig(timeConfig);
        }
        return t;
    }

    public static TournamentDetails parseGame(Object game) {
        Map gameMap = (Map) game;
        Long id = (Long) gameMap.get("tournamentid");
        Long gameId = (Long) gameMap.get("gameid");

        Object[] players = (Object[]) gameMap.get("players");
        // Capacity 2 suits a two-player game, but the list grows if the array holds more entries.
        List<TournamentEntry> playersList = new ArrayList<>(2);
        if (players != null && players.length > 0) {
            for (Object player : players) {
                playersList.add(parseEntry(player));
            }
        }
        Object[] results = (Object[]) gameMap.get("results");
        List<String> resultsList = new ArrayList<>();
        if (results != null && results.length > 0) {
            for (Object result : results) {
                resultsList.add((String) result);
            }
        }
        // The id checks run only after players and results are parsed, so a malformed player entry
        // fails before a missing id is noticed.
        Assert.assertNotNull(id);
        Assert.assertNotNull(gameId);
        return new TournamentDetails(id, gameId, playersList, resultsList);
    }

    public static List<TournamentDetails> parseGames(Object data, CometDClientFacade cc) {
        Object[] arr = (Object[]) data;
        List<TournamentDetails> games = new ArrayList<>();
        if (arr != null && arr.length > 0) {
            for (Object o : arr) {
                games.add(parseGame(o));
            }
        }
        return games;
    }

    public static TournamentEntry parseEntry(Object standings) {
        TournamentEntry t = new TournamentEntry();
        // Reading is delegated to the shared standings parser, with "tournamentid" given as the
        // key name.
        CompetitionParser.parseStandingsEntry(standings, t, "tournamentid");
        return t;
    }

    public static List<TournamentEntry> parseEntries(Object data) {
        Object[] arr = (Object[]) data;
        List<TournamentEntry> entries = new ArrayList<>();
        if (arr != null && arr.length > 0) {
            for (Object o : arr) {
                entries.add(parseEntry(o));
            }
        }
        return entries;
    }
}
