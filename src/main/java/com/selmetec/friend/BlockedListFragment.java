/*
 * Shows the players the current user has blocked. The presenter is created in onCreate, the views
 * are found in onCreateView and the recycler is configured in onActivityCreated. The presenter
 * then listens from onStart to onStop and pushes either a list or the empty state back. Adapter
 * callbacks open a profile or send an unblock request through FriendRepository, and the answer is
 * reported as a toast.
 */
package com.selmetec.friend;

import android.content.Context;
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

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.profile.OpponentProfileFragment;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.List;

public class BlockedListFragment extends Fragment implements BlockedListPresenter.BlockedListView, BlockedListAdapter.BlockedListActions {
    private Player currentPlayer;
    private BlockedListPresenter presenter;
    private RecyclerView blockedRecycler;
    private ProgressBar progressBar;
    private BlockedListAdapter adapter;
    private LinearLayout placeholder;

    /**
     * The presenter calls this whenever the rebuilt list is non-empty. Each call makes a new
     * adapter instead of updating the old one.
     */
    @Override
    public void showList(List<FriendItem> list) {
        progressBar.setVisibility(View.GONE);
        placeholder.setVisibility(View.GONE);
        blockedRecycler.setVisibility(View.VISIBLE);
        adapter = new BlockedListAdapter(this, list, getContext());
        blockedRecycler.setAdapter(adapter);
    }

    /**
     * Hides both the spinner and the list so only the placeholder remains.
     */
    @Override
    public void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        blockedRecycler.setVisibility(View.GONE);
        placeholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getContext();

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                context, R.anim.layout_aniamtion_fall_down);
        blockedRecycler.setLayoutAnimation(animation);

        // Without a layout manager the RecyclerView lays out no rows.
        blockedRecycler.setLayoutManager(new LinearLayoutManager(context));

        presenter.onAttachContext(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        currentPlayer = ChessAppUtils.loadPlayer(context);

        presenter = new BlockedListPresenter();
        // The presenter is attached here, before the views exist. Its view callbacks only start
        // after startListening in onStart, by which time onCreateView has set the views.
        presenter.attach(this, context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.blockedlist_layout, container, false);

        blockedRecycler = content.findViewById(R.id.pendingview);
        placeholder = content.findViewById(R.id.placeholder);
        progressBar = content.findViewById(R.id.progressbar);

        return content;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listening is tied to the visible period, so updates stop in onStop.
        presenter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.stopListening();
    }

    @Override
    public void onProfileClick(Player player) {
        logAction("profile");

        OpponentProfileFragment opponentFragment = OpponentProfileFragment.newInstance(
                player.getPlayerId(), null, player.getUserType());
        // Replacing content_main and adding to the back stack lets back return to this list.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_main, opponentFragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onUnblockClick(String playerId, String name) {
        logAction("unblock");

        // Both callback paths below hide this progress bar again through showError, while the
        // fragment is still attached.
        progressBar.setVisibility(View.VISIBLE);

        // The current player is the one lifting the block. playerId and name identify the blocked
        // player.
        FriendRepository.getInstance().unblockFriend(
                currentPlayer.getPlayerId(), playerId, name,
                new FriendCallback() {
                    @Override
                    public void onFriendsLoaded(List<Friend> friends) {
                    }

                    @Override
                    public void onRequestAccepted() {
                        // Success also goes through showError, only with a different message. A
                        // fragment that was left (detached) before the answer shows nothing.
                        if (getActivity() != null)
                            showError(getString(R.string.user_unblocked));
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        // Same detached-fragment guard as the success path.
                        if (getActivity() != null)
                            showError(getString(R.string.error));

                    }
                }, getContext()
        );
    }

    /**
     * Posts to the UI thread because the repository callback may arrive on another thread. It
     * hides the spinner and shows the message as a short toast. getActivity() must be non-null,
     * which both callers check first.
     */
    private void showError(final String errorMessage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), errorMessage,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records a UI action under the "blockedlist" label.
     */
    private void logAction(String action) {
        ChessAppUtils.logUiAction(getContext(), "blockedlist", action);
    }
}
