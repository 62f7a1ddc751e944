/*
 * Turns decoded team-match messages (maps keyed by lowercase field names, with arrays as Object[])
 * into client DTOs through static methods that keep no state. The shared competition fields come
 * first from the inherited parseSetup. Each method then reads its own keys and calls a setter only
 * for keys that are present, so absent keys leave the new object as constructed. List entry points
 * loop over an array and hand each element to the single-item method. Player standings, whether
 * inside a result or a details payload, always go through parseTeamStanding.
 */
package com.dorvolio.live.client.competition.teammatch.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.cometd.CompetitionParser;
import com.dorvolio.live.client.competition.teammatch.TeamMatch;
import com.dorvolio.live.client.competition.teammatch.TeamMatchChallenge;
import com.dorvolio.live.client.competition.teammatch.TeamMatchDetails;
import com.dorvolio.live.client.competition.teammatch.TeamMatchGameInfo;
import com.dorvolio.live.client.competition.teammatch.TeamMatchPlayerStanding;
import com.dorvolio.live.client.competition.teammatch.TeamMatchSettings;
import com.dorvolio.live.common.competition.CompetitionStatus;
import com.dorvolio.live.common.game.GameTimeConfig;
import com.dorvolio.live.tools.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Team match DTO objects mapper.
 *
 */
public class TeamMatchMapper extends CompetitionParser {
    /**
     * Fills a challenge with the common setup fields and then the four challenged-group fields.
     * Here the group id must arrive as a Long, and any other numeric type fails the cast with
     * ClassCastException.
     */
    protected static void applyChallengedGroup(Map map, CometDClientFacade client, TeamMatchChallenge challenge) {
        parseSetup(map, client, challenge);
        Long challengedGroupId = (Long) map.get("challengedgroupid");
        String challengedGroupName = (String) map.get("challengedgroupname");
        String challengedGroupUrl = (String) map.get("challengedgroupurl");
        String challengedGroupAvatarUrl = (String) map.get("challengedgroupavatar");

        if (challengedGroupId != null) challenge.setChallengedGroupId(challengedGroupId);
        if (challengedGroupName != null) challenge.setChallengedGroupName(challengedGroupName);
        if (challengedGroupUrl != null) challenge.setChallengedGroupUrl(challengedGroupUrl);
        if (challengedGroupAvatarUrl != null) challenge.setChallengedGroupAvatarUrl(challengedGroupAvatarUrl);

    }

    /**
     * Builds a full team match from one message map, and value must be a Map or the cast throws.
     * The group id and the scores may be any Number. The counts and page sizes must be Long and
     * are narrowed with intValue, so a count above Integer.MAX_VALUE wraps to a negative int.
     */
    public static TeamMatch parseTeamMatch(Object value, CometDClientFacade client) {
        TeamMatch teamMatch = new TeamMatch();
        Map map = (Map) value;
        CompetitionParser.parseSetup(map, client, teamMatch);

        String chessGroupName = (String) map.get("chessgroupname");
        String chessGroupUrl = (String) map.get("chessgroupurl");
        String chessGroupAvatarUrl = (String) map.get("chessgroupavatar");

        Number challengedGroupId = (Number) map.get("challengedgroupid");
        String challengedGroupName = (String) map.get("challengedgroupname");
        String challengedGroupUrl = (String) map.get("challengedgroupurl");
        String challengedGroupAvatarUrl = (String) map.get("challengedgroupavatar");

        Number chessGroupScore = (Number) map.get("chessgroupscore");
        Number challengedGroupScore = (Number) map.get("challengedgroupscore");

        Long standingsCount = (Long) map.get("standingscount");
        Long gamesCount = (Long) map.get("gamescount");

        Long standingsPageSize = (Long) map.get("standingspagesize");
        Long gamesPageSize = (Long) map.get("gamespagesize");

        String statusString = (String) map.get("status");
        Map timeMap = (Map) map.get("time");

        // Unlike the optional fields, the status is always set, with whatever fromCode returns for
        // the string, even when the key is missing.
        CompetitionStatus status = CompetitionStatus.fromCode(statusString);
        Object[] playersArray = (Object[]) map.get("players");
        List<String> players = new ArrayList<String>();

        // A missing or empty players array yields an empty list rather than null, and each element
        // must be a String.
        if (playersArray != null && playersArray.length > 0) {
            for (Object player : playersArray) {
                players.add((String) player);
            }
        }

        if (chessGroupName != null) teamMatch.setChessGroupName(chessGroupName);
        if (chessGroupUrl != null) teamMatch.setChessGroupUrl(chessGroupUrl);
        if (chessGroupAvatarUrl != null) teamMatch.setChessGroupAvatarUrl(chessGroupAvatarUrl);


        if (challengedGroupId != null) teamMatch.setChallengedGroupId(challengedGroupId.longValue());
        if (challengedGroupName != null) teamMatch.setChallengedGroupName(challengedGroupName);
        if (challengedGroupUrl != null) teamMatch.setChallengedGroupUrl(challengedGroupUrl);
        if (challengedGroupAvatarUrl != null) teamMatch.setChallengedGroupAvatarUrl(challengedGroupAvatarUrl);

        // Scores are stored as floats, so a Double 2.5 stays 2.5 and a Long 3 becomes 3.0.
        if (chessGroupScore != null) teamMatch.setChessGroupSummaryScore(chessGroupScore.floatValue());
        if (challengedGroupScore != null) teamMatch.setChallengedGroupSummaryScore(challengedGroupScore.floatValue());

        if (standingsCount != null) teamMatch.setStandingsCount(standingsCount.intValue());
        if (gamesCount != null) teamMatch.setGamesCount(gamesCount.intValue());

        if (standingsPageSize != null) teamMatch.setStandingsPageSize(standingsPageSize.intValue());
        if (gamesPageSize != null) teamMatch.setGamesPageSize(gamesPageSize.intValue());

        teamMatch.setStatus(status);
        teamMatch.setPlayers(players);

        // A time config is built only when the time map holds both basetime and timeinc. With
        // basetime 300 and timeinc 5 the match gets GameTimeConfig(300, 5). A map with only one of
        // them leaves the time config as constructed.
        Long baseTime = null;
        Long timeInc = null;

        if (timeMap != null) baseTime = (Long) timeMap.get("basetime");
        if (timeMap != null) timeInc = (Long) timeMap.get("timeinc");

        if (baseTime != null && timeInc != null) {
            teamMatch.setTimeConfig(new GameTimeConfig(baseTime.intValue(), timeInc.intValue()));
        }

        return teamMatch;
    }

    /**
     * Produces only the lightweight challenge view: the setup fields plus the challenged group,
     * with none of the scores, counts or players that parseTeamMatch reads.
     */
    public static TeamMatchChallenge parseTeamMatchSummary(Object value, CometDClientFacade client) {
        TeamMatchChallenge teamMatchChallenge = new TeamMatchChallenge();
        Map map = (Map) value;
        TeamMatchMapper.applyChallengedGroup(map, client, teamMatchChallenge);
        return teamMatchChallenge;
    }

    /**
     * Reads one game result of a team match, where teammatchid and gameid must be Long values.
     * Both lists are built first and the ids are checked with Assert only afterwards, so a
     * malformed players entry throws before a missing id is reported. Missing players or results
     * arrays give empty lists, and the capacity of 2 is only the initial size.
     */
    public static TeamMatchSettings parseTeamMatchResult(Object value) {
        Map map = (Map) value;
        Long teamMatchId = (Long) map.get("teammatchid");
        Long gameId = (Long) map.get("gameid");

        Object[] playersObject = (Object[]) map.get("players");
        List<TeamMatchPlayerStanding> players = new ArrayList<TeamMatchPlayerStanding>(2);
        if (playersObject != null && playersObject.length > 0) {
            for (Object standing : playersObject) {
                players.add(parseTeamStanding(standing));
            }
        }

        Object[] resultsObject = (Object[]) map.get("results");
        List<String> results = new ArrayList<String>();
        if (resultsObject != null && resultsObject.length > 0) {
            for (Object result : resultsObject) {
                results.add((String) result);
            }
        }

        Assert.assertNotNull(teamMatchId);
        Assert.assertNotNull(gameId);

        return new TeamMatchSettings(teamMatchId, gameId, players, results);
    }

    /**
     * Reads one game summary. The players array is required here, and a message without it throws
     * NullPointerException in the loop. Only the uid of each player map is kept, in array order.
     * Scores are optional, but each must be a Double, so a score sent as Long fails the cast.
     */
    public static TeamMatchGameInfo parseTeamMatchGameResult(Object value) {
        Map map = (Map) value;
        Long gameId = (Long) map.get("gameid");
        Object[] playersObject = (Object[]) map.get("players");

        Object[] scoresArray = (Object[]) map.get("scores");
        List<String> players = new ArrayList<String>(2);
        for (Object player : playersObject) {
            players.add((String) ((Map) player).get("uid"));
        }

        List<Double> scores = new ArrayList<Double>(2);
        if (scoresArray != null){
            for (Object score : scoresArray){
                scores.add((Double)score);
            }
        }
        return new TeamMatchGameInfo(gameId, players, scores);
    }

    /**
     * Parses each result map in order with parseTeamMatchResult, and a null or empty array gives
     * an empty list.
     */
    public static List<TeamMatchSettings> parseTeamMatchResults(Object value, CometDClientFacade client) {
        Object[] valueArray = (Object[]) value;
        List<TeamMatchSettings> teamMatchCollection = new ArrayList<TeamMatchSettings>();

        if (valueArray != null && valueArray.length > 0) {
            for (Object teamMatchSettings : valueArray) {
                teamMatchCollection.add(parseTeamMatchResult(teamMatchSettings));
            }
        }

        return teamMatchCollection;
    }

    /**
     * The generic standing fields are filled by parseStandingsEntry with teammatchid as its id
     * key. The group id is then set even when absent, which stores null.
     */
    public static TeamMatchPlayerStanding parseTeamStanding(Object value) {
        final TeamMatchPlayerStanding teamMatchPlayerStanding = new TeamMatchPlayerStanding();
        CompetitionParser.parseStandingsEntry(value, teamMatchPlayerStanding, "teammatchid");
        Map map = (Map) value;
        Long chessgroupid = (Long) map.get("chessgroupid");
        teamMatchPlayerStanding.setChessGroupId(chessgroupid);
        return teamMatchPlayerStanding;
    }

    /**
     * Assembles the details of one team match: the two group standings and the per-game summaries.
     * A missing standing key sets that field to null, and a missing games array gives an empty
     * list. The standings are held as Object and cast back, which succeeds because they only ever
     * hold parseTeamStanding results or null.
     */
    public static TeamMatchDetails parseTeamMatchStandings(Object value) {
        TeamMatchDetails teamMatchDetails = new TeamMatchDetails();
        Map map = (Map) value;

        Object chessGroupStandingObject = map.get("chessgroupstanding");
        Object chessGroupStanding = null;

        if (chessGroupStandingObject != null) {
            chessGroupStanding = parseTeamStanding(chessGroupStandingObject);
        }

        Object challengedGroupStandingObject = map.get("challengedgroupstanding");
        Object challengedGroupStanding = null;

        if (challengedGroupStandingObject != null) {
            challengedGroupStanding = parseTeamStanding(challengedGroupStandingObject);
        }

        Object[] gamesObject = (Object[]) map.get("games");
        List<TeamMatchGameInfo> games = new ArrayList<TeamMatchGameInfo>(2);

        if (gamesObject != null){
            for (Object gameObject : gamesObject){
                games.add(parseTeamMatchGameResult(gameObject));
            }
        }

        teamMatchDetails.setChallengedGroupStanding((TeamMatchPlayerStanding) challengedGroupStanding);
        teamMatchDetails.setChessGroupStanding((TeamMatchPlayerStanding) chessGroupStanding);
        teamMatchDetails.setGameInfos(games);

        return teamMatchDetails;
    }

    /**
     * Each element goes to parseTeamMatchStandings in order, and a null or empty array gives an
     * empty list.
     */
    public static List<TeamMatchDetails> parseTeamMatchStandingsList(Object value) {
        Object[] valueArray = (Object[]) value;
        List<TeamMatchDetails> standingsCollection = new ArrayList<TeamMatchDetails>();

        if (valueArray != null && valueArray.length > 0) {
            for (Object standings : valueArray) {
                standingsCollection.add(parseTeamMatchStandings(standings));
            }
        }

        return standingsCollection;
    }
}
