/*
 * Tracks a player's pending and active chess challenges from a Firebase Realtime Database node and
 * reports them to one ChallengeListener. startListening stores the listener and context and
 * registers a value listener on the player's active node. Each update runs handleSnapshot, which
 * rebuilds the pending list at once and, for each started challenge, issues a single read of the
 * full record that later adds it to the active list or clears that list. The shared lists and
 * activeChallengeFlag are then read by startChallenge, selectPendingChallenge and
 * hasActiveChallenge. stopListening detaches and empties both lists, so listening must be started
 * again before new updates arrive.
 */
package com.selmetec.challenge;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.async.ChallengeSubmitTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.chessmove.ChallengeMapper;
import com.selmetec.chessmove.pojo.CMChallenge;
import com.selmetec.util.FirebaseDatabaseProvider;

import java.util.ArrayList;

public class ChallengeManager2 {
    /**
     * Reference to the watched players/<id>/active node, kept so stopListening detaches from the
     * same place.
     */
    private com.google.firebase.database.DatabaseReference databaseRef;
    /**
     * Non-null while registered; attachListener uses it to avoid registering twice, so a second
     * start with another id keeps watching the first node until stopListening.
     */
    private ValueEventListener listenerRegistration;
    private ChallengeListener listener;
    /**
     * Set true when a pending or running challenge is seen; reset to false only when the watched
     * node is empty or through setActiveChallengeFlag.
     */
    private boolean activeChallengeFlag=false;
    /**
     * Filled from asynchronous single reads, so it can change after onPendingChallengesChanged has
     * already fired for the same snapshot.
     */
    private ArrayList<Challenge> activeChallenges=new ArrayList<>();
    /**
     * Rebuilt on each snapshot and handed to the listener by reference, not as a copy.
     */
    private ArrayList<Challenge> pendingChallenges=new ArrayList<>();
    /**
     * Stored by startListening and read later by the snapshot callback and loadChallengeById.
     */
    private Context context;
    private static ChallengeManager2 instance;

    /**
     * Reads the full challenge record once and decides whether it is still running: a result of -1
     * or a status of 2 adds it to the active list, anything else empties the list and clears the
     * active game for both players. A missing record also empties the list. Any exception, for
     * example from a missing game state, is swallowed and the listener is then not told.
     */
    private void checkFinishedChallenge(final Challenge rawChallenge, Context context) {
        com.google.firebase.database.DatabaseReference databaseRef = FirebaseDatabase.getInstance()
                .getReference().child(AppConstants.challengesPath).child(rawChallenge.getChallengeId());
        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                try {
                    if (snapshot.getValue() != null) {
                        Challenge challenge = snapshot.getValue(Challenge.class);
                        Integer result = challenge.getGameState().getResult();
                        if ((result != null && result == -1) || challenge.getGameState().getStatus() ==2) {
                            activeChallengeFlag = true;
                            activeChallenges.add(challenge);
                        } else {
                            activeChallenges.clear();
                            OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP1().getPlayerId());
                            OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP2().getPlayerId());
                        }
                    } else {
                        activeChallenges.clear();
                    }
                    if (listener != null) {
                        listener.onActiveChallengesChanged(activeChallenges);
                    }
                }catch (Exception e){}
            }
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
    }

    /**
     * Variant for challenge type 12: reads the record as a CMChallenge through
     * FirebaseDatabaseProvider, skips it unless both players and isWhite are present, forces type
     * 12 and subtype 1, and converts it with ChallengeMapper before adding it. A null database or
     * an incomplete record ends with no listener call.
     */
    private void loadChallengeById(String challengeId) {
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabaseProvider.getInstance().getDatabase(context);
        if (mFirebaseDatabase != null) {
            com.google.firebase.database.DatabaseReference connectionsRef =
                    mFirebaseDatabase.getReference()
                            .child(AppConstants.challengesPath)
                            .child(challengeId);

            connectionsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        CMChallenge challenge = snapshot.getValue(CMChallenge.class);
                        if (challenge != null && challenge.getP1() != null && challenge.getP2() != null && challenge.getIsWhite() != null) {
                            challenge.setChallengeType(12);
                            challenge.setChallengeSubType(1);
                            // With no game state, result is null and the status check is skipped,
                            // so the challenge falls into the clearing branch.
                            Integer result = challenge.getGameState() != null ? challenge.getGameState().getResult() : null;
                            if ((result != null && result == -1) || (challenge.getGameState()!=null && challenge.getGameState().getStatus() ==2)) {
                                activeChallengeFlag = true;
                                Challenge challenge1 = ChallengeMapper.toChallenge(challenge);
                                activeChallenges.add(challenge1);
                            } else {
                                activeChallenges.clear();
                                OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP1().getPlayerId());
                                OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP2().getPlayerId());
                            }
                            if (listener != null) {
                                listener.onActiveChallengesChanged(activeChallenges);
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
                }
            });
        }
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static ChallengeManager2 getInstance() {
        if (instance == null) instance = new ChallengeManager2();
        return instance;
    }

    /**
     * Rebuilds the lists from the children of the active node; children that fail isValid are
     * skipped.
     */
    private void handleSnapshot(com.google.firebase.database.DataSnapshot snapshot, Context context) {
        activeChallenges.clear();
        pendingChallenges.clear();
        if (snapshot.exists() && snapshot.getValue() != null) {
            for (com.google.firebase.database.DataSnapshot child : snapshot.getChildren()) {
                Challenge rawChallenge = child.getValue(Challenge.class);
                if (isValid(rawChallenge)){
                    // Colour is the opposite of isWhite: isWhite 0 gives colour 1, any other value
                    // gives colour 0.
                    if (rawChallenge.getIsWhite() == 0)
                        rawChallenge.setColor(1);
                    else
                        rawChallenge.setColor(0);

                    Integer status = rawChallenge.getGameState().getStatus();
                    Integer challengeType = rawChallenge.getChallengeType();
                    // Status 2 entries are not added here; they reach the active list only when
                    // the asynchronous read completes. Status 0 goes to pending; any other status
                    // is dropped.
                    if (status == 2) {
                        if (challengeType != null && 12 == challengeType) {
                            loadChallengeById(rawChallenge.getChallengeId());
                        } else {
                            checkFinishedChallenge(rawChallenge, context);
                        }
                    } else if(status == 0) {
                        activeChallengeFlag =true;
                        pendingChallenges.add(rawChallenge);
                    }
                }
            }
            
        }else {
            // Only when the node is absent is the flag reset to false.
            pendingChallenges.clear();
            activeChallengeFlag = false;
        }
        // Pending changes are reported synchronously here; active changes come from the read
        // callbacks.
        if(listener!=null)
            listener.onPendingChallengesChanged(pendingChallenges);
    }

    /**
     * Requires both players and an id; the game state is not checked.
     */
    public static boolean isValid(Challenge c) {
        return c != null && c.getP1() != null && c.getP2() != null && c.getChallengeId() != null;
    }

    public interface ChallengeSelectionCallback {
        void onChallengeSelected(Challenge selectedChallenge);
    }

    /**
     * Matches c by id against the pending list; each match is marked status 2, player two's
     * isWithSqf is set to 1 if a BLE GATT connection is up and 2 otherwise, the clock is marked
     * ready, and the challenge goes to a controller chosen by its type. The loop does not stop at
     * the first match, and c must have a non-null id.
     */
    public void startChallenge(Challenge c, Context context, AppCompatActivity activity) {
        if (pendingChallenges != null) {
            for (Challenge cx : pendingChallenges) {
                if (c.getChallengeId().equals(cx.getChallengeId())) {
                    cx.getGameState().setStatus(2);
                    if(BleConnectionManager.getInstance()!=null && BleConnectionManager.getInstance().isGattConnected())
                    {
                        cx.getP2().setIsWithSqf(1);
                    }else
                    {
                        cx.getP2().setIsWithSqf(2);
                    }
                    if(cx.getClock() !=null) {
                        cx.getClock().setClockReady(1);
                    }

                    ControllerFactory.createController(cx.getChallengeType(), context)
                            .handleChallengeInvitation(cx, 1, activity);
                }
            }
        }
    }

    /**
     * Uses the chessapp ChallengeSubmitTask with code 11 on the shared thread pool, so several
     * submissions may run at once.
     */
    public void submitChallenge(Challenge challenge, Context context, ChallengeSubmitTask.ChallengeCallback callback) {
        ChallengeSubmitTask cf = new ChallengeSubmitTask(challenge, 11, context, callback);
        cf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

     /**
      * Shows a toast and selects nothing while any active challenge exists. Otherwise each pending
      * entry whose second player id equals p3's is passed to callback and each other entry shows
      * the same toast, so two pending entries with one match give one callback and one toast.
      */
     public void selectPendingChallenge(Player p3, Context context, ChallengeSelectionCallback callback) {

         if(activeChallenges!=null && !(activeChallenges.size()==0))
         {
             Toast.makeText(context, R.string.active_challenge_found,Toast.LENGTH_SHORT).show();
         }
         else if(pendingChallenges !=null){
            for (Challenge c : pendingChallenges) {
                if (c.getP2().getPlayerId().equals(p3.getPlayerId())) {
                    callback.onChallengeSelected(c);
                } else {
                    Toast.makeText(context, R.string.active_challenge_found,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Listener and context are stored before attachListener because the snapshot callback reads
     * both fields.
     */
    public void startListening(String otherPlayerId, Context context, ChallengeListener listener) {
        this.listener = listener;
        this.context = context;
        attachListener(otherPlayerId, listener);
    }

    public boolean hasActiveChallenge() {
        // Also sends the flag's value as a BLE message before returning.
        ChessAppUtils.sendBleMessage("has active chal = "+activeChallengeFlag);
        return activeChallengeFlag;
    }
    public void sendChallenge(SubmitCallback callback,String myId, String botId,
                              Challenge challenge) {
        // Uses the task in this package, which sends through ChallengeNotifierImpl and reports to
        // callback on the main thread.
        com.selmetec.challenge.ChallengeSubmitTask task = new com.selmetec.challenge.ChallengeSubmitTask(callback,myId, botId, challenge);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Held as a field so the same object can be removed in stopListening.
     */
    ValueEventListener challengeEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
            handleSnapshot(snapshot, context);
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError e) {
        }
    };

    /**
     * Registers only once; the current lists are then pushed to the given listener right away, so
     * a new caller sees cached state, which is empty before the first snapshot arrives.
     */
    void attachListener(String botId, ChallengeListener listener) {
        if (listenerRegistration == null) {
            databaseRef = FirebaseDatabase.getInstance().getReference().child(AppConstants.playersPath).child(botId).child("active");
            listenerRegistration = databaseRef.addValueEventListener(challengeEventListener);
        }
        if (listener != null) {
            listener.onActiveChallengesChanged(activeChallenges);
            listener.onPendingChallengesChanged(pendingChallenges);
        }
    }

    public void setActiveChallengeFlag(boolean activeChallengeFlag) {
        this.activeChallengeFlag = activeChallengeFlag;
    }

    /**
     * Clearing listenerRegistration lets a later attachListener register again, possibly for a
     * different id.
     */
    public void stopListening() {
        this.listener = null;
        this.activeChallenges.clear();
        this.pendingChallenges.clear();
        if (listenerRegistration != null) {
            databaseRef.removeEventListener(listenerRegistration);
            listenerRegistration = null;
        }
    }
}
