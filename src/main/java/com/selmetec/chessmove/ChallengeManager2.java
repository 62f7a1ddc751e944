/*
 * Lazily created singleton that joins games through the Firebase Realtime Database. listenToLobby
 * keeps a live subscription on the lobby node and passes the listener index-aligned lists of
 * mapped challenges and lobby keys. joinChallenge deletes a lobby entry, then acceptChallenge
 * reads the matching challenges node once and makes the caller its p2. publishChallenge then
 * writes the object plus a multi-path update before calling onChallengeAccepted. Both paths share
 * the listener set through setListener, and callbacks are skipped while it is null.
 */
package com.selmetec.chessmove;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.MoveVO;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chessmove.pojo.CMChallenge;
import com.selmetec.chessmove.pojo.CMGameState;
import com.selmetec.chessmove.pojo.Lobby;
import com.selmetec.util.FirebaseDatabaseProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeManager2  {
    static ChallengeManager2 instance;
    ChallengeMapper challengeMapper = new ChallengeMapper();
    private ChallengeListener listener;
    private DatabaseReference lobbyRef;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ChallengeManager2 getInstance() {
        if(instance == null) {
            instance = new ChallengeManager2();
        }
        return instance;
    }

    /**
     * Each child is either an object with a move field, bound whole to MoveVO, or a bare string
     * that becomes only the move; any other value fails the String cast. The list keeps the
     * snapshot's child order.
     */
    private ArrayList<MoveVO> parseMoves(com.google.firebase.database.DataSnapshot dataSnapshot) {
        ArrayList<MoveVO> jmj = new ArrayList<>();
        for(com.google.firebase.database.DataSnapshot movesSnapshot : dataSnapshot.getChildren()) {
            MoveVO jm = new MoveVO();
            if(movesSnapshot.hasChild("move")) {
                jm = movesSnapshot.getValue(MoveVO.class);
            }
            else {
                String json = (String) movesSnapshot.getValue();
                jm.setMove(json);
            }
            jmj.add(jm);
        }
        return jmj;
    }


    /**
     * Builds relative paths for updateChildren on a challenge node. gameState/status is always set
     * to 2. Only for a clock with a non-zero type are clock/gameStartTimestamp set to the
     * server-time placeholder and clock/clockReady set to the current clockReady with bit 2 added,
     * so 1 becomes 3 and 2 stays 2. A null map is replaced by a new one, which is returned.
     */
    public static Map<String,Object> addClockState(Challenge challenge, Map<String,Object> fbUpdate) {
        //clock updates
        if(fbUpdate == null) {
            fbUpdate = new HashMap<>();
        }
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("gameState");
        pathBuilder.append('/');
        pathBuilder.append("status");
        fbUpdate.put(pathBuilder.toString(), 2);
        // The builder is cleared after each key so it can be reused for the next path.
        pathBuilder.delete(0, pathBuilder.length());
        if ((challenge.getClock() != null) && (challenge.getClock().getClockType() != 0)) {
            pathBuilder.append("clock");
            pathBuilder.append('/');
            pathBuilder.append("gameStartTimestamp");
            fbUpdate.put(pathBuilder.toString(), ServerValue.TIMESTAMP);
            pathBuilder.delete(0, pathBuilder.length());
            MoveFlags flags = new MoveFlags(challenge.getClock().getClockReady());
            flags.addFlag(2);
            pathBuilder.append("clock");
            pathBuilder.append('/');
            pathBuilder.append("clockReady");
            fbUpdate.put(pathBuilder.toString(), flags.getFlags());
            pathBuilder.delete(0, pathBuilder.length());
        }
        return fbUpdate;
    }

    private void publishChallenge(CMChallenge cmChallenge, Challenge challenge, Player player, DatabaseReference challengeRef, Map<String,Object> fbUpdates) {
        CMGameState gameState = cmChallenge.getGameState();

        gameState.setStatus(2);
        // setValue replaces the whole node, so the p2, status and clock paths are applied after it
        // by updateChildren; in the other order the replacement would overwrite them.
        challengeRef.setValue(cmChallenge);
        challengeRef.updateChildren(fbUpdates);
        // The database writes happen even without a listener; only the local callback is skipped.
        if (listener != null) {
            challenge.setChallengeType(12);
            challenge.setChallengeSubType(1);
            GameState gameState2 = challenge.getGameState();
            gameState2.setStatus(2);
            gameState2.setResult(-1);
            challenge.setGameState(gameState2);
            listener.onChallengeAccepted(challenge, player);
        }
    }


    public void joinChallenge(String cmLobbyId, String cmChallengeId, Player player, Context context) {
        FirebaseDatabase db = FirebaseDatabaseProvider.getInstance().getDatabase(context);
        // Without a database instance, neither the lobby entry nor the challenge is touched.
        if (db != null) {
            DatabaseReference dbRef = db.getReference();
            DatabaseReference lobbyRef = dbRef.child("lobby").child(cmLobbyId);

            // The lobby entry is deleted before the accept read, so it drops out of the next
            // onLobbyUpdated list.
            lobbyRef.removeValue();
            acceptChallenge(cmChallengeId, player, dbRef);
        }
    }

    public void setListener(ChallengeListener listener) {
        this.listener = listener;
    }

    public void listenToLobby(Context context) {
        FirebaseDatabase db = FirebaseDatabaseProvider.getInstance().getDatabase(context);
        if (db != null) {
            DatabaseReference dbRef = db.getReference();
            lobbyRef = dbRef.child("lobby");
            // Fires with the whole lobby snapshot first and again on every later change, so both
            // lists are rebuilt from scratch each time.
            lobbyRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    List<Challenge> CMChallengeList = new ArrayList<>();
                    List<String> lobbyKeys = new ArrayList<>();
                    for (com.google.firebase.database.DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        com.google.firebase.database.DataSnapshot isWhite = snapshot.child("isWhite");
                        // An entry whose isWhite is stored as a number is left out of this round
                        // and written back as a boolean, 1 as true and any other number as false;
                        // that write triggers another callback in which the entry is mapped
                        // normally.
                        if(!((isWhite.getValue() instanceof Integer) || (isWhite.getValue() instanceof Long))) {
                            Lobby l = snapshot.getValue(Lobby.class);
                            CMChallengeList.add(challengeMapper.createChallenge(l));
                            lobbyKeys.add(l.lobbyKey);
                        }
                        else {
                            // numeric isWhite values are rewritten as booleans
                            int isWhiteInt = ((Number)isWhite.getValue()).intValue();
                            boolean iswhite = (isWhiteInt == 1);
                            snapshot.getRef().child("isWhite").setValue(iswhite);
                        }
                    }
                    if (ChallengeManager2.this.listener != null) {
                        ChallengeManager2.this.listener.onLobbyUpdated(CMChallengeList, lobbyKeys);
                    }
                }

                // Errors are ignored and the listener is not told.
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError error) {
                }
            });
        }
    }

    public void acceptChallenge(String challengeRef, Player player, DatabaseReference dbRef) {
        ChessAppUtils.logError("LRVA uFC " + challengeRef);
        DatabaseReference gameRef2 = dbRef.child("challenges").child(challengeRef);
        // Reads the challenge once; a missing node deserializes to null and the method then does
        // nothing.
        gameRef2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                com.google.firebase.database.DataSnapshot movesRef = dataSnapshot.child("moves");
                ArrayList<MoveVO> moves = parseMoves(movesRef);
                CMChallenge cmChallenge = dataSnapshot.getValue(CMChallenge.class);
                Challenge challenge = null;
                if (cmChallenge != null) {
                    cmChallenge.setChallengeType(12);
                    cmChallenge.setChallengeSubType(1);
                    challenge = ChallengeMapper.toChallenge(cmChallenge);
                    challenge.setMoves(moves);
                }
                if (challenge != null) {
                    int status = challenge.getGameState().getStatus();
                    // If the joining player's id matches p1's, the method stops here with no
                    // write, so the player cannot take the second seat of their own challenge.
                    if(player != null && (challenge.getP1() != null && challenge.getP1().getPlayerId().equals(player.getPlayerId()))) {
                        return;
                    }
                    // A p1 without a display name gets placeholder names before the challenge
                    // reaches publishChallenge.
                    if(challenge.getP1() != null && challenge.getP1().getDisplayName() == null) {
                        challenge.getP1().setDisplayName("Anonymous");
                        challenge.getP1().setUserName("anonymous");
                    }
                    challenge.setP2(player);

                    StringBuilder pathBuilder = new StringBuilder();
                    Map<String, Object> fbUpdates2 = new HashMap<>();
                    pathBuilder.append('/');
                    pathBuilder.append("p2");
                    // The leading slash still resolves relative to the challenge node, so this
                    // updates that node's p2 child.
                    fbUpdates2.put(pathBuilder.toString(), player);
                    pathBuilder.delete(0, pathBuilder.length());
                    addClockState(challenge, fbUpdates2);
                    publishChallenge(cmChallenge,challenge, player, gameRef2, fbUpdates2);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        });
    }

    /**
     * onLobbyUpdated receives lists of equal length, where lobbyIds at index i belongs to
     * challenges at index i.
     */
    public interface ChallengeListener {
        void onLobbyUpdated(List<Challenge> challenges, List<String> lobbyIds);
        void onChallengeAccepted(Challenge challenge,Player me);
    }
}
