/*
 * Supplies the search screen with player lists from two sources. The Firebase
 * "opponents/<playerId>" node feeds showPlayers, and PlayerSearchTask results feed
 * showSearchResults. Both paths wrap each Player in an OnlinePlayer, taking the friend status from
 * the friends cached by onFriendsLoaded and the online status from the players cached by
 * onPlayersUpdated. startListening and stopListening bracket the live sources. setView must run
 * before any callback, because view is used without a check.
 */
package com.dorvinex.chessapp.ui.conversation;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.ValueEventListener;
import com.dorvinex.chessapp.async.PlayerSearchTask;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.ui.ongoing.OnlinePlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.PlayersCallback;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendListFragment2;
import com.selmetec.friend.FriendRepository;
import com.selmetec.online.OnlinePlayerListener;
import com.selmetec.online.OnlinePlayerManager;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchPresenter implements FriendCallback, OnlinePlayerListener, PlayersCallback {

    private FriendSearchView view;
    /**
     * Latest friend list from FriendRepository. It is null until the first load and is passed to
     * findFriendStatus as it is.
     */
    private List<Friend> friends;
    /**
     * Latest online players from OnlinePlayerManager. Until the first update it is null, and
     * bindPlayerStatus then sets nothing.
     */
    private List<Player> players;
    private com.google.firebase.database.DatabaseReference opponentsRef;
    /**
     * Reused buffer for the opponents node. Each snapshot clears and refills it before it is
     * published.
     */
    public List<Player> searchResults = new ArrayList<>();
    /**
     * A snapshot that does not exist is still published, as an empty list, so the view shows
     * notFoundText. Each child of a snapshot that does exist becomes one Player.
     */
    ValueEventListener opponentsListener = new ValueEventListener() {
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            searchResults.clear();
            if (dataSnapshot.exists()) {
                for (com.google.firebase.database.DataSnapshot eventSnapshot : dataSnapshot.getChildren()) {
                    Player opponent = eventSnapshot.getValue(Player.class);
                    searchResults.add(opponent);
                }
            }
            publishOpponents(searchResults);
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

        }

    };

    /**
     * Copies the status of the first online player with the same id into both the status and the
     * online flag. No match, or no online list yet, leaves the item's defaults.
     */
    private void bindPlayerStatus(OnlinePlayer onlinePlayer, String playerId) {
        if (players != null) {
            for (Player player : players) {
                if (player.getPlayerId() != null && player.getPlayerId().equals(playerId)) {
                    onlinePlayer.setStatus(player.getStatus());
                    onlinePlayer.setOnline(player.getStatus());
                    return;
                }
            }
        }
    }

    /**
     * Builds one OnlinePlayer per opponent, in list order, carrying friend status, online status,
     * player and Elo, and passes the list to showPlayers. A null list gives an empty one.
     */
    private void publishOpponents(List<Player>opponentList) {
        List<OnlinePlayer> items = new ArrayList<>();
        if (opponentList != null) {
            for (Player opponent : opponentList) {
                OnlinePlayer item = new OnlinePlayer();
                int status = FriendListFragment2.findFriendStatus(opponent.getPlayerId(),friends);
                bindPlayerStatus(item, opponent.getPlayerId());
                item.setPlayer(opponent);
                item.setFriendStatus(status);
                item.setElo(opponent.getElo());
                items.add(item);
            }
        }
        view.showPlayers(items);
    }



    public FriendSearchPresenter() {

    }
    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        this.friends = friends;
    }

    @Override
    public void onError(ErrorResponse error) {

    }

    @Override
    public void onRequestAccepted() {

    }


    /**
     * Picks a controller from the opponent's user type and lets it create the challenge with the
     * given settings and activity.
     */
    public void startChallenge(Player challenger, final Player opponent, final int team, int type, int speed, boolean rated, boolean showClock, boolean showTimer, int allow, Integer challengeHintsAllowed, Integer clockTimeLimit, AppCompatActivity activity, Context context) {
        ControllerFactory.createController(ChallengeHelper.getChallengeTypeFromUser(opponent.getUserType()), context)
                .createChallenge(challenger,opponent,activity,team,type,speed,rated,showClock,showTimer,0,challengeHintsAllowed,clockTimeLimit);
    }

    @Override
    public void onStatusChanged(Integer status) {

    }

    /**
     * Implemented by the fragment. showPlayers takes the live opponent list, and showSearchResults
     * takes the answer to a typed search.
     */
    interface FriendSearchView {

        void showPlayers(List<OnlinePlayer> filteredContact);

        void showSearchResults(List<OnlinePlayer> searchResults);

    }


    public void setView(FriendSearchView view) {
        this.view = view;
    }

    /**
     * Each listener started here is released in stopListening, including the opponents listener on
     * opponentsRef.
     */
    public void startListening(String playerId) {
        FriendRepository.getInstance().listenFriends(playerId, this);
        listenOpponents(playerId);
        OnlinePlayerManager.getInstance().watchOnlinePlayers(this);
    }

    /**
     * Releases the friend and online player watchers. The opponents listener is removed only if
     * listenOpponents has already set opponentsRef.
     */
    public void stopListening() {
        FriendRepository.getInstance().stopListening();
        OnlinePlayerManager.getInstance().release();
        if (opponentsRef != null) {
            opponentsRef.removeEventListener(opponentsListener);
        }
    }

    /**
     * Points opponentsRef at "opponents/<remoteId>" and attaches the listener, which Firebase
     * calls once with the current data and again on each change. Each call replaces opponentsRef,
     * so stopListening removes the listener only from the most recent node.
     */
    void listenOpponents(String remoteId) {
        opponentsRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("opponents").child(remoteId);
        opponentsRef.addValueEventListener(opponentsListener);
    }


    /**
     * Runs a PlayerSearchTask on the thread pool, with this presenter as its PlayersCallback.
     */
    public void searchPlayer(String searchKey, String playerId, Context context) {
        new PlayerSearchTask(this, searchKey, 1, null, playerId, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onPlayerLoaded(String playerId) {

    }

    /**
     * Logs the message under the key "err_chat_search_player".
     */
    @Override
    public void onPlayerSaved(String msg, Context context) {
        ChessAppUtils.logDisappointment(context, "err_chat_search_player", msg);
    }

    /**
     * Null or empty results reach the view as an empty list.
     */
    @Override
    public void onPlayersLoaded(List<Player> list) {
        publishSearchResults(list);


    }

    @Override
    public void onError(String error) {

    }

    /**
     * Uses the same mapping as publishOpponents but sends the result to showSearchResults.
     */
    void publishSearchResults(List<Player>opponentList) {
        List<OnlinePlayer> items = new ArrayList<>();
        if (opponentList != null) {
            for (Player opponent : opponentList) {
                OnlinePlayer item = new OnlinePlayer();
                int status =  FriendListFragment2.findFriendStatus(opponent.getPlayerId(),friends);
                bindPlayerStatus(item, opponent.getPlayerId());
                item.setPlayer(opponent);
                item.setFriendStatus(status);
                item.setElo(opponent.getElo());
                items.add(item);
            }
        }
        view.showSearchResults(items);
    }

    /**
     * Caches the online players for later mapping. Items that were already published keep their
     * old status until the next publish.
     */
    @Override
    public void onPlayersUpdated(List<Player> players) {
        this.players = players;
    }

}
