/*
 * Acts as a CometD client-session extension. On outgoing Move messages it adds a derived clockms
 * value. For Move, Challenge and ChallengeRSVP messages it restarts the matching lag period held
 * by the game or challenge manager, and an incoming reply that matches closes that period. A
 * handshake restarts the connection lag, which the first incoming User message closes. Every hook
 * returns true, even after an error, so no message is held back.
 */
package com.dorvolio.live.client.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.connection.AbstractConnectionManager;
import com.dorvolio.live.client.connection.cometd.CometDConnectionManager;
import com.dorvolio.live.client.game.AbstractChallengeManager;
import com.dorvolio.live.client.game.AbstractGameManager;
import com.dorvolio.live.client.game.ChallengeManager;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.game.cometd.CometDChallengeManager;
import com.dorvolio.live.client.game.cometd.CometDGameManager;
import com.dorvolio.live.client.lags.GameIdLag;
import com.dorvolio.live.client.lags.GameMoveLag;
import com.dorvolio.live.client.lags.Lag;
import com.dorvolio.live.client.lags.UsernameLag;
import com.dorvolio.live.client.lags.UsernameSetLag;

import java.util.Date;
import java.util.Map;

/**
 * CometD extension that tracks message lags and adds a millisecond clock to outgoing moves.
 */
public class CometDMessageListener implements org.cometd.bayeux.client.ClientSession.Extension, ClientConstants {
    private final CometDClientFacade client;

    public CometDMessageListener(CometDClientFacade client) {
        this.client = client;
    }

    /**
     * Computes the clock in ms for a move: the clock in tenths of a second followed by
     * a check digit derived from the session, game, move number and move.
     */
    private static int computeHash(String userid, Long gameid, int moveid, int time, String move) {
        // Joins game id, move number and user id as decimal text. For example, game 42, move 7 and
        // user abc give the seed 427abc, so the loop runs six times.
        String seed = Long.toString(gameid) + Integer.toString(moveid) + userid;
        // Each step folds one seed character into hash and reduces it modulo 100, so after the
        // first step hash stays between -99 and 99.
        int hash = time;
        for (int i = 0; i < seed.length(); i++) {
            // A null move mixes in only the seed character. Otherwise mixHash reads move.charAt(0)
            // and charAt(1), so a non-null move needs at least two characters.
            if (move == null) {
                hash = mixChar(hash, seed, i);
            }
            else {
                hash = mixHash(hash, seed, i, move);
            }
        }
        // Returns time * 100, plus ten times the last digit of time * 2, plus hash % 10. For time
        // 1234 that is 123400 + 10 * 8 = 123480, and then the hash digit is added.
        return (time * 100 + 10 * ((time * 2) % 10) + (hash % 10));
    }

    public static int mixHash(int hash, String seed, int i, String move) {
        return (((hash * 0xFF) ^ seed.charAt(i) * 0xFF ^ move.charAt(0) * 0xFF ^ move.charAt(1) * 0xFF) % 100);
    }

    private static int mixChar(int hash, String seed, int i) {
        return ((hash * 0xFF) ^ seed.charAt(i) * 0xFF) % 100;
    }

    /**
     * Multiples of 600 skip the hash and return time * 100 exactly. For example, 1200 gives
     * 120000, while 1201 goes through computeHash.
     */
    public static int computeClockMs(String userid, long gameid, int moveid, int time, String move) {
        return (time % 600 == 0) ? time * 100 : computeHash(userid, gameid, moveid, time, move);
    }

    @Override
    public boolean sendMeta(org.cometd.bayeux.client.ClientSession session, org.cometd.bayeux.Message.Mutable message) {
        // A handshake restarts the connection lag: the start is set to now and the end is cleared
        // until rcv sees the first User message.
        if (message != null && "/meta/handshake".equals(message.getChannel())) {
            AbstractConnectionManager connectionManager = (CometDConnectionManager) client.getConnectionManager();
            Lag lag = (connectionManager != null) ? connectionManager.getLagCalculator() : null;
            if (lag != null) {
                lag.getPeriod().setStart(new Date());
                lag.getPeriod().setEnd(null);
            }
        }
        return true;
    }

    /**
     * Lag tracking for received messages.
     */
    @Override
    public boolean rcv(org.cometd.bayeux.client.ClientSession session, org.cometd.bayeux.Message.Mutable message) {
        try {
            // Messages with no data map skip every lag check.
            Map<String, Object> messageData = message.getDataAsMap();

            if (messageData != null) {
                Object tid = messageData.get("tid");
                String tidString = (tid != null) ? tid.toString() : null;
                if ("User".equals(tidString)) {
                    AbstractConnectionManager connectionManager = (CometDConnectionManager) client.getConnectionManager();
                    Lag lag = (connectionManager != null) ? connectionManager.getLagCalculator() : null;
                    // Only the first User message after a handshake sets the end; later ones leave
                    // it as it is.
                    if (lag != null && lag.getPeriod().getEnd() == null) {
                        lag.getPeriod().setEnd(new Date());
                    }
                }
                else if ("GameState".equals(tidString) || "FullGame".equals(tidString) || "EndGame".equals(tidString)) {
                    // Needs a game map with a Long id and a Long seq. A missing map or a different
                    // number type throws, and the catch below logs it.
                    Map game = (Map) messageData.get("game");
                    Long gid = (Long) game.get("id");
                    Long moveSeq = (Long) game.get("seq");
                    String moves = (String) game.get("moves");

                    // The last two characters of moves count as the last move. With fewer than two
                    // characters it is empty text, which matches only a lag whose move is empty.
                    String lastMove = ((moves != null) && (moves.length() >= 2)) ? moves.substring(moves.length() - 2, moves.length()) : "";

                    AbstractGameManager gameManager = (CometDGameManager) client.getFeature(GameManager.class);
                    GameMoveLag moveLag = (gameManager != null) ? ((GameMoveLag) gameManager.getMoveLagRef().get()) : null;
                    // Closes only for the same game, a seq exactly one past the stored move count,
                    // and the same last move. For example, with a stored count of 9 only seq 10
                    // qualifies. Without an end-is-null check, each further matching message
                    // overwrites the end.
                    if (moveLag != null &&
                            gid.equals(moveLag.getGameId()) && moveSeq.equals(moveLag.getMoveCount().longValue() + 1L) && lastMove.equals(moveLag.getMove())) {

                        moveLag.getPeriod().setEnd(new Date());
                    }
                }
                else if ("Game".equals(tidString)) {
                    AbstractGameManager gameManager = (CometDGameManager) client.getFeature(GameManager.class);
                    UsernameSetLag clockLag = (gameManager != null) ? ((UsernameSetLag) gameManager.getClockLagRef().get()) : null;
                    // The clock lag records only the first Game message after send restarted it.
                    if (clockLag != null && clockLag.getPeriod().getEnd() == null) {
                        clockLag.getPeriod().setEnd(new Date());
                    }
                }
                else if ("Challenge".equals(tidString)) {
                    AbstractChallengeManager challengeManager = (CometDChallengeManager) client.getFeature(ChallengeManager.class);
                    UsernameLag challengeLag = (challengeManager != null) ? ((UsernameLag) challengeManager.getPrimaryLag().get()) : null;

                    if (challengeLag != null) {
                        Map challengeResult = (Map) messageData.get("challenge");
                        String from = (String) ((Map) challengeResult.get("from")).get("uid");
                        int basetime = ((Number) ((Map) challengeResult.get("time")).get("basetime")).intValue();
                        int timeinc = ((Number) ((Map) challengeResult.get("time")).get("timeinc")).intValue();

                        // A reply matches when its from uid, basetime and timeinc equal the lag's
                        // username, getPingMillis and getSampleCount. These are the same three
                        // values send compares when it starts this lag.
                        if (challengeLag.getUsername().equals(from) &&
                                challengeLag.getPingMillis() == basetime && challengeLag.getSampleCount() == timeinc) {
                            challengeLag.getPeriod().setEnd(new Date());
                        }
                    }
                }
                else if ("ChallengeRSVP".equals(tidString)) {
                    AbstractChallengeManager challengeManager = (CometDChallengeManager) client.getFeature(ChallengeManager.class);
                    GameIdLag gameIdLag = (challengeManager != null) ? ((GameIdLag) challengeManager.getSecondaryLag().get()) : null;

                    if (gameIdLag != null) {
                        Map challengeResult = (Map) messageData.get("challenge");
                        long idValue = ((Number) challengeResult.get("id")).longValue();
                        // Here rsvp arrives as text. Anything other than true, in any letter case,
                        // parses as false, and the parsed value must equal isActive for the lag to
                        // close.
                        boolean active = Boolean.parseBoolean((String) challengeResult.get("rsvp"));
                        if (idValue == gameIdLag.getGameId() && active == gameIdLag.isActive()) {
                            gameIdLag.getPeriod().setEnd(new Date());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a failed cast or a missing field, is only logged, and true is
            // still returned.
            logger.warnWithCause(getClass().getSimpleName() + " receive error: message=" + message, ex);
        }

        return true;
    }

    /**
     * Adds the clock in ms to outgoing moves and starts lag measurements for sent messages.
     */
    @Override
    public boolean send(org.cometd.bayeux.client.ClientSession session, org.cometd.bayeux.Message.Mutable message) {
        try {
            // With no data map, this lookup throws; the catch logs it and the message goes out
            // unchanged.
            Map<String, Object> messageData = message.getDataAsMap();
            String tidString = null;
            Object tid = messageData.get("tid");
            if (tid != null) {
                tidString = tid.toString();
            }

            if ("Move".equals(tidString)) {
                Map move = (Map) messageData.get("move");
                Long gid = (Long) move.get("gid");
                // Needs a Long gid, an Integer seq and a Long clock. Another number type fails the
                // cast before clockms is added.
                Integer seq = (Integer) move.get("seq");
                String m = (String) move.get("move");
                Long clock = (Long) move.get("clock");

                // The session id feeds the hash seed, so clockms depends on the session as well as
                // the game, seq, clock and move.
                int msecs = computeClockMs(session.getId(), gid, seq, clock.intValue(), m);
                move.put("clockms", (long) msecs);
                message.setData(messageData);

                AbstractGameManager gameManager = (CometDGameManager) client.getFeature(GameManager.class);
                GameMoveLag moveLag = (gameManager != null) ? ((GameMoveLag) gameManager.getMoveLagRef().get()) : null;
                // Restarts only the lag for the game it tracks. Clearing the end lets rcv record
                // the next matching reply.
                if (moveLag != null && gid.equals(moveLag.getGameId())) {
                    moveLag.getPeriod().setStart(new Date());
                    moveLag.getPeriod().setEnd(null);
                }
            } else if ("Challenge".equals(tidString)) {
                AbstractChallengeManager challengeManager = (CometDChallengeManager) client.getFeature(ChallengeManager.class);
                UsernameLag challengeLag = (challengeManager != null) ? ((UsernameLag) challengeManager.getPrimaryLag().get()) : null;

                if (challengeLag != null) {
                    String from = (String) messageData.get("from");
                    int basetime = ((Number) messageData.get("basetime")).intValue();
                    int timeinc = ((Number) messageData.get("timeinc")).intValue();

                    if (challengeLag.getUsername().equals(from) &&
                            challengeLag.getPingMillis() == basetime && challengeLag.getSampleCount() == timeinc) {
                        challengeLag.getPeriod().setStart(new Date());
                        challengeLag.getPeriod().setEnd(null);
                    }
                }

                // A Challenge whose from name is in the clock lag's usernames also restarts that
                // lag, even when the challenge lag did not match.
                AbstractGameManager gameManager = (CometDGameManager) client.getFeature(GameManager.class);
                UsernameSetLag clockLag = (gameManager != null) ? ((UsernameSetLag) gameManager.getClockLagRef().get()) : null;
                if (clockLag != null) {
                    String fromUsername = (String) messageData.get("from");
                    if (clockLag.getUsernames().contains(fromUsername)) {
                        clockLag.getPeriod().setStart(new Date());
                        clockLag.getPeriod().setEnd(null);
                    }
                }

            } else if ("ChallengeRSVP".equals(tidString)) {
                AbstractChallengeManager challengeManager = (CometDChallengeManager) client.getFeature(ChallengeManager.class);
                GameIdLag gameIdLag = (challengeManager != null) ? ((GameIdLag) challengeManager.getSecondaryLag().get()) : null;

                if (gameIdLag != null) {
                    long idValue =  ((Number) messageData.get("id")).longValue();
                    Boolean rsvp = (Boolean) messageData.get("rsvp");
                    // Only rsvp equal to Boolean.TRUE starts the lag; null or false leaves it
                    // untouched.
                    if (gameIdLag.getGameId() == idValue && Boolean.TRUE.equals(rsvp)) {
                        gameIdLag.getPeriod().setStart(new Date());
                        gameIdLag.getPeriod().setEnd(null);
                    }
                }
            }

        } catch (Exception ex) {
            logger.warnWithCause(getClass().getSimpleName() + " send error: message=" + message, ex);
        }

        return true;
    }

    @Override
    public boolean rcvMeta(org.cometd.bayeux.client.ClientSession session, org.cometd.bayeux.Message.Mutable message) {
        return true;
    }
}
