/*
 * Process-wide singleton that watches the Firebase online node, either as the whole list of
 * players or as one player's status, and hands writes to a PlayerStatusStore. Both watches report
 * to one shared listener field, which each attach call overwrites and stopWatching clears. Each
 * Firebase listener is registered at most once until stopWatching removes it. The last full list
 * is cached, so a second list watcher is served at once.
 */
package com.selmetec.online;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessmoves.model.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnlinePlayerManager {

    private static OnlinePlayerManager instance;
    /**
     * Package-private so that another store can be substituted; the default writes to the same
     * online node this class reads.
     */
    PlayerStatusStore statusStore = new FirebasePlayerStatusStore();
    private OnlinePlayerListener listener;
    private DatabaseReference onlineRef, playerQueryRef;
    private List<Player> onlinePlayers = new ArrayList<>();
    private ValueEventListener onlineListener, playerQueryListener;
    ValueEventListener onlinePlayersListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            listener.onError(error.getMessage());
        }

        // Each update replaces the cached list as a whole. A null snapshot value (no one online)
        // is an empty list.
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            List<Player> players = new ArrayList<>();
            if (snapshot.getValue() != null) {
                Iterator<DataSnapshot> iterable = snapshot.getChildren().iterator();
                while (iterable.hasNext()) {
                    DataSnapshot child = iterable.next();
                    // Each child of the online node is mapped to a Player, so the list follows the
                    // database's child order.
                    Player player = child.getValue(Player.class);
                    players.add(player);
                }
            }
            onlinePlayers = players;
            listener.onPlayersUpdated(players);
        }
    };
    private ValueEventListener playerStatusListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {

        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Only this one player's node is observed, and a deleted node yields a null value and
            // no callback.
            if (snapshot.getValue() != null) {
                Player player = snapshot.getValue(Player.class);
                if (player != null)
                    listener.onStatusChanged(player.getStatus());
            }
        }
    };

    public static OnlinePlayerManager getInstance() {
        if (instance == null) {
            instance = new OnlinePlayerManager();
        }
        return instance;
    }

    private DatabaseReference getOnlineRef() {
        return FirebaseDatabase.getInstance().getReference().child("online");
    }

    private DatabaseReference getPlayerRef(String playerId) {
        return FirebaseDatabase.getInstance().getReference().child("online").child(playerId);
    }


    public void watchPlayer(OnlinePlayerListener listener, String playerId) {
        attachPlayerListener(listener, playerId);
    }

    public void watchOnlinePlayers(OnlinePlayerListener listener) {
        attachOnlinePlayersListener(listener);
    }

    public void stopWatching() {
        if (onlineListener != null) {
            onlineRef.removeEventListener(onlineListener);
            onlineListener = null;
        }
        if (playerQueryListener != null) {
            playerQueryRef.removeEventListener(playerQueryListener);
            playerQueryListener = null;
        }
        // Clearing the listener after both Firebase listeners are removed means a later watch call
        // must supply a new one.
        listener = null;
    }

    public void removePlayer(Player player) {
        statusStore.removePlayer(player);

    }


    void attachPlayerListener(OnlinePlayerListener listener, String playerId) {
        this.listener = listener;
        // Once a player is watched, later calls only swap the listener and keep the first playerId
        // until stopWatching resets the query listener.
        if (playerQueryListener == null) {
            playerQueryRef = getPlayerRef(playerId);
            playerQueryListener = playerQueryRef.addValueEventListener(playerStatusListener);
        }

    }

    void attachOnlinePlayersListener(OnlinePlayerListener listener) {
        this.listener = listener;
        if (onlineListener == null) {
            onlineRef = getOnlineRef();
            // The first Firebase delivery fills the cache; the else branch replays that cache to a
            // repeat caller, since the existing Firebase listener fires again only when the data
            // changes.
            onlineListener = onlineRef.addValueEventListener(onlinePlayersListener);

        } else {
            listener.onPlayersUpdated(onlinePlayers);
        }
    }

    public void addPlayer(Player player) {
        statusStore.addPlayer(player);

    }


    public void setPlayerStatus(String uid, int status) {
        statusStore.setStatus(uid, status);
    }

    public void release() {
        stopWatching();
    }
}
