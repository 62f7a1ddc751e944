/*
 * Shows another player's profile (photo, country flag, game counts, rating and online status) and
 * offers actions on a pending challenge, friend requests, chat and game history. onCreate reads
 * the player id, optional challenge and user type from the arguments and builds a
 * ProfilePresenter, which reports back through the ProfileView methods here. onCreateView binds
 * the views, and the presenter's callbacks fill them in later. The isStarted flag is set in
 * onStart and cleared in onStop, and many of these callbacks check it, so while the fragment is
 * stopped they skip their view updates. Clicks go through onClick to the presenter, to
 * ChallengeManager2 or to the challenge dialogs.
 */
package com.selmetec.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.pojo.GameCount;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.Settings;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.ui.ChallengeSettingsDialog;
import com.dorvinex.chessapp.ui.GameSettingsDialog;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.fed.FedVO;
import com.selmetec.ChallengeChoiceDialog;
import com.selmetec.UserActionDialog;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendRepository;
import com.quatelio.selmetec.model.ErrorResponse;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OpponentProfileFragment extends Fragment implements View.OnClickListener, ProfilePresenter.ProfileView, ChallengeCreateListener, ChallengeChoiceDialog.ChallengeChoiceListener {
    private RoundedImageView playerImage;

    private TextView wonView, drawView, playedView;

    private ImageView coutryFlag;
    /**
     * Pending challenge answered by the accept and decline buttons. It starts from the "challenge"
     * argument, showChallenge replaces it and showNoChallenge sets it to null.
     */
    private LocalChallenge challenge;
    private String playerId;
    /**
     * Never reassigned, so showFriendChat always receives false as its second argument.
     */
    private boolean enabled = true;
    private ProfilePresenter presenter;
    private TextView usernameView;
    private TextView displayNameView;
    private TextView countryView;
    private TextView userTypeView;
    private TextView eloRatingView;
    private TextView titleView;
    private ImageView favoriteImage;
    private Button declineBtn;
    /**
     * Signed-in player loaded in onCreate. Its id is given to the presenter and is the sender of
     * friend requests in onActivityResult.
     */
    private Player myPlayer;
    private LinearLayout eloLayout, historyLayout;
    private TextView chatText;
    private ImageView chatImage;
    private LinearLayout chatLayout;
    private RelativeLayout historyButton;
    private LinearLayout addFriendButton;
    private ImageView statusIndicator;
    private LinearLayout challengeLayout;
    private TextView statusText;
    /**
     * Opponent type from the "usertype" argument. Type 1 enables chat and opening chat after a
     * challenge; types 2 and 3 hide the chat and history layouts.
     */
    private int userType;
    private ProgressBar progressBar;
    private LinearLayout onlineAccept;
    private LinearLayout acceptFriendLayout;
    private LinearLayout onlineDecline;
    private LinearLayout onlineAddFriend;
    private LinearLayout onlineLayout;
    /**
     * True only between onStart and onStop. Many view callbacks check it so they do nothing while
     * the fragment is stopped.
     */
    private boolean isStarted;
    private TextView historyText;
    private ImageView historyIcon;

    /**
     * Does nothing unless userType is 1. It passes the presenter's current user and player count
     * to the presenter's chat opener.
     */
    private  void openChat() {
        if(userType == 1){
            int playercount = presenter.playerCount;
            presenter.openChat((AppCompatActivity) getActivity(), myPlayer,presenter.currentUser.getPlayerinfo(), playercount);
        }
    }

    /**
     * Only the true case acts: it makes the history row clickable. False leaves the text and
     * listener as they were.
     */
    @Override
    public void setFriendButtonEnabled(final boolean isEnabled) {
        if(isStarted) {
            if (isEnabled) {
                historyText.setText(R.string.history_of_games_played);
                historyButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void showPendingRequest() {
        if(getActivity() != null && isStarted) {
            // Posts to the UI thread, so the presenter may call this from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addFriendButton.setVisibility(View.VISIBLE);
                    acceptFriendLayout.setVisibility(View.VISIBLE);
                    onlineDecline.setVisibility(View.VISIBLE);
                    onlineAddFriend.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hides the accept/decline row and shows the challenge button, so a later accept click passes
     * a null challenge to the presenter.
     */
    @Override
    public void showNoChallenge() {
        challenge = null;
        setActionVisibility(View.GONE, View.VISIBLE);
    }

    @Override
    public  void showFriendChat(User user) {
        GameSettingsDialog.newInstance(user.getPlayerinfo(),getResources().getString(R.string.game_settings),getResources().getString(R.string.lets_selmetec),false).show(getChildFragmentManager(),"dialog");
    }

    @Override
    public  void showEmpty() {
        ChessAppUtils.logDisappointment(getContext(), "err_player_profile", null);
    }

    @Override
    public void showToast(final String msg) {
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                }
            });
        }

    }

    @Override
    public void showChallenge(LocalChallenge challenge) {
        if(challenge != null) {
            this.challenge = challenge;
            setActionVisibility(View.VISIBLE, View.GONE);

        }
        else{
            showNoChallenge();
        }
    }

    /**
     * Passes the rejected challenge to the controller for its type with code 9. For type-2
     * challenges it also clears the stored active game for P1 and for P2 when P2 has an id. It
     * then opens the challenge settings dialog against byP1.
     */
    @Override
    public void onReject(Challenge challenge,  Player byP1) {
        progressBar.setVisibility(View.VISIBLE);
        ControllerFactory.createController(challenge.getChallengeType(), getContext()).handleChallengeInvitation(challenge, 9, (AppCompatActivity) getActivity());
        if(challenge.getChallengeType().intValue() == 2) {
            OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP1().getPlayerId());
            if(challenge.getP2() != null && challenge.getP2().getPlayerId() != null) {
                OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP2().getPlayerId());
            }
        }
        ChallengeSettingsDialog.newInstance(byP1, getResources().getString(R.string.game_settings), getResources().getString(R.string.lets_selmetec)).show(getChildFragmentManager(), "dialog");

    }

    /**
     * The first value applies to the accept/decline row and the second to the challenge button.
     * For example, showChallenge passes (VISIBLE, GONE) and the offline status passes (GONE,
     * GONE). Skipped while stopped.
     */
    private void setActionVisibility(int visible, int gone) {
        if(isStarted) {
            onlineLayout.setVisibility(visible);
            onlineAccept.setVisibility(visible);
            declineBtn.setVisibility(visible);
            challengeLayout.setVisibility(gone);
        }
    }

    /**
     * The stored country may be a full name or a short code. If it is longer than two characters,
     * the federation table is scanned for a case-insensitive name match, and its ISO2 becomes the
     * flag name and its name the label. Otherwise the value is looked up directly as a table key.
     */
    private void showCountry(Player player, Context context) {
        if(!TextUtils.isEmpty(player.getCountry()) && context != null) {
            String countryFlagName = player.getCountry();
            String country = null;
            Hashtable<String, FedVO> flags = ChessAppUtils.loadFedTable(context);
            // a longer value is a full country name; look up its ISO2 code
            if (player.getCountry().length() > 2)
                for (Map.Entry<String, FedVO> entry : flags.entrySet()) {
                    FedVO fedVO = entry.getValue();
                    // If no name matches, the full name is kept as the drawable name and the label
                    // text stays null.
                    if (player.getCountry().toLowerCase().equals(fedVO.countryName.toLowerCase())) {
                        countryFlagName = fedVO.ISO2;
                        country = fedVO.countryName;
                        break;
                    }
                }
            else
                country = flags.get(player.getCountry()).countryName;

            if (countryFlagName != null) {
                // "do" is a reserved word and cannot be a drawable name
                if ("do".equals(countryFlagName))
                    countryFlagName = countryFlagName + "m";
                coutryFlag.setVisibility(View.VISIBLE);
                countryView.setVisibility(View.VISIBLE);
                // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
                // Resources.NotFoundException. The catch leaves the flag without a background
                // while the label is still set.
                try {
                    int d = getResources().getIdentifier(countryFlagName.toLowerCase(), "drawable", getContext().getPackageName());
                    coutryFlag.setBackground(getResources().getDrawable(d));
                } catch (Exception ignored) {
                }
                countryView.setText(country);
            }
        }else{
            coutryFlag.setVisibility(View.GONE);
            countryView.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the profile from one User. Counts come from count but are shown only when the user has
     * stats. Type 2 uses getCcElo and others getSoElo. Type 3 also uses getCcElo and shows its
     * status. For example, a type-1 user with SoElo 1500 shows the rating row with 1500 and the
     * history layout. It ends by reapplying the challenge buttons.
     */
    private void setUI(User user, GameCount count) {
        logEvent("setUI: challenge = "+challenge+"player id ="+playerId+" player = "+user);
        Player player = user.getPlayerinfo();
        loadPhoto(player.getPhotoUrl());
        showCountry(player, getContext());
        showGameHistoryState(user.getSettings());
        displayNameView.setText(player.getDisplayName());
        titleView.setText(player.getDisplayName());
        usernameView.setText(player.getUserName());
        int elo = 0;
        Integer usertype = user.getPlayerinfo().getUserType();
        if (user.getStats() != null) {
            playedView.setText(String.valueOf(count.playedCnt));
            wonView.setText(String.valueOf(count.wonCnt));
            drawView.setText(String.valueOf(count.drawCnt));
            if (user.getPlayerinfo().getUserType() == 2)
                elo = user.getStats().getCcElo();
            else
                elo = user.getStats().getSoElo();
            if (usertype == 3) {
                elo = user.getStats().getCcElo();
                showPlayerCount(user.getStatus().getStatus());
            }
            // A rating of zero or less, including the default when stats are missing, leaves the
            // rating row as it was.
            if (elo > 0) {
                eloLayout.setVisibility(View.VISIBLE);
                eloRatingView.setText(String.valueOf(elo));

            } else {
                eloLayout.setVisibility(View.GONE);

            }
        }
        if (usertype == 1) {
            historyLayout.setVisibility(View.VISIBLE);
        }
        showChallenge(challenge);
    }
    /**
     * Privacy value 1 makes history public: the icon shows and clicks go to onClick. Any other
     * value, or null settings, shows the private text and removes the listener, so the history
     * case in onClick cannot be reached.
     */
    private void showGameHistoryState(Settings settings) {
        if(settings != null) {
            if (settings.getGamesPrivacy() == 1) {
                historyText.setText(R.string.history_of_games_played);
                historyButton.setOnClickListener(this);
                historyIcon.setVisibility(View.VISIBLE);
            } else {
                historyIcon.setVisibility(View.GONE);
                historyText.setText(R.string.player_game_is_private);
                historyButton.setOnClickListener(null);
            }
        }else{
            historyIcon.setVisibility(View.GONE);
            historyText.setText(R.string.player_game_is_private);
            historyButton.setOnClickListener(null);
        }
    }
    /**
     * Picasso shows the blank profile image while loading and on failure. A null URL sets it
     * directly.
     */
    private void loadPhoto(String photoUrl) {
        if(photoUrl != null){
            Uri imgUri=Uri.parse(photoUrl);
            Picasso.with(getContext()).load(imgUri).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(playerImage);
        }else
            playerImage.setImageResource(R.drawable.ic_blank_profile);
    }
    /**
     * Static so callers without a fragment instance can log profile UI actions under the "profile"
     * category.
     */
    public static void trackProfileEvent(Context context, String event) {
        ChessAppUtils.logUiAction(context, "profile", event);
    }
    private void trackEvent(String event){
        trackProfileEvent(getContext(),event);
    }

    /**
     * The value selects a status: 1 is active (green), 2 is in a game (orange), and 3 is offline
     * (red) and also hides both the accept/decline row and the challenge button. Any other value
     * shows the indicator with its previous background and text.
     */
    @Override
    public void showPlayerCount(Integer count) {

        if(isStarted) {
            statusIndicator.setVisibility(View.VISIBLE);
            if (count == 2) {
                statusIndicator.setBackgroundResource(R.drawable.orange_dot_white_border);
                // A non-breaking space is appended to the active and in-game labels; the offline
                // label gets none.
                statusText.setText(getString(R.string.in_a_game) + "\u00A0");
            } else if (count == 1) {
                statusIndicator.setBackgroundResource(R.drawable.online_green_dot);
                statusText.setText(getString(R.string.active) + "\u00A0");
            } else if (count == 3) {

                statusIndicator.setBackgroundResource(R.drawable.red_dot_white_border);
                statusText.setText(R.string.offline);
                setActionVisibility(View.GONE, View.GONE);
            }
        }
    }

    @Override
    public void onAccept(Challenge challenge) {
        ChallengeManager2.getInstance().startChallenge(challenge, getContext(), (AppCompatActivity) getActivity());

    }

    /**
     * Prefixes messages with "OppF " and writes them both to ErrorLog2 and to the app error log.
     */
    public void logEvent(String msg) {
        String dataMsg = "OppF "+ msg;
        ErrorLog2.getInstance().logEntry("A","__",dataMsg);
        ChessAppUtils.logError(dataMsg);
    }

    /**
     * The keys "player", "challenge" and "usertype" must match the reads in onCreate.
     */
    public static OpponentProfileFragment newInstance(String player,LocalChallenge challenge ,int userType) {
        OpponentProfileFragment profileFragment = new OpponentProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("player", player);
        bundle.putParcelable("challenge", challenge);
        bundle.putInt("usertype", userType);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    /**
     * Builds a LocalPlayer from the presenter's current user and asks, through UserActionDialog,
     * whether to send that user a friend request.
     */
    @Override
    public void dismissProgress() {
        LocalPlayer user = ChallengeHelper.createLocalPlayer(presenter.currentUser.getPlayerinfo());
        UserActionDialog.newInstance(user,
                getString(R.string.send_friend_request, ChessAppUtils.formatName(user.displayName, false)), null, 2, 0, R.string.yes_please, R.string.not_now).show(getChildFragmentManager(), "dialog");


    }

    @Override
    public void showAddFriend() {
        if(getActivity() != null && isStarted) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addFriendButton.setVisibility(View.VISIBLE);
                    onlineAddFriend.setVisibility(View.VISIBLE);
                    acceptFriendLayout.setVisibility(View.GONE);
                    onlineDecline.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hides the whole friend-request row, both the add button and the accept/decline pair.
     */
    @Override
    public void showAcceptedFriend() {
        if(getActivity() != null && isStarted){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addFriendButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Results that arrive while stopped are dropped, progress bar included.
     */
    @Override
    public void showUserStats(User user, GameCount count) {
        if(isStarted) {
            progressBar.setVisibility(View.GONE);
            setUI(user, count);
        }
    }

    /**
     * Picks the controller from the opponent's user type and sends the challenge with the local
     * player's info as P1. When the presenter has a current user, type 1 then opens chat and other
     * types leave the screen with back; otherwise nothing happens afterwards.
     */
    @Override
    public void onCreateChallenge(Player lichessPlayer, int time, int min, int inc, boolean isRated, boolean isRandom, boolean isLongMove, int i, Integer result, Integer extraOption) {
        ControllerFactory.createController(ChallengeHelper.getChallengeTypeFromUser(lichessPlayer.getUserType()), getContext()).createChallenge(ChallengeHelper.prepareP1Info(getContext()), lichessPlayer, (AppCompatActivity) getActivity(), time, min, inc, isRated, isRandom, isLongMove, 0, result, extraOption);
        logEvent("base time  = "+ min +"increment time = "+inc);
        if(presenter.currentUser!= null) {
            if (userType == 1) {
                presenter.openChat((AppCompatActivity) getActivity(), myPlayer, presenter.currentUser.getPlayerinfo(), presenter.playerCount);
            } else
                getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns the chosen player in the "player" extra and sends that player a
        // friend request from myPlayer. The result is reported only by toast.
        if (requestCode == 1) {
            final LocalPlayer friend = data.getParcelableExtra("player");
            FriendRepository.getInstance().addFriend(myPlayer.getPlayerId(), friend.playerId, friend.displayName, new FriendCallback() {
                @Override
                public void onFriendsLoaded(List<Friend> friends) {

                }

                @Override
                public void onRequestAccepted() {
                    showToast(getString(R.string.friend_request_sent));
                }

                @Override
                public void onError(ErrorResponse response) {
                    showToast(response.getMessage());
                }
            }, getContext());
            // Runs at once, without waiting for the callback, so the friend row hides even if the
            // request later fails.
            showAcceptedFriend();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acceptbtn:
                logEvent("accept clk");
                trackEvent("accept");
                // The presenter is given the accept before chat opens. openChat does nothing for
                // users other than type 1.
                presenter.acceptChallenge(this, getFragmentManager(), challenge);
                openChat();
                break;
            case R.id.decline:
                logEvent("decline clk");
                trackEvent("reject");
                presenter.declineChallenge(this, getFragmentManager(), challenge);
                break;
            // Reached only after showGameHistoryState or setFriendButtonEnabled attaches the
            // listener. It also does nothing until the presenter has loaded a user.
            case R.id.history:
                logEvent("history clk");
                trackEvent("history");
                User player = presenter.getUser();
                if (player != null)
                    presenter.showPlayerStats(getActivity(), playerId, player);
                break;
            case R.id.back:
                trackEvent("back");
                getActivity().onBackPressed();
                break;
            case R.id.chatindicator:
            case R.id.chattext:
                logEvent("chat clk");
                trackEvent("PlayerChat");
                if (presenter.currentUser != null) {
                    if (userType == 1)
                        openChat();
                    else
                        ChessAppUtils.showToast(getContext(), getString(R.string.chess_com_chat_not_supported));
                }
                break;
            case R.id.challengebtn:
                logEvent("challenge clk");
                trackEvent("challenge");
                // With no loaded user yet, the click calls onStart, which restarts the presenter,
                // and the challenge is not sent.
                User user = presenter.getUser();
                if(user == null){
                    onStart();
                    return;
                }
                // If the local player already has an active challenge, ChallengeManager2 picks one
                // pending challenge and the choice dialog asks what to do with it. Otherwise the
                // presenter's showFriendChat is called.
                if(ChallengeManager2.getInstance().hasActiveChallenge()) {
                    ChallengeManager2.getInstance().selectPendingChallenge(myPlayer, getContext(), new ChallengeManager2.ChallengeSelectionCallback() {
                        @Override
                        public void onChallengeSelected(Challenge challenge) {
                            ChallengeChoiceDialog.newInstance(challenge, user.getPlayerinfo(), OpponentProfileFragment.this,false).show(getChildFragmentManager(), "enddialog");

                        }
                    });
                }else
                    presenter.showFriendChat(this, !enabled, user);
                break;
            case R.id.acceptfrd:
                progressBar.setVisibility(View.VISIBLE);
                presenter.acceptFriendRequest();
                break;
            case R.id.declinefrd:
                progressBar.setVisibility(View.VISIBLE);
                presenter.rejectFriendRequest();
                break;
            // Shows progress and passes the add-friend click to the presenter's closeView.
            case R.id.addfriendbutton:
                progressBar.setVisibility(View.VISIBLE);
                presenter.closeView();

                break;
        }
    }

    /**
     * Requires the arguments set by newInstance. The presenter's session starts here and stops in
     * onDestroy, so it outlives onStop and onStart pairs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerId = getArguments().getString("player");
        challenge = getArguments().getParcelable("challenge");
        userType = getArguments().getInt("usertype");
        myPlayer = ChessAppUtils.loadPlayer(getContext());
        presenter = new ProfilePresenter(this, playerId, myPlayer.getPlayerId(), userType, getContext());
        presenter.startSession();
        ChessAppUtils.launchActivity(getActivity(),"OpponentProfileFragment", OpponentProfileFragment.class);
    }

    /**
     * The history click listener is not attached here; showGameHistoryState or
     * setFriendButtonEnabled attaches it once data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.opponent_profile_layout, container, false);
        this.displayNameView = view.findViewById(R.id.displayname);
        this.playerImage = view.findViewById(R.id.player_image);
        this.titleView = view.findViewById(R.id.title);
        this.usernameView = view.findViewById(R.id.username);
        this.userTypeView = view.findViewById(R.id.usertype);
        this.coutryFlag = view.findViewById(R.id.coutryflag);
        this.countryView = view.findViewById(R.id.country);
        this.eloRatingView = view.findViewById(R.id.elorating);
        this.eloLayout = view.findViewById(R.id.elolayout);
        this.favoriteImage = view.findViewById(R.id.favoriteindi);
        this.challengeLayout = view.findViewById(R.id.challengebtn);
        this.chatImage = view.findViewById(R.id.chatindicator);
        this.chatLayout = view.findViewById(R.id.chatlayout);
        this.onlineAccept = view.findViewById(R.id.acceptbtn);
        this.declineBtn = view.findViewById(R.id.decline);
        this.historyButton = view.findViewById(R.id.history);
        this.onlineLayout = view.findViewById(R.id.accept_rejectbtn_layout);
        playedView = view.findViewById(R.id.played);
        wonView = view.findViewById(R.id.won);
        drawView = view.findViewById(R.id.draw);
        this.statusIndicator = view.findViewById(R.id.statusindicator);
        this.statusText = view.findViewById(R.id.statustext);
        View back = view.findViewById(R.id.back);
        eloLayout.setVisibility(View.GONE);
        this.progressBar = view.findViewById(R.id.progressbar);
        this.onlineAddFriend = view.findViewById(R.id.addfriendbutton);
        this.chatText = view.findViewById(R.id.chattext);
        this.historyLayout = view.findViewById(R.id.historylayout);
        historyLayout.setVisibility(View.GONE);
        this.acceptFriendLayout = view.findViewById(R.id.acceptfrd);
        this.onlineDecline = view.findViewById(R.id.declinefrd);
        this.addFriendButton = view.findViewById(R.id.addfriendlayout);
        addFriendButton.setVisibility(View.GONE);
        this.historyText = view.findViewById(R.id.historytext);
        this.historyIcon = view.findViewById(R.id.icon);

        onlineDecline.setOnClickListener(this);
        acceptFriendLayout.setOnClickListener(this);
        chatText.setOnClickListener(this);
        chatImage.setOnClickListener(this);
        onlineAccept.setOnClickListener(this);
        declineBtn.setOnClickListener(this);
        challengeLayout.setOnClickListener(this);
        back.setOnClickListener(this);
        onlineAddFriend.setOnClickListener(this);
        // Checks isStarted like every caller of setActionVisibility.
        setActionVisibility(View.GONE, View.GONE);
        // Types 2 and 3 hide chat and history; any other type shows the chat icon.
        if(userType == 2 || userType == 3) {
            chatLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }else{
            chatImage.setVisibility(View.VISIBLE);
            chatImage.setImageResource(R.drawable.white_message_circle);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stopSession();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The flag is set before presenter.resume, so view callbacks triggered during the resume pass
     * the isStarted checks.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        logEvent("onStart");
        presenter.resume(getContext());
    }
    /**
     * Only the flag changes here; the presenter keeps running until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        logEvent("onstop");
        isStarted = false;
    }
}
