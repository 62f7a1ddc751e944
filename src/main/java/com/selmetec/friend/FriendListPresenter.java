/*
 * Loads the current player's friends, joins them with the online-player list and pushes the
 * accepted ones to a FriendListView, with an optional text filter over the rows shown. attachView
 * must come before startListening, since every rebuild calls the view. startListening registers
 * with OnlinePlayerManager and refreshes from cached data. Each online update stores the players
 * and asks FriendRepository to listen with this presenter as callback, whose onFriendsLoaded
 * rebuilds the rows. filterActive is shared state: while it is set, rebuilds update the cached
 * rows but leave the screen to filter.
 */
package com.selmetec.friend;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.online.OnlinePlayerListener;
import com.selmetec.online.OnlinePlayerManager;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

public class FriendListPresenter implements FriendCallback, OnlinePlayerListener {

    interface FriendListView {
        void showFriends(List<FriendItem> list);

        void showEmpty();

        void openChat(Player invite);
    }

    /**
     * Latest friend records from the repository; null until the first load, which makes a rebuild
     * produce an empty list and show the empty state.
     */
    private List<Friend> friends;
    /**
     * Latest online list, used only to look up each friend's status.
     */
    private List<Player> players;
    private FriendListView view;
    private Player currentPlayer;
    /**
     * Accepted rows from the last rebuild; filter searches these, not the raw friend records.
     */
    private List<FriendItem> displayedFriends;
    boolean filterActive;

    // status of the player in the online list, 3 when not found
    private int getPlayerStatus(String id) {
        int status = 3;
        if (players != null) {
            for (Player player : players) {
                // Entries missing an id or display name are skipped, the first matching id wins,
                // and an id absent from the list keeps the default 3.
                if (hasValidIds(player)) {
                    if (player.getPlayerId().equals(id)) {
                        status = player.getStatus();
                        break;
                    }
                }
            }
        }
        return status;
    }

    private boolean hasValidIds(Player player) {
        return player.getPlayerId() != null && player.getDisplayName() != null;
    }

    private List<FriendItem> buildFriendItems() {
        List<FriendItem> friendItems = new ArrayList<>();
        if (friends != null) {
            for (Friend friend : friends) {
                FriendItem friendItem = FriendListFragment2.toFriendItem(friend);
                friendItem.setWins(getPlayerStatus(friend.getPlayer().getPlayerId()));
                // Rows are built for every friend, but only those whose status equals the ACCEPTED
                // ordinal are kept, so other statuses never reach the list.
                if (friend.getFriendStatus() == FriendStatus.ACCEPTED.ordinal()) {
                    friendItems.add(friendItem);
                }
            }
        }
        displayedFriends = friendItems;
        // With a filter active the new rows are cached but not shown, so the filtered view stays
        // until the next filter or refresh.
        if(!filterActive) {
            if (friendItems.size() > 0) {
                view.showFriends(friendItems);
            } else {
                view.showEmpty();
            }
        }
        return friendItems;
    }

    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        this.friends = friends;
        buildFriendItems();
    }

    @Override
    public void onRequestAccepted() {

    }

    @Override
    public void onError(ErrorResponse error) {

    }

    public void attachView(FriendListPresenter.FriendListView view, Player currentPlayer) {
        this.view = view;
        this.currentPlayer = currentPlayer;
    }

    public void startListening() {
        OnlinePlayerManager.getInstance().watchOnlinePlayers(this);
        refresh();
    }

    public void stopListening() {
        FriendRepository.getInstance().stopListening();
        OnlinePlayerManager.getInstance().release();
    }

    public void startChallenge(Player p1, Player p2, int mins, int incrementInSeconds, int correctionMins, boolean mainTimerEnabled, boolean incomingTimerEnabled,
                               boolean sideSelectEnabled, int reservedTimeInSeconds, Integer gameVariant, Integer themeId, AppCompatActivity activity, Context context) {
        ChessAppUtils.logError("FRDLF onCreateChal");
        // The current player is marked with status 2 before the challenge is created, and the view
        // then opens the chat with p2.
        OnlinePlayerManager.getInstance().setPlayerStatus(currentPlayer.getPlayerId(),
                2);
        ControllerFactory.createController(ChallengeHelper.getChallengeTypeFromUser(p2.getUserType()), context)
                .createChallenge(p1, p2, activity, mins, incrementInSeconds, correctionMins, mainTimerEnabled, incomingTimerEnabled, sideSelectEnabled, reservedTimeInSeconds, gameVariant, themeId);
        view.openChat(p2);
    }

    public void attachContext(Context context) {
    }

    @Override
    public void onPlayersUpdated(List<Player> players) {
        this.players = players;
        // Each online update asks the repository to listen again with this presenter as callback,
        // so the statuses in the rows follow the latest players list.
        FriendRepository.getInstance().listenFriends(currentPlayer.getPlayerId(), this);
    }

    @Override
    public void onError(String message) {

    }

    public void filter(String query) {
        // Lowercased with the default locale, as are the names below, so matching ignores case:
        // "AN" becomes "an" and matches a display name "Dan".
        query = query.toLowerCase();
        filterActive = true;
        List<FriendItem> friendItems = new ArrayList<>();
        // Before the first rebuild there is nothing to search and the view is left unchanged,
        // although filterActive is already set.
        if(displayedFriends != null) {
            for (FriendItem item : displayedFriends) {
                // fullName is the player's user name, which this app's own players lack.
                String fullName = item.getFullName() == null ? "" : item.getFullName().toLowerCase();
                String displayName = item.getDisplayName().toLowerCase();
                if (fullName.contains(query) || displayName.contains(query)) {
                    friendItems.add(item);
                }
            }
            view.showFriends(friendItems);
        }
    }

    public void refresh() {
        // Clearing the flag first lets buildFriendItems show the full cached list again, or the
        // empty state.
        filterActive = false;
        buildFriendItems();
    }

    @Override
    public void onStatusChanged(Integer status) {

    }
}
