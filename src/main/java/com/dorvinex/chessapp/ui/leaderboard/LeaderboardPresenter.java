/*
 * Links the leaderboard view to the remote fetch and to a Firebase listener on the player's friend
 * list. Fetch results and each friend-list change both go through applyFavorites, which marks the
 * entries whose id belongs to a friend and pushes the list to the view. startListening registers
 * the listener once and then checks whether a promotion dialog should appear; stopListening
 * removes the listener.
 */
package com.dorvinex.chessapp.ui.leaderboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.pojo.LeaderBoardPojo;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessmoves.model.Player;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardPresenter implements LeaderboardView.LoadCallback {
    private final LeaderboardView view;
    private final Context context;
    private final LeaderboardRemoteSource remoteSource;
    /**
     * Ids of the player's friends, emptied and refilled on each friends update.
     */
    List<String> favoriteIds = new ArrayList<String>();
    /**
     * Starts empty, so a friends update that arrives before the fetch sends an empty list to the
     * view, which ignores it.
     */
    List<LeaderBoardPojo> players = new ArrayList<LeaderBoardPojo>();
    private DatabaseReference database;
    private ValueEventListener activeListener;
    /**
     * Listens on the player's friend node; each child is read as a Player and only its id is kept.
     * Cancellation is ignored.
     */
    private ValueEventListener friendsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null) {
                // favoriteIds is rebuilt from the snapshot on each change.
                LeaderboardPresenter.this.favoriteIds.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Player friend = child.getValue(Player.class);
                    LeaderboardPresenter.this.favoriteIds.add(friend.getPlayerId());
                }
                LeaderboardPresenter.this.applyFavorites();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    private void showPromotionIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String displayPoint = prefs.getString("display_point", null);
        boolean withSqf = prefs.getBoolean("with_sqf", false);
        String json = prefs.getString("promojson", null);
        // The device check applies only when with_sqf is set; otherwise hasDevice is true.
        boolean hasDevice = withSqf ? isDeviceConnected() : true;
        // The promotion needs all three: display point "leaderboard", stored promo JSON, and the
        // device condition.
        if (displayPoint != null && json != null && hasDevice && displayPoint.equals("leaderboard")) {
            view.showPromotion(json);
        }
    }

    private boolean isDeviceConnected() {
        return BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected();
    }

    public LeaderboardPresenter(LeaderboardView view, LeaderboardRemoteSource remoteSource, Context context) {
        this.view = view;
        this.context = context;
        this.remoteSource = remoteSource;
    }

    /**
     * Runs after both the fetch result and every friends update, so the view may receive the list
     * more than once. Favorites are set or cleared to match the current friend ids.
     */
    private void applyFavorites() {
        // players becomes null when parsing fails and onSuccess passes null through; the view then
        // ignores the call.
        boolean hasLB = (players != null);
        boolean hasFavs = (favoriteIds != null);
        boolean lbLen = (players != null && players.size() > 0);
        if (hasLB && hasFavs && lbLen) {
            for (int i = 0; i < players.size(); ++i) {
                LeaderBoardPojo item = players.get(i);
                item.setFavorite(favoriteIds.contains(item.getPlayerId()));
            }
        }
        view.showLeaderboard(players);
    }

    /**
     * Turns a numeric rank into an English ordinal: 1st, 2nd, 3rd, 11th, 12th, 13th, 21st, 112th.
     * "NA" passes through unchanged, and any other value must parse as an integer.
     */
    public static String toOrdinal(String rank) {
        if (!rank.equals("NA")) {
            Integer n = Integer.parseInt(rank);
            int m = n % 100;
            int d = n % 10;
            // The m checks handle the teens: 111 has d 1 and m 11, so it becomes "111th".
            if (d == 1 && m != 11) {
                return n + "st";
            }
            if (d == 2 && m != 12) {
                return n + "nd";
            }
            if (d == 3 && m != 13) {
                return n + "rd";
            }
            return n + "th";
        }
        return "NA";
    }

    @Override
    public void onSuccess(List<LeaderBoardPojo> items) {
        // Replaces the list as a whole; favorites are then applied from the latest friend ids.
        players = items;
        applyFavorites();
    }

    @Override
    public void onError() {
        view.showError();
    }

    public void loadLeaderboard(String playerId) {
        // Returns at once; the result comes back later on the main thread through onSuccess or
        // onError.
        remoteSource.fetch(playerId, this);
    }

    public void stopListening() {
        if (activeListener != null && database != null) {
            database.removeEventListener(activeListener);
            activeListener = null;
        }
    }

    public void startListening(String playerId) {
        // Registers at most once until stopListening clears activeListener.
        if (activeListener == null) {
            database = FirebaseDatabase.getInstance().getReference().child(AppConstants.playersPath).child(playerId).child("friend");
            activeListener = database.addValueEventListener(friendsListener);
        }
        // Runs on every start, even when the listener was already registered.
        showPromotionIfNeeded();
    }
}
