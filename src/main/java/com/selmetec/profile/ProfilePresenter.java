/*
 * Presents another player's profile: startSession logs a "userprofile" event, creates an
 * OpponentProfileLoader and picks one lookup by userType, and the loader reports back through the
 * Callback methods, which push results into ProfileView. Friend state comes separately from
 * FriendRepository, which resume subscribes to and stopSession unsubscribes from. onUserLoaded and
 * onFriendsLoaded share friendStatus and dataLoaded, so the friend buttons are refreshed whichever
 * of the two arrives last. startSession must run before stopSession, and a user must have loaded
 * before acceptFriendRequest or rejectFriendRequest, since both read currentUser.
 */
package com.selmetec.profile;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.pojo.GameCount;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ui.ChallengeSettingsDialog;
import com.dorvinex.chessapp.ui.GameHistoryFragment;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendRepository;
import com.selmetec.friend.FriendStatus;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.HashMap;
import java.util.List;

public class ProfilePresenter implements OpponentProfileLoader.Callback, FriendCallback {

    private final ProfileView view;
    private final Context context;

    private OpponentProfileLoader loader;
    private final String playerId;
    private final int userType;
    private final String gameId;
    /**
     * Null until onUserLoaded receives a non-null user; the friend-request methods dereference it
     * without a check.
     */
    public User currentUser;
    /**
     * Stays null until a user loads; showPlayerStats falls back to a played count of 0 and resume
     * skips re-showing stats while it is null.
     */
    private GameCount gameCount;
    /**
     * Set by onUserLoaded; until then onFriendsLoaded only records the status and leaves the
     * buttons alone.
     */
    private boolean dataLoaded;
    /**
     * -1 matches no FriendStatus ordinal, so it selects the add-friend branch of
     * updateFriendActions.
     */
    private int friendStatus = -1;
    /**
     * Filled by onRatingLoaded with the same value passed to showPlayerCount.
     */
    int playerCount;

    public ProfilePresenter(ProfileView view,
                            String playerId,
                            String gameId,
                            int userType,
                            Context context) {
        this.view = view;
        this.playerId = playerId;
        this.gameId=gameId;
        this.userType=userType;
        this.context=context;
    }

    @Override
    public void onUserLoaded(User info) {
        // A null user is ignored, which also leaves dataLoaded false.
        if (info == null) return;
        currentUser = info;
        gameCount = ChessAppUtils.toGameCount(info.getStats());
        view.showUserStats(info, gameCount);
        // Only user type 1 refreshes the friend buttons here, but dataLoaded is set for every
        // type, so a later friend list still refreshes them through onFriendsLoaded.
        if(info.getPlayerinfo().getUserType() == 1)
            updateFriendActions();
        dataLoaded=true;
    }

    @Override
    public void onError(ErrorResponse error) {

    }


    /**
     * Pending disables the friend button and accepted enables it; the add-friend case leaves the
     * enabled state as it was.
     */
    private void updateFriendActions() {

        if (friendStatus == FriendStatus.PENDING.ordinal()) {
            view.showPendingRequest();
            view.setFriendButtonEnabled(false);
        }
        else if (friendStatus==FriendStatus.ACCEPTED.ordinal()) {
            view.showAcceptedFriend();
            view.setFriendButtonEnabled(true);
        }
        else {
            view.showAddFriend();
        }
    }

    @Override
    public void onFriendsLoaded(List<Friend> friends) {

        // Resetting first means a player missing from the new list falls back to the add-friend
        // state instead of keeping an old status.
        friendStatus = -1; // reset

        // Entries without a player are skipped; if the player appears more than once, the last
        // entry's status wins.
        for (Friend f : friends) {
            if (f.getPlayer() == null) continue;

            if (f.getPlayer().getPlayerId().equals(playerId)) {
                friendStatus = f.getFriendStatus();
            }
        }

        // A list that arrives before the user is stored in friendStatus and applied when
        // onUserLoaded runs.
        if(dataLoaded)
            updateFriendActions();
    }

    @Override
    public void onRequestAccepted() {

    }

    @Override
    public void onChallengesLoaded(List<Challenge> challenges) {
        // The last challenge whose P1 is the viewed player is shown; earlier matches are
        // overwritten, and no match shows the empty challenge state.
        LocalChallenge current = null;
        for (Challenge challenge : challenges) {
            if (challenge.getP1().getPlayerId().equals(playerId)) {
                current = ChallengeHelper.createLocalChallenge(challenge);
            }
        }
        if (current != null) {
            view.showChallenge(current);
        }
        else
            view.showNoChallenge();
    }

    @Override
    public void onLoadCancelled() {
        view.showEmpty();
    }

    @Override
    public void onRatingLoaded(Integer rating) {
        this.playerCount=rating;
        view.showPlayerCount(rating);
    }

    public void acceptChallenge(Fragment fragment,
                                FragmentManager fragmentManager,
                                LocalChallenge localChallenge) {
        // The challenge is rebuilt from the local copy, its game status and P2's isWithSqf are set
        // (1 with a connected GATT link, 2 otherwise), the clock is marked ready if present, and
        // it is passed on with code 1.
        Challenge challenge = ChallengeUtils.toChallenge(localChallenge);

        challenge.getGameState().setStatus(2);

        // getInstance may return null, which the next check treats like a disconnected link.
        BleConnectionManager mgr = BleConnectionManager.getInstance();

        if(mgr!=null&&BleConnectionManager.getInstance().isGattConnected())
            challenge.getP2().setIsWithSqf(1);
        else
            challenge.getP2().setIsWithSqf(2);

        if(challenge.getClock()!=null)
            challenge.getClock().setClockReady(1);
        // The controller is chosen by challenge type; the cast requires the fragment to be hosted
        // in an AppCompatActivity.
        ControllerFactory.createController(challenge.getChallengeType() , fragment.getContext()).handleChallengeInvitation(challenge,  1, (AppCompatActivity) fragment.getActivity());

        // The profile screen is popped only after the invitation has been handed to the
        // controller.
        fragmentManager.popBackStack();
    }

    public void declineChallenge(Fragment fragment,
                                 FragmentManager fragmentManager,
                                 LocalChallenge localChallenge) {
        Challenge challenge = ChallengeUtils.toChallenge(localChallenge);

        // Declining passes code 9 and then clears the active game for P1 and, when known, P2.
        ControllerFactory.createController(challenge.getChallengeType() , fragment.getContext()).handleChallengeInvitation(challenge,  9, (AppCompatActivity) fragment.getActivity());

        // Clear the active game for both players
        OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP1().getPlayerId());

        // P2 or its id may be missing, so only P1 is cleared unconditionally.
        if (challenge.getP2() != null && challenge.getP2().getPlayerId() != null) {
            OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP2().getPlayerId());
        }

        fragmentManager.popBackStack();
    }

    public void acceptFriendRequest() {

        // Results go to this anonymous callback, not the presenter, so accepting shows a toast but
        // does not itself refresh friendStatus or the buttons.
        FriendRepository.getInstance().acceptRequest(
                gameId,
                playerId,
                currentUser.getPlayerinfo().getDisplayName(),
                new FriendCallback() {
                    @Override
                    public void onFriendsLoaded(List<Friend> friends) {}

                    @Override
                    public void onRequestAccepted() {
                        view.showToast("Request accepted");
                    }

                    @Override
                    public void onError(ErrorResponse err) {
                        view.showToast("Accept failed");
                    }
                },
                context
        );
    }

    public void rejectFriendRequest() {
        // Rejection is sent as blockFriend; the callback's onRequestAccepted is the success signal
        // and shows the rejected message.
        FriendRepository.getInstance().blockFriend(
                gameId,
                playerId,
                currentUser.getPlayerinfo().getDisplayName(),
                new FriendCallback() {
                    @Override
                    public void onFriendsLoaded(List<Friend> friends) {}

                    @Override
                    public void onRequestAccepted() {
                        view.showToast(context.getString(R.string.friend_request_rejected));
                    }

                    @Override
                    public void onError(ErrorResponse err) {
                        view.showToast(context.getString(R.string.error));
                    }
                },
                context
        );
    }

    public User getUser() {
        return currentUser;
    }

    public void showPlayerStats(FragmentActivity activity, String avatarUrl,User user) {
        // The played count is 0 when no stats have loaded; the display name is passed through
        // formatName before the fragment is built.
        GameHistoryFragment fragment = GameHistoryFragment.newInstance((gameCount==null? 0: gameCount.playedCnt), avatarUrl, ChessAppUtils.formatName(user.getPlayerinfo().getDisplayName(),false),true,false);
        // Replacing content_main with a back-stack entry lets Back return to this profile.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, GameHistoryFragment.class.getSimpleName()).addToBackStack(null).commit();

    }

    public void startSession() {
        // The loader exists only from here on; stopSession dereferences it, so it must follow this
        // call.
        loader = new OpponentProfileLoader(this, playerId, gameId);
        openUserProfile(playerId,String.valueOf(userType),context);

        // userType 3 searches the Lichess player, 2 uses searchPlayer, and any other value runs
        // the loader's start.
        if(userType==3)
            loader.searchLichessPlayer(playerId,context);
        else if(userType==2)
            loader.searchPlayer(playerId);
        else
            loader.start(context);
    }

    public void stopSession() {
        loader.stop();
        // Ends the friend subscription opened in resume.
        FriendRepository.getInstance().stopListening();
    }

    public void resume(Context context) {
        // Cached stats are shown again on return without waiting for a new load; nothing is shown
        // until both user and counts exist.
        if(view!=null&&currentUser!=null&&gameCount!=null)
            view.showUserStats(currentUser,gameCount);

         // The presenter itself is the listener, so every friend update goes through
         // onFriendsLoaded.
         FriendRepository.getInstance().listenFriends(
                gameId,
                this
        );

    }

    public void openChat(AppCompatActivity activity, Player sender,Player receiver,int chatType){

        // The receiver is changed in place to carry chatType before the chat challenge is built
        // from it.
        receiver.setStatus(chatType);

       activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_main, ChatFragment.newInstance(ConversationManager.buildChallenge(sender,receiver),65,true))
                .addToBackStack(null)
                .commit();

    }

    private void openUserProfile(String playerId,String userType,Context context) {
        // userType is logged as its decimal string, for example 3 becomes "3".
        HashMap<String,Object> map = new HashMap<>();
        map.put("playerid",playerId);
        map.put("usertype",userType);
        ChessAppUtils.logEventWithParams(context,"userprofile",map);
    }

    public void showFriendChat(OpponentProfileFragment opponentProfileFragment, boolean isBot, User user){
        // Type 2 users get the view's friend chat; any other type gets the challenge settings
        // dialog in the fragment's child manager.
        if(user.getPlayerinfo().getUserType()==2) {
            view.showFriendChat(user);
        }
        else {
            ChallengeSettingsDialog
                    .newInstance(
                            user.getPlayerinfo(),
                            opponentProfileFragment.getResources().getString(R.string.game_settings),
                            opponentProfileFragment.getResources().getString(R.string.lets_selmetec))
                    .show(opponentProfileFragment.getChildFragmentManager(), "dialog");

        }
    }

    public void closeView(){
        view.dismissProgress();
    }

    /**
     * Screen contract the presenter drives; each method maps to one outcome of loading, challenges
     * or friend state.
     */
    public interface ProfileView {

        void showUserStats(User info,GameCount count);

        void showChallenge(LocalChallenge challenge);

        void showNoChallenge();

        void showEmpty();

        void showPlayerCount(Integer rating);

        void showPendingRequest();
        void showAcceptedFriend();
        void showAddFriend();

        void setFriendButtonEnabled(boolean enabled);

        void showToast(String text);

        void showFriendChat(User user);

        void dismissProgress();

    }

}
