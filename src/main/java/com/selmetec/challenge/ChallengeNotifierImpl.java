/*
 * Implements ChallengeNotifier by sending challenge events to the game server. sendChallenge first
 * converts the chessmoves Challenge model into the quatelio model, copying players, game state,
 * time settings and clock through the converters, and sends it with GameServerApi. The four
 * response methods send only the challenge id with a fixed numeric code through GameServerClient.
 * The class holds no state, so its methods can be called in any order.
 */
package com.selmetec.challenge;

import android.content.Context;

import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Challenge;
import com.selmetec.util.GameServerApi;
import com.quatelio.selmetec.model.ClockConfig;
import com.quatelio.selmetec.model.GameState;
import com.quatelio.selmetec.model.GameTimeConfig;
import com.quatelio.selmetec.model.Player;

import java.io.IOException;

public class ChallengeNotifierImpl implements ChallengeNotifier {

    /**
     * Copies the five clock fields; clockConfig must not be null, which toChallenge ensures by
     * checking first.
     */
    private ClockConfig toClockConfig(com.dorvinex.chessmoves.model.ClockConfig clockConfig) {
        ClockConfig clockConfig1 = new ClockConfig();
        clockConfig1.setBasetime(clockConfig.getBasetime());
        clockConfig1.setClockReady(clockConfig.getClockReady());
        clockConfig1.setIncrement(clockConfig.getIncrement());
        clockConfig1.setClockType(clockConfig.getClockType());
        clockConfig1.setGameStartTimestamp(clockConfig.getGameStartTimestamp());
        return clockConfig1;
    }

    private GameTimeConfig toGameTimeConfig(com.dorvinex.chessmoves.model.GameTimeConfig gameTimeConfig) {
        // A null config passes through as null.
        if (gameTimeConfig == null) return null;
        GameTimeConfig config = new GameTimeConfig();
        config.setBaseTime(gameTimeConfig.getBaseTime());
        config.setIncrement(gameTimeConfig.getIncrement());
        return config;
    }

    @Override
    public void sendChallenge(String myId, String botId, Challenge challenge) throws IOException {
        com.quatelio.selmetec.model.Challenge challengeTemp = toChallenge(challenge);
        GameServerApi.sendChallengeUpdate(myId, botId, challengeTemp);
    }

    @Override
    public void        acknowledgeChallenge(Challenge challenge, Context mContext) throws IOException {
        // The response methods differ only in the code sent: 9 here, 12 for start, 1 for decline
        // and 11 for cancel.
        GameServerClient.sendChallengeResponse(challenge.getChallengeId(), 9, mContext);
    }

    @Override
    public void startGameNotice(Challenge challenge, Context mContext) throws IOException {
        GameServerClient.sendChallengeResponse(challenge.getChallengeId(), 12, mContext);
    }

    @Override
    public void declineChallenge(Challenge challenge, Context mContext) throws IOException {
        GameServerClient.sendChallengeResponse(challenge.getChallengeId(), 1, mContext);
    }

    @Override
    public void cancelChallenge(Challenge challenge, Context mContext) throws IOException {
        GameServerClient.sendChallengeResponse(challenge.getChallengeId(), 11, mContext);
    }

    /**
     * Returns an empty GameState for null input. Boxed fields are copied only when non-null so the
     * target's defaults remain; fen and lm are copied as they are, null included.
     */
    public GameState toGameState(com.dorvinex.chessmoves.model.GameState gameState) {
        GameState state = new GameState();

        if (gameState != null) {
            if (gameState.getStatus() != null) state.setStatus(gameState.getStatus());
            if (gameState.getSubStatus() != null) state.setSubStatus(gameState.getSubStatus());
            if (gameState.getResult() != null) state.setResult(gameState.getResult());
            if (gameState.getSubResult() != null) state.setSubResult(gameState.getSubResult());
            if (gameState.getIsMoveOfP1() != null) state.setIsMoveOfP1(gameState.getIsMoveOfP1());
            if (gameState.getClocks() != null) state.setClocks(gameState.getClocks());
            state.setFen(gameState.getFen());
            state.setLm(gameState.getLm());
            if (gameState.getLp() != null) state.setLp(gameState.getLp());
        }
        return state;
    }

    /**
     * Maps colours from isWhite: with isWhite 1, P1 becomes white and P2 black; any other value,
     * such as 0, swaps them. P1 and P2 are also copied in their original order. Game time and
     * clock are set only when present, while game state is always set, empty if absent.
     */
    public com.quatelio.selmetec.model.Challenge toChallenge(Challenge challenge) {
        com.quatelio.selmetec.model.Challenge challenge1 = new com.quatelio.selmetec.model.Challenge();
        challenge1.setChallengeId(challenge.getChallengeId());
        challenge1.setChallengeCreateDate(challenge.getChallengeCreateDate());
        challenge1.setIsWhite(challenge.getIsWhite());
        challenge1.setChallengeType(challenge.getChallengeType());
        if (challenge.getIsWhite() == 1) {
            challenge1.setWhite(toPlayer(challenge.getP1()));
            challenge1.setBlack(toPlayer(challenge.getP2()));
        } else {
            challenge1.setWhite(toPlayer(challenge.getP2()));
            challenge1.setBlack(toPlayer(challenge.getP1()));
        }
        challenge1.setP1(toPlayer(challenge.getP1()));
        challenge1.setP2(toPlayer(challenge.getP2()));
        challenge1.setPgn(challenge.getPgn());
        challenge1.setLastModified(challenge.getLastModified());
        challenge1.setChallengeSubType(challenge.getChallengeSubType());
        if (challenge.getGameTimeConfig() != null) {
            challenge1.setGameTimeConfig(toGameTimeConfig(challenge.getGameTimeConfig()));
        }
        if (challenge.getClock() != null) {
            challenge1.setClock(toClockConfig(challenge.getClock()));
        }
        challenge1.setGameState(toGameState(challenge.getGameState()));
        return challenge1;
    }

    /**
     * A null player gives an empty Player rather than null, so white, black, P1 and P2 are never
     * null in the result.
     */
    public Player toPlayer(com.dorvinex.chessmoves.model.Player player1) {
        Player player2 = new Player();

        if (player1 != null) {
            player2.setPlayerId(player1.getPlayerId());
            player2.setEmail(player1.getEmail());
            player2.setUserName(player1.getUserName());
            player2.setPhotoUrl(player1.getPhotoUrl());
            player2.setRegToken(player1.getRegToken());
            player2.setDisplayName(player1.getDisplayName());
            player2.setUserType(player1.getUserType());
            player2.setCountry(player1.getCountry());
            player2.setElo(player1.getElo());
            player2.setIsWithSqf(player1.getIsWithSqf());
        }
        return player2;
    }
}
