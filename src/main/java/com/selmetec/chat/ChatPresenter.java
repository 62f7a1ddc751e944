/*
 * Presenter for the chat screen between the local player and one opponent. init stores the context
 * and challenge, loads the current player, decides which seat is the opponent and asks BlockApi
 * for the block list; the reply arrives in onReported and switches the view between blocked and
 * unblocked. onChatOpened starts conversation and online-status watching, plus challenge listening
 * in challenge mode, so pending challenges collect in a list that handleRequest, declineRequest
 * and deleteFriendRequest search by id. Friend, block and report choices from a result screen go
 * to FriendRepository and BlockApi, with feedback through ChatView. init must run first, since the
 * other methods read currentPlayer, opponent and context.
 */
package com.selmetec.chat;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.blockuser.BlockApi;
import com.selmetec.blockuser.ReportCallback;
import com.selmetec.challenge.ChallengeListener;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendRepository;
import com.selmetec.online.OnlinePlayerListener;
import com.selmetec.online.OnlinePlayerManager;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter implements ChallengeListener, ReportCallback {

    /**
     * Gathers "positive" or "negative" outcomes of the block, report and unblock prompts; they are
     * logged as the "chat" event's params when the chat closes.
     */
    HashMap<String, Object> trackingParams = new HashMap<>();
    public LocalChallenge challenge;
    private ChatView view;
    public LocalPlayer opponent;
    public String myPhotoUrl;
    public String opponentPhotoUrl;
    public Player currentPlayer;
    private Context context;
    private boolean isChallengeMode;
    /**
     * Holds the last non-empty pending-challenge list delivered to onPendingChallengesChanged,
     * which findChallenge searches.
     */
    private List<Challenge> challenges = new ArrayList<Challenge>();


    public ChatPresenter(ChatView view) {
        this.view = view;
    }


    /**
     * A linear search by challenge id; it returns null when the list is empty or no id matches.
     */
    private Challenge findChallenge(String challengeId) {
        Challenge ch = null;
        if (challenges.size() > 0) {
            for (int i = 0; i < challenges.size(); i++) {
                ch = challenges.get(i);
                if (ch.getChallengeId().equals(challengeId)) {
                    return ch;
                }
            }
        }
        return null;
    }

    private void hideProgress() {
        view.setLoading(false);
    }

    /**
     * Returns true as soon as any entry equals the opponent's player id. Entries are cast to
     * String, so a non-string entry throws ClassCastException.
     */
    private boolean containsLocalPlayer(JSONArray users) throws JSONException {
        boolean blocked = false;
        for (int i = 0; i < users.length(); i++) {
            String id = (String) users.get(i);
            if (opponent.playerId.equals(id)) {
                return true;
            }
        }
        return blocked;
    }

    /**
     * Reloads currentPlayer from storage on every call, and setupOpponent relies on that side
     * effect to fill the field before init passes its id to BlockApi.
     */
    private boolean isPlayerOne() {
        currentPlayer = ChessAppUtils.loadPlayer(context);
        return challenge.p1.playerId.equals(currentPlayer.getPlayerId());
    }


    /**
     * Removes every "-", "+", ".", "^", ":" and "," from the name.
     */
    private String stripSymbols(String name) {
        return name.replaceAll("[-+.^:,]", "");
    }


    private void addFriend(LocalPlayer player) {

        FriendRepository friendRepository = FriendRepository.getInstance();
        friendRepository.acceptRequest(currentPlayer.getPlayerId(), player.playerId, player.displayName, new FriendCallback() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {

            }

            @Override
            public void onRequestAccepted() {

            }

            @Override
            public void onError(ErrorResponse error) {
                view.showToast(error.getMessage());
            }
        }, context);
    }

    private void sendFriendRequest(LocalPlayer player) {
        FriendRepository friendRepository = FriendRepository.getInstance();
        friendRepository.addFriend(currentPlayer.getPlayerId(), player.playerId, player.displayName, new FriendCallback() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {

            }

            @Override
            public void onRequestAccepted() {
                view.showToast(context.getString(R.string.friend_request_sent));
            }

            @Override
            public void onError(ErrorResponse error) {
                view.showToast(error.getMessage());
            }
        }, context);
    }

    private void validateUserNames(String chatId) {
        if (challenge.p1.userName != null && challenge.p2.userName != null) {
            String uname1 = stripSymbols(challenge.p1.userName);
            String uname2 = stripSymbols(challenge.p2.userName);
            // The hashes are computed but not used; the chat id is left unchanged.
            uname1.hashCode();
            uname2.hashCode();
        }
    }


    /**
     * Whichever seat the current player holds, the other seat becomes the opponent, and both photo
     * URLs are recorded from the matching seats.
     */
    private void setupOpponent() {
        logEvent("A", "__", "setOppChatview");
        if (isPlayerOne()) {
            opponent = challenge.p2;
            myPhotoUrl = challenge.p1.photoUrl;
            opponentPhotoUrl = opponent.photoUrl;
        } else {
            opponent = challenge.p1;
            myPhotoUrl = challenge.p2.photoUrl;
            opponentPhotoUrl = opponent.photoUrl;

        }
    }

    /**
     * Sends the same "ChatFG "-prefixed text to both ErrorLog2 and ChessAppUtils.logError.
     */
    private void logEvent(String eventLevel, String event, String details) {
        String err = "ChatFG " + details;
        ErrorLog2.getInstance().logEntry(eventLevel, event, err);
        ChessAppUtils.logError(err);
    }

    /**
     * The player's online status is updated on every call, but an empty list changes only that
     * status and shows no challenge.
     */
    @Override
    public void onActiveChallengesChanged(List<Challenge> challenges) {
        Integer chcount = 1; //no active challenge
        if (challenges.size() > 0) {
            chcount = 2; // challenge is running
        }
        OnlinePlayerManager.getInstance().setPlayerStatus(currentPlayer.getPlayerId(), chcount);
        showFirstChallenge(challenges);

    }

    @Override
    public void onPendingChallengesChanged(List<Challenge> challenges) {
        // An empty update is ignored, so the previous list stays searchable by findChallenge.
        if (challenges.size() > 0) {
            this.challenges = challenges;
        }
    }

    /**
     * Sets the game state to status 2, records on P2 whether a BLE GATT connection is up (1) or
     * not (2), readies the clock if there is one, then hands the challenge to the view with action
     * 1.
     */
    public void startChallenge(Challenge challenge) {
        challenge.getGameState().setStatus(2);
        if(BleConnectionManager.getInstance()!=null && BleConnectionManager.getInstance().isGattConnected()) {
            challenge.getP2().setIsWithSqf(1);
        }else {
            challenge.getP2().setIsWithSqf(2);
        }
        if (challenge.getClock() != null) {
            challenge.getClock().setClockReady(1);
        }
        view.onChallengeAction(challenge, 1);
    }

    @Override
    public void onReported(String jsonStr) {
        // Cleared first, so the in-progress state ends even when jsonStr is null or parsing fails.
        view.setBlockInProgress(false);
        if (jsonStr != null) {
            try {
                JSONObject joData = new JSONObject(jsonStr);
                // All four keys must be present; a missing one throws JSONException, which is
                // caught and printed, leaving the blocked state unchanged.
                JSONArray jaBlockBy = joData.getJSONArray("blockby");
                JSONArray jaBlocked = joData.getJSONArray("blocked");
                JSONArray jaReportedBy = joData.getJSONArray("reportedby");
                JSONArray jaReported = joData.getJSONArray("reported");

                if (containsLocalPlayer(jaBlockBy)) {
                    hideProgress();
                }

                if (containsLocalPlayer(jaBlocked)) {
                    view.showBlockedState();
                } else {
                    view.showUnblockedState();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For challenge types other than 5 and 10, the id is the two player ids joined smaller-first,
     * for example "42" and "17" giving "17-42", so both players derive the same id. If either id
     * is not numeric, parseLong throws and the challenge id is kept. Types 5 and 10 always keep
     * the challenge id.
     */
    public String getChatId() {
        String chatId = challenge.challengeId;
        if (challenge.challengeType != 5 && challenge.challengeType != 10) {
            String p1 = challenge.p1.playerId;
            String p2 = challenge.p2.playerId;

            try {
                if (Long.parseLong(p1) > Long.parseLong(p2)) {
                    chatId = p2 + "-" + p1;
                } else {
                    chatId = p1 + "-" + p2;
                }
            } catch (Exception e) {
                validateUserNames(chatId);
            }
        } else {
            validateUserNames(chatId);
        }
        logEvent("A", "__", " chatid = " + chatId);
        return chatId;
    }

    void trackChatScreen() {
        ChessAppUtils.logEventWithParams(context, "chat", trackingParams);
    }

    /**
     * Type 1 starts the matching pending challenge, and nothing happens if the id is unknown. Type
     * 0 accepts the opponent's friend request with callbacks that ignore every outcome. Any other
     * type does nothing.
     */
    public void handleRequest(String challengeId, int challengeType ) {
        if(challengeType==1) {
            Challenge challenge=findChallenge(challengeId);
            if(challenge!=null){
                startChallenge(challenge);
            }
        }else
        if(challengeType==0){
            FriendRepository.getInstance().acceptRequest(currentPlayer.getPlayerId(), opponent.playerId, opponent.displayName, new FriendCallback() {
                @Override
                public void onFriendsLoaded(List<Friend> friends) {

                }

                @Override
                public void onRequestAccepted() {

                }

                @Override
                public void onError(ErrorResponse error) {

                }
            }, context);
        }
    }

    /**
     * data is dereferenced for both request codes, and a missing "requesttype" defaults to 0,
     * which matches no branch. Block and unblock update FriendRepository, then call BlockApi with
     * this as the callback, so onReported later clears the in-progress flag.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {//positive request
            LocalPlayer player = data.getParcelableExtra("player");
            final int requestType = data.getIntExtra("requesttype", 0);
            if (requestType == 2) { ///send friend request
                sendFriendRequest(player);
            } else if (requestType == 1) {//accept friend
                addFriend(player);
            } else if (requestType == 5) { //block by user
                trackingParams.put("block", "positive");
                view.setBlockInProgress(true);
                FriendRepository.getInstance().removeFriend(currentPlayer.getPlayerId(), opponent.playerId, opponent.displayName, null, context);
                BlockApi.getInstance().blockUser(currentPlayer.getPlayerId(), opponent.playerId, this);
            } else if (requestType == 6) {  ////complain user
                trackingParams.put("report", "positive");
                view.showReportDialog(opponent,currentPlayer.getPlayerId());
            } else if (requestType == 7) {  ////unblock user
                trackingParams.put("unblock", "positive");
                view.setBlockInProgress(true);
                FriendRepository.getInstance().unblockFriend(currentPlayer.getPlayerId(), opponent.playerId, opponent.displayName, null, context);
                BlockApi.getInstance().unblockUser(currentPlayer.getPlayerId(), opponent.playerId, this);
            }
        } else if (requestCode == 2) { //negative request
            final int requestType = data.getIntExtra("requesttype", 0);
            if (requestType == 5) { //block by user
                trackingParams.put("block", "negative");
            } else if (requestType == 6) {  ////complain user
                trackingParams.put("report", "negative");
            } else if (requestType == 7) {  ////unblock user
                trackingParams.put("unblock", "negative");
            }
        }
    }

    /**
     * The order matters: context and challenge must be set before setupOpponent loads
     * currentPlayer, and fetchBlockList needs that player's id.
     */
    public void init(Context context, LocalChallenge challenge,boolean isChallengeMode) {
        this.context = context;
        this.challenge = challenge;
        this.isChallengeMode=isChallengeMode;
        setupOpponent();
        BlockApi.getInstance().fetchBlockList(currentPlayer.getPlayerId(), this);
    }

    /**
     * A challenge is declined by passing status 9 to updateChallengeStatus; a friend request is
     * declined by blocking the opponent through FriendRepository.
     */
    public void declineRequest(String challengeId, int challengeType) {
        if(challengeType==1) {
            Challenge challenge=findChallenge(challengeId);
            if(challenge!=null){
                updateChallengeStatus(challenge, 9);
            }
        }else
        if(challengeType==0){
            FriendRepository.getInstance().blockFriend(currentPlayer.getPlayerId(), opponent.playerId, opponent.displayName, new FriendCallback() {
                @Override
                public void onFriendsLoaded(List<Friend> friends) {

                }

                @Override
                public void onRequestAccepted() {

                }

                @Override
                public void onError(ErrorResponse error) {

                }
            }, context);
        }
    }

    /**
     * A challenge is deleted with status 12. A friend request is cancelled, and the confirmation
     * toast comes from onFriendsLoaded, not onRequestAccepted.
     */
    public void deleteFriendRequest(String challengeId, int challengeType) {
        if(challengeType==1) {
            Challenge challenge=findChallenge(challengeId);
            if(challenge!=null){
                updateChallengeStatus(challenge, 12);
            }
        }else
        if(challengeType==0){
            FriendRepository.getInstance().cancelRequest(currentPlayer.getPlayerId(), opponent.playerId, opponent.displayName, new FriendCallback() {
                @Override
                public void onFriendsLoaded(List<Friend> friends) {
                    view.showToast(context.getString(R.string.friend_request_deleted));
                }

                @Override
                public void onRequestAccepted() {

                }

                @Override
                public void onError(ErrorResponse error) {

                }
            }, context);
        }
    }

    /**
     * Challenge listening starts only in challenge mode, yet online-player watching always starts.
     * It copies the status of the first player whose id matches the opponent onto the opponent
     * object in place.
     */
    public void onChatOpened() {
        ConversationManager.getInstance().start(currentPlayer);
        ChessAppUtils.saveBooleanPreference("isswipetochatlayoutshown",true,context);
        if(isChallengeMode) {
            ChallengeManager2.getInstance().startListening(currentPlayer.getPlayerId(), context, this);
        }
        OnlinePlayerManager.getInstance().watchOnlinePlayers(new OnlinePlayerListener() {
            @Override
            public void onPlayersUpdated(List<Player> players) {
                for (Player player : players) {
                    if (opponent.playerId.equals(player.getPlayerId())) {
                        opponent.status=player.getStatus();
                        break;
                    }
                }
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onStatusChanged(Integer status) {

            }
        });
    }

    /**
     * Tracking is logged before listening stops, and stopListening runs even when challenge mode
     * never started it.
     */
    public void onChatClosed() {
        trackChatScreen();
        ChallengeManager2.getInstance().stopListening();
    }

    /**
     * The view is told first. For challenge type 2, the stored active game is then cleared for P1
     * and, when P2 and its id are present, for P2 too.
     */
    public void updateChallengeStatus(Challenge challenge, int status) {
        view.onChallengeAction(challenge, status);
        if (challenge.getChallengeType() == 2) {
            OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP1().getPlayerId());
            if (challenge.getP2() != null && challenge.getP2().getPlayerId() != null) {
                OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP2().getPlayerId());
            }
        }
    }

    /**
     * Does nothing when context is null; otherwise it sends an app-local broadcast that carries
     * the text under the "message" extra.
     */
    void broadcast(String action, String message, Context context) {
        if (context != null) {
            Intent intent = new Intent(action);
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    /**
     * Only the first challenge in the list is shown, and an empty list leaves the view untouched.
     */
    public void showFirstChallenge(List<Challenge> challenges) {
        if (challenges.size() > 0) {
            Challenge firstChallenge = challenges.get(0);
            view.showChallengeDetails(firstChallenge, currentPlayer);
        }
    }
}
