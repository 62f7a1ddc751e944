/*
 * Builds chess challenges for a Firebase-backed flow and publishes them to the Realtime Database.
 * createChallenge lets the parent helper build the base challenge, then attaches a fresh game
 * state and, for timed games, a clock that both sides start from. handleChallengeInvitation writes
 * the finished challenge to two database locations keyed by its challenge id.
 */
package com.dorvinex.chessapp.ui;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import galtetix.game.Game;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FirebaseChallengeHelper extends ChallengeHelper{

    private StringBuilder builder;

    public Game game = null;

    /**
     * Ids look like "F-<0..9999>-<epoch millis>": a random number below 10000, then the current
     * time in milliseconds.
     */
    public static String generateId(){

        return "F-" +  new Random().nextInt(10000) + "-" +  System.currentTimeMillis();
    }

    /**
     * When getClockConfig returns null, the game state gets no clocks, ack or status, and the
     * challenge gets no clock.
     */
    @Override
    public Challenge createChallenge(@NonNull Player challengeIssuer, Player challengeAcceptor, @NonNull AppCompatActivity activity, int mode, int basetime, int increment, boolean isTimed, boolean isTournament, boolean isRated, int challengeSubType, Integer noofgames, Integer seedovr) {
        Challenge challenge = super.createChallenge(challengeIssuer, challengeAcceptor, activity, mode, basetime, increment, isTimed, isTournament
                , isRated, challengeSubType, noofgames, seedovr);
        GameState gameState = prepareGameState(mode);
        ClockConfig clockConfig = getClockConfig(basetime, increment, isTimed, isTournament);
        if(clockConfig != null){
            // One entry per side, both seeded with the same base time, so neither player starts
            // ahead.
            List<Long> times = new ArrayList<>();
            times.add(clockConfig.getBasetime());
            times.add(clockConfig.getBasetime());

            gameState.setClocks(times);
            gameState.setAck(1);
            gameState.setStatus(2);

            challenge.setClock(clockConfig);
        }

        challenge.setGameState(gameState);
        return challenge;
    }

    @Override
    public void handleChallengeInvitation(@NonNull Challenge challenge, int mode, @NonNull AppCompatActivity activity) {

        // The same object is stored twice: whole at broadcast/<id>, and wrapped under a
        // "Challenge" child at broadcastlist/<id>.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

        reference.child("broadcast").child(challenge.getChallengeId()).setValue(challenge);
        reference.child("broadcastlist").child(challenge.getChallengeId()).child("Challenge").setValue(challenge);
    }

    public FirebaseChallengeHelper() {

        builder = new StringBuilder();
    }
}
