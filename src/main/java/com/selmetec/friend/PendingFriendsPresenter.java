/*
 * Keeps a view's list of pending friend requests in step with two live feeds: the friend list from
 * FriendRepository and the online-player list from OnlinePlayerManager. attach must run before
 * startUpdates, because startUpdates subscribes with the id of the local player that attach loads.
 * detach stops both feeds. Each feed callback stores its latest list in a field and rebuilds the
 * pending list, so the view reflects whichever data has arrived so far. A friends update also
 * pushes the pending count.
 */
package com.selmetec.friend;

import android.content.Context;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.online.OnlinePlayerListener;
import com.selmetec.online.OnlinePlayerManager;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

class PendingFriendsPresenter implements FriendCallback, OnlinePlayerListener {
    private List<Friend> friends;
    private List<com.dorvinex.chessmoves.model.Player> players;
    private PendingFriendsView view;
    private Player localPlayer;

    interface PendingFriendsView {
        void updatePendingCount(int count);

        void showPendingList(List<FriendItem> friendItems);

        void showEmptyState();
    }

    public void attach(PendingFriendsView view, Context context) {
        this.view = view;
        localPlayer = ChessAppUtils.loadPlayer(context);
    }

    public void detach() {
        FriendRepository.getInstance().stopListening();
        OnlinePlayerManager.getInstance().release();
    }

    public void startUpdates() {
        FriendRepository.getInstance().listenFriends(localPlayer.getPlayerId(), this);
        OnlinePlayerManager.getInstance().watchOnlinePlayers(this);
    }


    /**
     * Scans the latest online-player list for an entry with a matching id and a non-null display
     * name. When that list has not arrived yet or no entry matches, it returns 3.
     */
    private int getStatusFor(String playerId) {
        if (players != null) {
            for (com.dorvinex.chessmoves.model.Player player : players) {
                if (hasValidId(player) && player.getPlayerId().equals(playerId)) {
                    return player.getStatus();
                }
            }
        }
        return 3;
    }


    /**
     * Both the id and the display name must be non-null, so a player missing either is neither
     * matched for status nor shown as pending.
     */
    private boolean hasValidId(com.dorvinex.chessmoves.model.Player player) {
        return player.getPlayerId() != null && player.getDisplayName() != null;
    }

    private List<FriendItem> buildPendingList() {
        List<FriendItem> friendItems = new ArrayList<>();
        if (friends != null) {
            for (Friend friend : friends) {
                FriendItem friendItem = FriendListFragment2.toFriendItem(friend);
                // The status lookup runs for every friend before the pending filter, so friends
                // who are later dropped still cost a scan of the players list.
                friendItem.setWins(getStatusFor(friend.getPlayer().getPlayerId()));
                if (friend.getFriendStatus() == FriendStatus.PENDING.ordinal() && hasValidId(friend.getPlayer())) {
                    friendItems.add(friendItem);
                }
            }
        }
        // Each rebuild makes exactly one of the two view calls.
        if (friendItems.size() > 0) {
            view.showPendingList(friendItems);
        } else {
            view.showEmptyState();
        }
        return friendItems;
    }

    /**
     * Counts by status alone, without the hasValidId check, so the count can be higher than the
     * number of rows shown.
     */
    private void countPending(List<Friend> friends) {
        int count = 0;
        for (Friend friend : friends) {
            if (friend.getFriendStatus() == FriendStatus.PENDING.ordinal()) {
                count++;
            }
        }
        view.updatePendingCount(count);
    }

    @Override
    public void onPlayersUpdated(List<com.dorvinex.chessmoves.model.Player> players) {
        this.players = players;
        buildPendingList();
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onFriendsLoaded(List<Friend> friendList) {
        friends = friendList;
        // The list is rebuilt before counting. buildPendingList tolerates a null list, but
        // countPending iterates friendList directly, so it must be non-null here.
        buildPendingList();
        countPending(friendList);
    }

    @Override
    public void onStatusChanged(Integer status) {

    }

    @Override
    public void onRequestAccepted() {

    }

    @Override
    public void onError(ErrorResponse error) {

    }

    public void initialize(Context context) {
    }
}
