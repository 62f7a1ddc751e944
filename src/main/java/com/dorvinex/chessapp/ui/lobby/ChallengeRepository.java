/*
 * Builds lobby challenge objects and keeps the shared "lobby" node of Firebase Realtime Database
 * in sync with them. createChallenge writes a challenge under a key generated by push(),
 * acceptChallenge and deleteChallenge remove that entry, and startListening/stopListening attach
 * and detach one value listener on the node. Each time the node changes, the whole snapshot is
 * parsed into two parallel lists, challenges and their ids, and handed to the registered
 * ChallengesListener. Write failures are only logged, so callers are not told when a write fails.
 */
package com.dorvinex.chessapp.ui.lobby;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ChallengeRepository {

    /**
     * Receives every parsed lobby snapshot; it is replaced on each startListening call and checked
     * for null before use.
     */
    private ChallengesListener listener;
    /**
     * Registration handle returned by addValueEventListener; non-null means valueListener is
     * attached to dbRef, which stops startListening from attaching it twice.
     */
    private ValueEventListener listenerRef;
    private DatabaseReference dbRef;


    /**
     * Creates an unsaved challenge for the current user as P1, with a fresh game state and, when
     * ChallengeHelper returns a clock config, clocks for both sides. The id is left unset until
     * createChallenge assigns the push key.
     */
    public static Challenge buildChallenge(Context context, int gameMode,
                                           int baseTimeMin, int incrementSec,
                                           boolean rated, boolean isTimed) {
        ClockConfig clockConfig = ChallengeHelper.getClockConfig(baseTimeMin, incrementSec, rated, isTimed);
        Challenge challenge = new Challenge();
        challenge.setP1(ChallengeHelper.prepareP1Info(context));
        challenge.setChallengeType(2);
        challenge.setChallengeSubType(1);
        challenge.setColor(gameMode);

        // Only mode 0 gives isWhite 1; every other mode, including any random choice, stores 0,
        // while the raw mode is kept in color.
        if (gameMode == 0)
            challenge.setIsWhite(1);
        else
            challenge.setIsWhite(0);

        challenge.setChallengeCreateDate(Calendar.getInstance().getTimeInMillis());


        GameState gameState = ChallengeHelper.prepareGameState(1);

        // Both entries of the clock list start at the base time, one per side, and ack is set only
        // for timed games.
        if (clockConfig != null) {
            challenge.setClock(clockConfig);
            List<Long> clockList = new ArrayList<>();
            clockList.add(clockConfig.getBasetime());
            clockList.add(clockConfig.getBasetime());
            gameState.setClocks(clockList);
            gameState.setAck(1);
        }

        challenge.setGameState(gameState);
        return challenge;
    }

    public static int nextRandom() {
        return new Random().nextInt(1);
    }

    /**
     * Firebase calls onDataChange once with the current lobby right after registration, and again
     * with the full node after every change, so each call rebuilds the lists from scratch.
     */
    private ValueEventListener valueListener = new ValueEventListener() {

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            parseChallenges(snapshot);
        }
    };

    /**
     * Builds the challenges and their ids in the same loop, so index i in one list always matches
     * index i in the other. The adapter relies on this when it reads an id by row position.
     */
    private void parseChallenges(DataSnapshot snapshot) {
        ArrayList<Challenge> chalList = new ArrayList<>();
        ArrayList<String> chalIds = new ArrayList<>();
        for (DataSnapshot post : snapshot.getChildren()) {
            Challenge challenge = post.getValue(Challenge.class);
            chalList.add(challenge);
            chalIds.add(challenge.getChallengeId());
        }

        if (listener != null) {
            listener.onChallengesLoaded(chalList,chalIds);
        }
    }

    /**
     * Fills P2 through the same helper that buildChallenge uses for P1, then deletes the lobby
     * entry so other clients stop seeing it. The returned object is the same instance, changed in
     * place.
     */
    public Challenge acceptChallenge(Challenge challenge, Context context) {
        Player p2 = ChallengeHelper.prepareP1Info(context);
        challenge.setP2(p2);
        // Remove this open chal from lobby listing
        deleteChallenge(challenge.getChallengeId(),context);
        return challenge;
    }

    public void deleteChallenge(String challengeId,Context context) {
        FirebaseDatabase.getInstance().getReference().child("lobby").child(challengeId).removeValue().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ChessAppUtils.logDisappointment(context,"err_delete_open_challenge",e.getMessage());
            }
        });
    }

    public void createChallenge(Challenge challenge, Context context) {
        // Create a new post in lobby
        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
        // push() makes a unique, time-ordered key on the client without a network round trip. The
        // key is stored inside the challenge so that a snapshot read back by parseChallenges
        // carries its own id.
        String challengeId = dbReference.child("lobby").push().getKey();
        challenge.setChallengeId(challengeId);
        dbReference.child("lobby").child(challengeId).setValue(challenge).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ChessAppUtils.logDisappointment(context,"err_open_challenge_create",e.getMessage());
            }
        });
    }

    /**
     * Does nothing if startListening never attached the listener. After removal, listenerRef is
     * cleared so a later startListening can attach it again.
     */
    public void stopListening() {
        if (listenerRef != null) {
            dbRef.removeEventListener(listenerRef);
            listenerRef = null;
        }
    }

    /**
     * dbRef is reassigned on every call, but the listener is attached only while none is
     * registered. The callback target is swapped even if the listener was already attached, so the
     * next snapshot goes to the new target.
     */
    public void startListening(ChallengesListener listener1, String playerId) {
        dbRef = FirebaseDatabase.getInstance().getReference().child("lobby");
        if (listenerRef == null) {
            listenerRef = dbRef.addValueEventListener(valueListener);
        }
        this.listener = listener1;
    }

    public interface ChallengesListener {
        void onChallengesLoaded(List<Challenge> challenges,List<String> chalIds);
    }
}
