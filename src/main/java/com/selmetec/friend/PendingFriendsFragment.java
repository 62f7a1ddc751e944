package com.selmetec.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.UserActionDialog;
import com.selmetec.chess.R;
import com.selmetec.profile.OpponentProfileFragment;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.List;

/**
 * Shows incoming friend requests. The presenter pushes list, empty-state and count updates through
 * PendingFriendsView, and row taps from FriendRequestAdapter come back through
 * FriendRequestListener.
 */
public class PendingFriendsFragment extends Fragment implements PendingFriendsPresenter.PendingFriendsView, FriendRequestAdapter.FriendRequestListener {
    private ProgressBar progressBar;
    private PendingFriendsPresenter presenter;
    private LinearLayout placeholder;
    private Player player;
    private FriendRequestAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Does nothing once the fragment has no activity or context. Runs on the UI thread so any
     * callback can call it, and hides the progress bar, so every request result ends the spinner.
     */
    private void showToast(final String message) {
        if (getActivity() == null || getContext() == null)
            return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PendingFriendsFragment.this.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void savePendingAction(String type) {
        ChessAppUtils.logUiAction(getContext(), "pendinglist", type);
    }

    /**
     * The count reaches the badge only when the parent is a FriendListFragment2; under any other
     * parent it is dropped.
     */
    private void notifyParentCount(int count) {
        Fragment parent = getParentFragment();
        if (parent instanceof FriendListFragment2) {
            ((FriendListFragment2) parent).updateUnreadIndicator(count);
        }
    }

    @Override
    public void updatePendingCount(int count) {
        notifyParentCount(count);
    }

    @Override
    public void onProfileClicked(Player player) {
        savePendingAction("profile");
        OpponentProfileFragment fragment = OpponentProfileFragment.newInstance(player.getPlayerId(), null, player.getUserType());
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
    }

    public void onQueryChange(String newText) {

    }

    @Override
    public void onBlockClicked(Player player) {
        savePendingAction("block");
        String name = ChessAppUtils.formatName(player.getDisplayName(), false);
        String blockAction = getString(R.string.block_text, name);
        String blockDesc = getString(R.string.block_desc);
        // Only shows a confirmation dialog; no request is sent from this method.
        UserActionDialog dialog = UserActionDialog.newInstance(ChallengeHelper.createLocalPlayer(player), blockAction, blockDesc, 5, R.drawable.ic_block_white, R.string.yes_please, R.string.not_now);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onRejectClicked(String friendId, String friendName) {
        savePendingAction("decline");
        // Stays visible until showToast hides it, on success or on error.
        progressBar.setVisibility(View.VISIBLE);
        // Declining goes through blockFriend. Success arrives through onRequestAccepted, which
        // every FriendCallback action shares.
        FriendRepository.getInstance().blockFriend(player.getPlayerId(), friendId, friendName, new FriendCallback() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {

            }

            @Override
            public void onRequestAccepted() {
                showToast(getString(R.string.friend_request_rejected));
            }

            @Override
            public void onError(ErrorResponse error) {
                showToast(getString(R.string.error));
            }
        }, getContext());
    }

    @Override
    public void onAcceptClicked(String friendId, String friendName) {
        savePendingAction("accept");
        // Hidden again by showToast in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        FriendRepository.getInstance().acceptRequest(player.getPlayerId(), friendId, friendName, new FriendCallback() {
            @Override
            public void onFriendsLoaded(List<Friend> friends) {

            }

            @Override
            public void onRequestAccepted() {
                showToast(getString(R.string.request_accepted));
            }

            @Override
            public void onError(ErrorResponse error) {
                showToast("Request accept error");
            }
        }, getContext());
    }

    @Override
    public void showPendingList(List<FriendItem> friendItems) {
        progressBar.setVisibility(View.GONE);
        placeholder.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built for every list the presenter pushes, so the whole list is
        // replaced on each update.
        adapter = new FriendRequestAdapter(this, friendItems, getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager and animation are set here, once the view exists and before any list
        // can be shown.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_aniamtion_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        presenter.initialize(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocalPlayer playerResult = data.getParcelableExtra("player");
        // Only request code 1 triggers a removal, of the player returned in the "player" extra.
        if (requestCode == 1) {
            progressBar.setVisibility(View.VISIBLE);
            FriendRepository.getInstance().removeFriend(player.getPlayerId(), playerResult.playerId, playerResult.displayName, new FriendCallback() {
                @Override
                public void onFriendsLoaded(List<Friend> friends) {

                }

                @Override
                public void onRequestAccepted() {
                    showToast(getString(R.string.user_blocked));
                }

                @Override
                public void onError(ErrorResponse error) {
                    showToast(getString(R.string.error));
                }
            }, getContext());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once; its id is the local side of every accept, decline and removal request.
        player = ChessAppUtils.loadPlayer(getContext());
        presenter = new PendingFriendsPresenter();
        // Attached here and detached in onStop. After a stop, updates resume only when
        // setUserVisibleHint reports visible again.
        presenter.attach(this, getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pendinglist_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.pendingview);
        placeholder = (LinearLayout) view.findViewById(R.id.placeholder);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both the friend and online-player listeners, which are shared singletons.
        presenter.detach();
    }

    @Override
    public void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        placeholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Listening starts only when this page becomes visible, not when it is created or started.
        if (isVisibleToUser) {
            presenter.startUpdates();
        }
    }

}
