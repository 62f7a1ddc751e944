/*
 * Merges two live feeds into the blocked list: friendships from FriendRepository and online
 * players from OnlinePlayerManager. Each update from either feed stores its snapshot and rebuilds
 * the rows from both. Rows are friends with BLOCKED status and a valid player, each tagged with
 * that player's online status. attach must run before startListening, since it loads the current
 * player whose id the friend query needs.
 */
package com.selmetec.friend;

import android.content.Context;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.online.OnlinePlayerListener;
import com.selmetec.online.OnlinePlayerManager;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BlockedListPresenter implements OnlinePlayerListener, FriendCallback {
    /**
     * When true, rows are still rebuilt and stored but the view is not told.
     */
    boolean silent;
    private BlockedListView view;
    private Player currentPlayer;
    private List<Player> players;

    private List<Friend> friends;

    private List<FriendItem> blockedRows;

    @Override
    public void onPlayersUpdated(final List<Player> players) {
        // If friends have not arrived yet, the rebuild yields no rows and the empty state shows.
        this.players = players;

        buildBlockedRows();
    }

    @Override
    public void onError(final String error) {

    }

    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        // If online players have not arrived yet, every row gets status 3.
        this.friends = friends;

        buildBlockedRows();
    }

    @Override
    public void onStatusChanged(final Integer friendStatus) {

    }

    @Override
    public void onError(ErrorResponse error) {

    }

    @Override
    public void onRequestAccepted() {

    }

    interface BlockedListView {
        void showList(List<FriendItem> blockedRows);

        void showEmptyState();
    }

    public void onAttachContext(Context context) {}

    public void attach(BlockedListView view, Context context) {
        this.view = view;

        currentPlayer = ChessAppUtils.loadPlayer(context);
    }

    public void startListening() {
        FriendRepository.getInstance().listenFriends(currentPlayer.getPlayerId(), this);

        OnlinePlayerManager.getInstance().watchOnlinePlayers(this);
    }

    public void stopListening() {
        FriendRepository.getInstance().stopListening();

        OnlinePlayerManager.getInstance().release();
    }

    /**
     * Returns the status of the first valid player with a matching id. It returns 3 when no player
     * list exists or none matches, and the adapter shows 3 as no dot.
     */
    private int getStatusOf(String playerId) {
        if (players != null) {
            Iterator<Player> iterator = players.iterator();
            while (iterator.hasNext()) {
                Player player = iterator.next();

                if (isValid(player) && player.getPlayerId().equals(playerId)) {
                    return player.getStatus();
                }
            }
        }

        return 3;
    }

    /**
     * Both the id and the display name must be non-null. Rows without a name are skipped, and
     * getStatusOf skips players without an id.
     */
    private boolean isValid(Player player) {
        return player.getPlayerId() != null &&
                player.getDisplayName() != null;
    }

    private List<FriendItem> buildBlockedRows() {
        List<FriendItem> blocked = new ArrayList<>();

        if (friends != null) {
            Iterator<Friend> iterator = friends.iterator();
            while (iterator.hasNext()) {
                Friend friend = iterator.next();

                FriendItem item = FriendListFragment2.toFriendItem(friend);
                // The online status is kept in the item's wins field, which the adapter reads as
                // the dot state.
                item.setWins(getStatusOf(friend.getPlayer().getPlayerId()));

                // Compares the stored int with the enum ordinal: BLOCKED is 3, so only
                // friendStatus 3 passes.
                if (friend.getFriendStatus() == FriendStatus.BLOCKED.ordinal()) {
                    if (isValid(friend.getPlayer())) {
                        blocked.add(item);
                    }
                }
            }
        }

        blockedRows = blocked;

        if (!silent) {
            // An empty result shows the placeholder instead of an empty list.
            if (blocked.size() > 0) {
                view.showList(blocked);
            } else {
                view.showEmptyState();
            }
        }

        return blocked;
    }
}
