/*
 * Gathers data about one user for a profile screen and forwards it to a Callback. start attaches a
 * Firebase listener on users/<userId>, pending-challenge updates from ChallengeManager2 for
 * challengeKey, and online status from OnlinePlayerManager; stop detaches all three. searchPlayer
 * and searchLichessPlayer run single fetch tasks on the thread pool that report back to this
 * loader.
 */
package com.selmetec.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.async.PlayerFetchTask;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.challenge.ChallengeListener;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.lichess.LichessPlayerAsync;
import com.selmetec.online.OnlinePlayerListener;
import com.selmetec.online.OnlinePlayerManager;

import java.util.List;

public class OpponentProfileLoader implements PlayerFetchTask.PlayerListener, OnlinePlayerListener, ChallengeListener {
    private final String userId;
    private final String challengeKey;
    private final Callback callback;
    /**
     * Non-null only between start and stop. stop uses it to tell whether a listener was attached.
     */
    private ValueEventListener userValueListener;
    private DatabaseReference userRef;


    @Override
    public void onPlayerLoaded(User info) {
        callback.onUserLoaded(info);
    }
    @Override
    public void onPlayersUpdated(List<Player> players) {
    }
    /**
     * Null statuses are dropped; other values go to onRatingLoaded.
     */
    @Override
    public void onStatusChanged(Integer integer) {
        if(integer != null)
            callback.onRatingLoaded(integer);
    }

    @Override
    public void onError(String error) {

    }
    /**
     * Fires for every change to the user's node. A missing node or missing player info reports
     * nothing. Otherwise the player type is forced to 1 and its Elo is taken from SoElo when stats
     * exist.
     */
    ValueEventListener userListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            callback.onLoadCancelled();
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                User user = dataSnapshot.getValue(User.class);
                Player player = user.getPlayerinfo();
                if(player == null)
                    return;
                player.setUserType(1);
                user.setPlayerinfo(player);
                if(user.getStats() != null) {
                    player.setElo(user.getStats().getSoElo());
                }
                callback.onUserLoaded(user);
            }
        }
    };

    public void searchPlayer(String id){
        new PlayerFetchTask(id, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each call adds another Firebase listener and a new challenge and status watch, so start and
     * stop should be paired.
     */
    public void start(Context context) {
        userRef = FirebaseDatabase.getInstance().getReference().child("users").child(userId);
        userValueListener = userRef.addValueEventListener(userListener);
        ChallengeManager2.getInstance().startListening(challengeKey, context, this);
        OnlinePlayerManager.getInstance().watchPlayer(this, userId);
    }
    @Override
    public void onActiveChallengesChanged(List<Challenge> challenges) {
    }
    /**
     * Only pending challenges reach the callback; active-challenge updates are ignored.
     */
    @Override
    public void onPendingChallengesChanged(List<Challenge> challenges) {
        callback.onChallengesLoaded(challenges);

    }

    public interface Callback{

        void onLoadCancelled();

        void onUserLoaded(User user);

        void onChallengesLoaded(List<Challenge> challenges);

        void onRatingLoaded(Integer integer);
    }

    public OpponentProfileLoader(Callback callback,String userId,String challengeKey) {
        this.callback = callback;
        this.userId = userId;
        this.challengeKey = challengeKey;
    }
    /**
     * The Firebase listener is removed only if start attached one. userListener itself is kept,
     * so a stopped loader can attach it again on the next start.
     */
    public void stop() {
        if (userValueListener != null) {
            userRef.removeEventListener(userListener);
            userValueListener = null;
        }
        ChallengeManager2.getInstance().stopListening();
        OnlinePlayerManager.getInstance().release();
    }

    public void searchLichessPlayer(String id,Context context) {
        new LichessPlayerAsync(id,context, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
