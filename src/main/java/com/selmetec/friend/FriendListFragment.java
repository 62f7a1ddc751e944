/*
 * Shows the signed-in player's friends in a RecyclerView and routes each row action to a dialog, a
 * chat screen, a profile screen or a repository call. onCreate builds a FriendListPresenter and
 * attaches this fragment as its view, and onStart and onStop start and stop the presenter's
 * listening. The presenter answers through showFriends, showEmpty and openChat. A challenge goes
 * from onPlayerSelected to a settings dialog and, once onCreateChallenge is called, to the
 * presenter, which ends by calling openChat and so opens the chat. The progress bar is shown
 * before each remote action and hidden when its result or message arrives.
 */
package com.selmetec.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.ChallengeSettingsDialog;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.ui.conversation.FriendSearchFragment;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ChallengeChoiceDialog;
import com.selmetec.PlayerActionListener;
import com.selmetec.UserActionDialog;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.profile.OpponentProfileFragment;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.List;

public class FriendListFragment extends Fragment implements FriendListPresenter.FriendListView,
        PlayerActionListener, ChallengeCreateListener, View.OnClickListener, ChallengeChoiceDialog.ChallengeChoiceListener {

    /**
     * Created in onCreate, so every later lifecycle method and callback relies on onCreate having
     * run first.
     */
    private FriendListPresenter presenter;
    private RecyclerView friendsRecycler;
    private FriendListAdapter adapter;
    private LinearLayout placeholder;
    /**
     * Loaded once in onCreate; its player id is the owner id for every friend request, removal and
     * challenge started from this screen.
     */
    private Player currentPlayer;
    private ImageView addButton;
    /**
     * Shown before remote work and hidden again by showFriends, showEmpty, showMessage, the
     * pending-challenge callback or onActivityResult.
     */
    private ProgressBar progressBar;
    private Player selectedPlayer;

    private void logAction(String action) {
        ChessAppUtils.logUiAction(getContext(), "friendlist", action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player must be loaded before attachView, because the presenter keeps it for its
        // repository and status calls.
        currentPlayer = ChessAppUtils.loadPlayer(getContext());
        presenter = new FriendListPresenter();
        presenter.attachView(this, currentPlayer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friendlist_layout, container, false);
        friendsRecycler = (RecyclerView) view.findViewById(R.id.friendview);
        placeholder = (LinearLayout) view.findViewById(R.id.placeholder);
        // The placeholder and the first add button stay hidden until the presenter reports, and
        // showFriends or showEmpty then decides which of them appears.
        placeholder.setVisibility(View.GONE);
        addButton = (ImageView) view.findViewById(R.id.addfriendone);
        View addButtonTwo = (ImageView) view.findViewById(R.id.addfriendtwo);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        addButton.setVisibility(View.GONE);
        // Both add buttons share onClick, which opens the friend search for either id.
        addButtonTwo.setOnClickListener(this);
        addButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_aniamtion_fall_down);
        // The fall-down animation is set once here and applies to the rows laid out after each new
        // adapter.
        friendsRecycler.setLayoutAnimation(animationController);
        friendsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        presenter.attachContext(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening runs only between onStart and onStop, so the list stops updating while the
        // fragment is not started.
        presenter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stopListening();
    }

    @Override
    public void showFriends(List<FriendItem> friendItems) {
        progressBar.setVisibility(View.GONE);
        friendsRecycler.setVisibility(View.VISIBLE);
        // A new adapter is built on every call, including each filter result, so the list is
        // rebuilt from the given items rather than updated in place; the fragment itself is handed
        // to the adapter.
        adapter = new FriendListAdapter(this, friendItems, getContext());
        friendsRecycler.setAdapter(adapter);
        placeholder.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        progressBar.setVisibility(View.GONE);
        friendsRecycler.setVisibility(View.GONE);
        placeholder.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerSelected(Player selectedPlayer) {
        logAction("challenge");
        // With a challenge already active, the user picks what to do with it instead of creating a
        // second one. The progress bar shown here is hidden once the pending challenge is selected.
        if (ChallengeManager2.getInstance().hasActiveChallenge()) {
            progressBar.setVisibility(View.VISIBLE);
            ChallengeManager2.getInstance().selectPendingChallenge(currentPlayer, getContext(), new ChallengeManager2.ChallengeSelectionCallback() {
                @Override
                public void onChallengeSelected(Challenge challenge) {
                    // The player is kept on the fragment only once the pending challenge is known,
                    // right before the choice dialog opens.
                    FriendListFragment.this.selectedPlayer = selectedPlayer;
                    progressBar.setVisibility(View.GONE);
                    ChallengeChoiceDialog.newInstance(challenge, selectedPlayer, FriendListFragment.this, true).show(getChildFragmentManager(), "enddialog");
                }
            });
        } else {
            // Without an active challenge the user first picks game settings, and the chosen
            // values arrive through onCreateChallenge below.
            ChallengeSettingsDialog challengeSettingsDialog =
                    ChallengeSettingsDialog.newInstance(selectedPlayer, getResources().getString(R.string.game_settings), getResources().getString(R.string.lets_selmetec));
            challengeSettingsDialog.show(getChildFragmentManager(), "dialog");
        }
    }

    @Override
    public void onPlayerChallenged(Player selectedPlayer) {
    }

    @Override
    public void onPlayerInvited(Player selectedPlayer) {
        // Opens the chat with a challenge message built from both players; the back stack entry
        // lets Back return to the list, and getActivity must be non-null here.
        ChatFragment chatFragment = ChatFragment.newInstance(ConversationManager.buildChallenge(currentPlayer, selectedPlayer), 65, true);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, chatFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPlayerRemoved(Player user) {
        // The bar stays up while the confirmation dialog is open and is hidden in
        // onActivityResult; onDismissed leaves it as it is.
        progressBar.setVisibility(View.VISIBLE);
        String displayName = ChessAppUtils.formatName(user.getDisplayName(), false);
        String message = getString(R.string.remove_friend_text, displayName);
        UserActionDialog userActionDialog =
                UserActionDialog.newInstance(ChallengeHelper.createLocalPlayer(user), message, null, 4, 0, R.string.yes_please, R.string.not_now);
        userActionDialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onCreateChallenge(Player p2, int minsPerSide, int incrementInSeconds, int moveLimitInSeconds, boolean mainTimerEnabled, boolean incomingTimerEnabled, boolean sideSelectEnabled,
                                  int reservedTimeInSeconds, Integer gameVariant, Integer themeId) {
        // P1 is rebuilt from stored data rather than taken from currentPlayer. The presenter then
        // marks the current player with status 2, creates the challenge through the controller for
        // p2's user type and opens the chat.
        Player p1 = ChallengeHelper.prepareP1Info(getContext());
        presenter.startChallenge(p1, p2, minsPerSide, incrementInSeconds, moveLimitInSeconds, mainTimerEnabled, incomingTimerEnabled,
                sideSelectEnabled, reservedTimeInSeconds, gameVariant, themeId, (AppCompatActivity) getActivity(), getContext());
    }

    @Override
    public void onAccept(Challenge challenge) {
        // Accepting hands the pending challenge to ChallengeManager2, which starts it with this
        // activity.
        ChallengeManager2.getInstance().startChallenge(challenge, getContext(), (AppCompatActivity) getActivity());
    }

    @Override
    public void onReject(Challenge challenge, Player player) {
        // The controller is picked by the challenge's type and handles the invitation with code 9
        // before any active-game cleanup runs.
        ControllerFactory.createController(challenge.getChallengeType(), getContext()).
                handleChallengeInvitation(challenge, 9, (AppCompatActivity) getActivity());
        // type 2: online challenge, clear the active game of both players
        if (challenge.getChallengeType().intValue() == 2) {
            // P1's id is used without a null check, while a missing P2 or P2 id simply skips the
            // second clear.
            OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP1().getPlayerId());
            if (challenge.getP2() != null && challenge.getP2().getPlayerId() != null) {
                OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP2().getPlayerId());
            }
        }
    }

    @Override
    public void onPlayerDeclined(Player selectedPlayer) {
        progressBar.setVisibility(View.VISIBLE);
        // Sends a friend request to the selected player through addFriend; either callback ends in
        // showMessage, which also hides the progress bar.
        FriendRepository.getInstance().addFriend(
                currentPlayer.getPlayerId(),
                selectedPlayer.getPlayerId(),
                selectedPlayer.getDisplayName(),
                new FriendCallback() {
                    @Override
                    public void onFriendsLoaded(List<Friend> friends) {

                    }

                    @Override
                    public void onRequestAccepted() {
                        showMessage(getString(R.string.friend_request_sent));
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        showMessage(getString(R.string.error));
                    }
                },
                getContext()
        );
    }

    @Override
    public void openChat(Player playerInvited) {
        // Reached from the presenter right after a challenge is created, so the chat opens with
        // the challenged player.
        onPlayerInvited(playerInvited);
    }

    public void showMessage(String message) {
        logAction("chat");
        final String m = message;
        // When the fragment is detached, getActivity is null and the message is dropped, which
        // leaves the progress bar as it was.
        if (getActivity() != null) {
            // Posting to the UI thread lets callbacks from any thread change the views and show
            // the toast.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), m, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onStart does not run again on a visibility change, so listening is restarted here when
        // the fragment becomes visible while already resumed; startListening re-registers with the
        // online list and refreshes.
        if (isVisibleToUser && isResumed()) {
            presenter.startListening();
        }
    }

    public void filterFriends(String query) {
        // query must be non-null. An empty string clears the filter and redraws the full accepted
        // list, while any other text, such as "an", keeps only rows whose display or full name
        // contains it.
        if (query.length() > 0) {
            presenter.filter(query);
        } else {
            presenter.refresh();
        }
    }

    @Override
    public void onChallengeAccepted(Player player, LocalChallenge localChallenge) {
        logAction("profile");
        // Opens the player's profile over the content area, with a back stack entry so Back
        // returns to the list.
        OpponentProfileFragment opponentProfileFragment = OpponentProfileFragment.newInstance(player.getPlayerId(), null, player.getUserType());
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, opponentProfileFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addfriendone:
            case R.id.addfriendtwo:
                logAction("search");
                // Replaces the list with the friend search screen and keeps the list on the back
                // stack.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, FriendSearchFragment.newInstance(false))
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // data must be non-null and carry a "player" extra, since it is read before the request
        // code is checked; the progress bar is hidden for every request code.
        LocalPlayer player = data.getParcelableExtra("player");
        progressBar.setVisibility(View.GONE);
        // With no braces the if guards only the rejectRequest call, so only request code 1 removes
        // the friend, by the pair of player ids; other codes just hide the progress bar.
        if(reqCode == 1)
        FriendRepository.getInstance().rejectRequest(
                currentPlayer.getPlayerId(),
                player.playerId,
                player.displayName,
                new FriendCallback() {
                    @Override
                    public void onFriendsLoaded(List<Friend> friends) {

                    }

                    @Override
                    public void onRequestAccepted() {
                        showMessage(getString(R.string.friend_removed_successfully));
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        showMessage("Error occured");
                    }
                },
                getContext()
        );
    }
}
