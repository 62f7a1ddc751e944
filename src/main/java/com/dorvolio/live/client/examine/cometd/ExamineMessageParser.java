/*
 * Converts raw CometD payloads, which are maps keyed by field name, into Examine boards and
 * ExamineSession feeds. parseBoard reads the full board format that the board, board-state,
 * full-board and board-list handlers depend on. parseFeed reads one feed session and uses
 * parseBoards for its nested board summaries, which carry only a handful of fields. feedParser
 * wraps parseFeed as an EntityParser so an array handler can apply it to each element. Fields are
 * cast straight to Long, String, Boolean or Object[], so an absent field becomes null and a field
 * of another type raises ClassCastException.
 */
package com.dorvolio.live.client.examine.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.EntityParser;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.examine.Examine;
import com.dorvolio.live.client.examine.ExamineSession;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.client.user.cometd.CometdUserParser;
import com.dorvolio.live.common.examine.ExamineInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ExamineBoards message parser class
 *
 */
public class ExamineMessageParser extends MessageParsers {

    /**
     * Ignores the client argument and parses each element with parseFeed.
     */
    public static final EntityParser<ExamineSession> feedParser = new EntityParser<ExamineSession>() {
        @Override
        public ExamineSession parse(Object rawData, CometDClientFacade client) {
            return parseFeed(rawData);
        }
    };

    /**
     * Returns an empty list for a null array. Otherwise it builds one summary Examine per entry,
     * in array order.
     */
    protected static Collection<Examine> parseBoards(Object[] boardsList) {
        if (boardsList == null) {
            return Collections.emptyList();
        }
        List<Examine> boards = new ArrayList<Examine>();
        for (Object examineObj : boardsList) {
            Map<String, Object> examineMap = (Map<String, Object>) examineObj;
            Long id = (Long) examineMap.get("id");
            Long version = (Long) examineMap.get("version");
            String title = (String) examineMap.get("title");
            String ownerUN = (String) examineMap.get("owner");
            Boolean presented = (Boolean) examineMap.get("presented");
            String white = (String) examineMap.get("white");
            String black = (String) examineMap.get("black");

            // Summary boards are built with private set to false and 0 for the minml argument. The
            // owner is constructed from the username alone, and white and black are passed as
            // plain names.
            Examine examine = new Examine(id, version, title, new User2(ownerUN), false, presented, 0, white, black);

            boards.add(examine);
        }

        return boards;
    }

    public static Examine parseBoard(Object e) {
        Map<String, Object> map = (Map<String, Object>) e;
        Long id = (Long) map.get("id");
        Long version = (Long) map.get("version");
        String title = (String) map.get("title");
        Boolean isPrivate = (Boolean) map.get("private");
        Boolean presented = (Boolean) map.get("presented");
        Boolean invited = (Boolean) map.get("invited");
        // minml and ply are narrowed with intValue, which keeps the low 32 bits, so 4294967301
        // (2^32 + 5) becomes 5. An absent value is passed on as null.
        Long minml = (Long) map.get("minml");
        String initialPos = (String) map.get("initpos");
        String moves = (String) map.get("moves");
        Long ply = (Long) map.get("ply");
        String squares = (String) map.get("colorsquares");
        String arrows = (String) map.get("arrows");
        String pgn = (String) map.get("pgn");
        Boolean rules = (Boolean) map.get("rules");
        Boolean resetAllowed = (Boolean) map.get("resetallowed");
        Boolean flip = (Boolean) map.get("flip");
        Boolean pgnFeedBoard = (Boolean) map.get("pgnfeedboard");
        Object[] clocks = (Object[]) map.get("clocks");
        Object[] results = (Object[]) map.get("results");

        Long totalmemberscount = (Long) map.get("totalmemberscount");
        Boolean limited = (Boolean) map.get("limited");
        String whiteName = (String) map.get("whitename");
        String blackName = (String) map.get("blackname");
        // Board owner and player users are read with parseOptionalUser, whereas member entries use
        // parseUser.
        User2 whiteUser = CometdUserParser.parseOptionalUser(map.get("whiteuser"));
        User2 blackUser = CometdUserParser.parseOptionalUser(map.get("blackuser"));
        // The raw "whiteplayer" and "blackplayer" submaps are handed to ExamineInfo.fromMap
        // unchanged.
        ExamineInfo whitePlayer = ExamineInfo.fromMap((Map<String, Object>) map.get("whiteplayer"));
        ExamineInfo blackPlayer = ExamineInfo.fromMap((Map<String, Object>) map.get("blackplayer"));
        User2 owner = CometdUserParser.parseOptionalUser(map.get("owner"));

        Examine examine = new Examine(id, version, title, owner, isPrivate, presented,
                minml != null ? minml.intValue() : null, whiteName, blackName);
        examine.setInvited(invited);
        examine.setInitPos(initialPos);
        examine.setMoves(moves);
        examine.setCurrentPly(ply != null ? ply.intValue() : null);
        examine.setColorSquares(squares);
        examine.setArrows(arrows);
        examine.setPgn(pgn);
        examine.setRulesEnabled(rules);
        examine.setResetAllowedForStudents(resetAllowed);
        examine.setFlipped(flip);
        examine.setTotalMembersCount(totalmemberscount);
        examine.setLimited(limited);
        examine.setPgnFeedBoard(pgnFeedBoard);
        // The clock array is converted by parseLongs, inherited from MessageParsers.
        examine.setClocks(parseLongs(clocks));
        examine.setWhiteUser(whiteUser);
        examine.setBlackUser(blackUser);
        examine.setWhitePlayer(whitePlayer);
        examine.setBlackPlayer(blackPlayer);
        // Each result element is converted with toString, null entries stay null and order is
        // kept, so [1, null, "x"] becomes ["1", null, "x"]. When "results" is absent, setResults
        // is never called.
        if (results != null) {
            ArrayList<String> examineResults = new ArrayList<String>(results.length);
            for (Object result : results) {
                examineResults.add(result != null ? result.toString() : null);
            }
            examine.setResults(examineResults);
        }

        return examine;
    }

    /**
     * Reads one feed session. filters stays a raw Object[] and starttime stays a string. A missing
     * "boards" array gives an empty collection through parseBoards.
     */
    static ExamineSession parseFeed(Object e) {
        Map<String, Object> map = (Map<String, Object>) e;
        Long id = (Long) map.get("id");
        String owner = (String) map.get("owner");
        String url = (String) map.get("url");
        Object[] filters = (Object[]) map.get("filters");
        String starttime = (String) map.get("starttime");
        Long autostop = (Long) map.get("autostop");
        Long poll = (Long) map.get("poll");
        Long delay = (Long) map.get("delay");
        Collection<Examine> boards = parseBoards((Object[]) map.get("boards"));
        return new ExamineSession(id, owner, url, filters, starttime, autostop, poll, delay, boards);
    }

}
