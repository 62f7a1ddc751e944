/*
 * Connects the ongoing-challenges screen to several shared managers (challenges, friends, online
 * players, lichess, chess.com live) by registering itself as their listener, and turns their
 * events into OngoingCallbacks calls. Player lists arrive through onPlayersUpdated or
 * onPlayersLoaded. They are joined with the friend list from onFriendsLoaded, filtered, grouped by
 * status and stripped of the local player before reaching showPlayers. Creating, accepting and
 * answering challenges is handed to controllers from ControllerFactory, chosen by challenge type,
 * opponent user type or server. The listening flag gates active-challenge updates, and
 * onlineUsersFrozen keeps live player updates from replacing a searched list until
 * refreshOnlineUsers runs.
 */
package com.dorvinex.chessapp.ui.ongoing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.async.PlayerSearchTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.helper.ChallengeSocket;
import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.helper.OnlineGameController;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.lobby.ChallengeRepository;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.PlayersCallback;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.util.StringCipher;
import com.selmetec.chess.R;
import com.selmetec.challenge.ChallengeListener;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendListFragment2;
import com.selmetec.friend.FriendRepository;
import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.LichessManager;
import com.selmetec.online.OnlinePlayerListener;
import com.selmetec.online.OnlinePlayerManager;
import com.quatelio.selmetec.model.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * Logic for the ongoing challenges screen: the socket connections
 * (SelmeTec / chess.com / lichess), the BLE data receiver, challenge creation
 * & acceptance, and sound. UI updates are surfaced through
 * {@link OngoingCallbacks}.
 */
public class OngoingChallengeController
        implements ChessComLiveManager.ChallengeView, ChessComLiveManager.ChallengeAuthListener,
        ChallengeSocket.ChallengeSocketListener, ChallengeListener, PlayersCallback, OnlinePlayerListener, FriendCallback,
        LichessManager.ILichessListener {
    private static final String TAG = "c";
    public static final Integer random = 3;
    /**
     * The first live player list goes through refreshPlayers, which sorts it and skips an empty
     * result. Later live lists are only filtered, are shown unsorted and are shown even when
     * empty.
     */
    private boolean firstLoad = true;

    /** Events pushed from the controller into the UI. */
    public interface OngoingCallbacks {
        void showPlayers(List<OnlinePlayer> playerItems);

        void showChallenges(List<Challenge> notAcceptedChallenges);

        void showIncomingChallenges(List<Challenge> pendingChallenges);

        void onChallengesCleared();

        void onServerMessage(int messageCode, String message);

        void onChallengeUpdate(Challenge challenge);

        void onChallengeAccepted(Challenge challenge);

        void onChallengeInvite(Challenge challenge, boolean fromInvite);

        void onRandomChallengeFailed();

        void onDataAvailable();
    }

    private final Context appContext;
    private final Player localPlayer;
    private final OngoingCallbacks callbacks;
    private MyApplication app;

    /**
     * Holds the socket opened by createNewChallenge for non-random servers; its events come back
     * through onOpened and onMessageReceived.
     */
    private ChallengeSocket challengeRequest;
    /**
     * Latest live list, stored even while frozen. It is reused by onFriendsLoaded and
     * refreshOnlineUsers and may still be null before the first update.
     */
    private List<Player> onlinePlayers;
    /**
     * Null until onFriendsLoaded runs; buildPlayerItems reads it at build time, so friend status
     * is only current after a rebuild.
     */
    private List<Friend> friends;
    private boolean listening;
    /**
     * Set by onPlayersLoaded and cleared by refreshOnlineUsers; while set, onPlayersUpdated stores
     * lists without showing them.
     */
    private boolean onlineUsersFrozen;
    private final Activity activity;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private int soundId;

    public OngoingChallengeController(Context appContext, Activity activity, Player localPlayer, OngoingCallbacks callbacks) {
        this.callbacks = callbacks;
        this.appContext = appContext;
        this.localPlayer = localPlayer;
        this.activity = activity;
    }

    /**
     * Builds the sound pool and loads the game-start sound; soundId is the handle that
     * SoundPool.load returns for it.
     */
    private void initSound(Activity context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // At most 3 simultaneous streams on the music stream. A pool from an earlier setupSounds
        // is released first.
        if (soundPool != null)
            soundPool.release();
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(context, R.raw.game_started, 1);
    }

    /**
     * Returns the saved chess.com username only when both the username and password preferences
     * exist, otherwise null. The username is decrypted with a StringCipher built from an
     * AppConstants character array, while the password is only checked for presence.
     */
    public static String getChessComUsername(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = defaultSharedPreferences.getString("chesscomusername", null);
        String string2 = defaultSharedPreferences.getString("chesscompass", null);
        if (string != null) {
            String charsetString = new String(AppConstants.unusedCharsF);
            StringCipher stringCipher = new StringCipher(charsetString);
            string = stringCipher.decrypt(string);
        }
        if (string == null || string2 == null)
            return null;
        return string;
    }

    /**
     * Sets listening before registering the receiver so onActiveChallengesChanged is no longer
     * ignored. The cast requires the activity's Application to be a MyApplication.
     */
    public void startListening(FragmentActivity activity) {
        listening = true;
        app = (MyApplication) activity.getApplication();
        registerDataReceiver(appContext);
    }

    private void clearChessComListener(Activity activity) {
        ChessComLiveManager.getInstance(activity.getApplicationContext()).challengeView = null;
    }

    /**
     * A null list gives an empty result. Players without an id or display name are dropped. Status
     * and Elo are copied only when non-null, so otherwise the OnlinePlayer defaults remain.
     */
    private List<OnlinePlayer> buildPlayerItems(List<Player> players) {
        List<OnlinePlayer> list = new ArrayList<>();
        if (players != null) {
            for (Player player : players) {
                if (isValidPlayer(player)) {
                    OnlinePlayer item = new OnlinePlayer();
                    int friendStatus = FriendListFragment2.findFriendStatus(player.getPlayerId(), friends);
                    item.setPlayer(player);
                    item.setFriendStatus(friendStatus);

                    if (player.getStatus() != null)
                        item.setStatus(player.getStatus());
                    if (player.getElo() != null)
                        item.setElo(player.getElo());
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Linear search by player id that returns the first match or -1. Items built by
     * buildPlayerItems always have a non-empty id, so the equals call has a receiver.
     */
    private int indexOfLocalPlayer(List<OnlinePlayer> list) {
        for (int i = 0; i < list.size(); i++) {
            OnlinePlayer item = list.get(i);
            if (item.getPlayer().getPlayerId().equals(localPlayer.getPlayerId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes only the first entry with the local id, which is enough when the id appears once in
     * the list.
     */
    private void removeLocalPlayer(List<OnlinePlayer> list) {
        int index = indexOfLocalPlayer(list);
        if (index != -1) {
            list.remove(index);
        }
    }

    private boolean isValidPlayer(Player player) {
        return !TextUtils.isEmpty(player.getPlayerId()) && !TextUtils.isEmpty(player.getDisplayName());
    }

    /**
     * Receives UART data broadcasts sent through LocalBroadcastManager. Only a payload that equals
     * "14#GO*" after trimming reaches onDataAvailable; every other payload, and a missing extra,
     * is ignored.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
                String string = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                if (string != null) {
                    String trimmed = string.trim();
                    if ("14#GO*".equals(trimmed))
                        callbacks.onDataAvailable();
                }
            }
        }
    };

    private void registerDataReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        LocalBroadcastManager.getInstance(context).registerReceiver(this.dataReceiver, intentFilter);
    }

    @Override
    public void showActiveChallenge(Challenge challenge, boolean z) {
        callbacks.onChallengeInvite(challenge, z);
    }

    @Override
    public void onRatingUpdated(String str) {
    }

    /**
     * The list must be non-null because its size is logged before anything else. It is stored
     * before the frozen check so that refreshOnlineUsers can later show the newest live list.
     */
    @Override
    public void onPlayersUpdated(List<Player> list) {
        Log.d(TAG, "onOnlineUsersReceived: = " + list.size());
        this.onlinePlayers = list;
        if (onlineUsersFrozen)
            return;
        if (firstLoad) {
            firstLoad = false;
            refreshPlayers(list, true);
        } else {
            List<OnlinePlayer> arrayList = buildPlayerItems(list);
            removeLocalPlayer(arrayList);
            callbacks.showPlayers(arrayList);
        }
    }

    @Override
    public void onError(String str) {
    }

    /**
     * Makes this controller the shared manager's challengeView, which clearChessComListener undoes
     * in cleanup. It then sets the auth listener and tries a login with the stored credentials.
     */
    private void registerChessComListener(Activity activity) {
        ChessComLiveManager instance = ChessComLiveManager.getInstance(activity.getApplicationContext());
        instance.challengeView = this;
        instance.setAuthListener(this);
        instance.loginWithSavedCredentials(null);
    }

    /**
     * Ignored unless listening. The local player's status becomes 2 when any active challenge
     * exists and 1 otherwise. Only the first challenge is inspected: when its P2 user type equals
     * AppConstants.noChallengeValue, it goes to onChallengeAccepted instead of showing the list.
     * That first challenge needs a non-null P2.
     */
    @Override
    public void onActiveChallengesChanged(List<Challenge> list) {
        if (listening) {
            OnlinePlayerManager.getInstance().setPlayerStatus(localPlayer.getPlayerId(), list.size() > 0 ? 2 : 1);
            Challenge firstOrNull = list.size() > 0 ? list.get(0) : null;
            if(firstOrNull != null && firstOrNull.getP2().getUserType() == AppConstants.noChallengeValue)
            {
                callbacks.onChallengeAccepted(firstOrNull);
            }else {
                callbacks.showChallenges(list);
            }

        }
    }

    @Override
    public void showIncomingChallenge(Challenge challenge, boolean z) {
        showActiveChallenge(challenge, z);
    }

    /**
     * Rebuilds from the last live list even while frozen. If no live list has arrived yet,
     * buildPlayerItems returns an empty list and refreshPlayers shows nothing.
     */
    @Override
    public void onFriendsLoaded(List<Friend> list) {
        this.friends = list;
        refreshPlayers(onlinePlayers, false);
    }

    @Override
    public void onClosed(int i, String str) {
    }

    /**
     * Only a trimmed message of "0" is acted on. With i3 equal to 1 and an open chess.com
     * connection, a random challenge is made through controller type 5, taking i and i2 as the
     * first two arguments and num and num2 as the rating bounds. Otherwise the random request is
     * reported as failed.
     */
    @Override
    public void onMessageReceived(String str, int i, int i2, int i3, Integer num, Integer num2) {
        if ("0".equals(str.trim())) {
            if (i3 == 1 && ChessComLiveManager.getInstance(appContext).connection != null) {
                ControllerFactory.createController(5, appContext).createRandomChallenge(i, i2, num, num2, true, appContext);
            } else
                callbacks.onRandomChallengeFailed();
        }
    }

    @Override
    public void onClosing(int i, String str) {
    }

    @Override
    public void onError2(String str) {
    }

    @Override
    public void onStatusChanged(Integer num) {
    }

    @Override
    public void onRequestAccepted() {
    }

    /**
     * The challenge is serialized and sent before the id check, so a challenge without an id is
     * sent without one, since Gson leaves out null fields by default. The fixed id set afterwards
     * means the UI always gets a non-null id.
     */
    @Override
    public void onOpened(WebSocket webSocket, Response response, Challenge challenge) {
        Gson gson = new Gson();
        webSocket.send(gson.toJson(challenge));
        if(challenge.getChallengeId() == null){
            challenge.setChallengeId("1234");
        }
        callbacks.onChallengeInvite(challenge, true);
    }

    /**
     * Changes the challenge in place before delegating: game status becomes 2, and P2's isWithSqf
     * is 1 when the BLE GATT link is connected and 2 otherwise. The clock, when present, is marked
     * ready. The controller is then called with flag 1, and both GameState and P2 must be
     * non-null.
     */
    public void acceptChallenge(Challenge challenge, AppCompatActivity activity) {
        challenge.getGameState().setStatus(2);
        if (BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected()) {
            challenge.getP2().setIsWithSqf(1);
        } else {
            challenge.getP2().setIsWithSqf(2);
        }

        if (challenge.getClock() != null)
            challenge.getClock().setClockReady(1);
        ControllerFactory.createController(challenge.getChallengeType(), appContext).handleChallengeInvitation(challenge, 1, activity);
    }

    @Override
    public void showMatchedGame(Challenge challenge) {
        callbacks.onChallengeUpdate(challenge);
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
    }

    /**
     * With an opponent, the controller is chosen from the opponent's user type, which receives
     * player, i and z3; those three parameters are used only in that branch. Without an opponent,
     * a challenge is built from the repository. Servers other than 3 send it through a new
     * ChallengeSocket, while server 3 makes a controller type 5 random challenge, as
     * onMessageReceived does.
     */
    public void createNewChallenge(Player player, Player player2, int i, int i2, int i3, boolean z, boolean z2, boolean z3
            , int selectedServer, Integer minrating, Integer maxrating, AppCompatActivity activity, Context context) {
        Challenge challenge;
        ChessAppUtils.logError("OGF onCreateChal");
        if (player2 != null) {
            ControllerFactory.createController(ChallengeHelper.getChallengeTypeFromUser(player2.getUserType()), context).createChallenge(player, player2, activity, i, i2, i3, z, z2, z3, 0, minrating, maxrating);
            return;
        }

        challenge = ChallengeRepository.buildChallenge(context, ChallengeRepository.nextRandom(), i2, i3, z, z2);
        if (selectedServer != 3) {
            this.challengeRequest = new ChallengeSocket(i2, i3, selectedServer, minrating, maxrating, this);
            this.challengeRequest.connect(challenge);
        } else {
            ControllerFactory.createController(5, context).createRandomChallenge(i2, i3, minrating, maxrating, true, context);
        }

    }

    @Override
    public void onLoggedIn() {
    }

    public void startOnline() {
        refreshOnlineUsers();
    }

    /**
     * Returns null for a null or empty list. Otherwise items are grouped stably: status 1 first,
     * then status 2, then the rest, each keeping its input order. For example, statuses [3,1,2,1]
     * come out as [1,1,2,3].
     */
    public List<OnlinePlayer> sortByChallengeType(List<OnlinePlayer> list) {
        if (list == null || list.size() <= 0)
            return null;

        List<OnlinePlayer> playing = new ArrayList<>();
        List<OnlinePlayer> inviting = new ArrayList<>();
        List<OnlinePlayer> online = new ArrayList<>();
        for (OnlinePlayer item : list) {
            if(item.getStatus() == 1){
                playing.add(item);
            } else if(item.getStatus() == 2){
                inviting.add(item);
            } else {
                online.add(item);
            }
        }
        // Adding at index size() appends, so inviting follows playing and online follows both.
        playing.addAll(playing.size(), inviting);
        playing.addAll(playing.size(), online);
        return playing;
    }

    /**
     * The "intentchalid" extra picks the path. Without it, a new challenge is built from the
     * extras: the "LP" extra must be present because it is dereferenced, an opponent exists only
     * if LP has an id or user name, and "istmgm" defaults to true. With it, the challenge is
     * accepted when "intentischalaccept" is true, otherwise it is handled as an invitation with
     * flag 9.
     */
    public void handleIntent(Intent intent, AppCompatActivity activity, Context context) {

        String str = "istmgm";
        String str2 = "selectedserver";
        boolean booleanExtra = intent.getBooleanExtra("intentischalaccept", false);
        LocalChallenge localChallenge = (LocalChallenge) intent.getParcelableExtra("intentchalid");
        if (localChallenge == null) {
            Player player;
            LocalPlayer localPlayerExtra = (LocalPlayer) intent.getParcelableExtra("LP");
            int intExtra = intent.getIntExtra("IUW", 0);
            if (localPlayerExtra.playerId != null || localPlayerExtra.userName != null) {
                player = ChallengeUtils.toPlayer(localPlayerExtra);
            } else {
                player = null;
            }
            int intExtra2 = intent.getIntExtra("BSTM", 0);
            int intExtra3 = intent.getIntExtra("INTM", 0);
            boolean booleanExtra2 = intent.getBooleanExtra("permove", false);
            boolean booleanExtra3 = intent.getBooleanExtra(str, true);
            int intExtra4 = intent.getIntExtra(str2, 0);
            Player p1Info = ChallengeHelper.prepareP1Info(context);
            createNewChallenge(p1Info, player, intExtra, intExtra2, intExtra3, booleanExtra2, booleanExtra3, false, intExtra4, null, null, activity, context);
            return;
        }
        Challenge challenge = ChallengeUtils.toChallenge(localChallenge);
        if (booleanExtra) {
            acceptChallenge(challenge, activity);
        } else {
            handleInvitation(challenge, activity, 9);
        }
    }

    /**
     * An empty build leaves the UI's current list untouched. A non-empty list is sorted first, so
     * sortByChallengeType never returns null here, and the local player is removed afterwards.
     */
    void refreshPlayers(List<Player> list, boolean z) {
        List<OnlinePlayer> buildPlayerItems = buildPlayerItems(list);
        if (buildPlayerItems.size() > 0) {
            buildPlayerItems = sortByChallengeType(buildPlayerItems);
            removeLocalPlayer(buildPlayerItems);
            callbacks.showPlayers(buildPlayerItems);
        }
    }

    public void setupSounds(FragmentActivity activity) {
        initSound(activity);
    }

    /**
     * Does nothing without an activity. Otherwise it clears the shown challenges and resets the
     * local status to 1 on the activity's UI thread.
     */
    @Override
    public void onLichessChallengeCancel(LichessClient.ACTIONS action, String message) {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callbacks.onChallengesCleared();
                    OnlinePlayerManager.getInstance().setPlayerStatus(localPlayer.getPlayerId(), 1);
                }
            });

        }
    }

    /**
     * A null challenge or one with game status 0 goes to the pending path, where a null challenge
     * yields an empty list that clears the challenges and sets status 1. Any other status goes to
     * the active path, which still depends on listening.
     */
    @Override
    public void onLichessChallengeReceived(Challenge challenge) {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<Challenge> list = new ArrayList<>();
                    if(challenge != null){
                        list.add(challenge);
                    }
                    if(challenge == null || challenge.getGameState().getStatus() == 0){
                        onPendingChallengesChanged(list);
                    } else {
                        onActiveChallengesChanged(list);
                    }
                }
            });

        }

    }

    @Override
    public void onLichessGameState(GameState state) {
    }

    /**
     * Setting the pool to null after release means a later setupSounds creates a new pool without
     * releasing this one twice.
     */
    public void cleanup(FragmentActivity activity) {
        clearChessComListener(activity);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onFailed(Throwable th, Response response) {
    }

    /**
     * listening is cleared first so late active-challenge events are ignored. The chess.com view
     * is not detached here; cleanup does that.
     */
    public void stopListening() {
        listening = false;
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this.dataReceiver);
        FriendRepository.getInstance().stopListening();
        OnlinePlayerManager.getInstance().release();
    }

    @Override
    public void onPlayerSaved(String str, Context context) {

    }

    /**
     * Shows a loaded list, such as a search result, and freezes live updates so they stop
     * replacing it until refreshOnlineUsers.
     */
    @Override
    public void onPlayersLoaded(List<Player> list) {
        onlineUsersFrozen = true;
        refreshPlayers(list, false);
    }

    /**
     * After delegating with the given flag, type-2 challenges also clear the stored active game
     * under the challenge id for P1, and for P2 when P2 and its id exist.
     */
    public void handleInvitation(Challenge challenge, AppCompatActivity activity, int flag) {
        ControllerFactory.createController(challenge.getChallengeType(), appContext).handleChallengeInvitation(challenge, flag, activity);
        if (challenge.getChallengeType() == 2) {
            OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP1().getPlayerId());
            if (challenge.getP2() != null && challenge.getP2().getPlayerId() != null)
                OnlineGameController.clearActiveGame(challenge.getChallengeId(), challenge.getP2().getPlayerId());
        }
    }

    /**
     * Passes -1 when a chess.com username is already saved and 1 when not. The task runs on the
     * thread-pool executor with this controller as its callback.
     */
    public void connectChessCom(String username) {
        String savedUsername = getChessComUsername(appContext);
        int num = savedUsername != null ? -1 : 1;
        new PlayerSearchTask(this, username, num, savedUsername, localPlayer.getPlayerId(), appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Registers this controller with each manager. notifyChallengeState is called last, once this
     * controller is already the chess.com challengeView.
     */
    public void startChessComAndLichess() {
        ChallengeManager2.getInstance().startListening(localPlayer.getPlayerId(), appContext, this);
        FriendRepository.getInstance().listenFriends(localPlayer.getPlayerId(), this);
        OnlinePlayerManager.getInstance().watchOnlinePlayers(this);
        LichessManager.getInstance().setListener(this);
        LichessManager.getInstance().listenToIncomingEvent();
        registerChessComListener(activity);
        ChessComLiveManager.getInstance(appContext).notifyChallengeState();
    }

    /**
     * Unfreezes live updates and redraws from the last stored live list, sorted.
     */
    public void refreshOnlineUsers() {
        onlineUsersFrozen = false;
        refreshPlayers(onlinePlayers, true);
    }

    /**
     * Unlike onActiveChallengesChanged, this is not gated by listening. A non-empty list shows the
     * incoming challenges and sets status 2; an empty one clears them and sets status 1.
     */
    @Override
    public void onPendingChallengesChanged(List<Challenge> list) {
        int status;
        if (list.size() > 0) {
            callbacks.showIncomingChallenges(list);
            status = 2;
        } else {
            callbacks.onChallengesCleared();

            status = 1;
        }
        OnlinePlayerManager.getInstance().setPlayerStatus(localPlayer.getPlayerId(), status);
    }

    @Override
    public void showStatus(int flag, String str) {
        callbacks.onServerMessage(flag, str);
    }
}
