/*
 * Converts chess challenges and game states between the CM pojo types, the Challenge/GameState
 * model and the Local* types. Going to the model, the isWhite flag decides which player is white,
 * per-player times left become a clock list ordered white then black, and a "base+increment" clock
 * string is parsed into a ClockConfig through ChallengeHelper. toCMGameState undoes the clock
 * ordering with the same p1InvitingIsWhite flag, so callers must pass a matching flag both ways.
 * All methods except createChallenge are static and hold no state.
 */
package com.selmetec.chessmove;

import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalGameState;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.GameState;
import com.selmetec.chessmove.pojo.CMChallenge;
import com.selmetec.chessmove.pojo.CMGameState;
import com.selmetec.chessmove.pojo.GameClock;
import com.selmetec.chessmove.pojo.Lobby;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChallengeMapper {

    /**
     * Builds a model Challenge with fixed type 12 and subtype 1; color is 0 when P1 plays white
     * and 1 otherwise. For example, isWhite = 1 gives color 0, white = P1 and black = P2.
     */
    public static Challenge toChallenge(CMChallenge cmChallenge){
        Challenge challenge = new Challenge();
        challenge.setChallengeId(cmChallenge.getChallengeId());
        challenge.setChallengeCreateDate(cmChallenge.getChallengeCreateDate());
        challenge.setP1(cmChallenge.getP1());
        challenge.setP2(cmChallenge.getP2());
        challenge.setChallengeType(12);
        challenge.setChallengeSubType(1);

        // A null isWhite, or any value other than 1, is treated as P1 playing black.
        boolean p1InvitingIsWhite = false;
        if(cmChallenge.getIsWhite() != null){
            p1InvitingIsWhite = cmChallenge.getIsWhite().intValue() == 1;
        }

        challenge.setColor(p1InvitingIsWhite ? 0 : 1);
        // The ClockConfig is computed once and handed to toGameState, so a CM state without
        // per-player times still gets both clocks filled from the base time.
        ClockConfig clockConfig = toClockConfig(cmChallenge.getClock());
        challenge.setClock(clockConfig);
        challenge.setGameState(toGameState(cmChallenge.getGameState(), clockConfig, p1InvitingIsWhite));

        // A P1 without a display name gets fixed anonymous names before being placed as white or
        // black.
        if(cmChallenge.getP1() != null && cmChallenge.getP1().getDisplayName() == null){
            cmChallenge.getP1().setDisplayName("Anonymous");
            cmChallenge.getP1().setUserName("anonymous");
        }

        if(p1InvitingIsWhite){
            challenge.setWhite(cmChallenge.getP1());
            challenge.setBlack(cmChallenge.getP2());
        }else{
            challenge.setWhite(cmChallenge.getP2());
            challenge.setBlack(cmChallenge.getP1());
        }

        // The raw flag is passed through and may be null, even though color was already defaulted
        // above.
        challenge.setIsWhite(cmChallenge.getIsWhite());
        return challenge;

    }

    /**
     * A null input yields a LocalGameState with its default field values. The nullable fields are
     * copied only when set, so missing values keep those defaults, while fen and lm are copied
     * even when null.
     */
    public static LocalGameState toLocalGameState(CMGameState cmGameState){
        LocalGameState localGameState = new LocalGameState();

        if(cmGameState != null){
            if(cmGameState.getStatus() != null){
                localGameState.status = cmGameState.getStatus();
            }
            if(cmGameState.getSubStatus() != null){
                localGameState.subStatus = cmGameState.getSubStatus();
            }
            if(cmGameState.getResult() != null){
                localGameState.result = cmGameState.getResult();
            }
            if(cmGameState.getSubResult() != null){
                localGameState.subResult = cmGameState.getSubResult();
            }
            if(cmGameState.getIsMoveOfP1() != null){
                localGameState.isMoveOfP1 = cmGameState.getIsMoveOfP1();
            }

            localGameState.fen = cmGameState.getFen();
            localGameState.lm = cmGameState.getLm();

            if(cmGameState.getLp() != null){
                localGameState.lp = cmGameState.getLp();
            }

        }

        return localGameState;

    }

    /**
     * localChallenge.gameState must be non-null, because its fields are read directly. Only the
     * fields set here are carried over, so lp, the draw offer, ack and the times left stay unset
     * on the new CMGameState.
     */
    public static CMChallenge toCMChallenge(LocalChallenge localChallenge){
        CMChallenge cmChallenge = new CMChallenge();
        cmChallenge.setChallengeId(localChallenge.challengeId);
        cmChallenge.setChallengeCreateDate(localChallenge.challengeCreateDate);
        cmChallenge.setIsWhite(localChallenge.isWhite);
        cmChallenge.setChallengeSubType(localChallenge.challengeSubType);
        cmChallenge.setChallengeType(localChallenge.challengeType);
        cmChallenge.setP1(ChallengeUtils.toPlayer(localChallenge.p1));
        cmChallenge.setP2(ChallengeUtils.toPlayer(localChallenge.p2));
        cmChallenge.setPgn(localChallenge.pgn);
        cmChallenge.setLastModified(localChallenge.lastModified);

        LocalGameState localGameState = localChallenge.gameState;
        CMGameState cmGameState = new CMGameState();
        cmGameState.setIsMoveOfP1(localGameState.isMoveOfP1);
        cmGameState.setStatus(localGameState.status);
        cmGameState.setSubStatus(localGameState.subStatus);
        cmGameState.setResult(localGameState.result);
        cmGameState.setSubResult(localGameState.subResult);
        cmGameState.setLm(localGameState.lm);
        cmGameState.setFen(localGameState.fen);
        cmChallenge.setGameState(cmGameState);
        return cmChallenge;
    }

    /**
     * Ack is always set to 1. When a clock list is present it must hold at least two entries, with
     * white at index 0 and black at index 1. For example, clocks [300, 295] with P1 white give P1
     * 300 and P2 295; with P1 black they are swapped.
     */
    public static CMGameState toCMGameState(GameState gameState, boolean p1InvitingIsWhite) {
        CMGameState cmGameState = new CMGameState();

        cmGameState.setAck(1);

        cmGameState.setFen(gameState.getFen());
        cmGameState.setLm(gameState.getLm());
        cmGameState.setLp(gameState.getLp());

        cmGameState.setIsMoveOfP1(gameState.getIsMoveOfP1());
        cmGameState.setDrawOfferedBy(gameState.getDrawOfferedBy());

        cmGameState.setResult(gameState.getResult());
        cmGameState.setStatus(gameState.getStatus());
        cmGameState.setSubResult(gameState.getSubResult());
        cmGameState.setSubStatus(gameState.getSubStatus());

        if(gameState.getClocks() != null){
            List<Long> clocks = gameState.getClocks();
            // clocks are ordered white first, then black
            if(p1InvitingIsWhite){
                cmGameState.setP1MoveTimeLeft(clocks.get(0));
                cmGameState.setP2MoveTimeLeft(clocks.get(1));
            }else{
                cmGameState.setP1MoveTimeLeft(clocks.get(1));
                cmGameState.setP2MoveTimeLeft(clocks.get(0));
            }
        }

        return cmGameState;
    }

    /**
     * Returns null when there is no clock or no time string. The regex escapes "+" because a bare
     * "+" is a quantifier.
     */
    private static ClockConfig toClockConfig(GameClock gameClock) {
        if(gameClock != null && gameClock.time != null){
            // time is given as "base+increment"
            String[] timeArr = gameClock.time.split("\\+");
            // "5+3" splits into ["5", "3"], giving base 5 and increment 3, and "10" gives base 10
            // and increment 0. A non-numeric or empty part makes Integer.parseInt throw
            // NumberFormatException.
            if(timeArr.length > 0){
                int basetimeSecs = timeArr[0]  != null ? Integer.parseInt(timeArr[0]) : 0;
                int incrementSecs = timeArr.length > 1 && timeArr[1]  != null ? Integer.parseInt(timeArr[1]) : 0;
                ClockConfig clockConfig = ChallengeHelper.getClockConfig(basetimeSecs, incrementSecs, true, true);
                clockConfig.setClockType(gameClock.clockType);

                return clockConfig;
            }
        }
        return null;
    }

    /**
     * Ack defaults to 0 when absent.
     */
    public static GameState toGameState(CMGameState cmGameState, ClockConfig clockConfig, boolean p1InvitingIsWhite) {
        GameState gameState = new GameState();

        if(cmGameState.getAck() != null){
            gameState.setAck(cmGameState.getAck());
        }else{
            gameState.setAck(0);
        }

        // The list is ordered white first. Per-player times are used only when both are present.
        // For example, with P1 black, P1 at 120 and P2 at 90, the list is [90, 120]. If either
        // time is missing, both entries take the base time, and with no base time the list stays
        // empty.
        List<Long> clockTimeLefts = new ArrayList<>();
        if(cmGameState.getP1MoveTimeLeft() != null && cmGameState.getP2MoveTimeLeft() != null){
            if(p1InvitingIsWhite){
                clockTimeLefts.add(cmGameState.getP1MoveTimeLeft());
                clockTimeLefts.add(cmGameState.getP2MoveTimeLeft());
            }else{
                clockTimeLefts.add(cmGameState.getP2MoveTimeLeft());
                clockTimeLefts.add(cmGameState.getP1MoveTimeLeft());
            }
        }else{
            if(clockConfig != null && clockConfig.getBasetime() != null){
                clockTimeLefts.add(clockConfig.getBasetime());
                clockTimeLefts.add(clockConfig.getBasetime());
            }
        }

        gameState.setClocks(clockTimeLefts);

        gameState.setResult(cmGameState.getResult());
        gameState.setSubResult(cmGameState.getSubResult());
        gameState.setStatus(cmGameState.getStatus());
        gameState.setSubStatus(cmGameState.getSubStatus());

        gameState.setFen(cmGameState.getFen());
        gameState.setLm(cmGameState.getLm());
        gameState.setLp(cmGameState.getLp());

        gameState.setDrawOfferedBy(cmGameState.getDrawOfferedBy());
        gameState.setIsMoveOfP1(cmGameState.getIsMoveOfP1());


        return gameState;
    }

    /**
     * Builds a new challenge from a lobby. lobby.p1 must be non-null, and P2 is left unset.
     */
    public Challenge createChallenge(Lobby lobby) {
        ClockConfig clockConfig = toClockConfig(lobby.gameClock);
        Challenge challenge =  new Challenge();
        challenge.setChallengeId(lobby.challengeId);

        if(lobby.p1.getDisplayName() == null){
            lobby.p1.setDisplayName("Anonymous");
            lobby.p1.setUserName("anonymous");
        }

        challenge.setP1(lobby.p1);

        challenge.setChallengeType(12);
        challenge.setChallengeSubType(1);
        // color and isWhite are set as opposites: a white lobby gives color 0 and isWhite 1,
        // otherwise color 1 and isWhite 0.
        int color = !lobby.isWhite ? 1 : 0;
        challenge.setColor(color);

        if(color == 0){
            challenge.setIsWhite(1);
        }else{
            challenge.setIsWhite(0);
        }

        // The creation date is the current time in epoch milliseconds.
        challenge.setChallengeCreateDate(Calendar.getInstance().getTimeInMillis());
        GameState gameState = ChallengeHelper.prepareGameState(1);

        // Only when a clock is given do both players start at the base time and ack become 1.
        // Without one, the game state from ChallengeHelper is used unchanged and no clock is set
        // on the challenge.
        if(clockConfig != null){
            challenge.setClock(clockConfig);
            List<Long> clockTimeLefts = new ArrayList<>();
            clockTimeLefts.add(clockConfig.getBasetime());
            clockTimeLefts.add(clockConfig.getBasetime());
            gameState.setClocks(clockTimeLefts);
            gameState.setAck(1);
        }

        challenge.setGameState(gameState);
        return challenge;
    }
}
