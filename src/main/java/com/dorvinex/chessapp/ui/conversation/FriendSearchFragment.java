/*
 * Player search screen that lists the current player's opponents and server search results, and
 * routes taps into challenges, chats, friend requests and the Lichess login. onCreate builds a
 * FriendSearchPresenter and registers this fragment as its view. onCreateView loads the current
 * player, which onActivityCreated, onStart and every search then read. Between onStart and onStop
 * the presenter keeps live listeners: opponent updates arrive in showPlayers and typed searches
 * arrive in showSearchResults. The fromConversation flag, read from the arguments, picks
 * ConversationSearchAdapter or OnlinePlayerAdapter for both lists.
 */
package com.dorvinex.chessapp.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.ChallengeSettingsDialog;
import com.dorvinex.chessapp.ui.ongoing.OnlinePlayer;
import com.dorvinex.chessapp.ui.ongoing.OnlinePlayerAdapter;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.PlayerActionListener;
import com.selmetec.UserActionDialog;
import com.selmetec.chat.ChatFragment;
import com.selmetec.chess.R;
import com.selmetec.chesscom.ui.ChessComSignOutFragment;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendRepository;
import com.selmetec.lichess.LichessLoginView;
import com.selmetec.lichess.LichessManager;
import com.selmetec.lichess.LichessUserProfileAsync;
import com.selmetec.profile.OpponentProfileFragment;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.List;

public class FriendSearchFragment extends Fragment implements View.OnClickListener, PlayerActionListener,FriendSearchPresenter.FriendSearchView,
        ChallengeCreateListener, SearchView.OnQueryTextListener, LichessLoginView.ILichessLoginListener {

    private RecyclerView recyclerView;
    private SearchView searchView;
    private ProgressBar progressBar;
    private TextView notFoundText;
    private Player currentPlayer;
    private FriendSearchPresenter presenter;
    /**
     * Set in onCreate from the "isfromconversation" argument. When true, both result lists use
     * ConversationSearchAdapter instead of OnlinePlayerAdapter.
     */
    boolean fromConversation;
    private final static String TAG = "e";
    /**
     * Shows a short toast through runOnUiThread, so it can be called from callbacks such as the
     * friend request ones. Once the fragment has no context, it does nothing.
     */
    private void showToast(final String message) {
        final Context context = getContext();
        if (context != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Closes the soft keyboard for the window that holds the given view.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public FriendSearchFragment() {

    }


    /**
     * Stores the flag under "isfromconversation" for onCreate to read. onCreate reads
     * getArguments() without a null check, so the fragment has to be created here rather than
     * through the empty constructor.
     */
    public static FriendSearchFragment newInstance(boolean fromConversation) {
        FriendSearchFragment fragment = new FriendSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("isfromconversation", fromConversation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the progress bar and asks the presenter for matches; showSearchResults hides the bar
     * again when the answer comes. currentPlayer is set in onCreateView, so this can only run once
     * the view exists.
     */
    private void searchFriends(String searchText) {
        progressBar.setVisibility(View.VISIBLE);
        presenter.searchPlayer(searchText,currentPlayer.getPlayerId(),getContext());
    }

    /**
     * Opens the game settings dialog for the chosen player as a child fragment of this one.
     */
    @Override
    public void onPlayerSelected(Player player) {
        ChallengeSettingsDialog challengeSettingsDialog = ChallengeSettingsDialog.newInstance(player, getResources().getString(R.string.game_settings), getResources().getString(R.string.lets_selmetec));
        challengeSettingsDialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Receives the live opponent list from the presenter. Unlike showSearchResults, it leaves the
     * progress bar alone. On a null or empty list it keeps the recycler view and its last adapter
     * visible and only adds notFoundText.
     */
    @Override
    public void showPlayers(List<OnlinePlayer> filteredContact) {
        recyclerView.setVisibility(View.VISIBLE);
        if(filteredContact !=null && filteredContact.size()>0){
            notFoundText.setVisibility(View.GONE);
            if (fromConversation) {
                ConversationSearchAdapter searchAdapter = new ConversationSearchAdapter(filteredContact, FriendSearchFragment.this, getContext());
                recyclerView.setAdapter(searchAdapter);
            }
            else {
                OnlinePlayerAdapter adapter = new OnlinePlayerAdapter(this,filteredContact, getContext());
                recyclerView.setAdapter(adapter);
            }
        }else {
            notFoundText.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Registers this fragment for Lichess login results before showing the sign-out dialog with
     * argument 4. Both onLichessLoginSuccess and onLichessLoginFailed clear that listener again.
     */
    @Override
    public void onDismissed() {
        LichessManager.getInstance().setLoginListener(this);
        ChessComSignOutFragment.newInstance(4).show(getChildFragmentManager(), "ChessComSignOutDialog");
    }


    /**
     * Hides the list, then searches only for queries longer than three characters. For example,
     * "abcd" starts a search, while "abc" leaves the list hidden with no new results. Returning
     * false leaves SearchView's own submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        recyclerView.setVisibility(View.GONE);
        if(query!=null && query.length() > 3){
            searchFriends(query);
        }

        return false;
    }

    @Override
    public void onPlayerRemoved(Player opponent) {

    }

    /**
     * searchResults must not be null, because size() is read before any check. An empty list hides
     * the earlier results and shows notFoundText.
     */
    @Override
    public void showSearchResults(List<OnlinePlayer> searchResults) {
        Log.d(TAG, "onSearchList: list size = "+searchResults.size());
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if(searchResults.size()>0){
            notFoundText.setVisibility(View.GONE);
            if (fromConversation) {
                ConversationSearchAdapter searchAdapter = new ConversationSearchAdapter(searchResults, FriendSearchFragment.this, getContext());
                recyclerView.setAdapter(searchAdapter);
            }
            else {
                OnlinePlayerAdapter adapter = new OnlinePlayerAdapter(this,searchResults,getContext());
                recyclerView.setAdapter(adapter);
            }
        }else {
            recyclerView.setVisibility(View.GONE);
            notFoundText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets status 2 and user type 1 on the given player in place, so the caller's object changes
     * too. It then builds a challenge from the current player to them and replaces the main
     * content with a ChatFragment on the back stack.
     */
    @Override
    public void onPlayerInvited(Player player) {
        Player opponent = player;
        opponent.setStatus(2);
        opponent.setUserType(1);
        final LocalChallenge invite = ConversationManager.buildChallenge(currentPlayer, opponent);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ChatFragment.newInstance(invite, 65, true)).addToBackStack(null).commit();
    }

    /**
     * Searches on every text change with no length threshold, unlike onQueryTextSubmit (>3) and onStart (>2).
     * Each call starts a new search task.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchFriends(newText);
        return false;
    }

    @Override
    public void onPlayerChallenged(Player player) {

    }
    /**
     * The layout manager must be set before the first adapter arrives. onPlayerLoaded receives the
     * id that onCreateView loaded.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        presenter.onPlayerLoaded(currentPlayer.getPlayerId());
    }

    /**
     * Request 1 returns a "player" extra and sends that player a friend request, then toasts
     * either success or the error message; the extra must be present whenever data is. Request 4
     * adds the Lichess login view above the main content, on the back stack. Other request codes
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    LocalPlayer player = data.getParcelableExtra("player");
                    FriendRepository.getInstance().addFriend(currentPlayer.getPlayerId(), player.playerId, player.playerId, new FriendCallback() {
                        @Override
                        public void onRequestAccepted() {
                            // The context is checked again because the reply can arrive after the
                            // fragment has lost it.
                            Context context = getContext();
                            if (context != null) {
                                showToast(context.getString(R.string.friend_request_sent));
                            }
                        }

                        @Override
                        public void onError(ErrorResponse error) {
                            showToast(error.getMessage());
                        }

                        @Override
                        public void onFriendsLoaded(List<Friend> friends) {

                        }
                    },getContext());
                }
                break;
            case 4:
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, new LichessLoginView()).addToBackStack(null).commit();
            break;
        }
    }
    /**
     * The back arrow closes the keyboard before going back. A tap on the search view expands it so
     * it takes text input.
     */
    @Override
    public void onClick(View view ) {
        switch (view.getId() ) {
            case R.id.back:
                hideKeyboard(view);
                getActivity().onBackPressed();
                break;
            case R.id.friend_name:
                searchView.setIconified(false);
                break;
        }
    }

    /**
     * The presenter is created here, before onCreateView, and gets this fragment as its view so
     * its callbacks have a target.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromConversation = getArguments().getBoolean("isfromconversation");
        presenter = new FriendSearchPresenter();
        presenter.setView(this);
    }

    /**
     * Builds the challenger from stored local data and hands all settings to the presenter, which
     * picks a controller by the opponent's user type. getActivity() must be an AppCompatActivity
     * because of the cast.
     */
    @Override
    public void onCreateChallenge(Player opponent, int team, int type, int speed, boolean rated, boolean showClock, boolean showTimer, int allow, Integer challengeHintsAllowed,Integer clockTimeLimit) {
        Player challenger = ChallengeHelper.prepareP1Info(getContext());
        presenter.startChallenge(challenger,opponent,team,type,speed,rated,showClock,showTimer,allow,challengeHintsAllowed,clockTimeLimit, (AppCompatActivity) getActivity(), getContext());
    }

    /**
     * Inflates the layout, wires the back button and the search view to this fragment, and loads
     * the current player that later lifecycle methods and searches read. notFoundText starts
     * hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends_search, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_friends_search);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar_friends_search);
        searchView = (SearchView)rootView.findViewById(R.id.friend_name);
        notFoundText =(TextView) rootView.findViewById(R.id.not_found);
        ImageView back = (ImageView)rootView.findViewById(R.id.back);
        currentPlayer = ChessAppUtils.loadPlayer(getContext());


        back.setOnClickListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setOnClickListener(this);
        notFoundText.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Clearing the listener stops any later login result from coming back to this fragment.
     */
    @Override
    public void onLichessLoginFailed() {
        LichessManager.getInstance().setLoginListener(null);
    }

    /**
     * After clearing the listener, fetches the player's own Lichess profile and stores its
     * "username" field on LichessManager.
     */
    @Override
    public void onLichessLoginSuccess(String jsonString) {
        LichessManager.getInstance().setLoginListener(null);
        LichessManager.getInstance().getOwnProfileDetails(new LichessUserProfileAsync.ILichessUserProfile() {
            @Override
            public void onUserProfile(JsonNode lichessProfile) {
                LichessManager.getInstance().userName = lichessProfile.get("username").asText();
            }
        });
    }

    /**
     * Starts the presenter's friend, opponent and online player listeners, then repeats the search
     * for any query longer than two characters, so text kept across a stop is refreshed. The
     * length is checked before trimming: for example, "ab " passes the check and searches for
     * "ab".
     */
    @Override
    public void onStart() {
        super.onStart();
        String searchText = searchView.getQuery().toString();
        presenter.startListening(currentPlayer.getPlayerId());
        if (searchText.length() > 2)
            searchFriends(searchText.trim());

    }

    /**
     * Stops the listeners started in onStart, so no updates arrive while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        presenter.stopListening();
    }

    /**
     * Offers a friend request to the player. It converts them to a LocalPlayer and shows a yes or
     * not now dialog that contains their formatted name.
     */
    @Override
    public void onPlayerDeclined(Player player) {
        LocalPlayer opponent = ChallengeHelper.createLocalPlayer(player);
        String message = getString(R.string.send_friend_request, ChessAppUtils.formatName(opponent.displayName, false));
        UserActionDialog dialog = UserActionDialog.newInstance(opponent, message, null, 2, 0, R.string.yes_please, R.string.not_now);
        dialog.show(getChildFragmentManager(), "dialog");

    }

    /**
     * Replaces the main content with the opponent's profile for the accepted challenge and keeps
     * this screen on the back stack.
     */
    @Override
    public void onChallengeAccepted(Player opponent, LocalChallenge invite) {
        OpponentProfileFragment fragment = OpponentProfileFragment.newInstance(opponent.getPlayerId(),invite,opponent.getUserType());
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,fragment).addToBackStack(null).commit();
    }

}
