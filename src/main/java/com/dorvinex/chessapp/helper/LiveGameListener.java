/*
 * Subscribes to two Firebase Realtime Database paths for one live game, both built from the
 * tournament code and game id with ChessAppUtils patterns. One is a moves node read in key order
 * from a starting ply; the other is a game-state node. Each added move child becomes a MoveVO
 * passed to callback.onNewMoves with its parsed key. Each change of the state node is passed as a
 * LiveGameState to onGameResult. listenTo and stopListening share the database reference: listenTo
 * does nothing while it is set, and stopListening removes both listeners and clears it so a later
 * listenTo subscribes again.
 */
package com.dorvinex.chessapp.helper;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.pojo.LiveGameState;
import com.dorvinex.chessapp.pojo.MoveVO;
import com.dorvinex.chessapp.util.ChessAppUtils;

public class LiveGameListener {


    StringBuilder logBuffer = new StringBuilder(100);
    private ValueEventListener resultListener;
    private ChildEventListener movesListener;
    private DatabaseReference database;
    private DatabaseReference movesRef;
    private DatabaseReference resultRef;
    /**
     * Receiver of moves and results; both handlers check it for null before calling it.
     */
    private LiveGameCallback callback;

    public LiveGameListener(LiveGameCallback callback) {
        this.callback = callback;
    }

    /**
     * Snapshots with a null getValue() are dropped. The key is the ply, and Integer.parseInt throws
     * NumberFormatException on a non-numeric key.
     */
    private void handleMoveSnapshot(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.getValue() != null && callback != null) {
            MoveVO livePeerMove = dataSnapshot.getValue(MoveVO.class);
            String key = dataSnapshot.getKey();
            int ply = Integer.parseInt(key);
            callback.onNewMoves(livePeerMove, ply);
        }
    }

    /**
     * Reads movesRef, so it must be assigned before this runs.
     */
    private void listenToMoves(int ply) {
        log("LPC: lLM");
        // Only onChildAdded forwards snapshots. The other child events are logged or ignored.
        movesListener = movesRef.orderByKey().startAt(String.valueOf(ply)).addChildEventListener(new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError com) {
                log("LPC: lLM: onCC " + com.getMessage());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                log("LPC: lLM: onCC");
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Children already stored at or after the start key arrive here too, followed by
                // each new one as it is added.
                log("LPC: lLM: onCA value = " + dataSnapshot.getValue());
                handleMoveSnapshot(dataSnapshot);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }
        });
    }


    public synchronized void listenTo(MyApplication application, final String trnCode, final String gameId,
                                      int start) {
        // A second call while subscribed only logs, so the start ply of that call is not used.
        if (database == null) {
            // With a null application nothing is subscribed and database stays null, so a later
            // call can still subscribe.
            if (application != null) {
                MyApplication.getDefaultApp(application.getApplicationContext());
                FirebaseDatabase firebaseDatabase = MyApplication.getDatabase(application.getApplicationContext());

                // Both patterns are filled with trnCode first and gameId second.
                String movePath = String.format(ChessAppUtils.MOVE_FILE_PATTERN, trnCode, gameId);
                String resultPath = String.format(ChessAppUtils.GAME_FILE_PATTERN, trnCode, gameId);
                log("listenTo child Moves: data listen path " + movePath + " resultpath " + resultPath + " start at plynum " + start);
                database = firebaseDatabase.getReference();
                movesRef = database.child(movePath);
                listenToMoves(start);
                resultRef = database.child(resultPath);
                resultListener = resultRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError com) {
                        log("LPC: lTM: cancelled " + com.getMessage() + " " + resultPath);
                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (callback != null) {
                            // getValue returns null when the node holds no data;
                            // LiveGameController's onGameResult checks for that.
                            LiveGameState rating = snapshot.getValue(LiveGameState.class);
                            callback.onGameResult(rating);
                        }
                        log("LPC: lTM: datachange " + resultPath);
                    }
                });

            }
        } else {
            log("LPC: lTM: not recreating");
        }
    }


    public synchronized void stopListening() {
        log("stopListening");
        // Does nothing unless subscribed, so calling it twice is harmless.
        if (database != null) {
            if (movesListener != null) {
                movesRef.removeEventListener(movesListener);
            }
            if (resultListener != null) {
                resultRef.removeEventListener(resultListener);
            }
            // Clearing database is what allows listenTo to subscribe again.
            database = null;
            movesRef = null;
            resultRef = null;
        }
    }

    void log(String msg) {
        ChessAppUtils.logError(msg);
    }

    /**
     * Implemented by LiveGameController; calls come from the Firebase listener callbacks.
     */
    public interface LiveGameCallback {
        void onNewMoves(MoveVO newMove, int ply);

        void onGameResult(LiveGameState rating);
    }
}
