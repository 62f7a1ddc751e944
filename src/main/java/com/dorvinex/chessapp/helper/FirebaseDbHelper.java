/*
 * Writes player profile, push token and presence under the realtime database root, and keeps at
 * most one live subscription to a player's open challenges. The static methods write straight
 * through root() and share no state. The single instance holds challengesRef and
 * challengesListener as a pair, so that a later listenForChallenges can detach exactly the
 * listener it attached before. Null ids are ignored rather than written.
 */
package com.dorvinex.chessapp.helper;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Player records in the realtime database: "users/<id>/playerinfo" holds the profile,
 * "online/<id>" the presence status (1 online, 2 playing) and "players/<id>/active" the
 * player's open challenges.
 */
public class FirebaseDbHelper {
    private static final String TAG = "FirebaseDbHelper";
    /**
     * Created on the first getInstance call and reused after that. It holds the challenge
     * subscription state.
     */
    private static FirebaseDbHelper instance;
    /**
     * Reference and listener of the current challenge subscription, stored together because
     * removeEventListener needs both to detach it.
     */
    private DatabaseReference challengesRef;
    private ValueEventListener challengesListener;

    public interface ChallengeListener {
        void onChallengesReceived(List<Challenge> challengeList);
    }

    public static FirebaseDbHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseDbHelper();
        }
        return instance;
    }

    /**
     * A new reference to the root of the default database on each call. No reference is cached.
     */
    private static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * setValue replaces the whole playerinfo node with the serialized Player, so any child that
     * Player does not carry is removed.
     */
    public static void updatePlayerInfo(Player player) {
        if (player != null && player.getPlayerId() != null) {
            root().child("users").child(player.getPlayerId()).child("playerinfo").setValue(player);
        }
    }

    /**
     * Writes only the regToken child and leaves the rest of playerinfo as it is. A null id or a
     * null token writes nothing.
     */
    public static void registerDeviceToken(String playerId, String token) {
        if (playerId != null && token != null) {
            root().child("users").child(playerId).child("playerinfo").child("regToken").setValue(token);
        }
    }

    /**
     * Marks the player online and stamps the time of the mark.
     */
    public static void setUserOnline(String playerId) {
        if (playerId != null) {
            DatabaseReference ref = root().child(AppConstants.onlinePath).child(playerId);
            // These are two separate writes, not one atomic update. ServerValue.TIMESTAMP is
            // filled in by the server as milliseconds since the epoch.
            ref.child("status").setValue(1);
            ref.child("timeStamp").setValue(ServerValue.TIMESTAMP);
        }
    }

    /**
     * Writes the given status as it is. Unlike setUserOnline, it leaves timeStamp unchanged.
     */
    public void updatePlayerStatus(int status, String playerId) {
        if (playerId != null) {
            root().child(AppConstants.onlinePath).child(playerId).child("status").setValue(status);
        }
    }

    /**
     * Reports the player's active challenges whenever they change and at least one exists. A
     * second call replaces the first subscription.
     */
    public void listenForChallenges(String playerId, final ChallengeListener listener) {
        if (challengesRef != null && challengesListener != null) {
            // Detaches the earlier subscription first, so a player switch does not leave two
            // listeners reporting.
            challengesRef.removeEventListener(challengesListener);
        }
        challengesRef = root().child(AppConstants.playersPath).child(playerId).child("active");
        challengesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Challenge> challenges = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Children whose value maps to null are skipped.
                    Challenge challenge = child.getValue(Challenge.class);
                    if (challenge != null) {
                        challenges.add(challenge);
                    }
                }
                // An empty list is never delivered, so when the last challenge goes away the
                // listener is not called and keeps its last list.
                if (!challenges.isEmpty()) {
                    listener.onChallengesReceived(challenges);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener is only logged. It stays stored, and the caller's listener
                // hears nothing.
                Log.d(TAG, "listenForChallenges cancelled: " + databaseError.getMessage());
            }
        };
        // The listener fires once with the current data and then on each change, until the next
        // call replaces it.
        challengesRef.addValueEventListener(challengesListener);
    }
}
