/*
 * Routes MainActivity's notification intents, local broadcasts, shared PGN/FEN text, Lichess token
 * callbacks and video-call events to a ChallengeCallbacks controller. initialize runs the start-up
 * path. When a player is saved, it fills the player, analytics and app fields, registers the
 * device token, and starts the Firebase version-config listener and the conversation listener. It
 * also loads the sound pool that playSound uses later. When no player is saved, it only calls
 * controller.onAcceptChallenge and leaves those fields null. cleanup releases the BLE, chess.com,
 * Lichess, video-call, sound and version-listener state that the start-up path created.
 */
package com.dorvinex.chessapp.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.async.RegistrationTask;
import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.fcm.MyFCMService;
import com.dorvinex.chessapp.helper.BetaUserRegistrar;
import com.dorvinex.chessapp.helper.FirebaseDbHelper;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.pojo.VideoCallObj;
import com.dorvinex.chessapp.ui.boardscreen.BoardFragment;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.util.CrashLogger;
import com.selmetec.achievement.AchievementDisplayer;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.lichess.LichessManager;
import com.selmetec.lichess.LichessUtil;
import com.selmetec.online.OnlinePlayerManager;
import com.selmetec.wallet.WalletManager;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameLoader;
import com.selmetec.ble.commands.CommandBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Handles MainActivity's broadcasts, notification intents, BLE, Lichess and
 * video-call events, as well as its start-up, logout and cleanup work.
 */
public class AppEventHandler  implements ConversationManager.VideoCallListener, LichessManager.ILichessImpAction{

    private static final String LOG_TAG = "x";

    private final MainActivity activity;
    private final ChallengeCallbacks controller;

    /**
     * Set only by initSounds; playSound checks audioManager for null, so no sound plays before
     * initialization.
     */
    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Ids returned by SoundPool.load in initSounds, passed back to soundPool.play through
     * playSound.
     */
    private int achievementSoundId, disconnectSoundId;

    /**
     * One client shared by every UrlFetchTask.
     */
    OkHttpClient httpClient = new OkHttpClient();

    /**
     * Loaded from storage in initialize and null when no player is saved; logout, createReferral
     * and setupAnalytics read its id directly.
     */
    public Player player;
    /**
     * Assigned only in initialize's saved-player branch; handleBroadcast, resetOngoingGamesFlag
     * and cleanup use it.
     */
    private MyApplication app;

    boolean loggedOut;

    private FirebaseAnalytics analytics;

    /**
     * Query and listener registered by fetchAppUpdateConfig, kept so cleanup can remove the
     * listener and drop the query.
     */
    private com.google.firebase.database.Query versionQuery;
    private ValueEventListener versionListener;


    AppEventHandler(MainActivity activity, ChallengeCallbacks controller) {
        this.activity = activity;
        this.controller = controller;
    }

    /**
     * Acts only when remote config enables chess.com login, and then calls
     * loginWithSavedCredentials with a null argument.
     */
    private void disconnectChessCom() {
        if (RemoteConfigHelper.shouldLoginChessCom()) {
            ChessComLiveManager.getInstance(activity.getApplicationContext())
                    .loginWithSavedCredentials(null);
        }
    }

    /**
     * The BLE manager singleton may not exist; scan results are flushed before the connection is
     * released.
     */
    private void disconnectBleDevice() {
        if (BleConnectionManager.getInstance() != null) {
            BleConnectionManager.getInstance().flushScanResults();
            BleConnectionManager.getInstance().release(activity.getApplicationContext());
        }
    }

    /**
     * A null game means GameLoader could not build one from the text, which is reported with a
     * toast. A game with mode 9 goes to onEngineGameResult with true; any other mode starts the
     * game.
     */
    private void handleLoadedPgn(EngineGamePlay engineGamePlay, String result) {
        if (engineGamePlay != null) {
            if (engineGamePlay.mode == 9) {
                controller.onEngineGameResult(engineGamePlay, true);
            } else {
                controller.onEngineGameStarted(engineGamePlay);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.incorrect_pgn_fen), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the player's name, id and email as encoded query values appended to the API base URL,
     * fetched on a background thread. Example: a display name "A&B" is sent as "A%26B".
     * UrlFetchTask has no onPostExecute, so the response body is not used.
     */
    private void createReferral() {
        String urlParams = String.format("create_referral_app?name=%s&player_id=%s&email=%s",
                encodeParam(player.getDisplayName()), encodeParam(player.getPlayerId()),
                encodeParam(player.getEmail()));
        String url = NetworkHelper.getApiUrl() + urlParams;
        new UrlFetchTask(url).execute();
    }

    // Encodes a query value so that characters like '&' or '=' cannot add parameters
    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null value into the text "null" before encoding, so a missing
            // field is sent as "null" rather than throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void initSounds(){
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Allows up to 3 simultaneous streams on the music stream; load returns ids at once while
        // the decoding itself is asynchronous.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        achievementSoundId = soundPool.load(activity, R.raw.achievement_sound, 1);
        disconnectSoundId = soundPool.load(activity, R.raw.disconnected, 1);
    }

    /**
     * Reads the stored firmware and hardware versions (null if never saved) and starts
     * checkForUpdate with them and the MAC id parsed from MainActivity.currentDeepLink. It returns
     * the same preferences so fetchAppUpdateConfig writes update data to that store.
     */
    private SharedPreferences loadVersionPrefs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String fwversion = pref.getString("version", null);
        String hwversion = pref.getString("hwversion", null);
        checkForUpdate(fwversion, hwversion,
                CommandBase.createCommand(MainActivity.currentDeepLink).getMacId());
        return pref;
    }

    private void showAchievements(String achievementData){
        // The wallet is reset even when there is no achievement data.
        WalletManager.getInstance().reset();

        if(achievementData == null) return;
        try {
            JSONArray achievementsArray = new JSONArray(achievementData);
            // The sound plays only for a non-empty array; malformed JSON is logged and no dialog
            // is shown.
            if(achievementsArray.length() > 0){
                playSound(achievementSoundId);
            }
            AchievementDisplayer achievementDisplayer = new AchievementDisplayer();
            achievementDisplayer.showAchievementDialogs(activity.getSupportFragmentManager(), achievementsArray, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getSharedText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            return sharedText;
        }
        return null;
    }

    private void playSound(int soundId){
        // Plays only in normal ringer mode, so silent and vibrate skip it; volume is 1 on both
        // channels, with no loop and rate 1.
        if(audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)//if not silent mode play sound
            soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    private void migrateToken(){
        // Re-registers the saved player with provider "google.com" while the "isTokenMigrated"
        // preference is false and a Firebase user is signed in; this method only reads that flag.
        boolean isTokenMigrated = ChessAppUtils.getBooleanPreferenceOrDefault(activity, "isTokenMigrated", false);
        Player saved_player = ChessAppUtils.loadPlayer(activity);
        if (!isTokenMigrated && saved_player != null) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if(firebaseUser != null) {
                saved_player.setEmail(firebaseUser.getEmail());
                new RegistrationTask(saved_player, "google.com", null, activity)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                ChessAppUtils.logAnalyticsEvent(activity, "Tokenmigration");
            }
        }
    }

    /**
     * Does a single read of users/<fromPlayerId>; a null id, a missing node or a cancelled read
     * does nothing.
     */
    private void openChallengeFromUser(String fromPlayerId, final Player myPlayer){
        if(fromPlayerId != null) {
            FirebaseDatabase.getInstance().getReference().child("users").child(fromPlayerId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        User user = dataSnapshot.getValue(User.class);
                        Player friendPlayer = user.getPlayerinfo();
                        // The sender is marked as user type 1 before a local challenge from
                        // myPlayer to that sender is built and handed to the controller.
                        friendPlayer.setUserType(1);
                        user.setPlayerinfo(friendPlayer);

                        LocalChallenge localChallenge = ConversationManager.buildChallenge(myPlayer, friendPlayer);
                        controller.onLocalChallengeCreated(localChallenge);
                    }

                }
            });
        }
    }

    /**
     * Loads a shared pgn/fen and starts the engine game for it.
     * @param data
     */
    public void handleIncomingPgn(String data){
        // Null text is ignored; the game and its result are parsed before the BLE check, and
        // handleLoadedPgn dispatches on the parsed game.
        if(data != null) {

            EngineGamePlay engineGamePlay = GameLoader.createEngineGamePlay(data, activity);
            final String result = GameLoader.getGameResult(data);

            if (BleConnectionManager.getInstance() != null &&
                    BleConnectionManager.getInstance().isGattConnected()) {
                handleLoadedPgn(engineGamePlay, result);

            } else {
                handleLoadedPgn(engineGamePlay, result);
            }
        }
    }

    public void logActivityEvent(String action, String label, String type){
        // Logs only the type, prefixed with "MA ".
        ChessAppUtils.logError("MA "+type);
    }

    @Override
    public void onCallEnded() {
        // After the disconnect sound, the controller gets onAuthResult(false, null) when neither
        // board fragment is attached. When the board pager is attached, its chat is refreshed.
        // When only NewBoardFragment is attached, nothing more happens.
        playSound(disconnectSoundId);

        //ask chat fragments to refresh the chat
        GameBoardFragment2 fragment = (GameBoardFragment2) activity.getSupportFragmentManager()
                .findFragmentByTag("NewBoardFragment");
        BoardViewFragment boardViewFragment = (BoardViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("boardpagerfragment");

        if(fragment == null && boardViewFragment == null){
            controller.onAuthResult(false, null);
        }else if(boardViewFragment != null){
            boardViewFragment.refreshBoardChat();
        }
    }

    @Override
    public void onVideoCall(VideoCallObj videoCallObj) {
        // A call object without a player is ignored.
        if(videoCallObj.getPlayer() != null){
            GameBoardFragment2 fragment = (GameBoardFragment2) activity.getSupportFragmentManager()
                    .findFragmentByTag("NewBoardFragment");
            BoardViewFragment boardViewFragment = (BoardViewFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("boardpagerfragment");

            // NewBoardFragment takes priority over the pager's boardFragment. The call goes to the
            // controller when neither exists, and to the presenter only when the board is a
            // BoardFragment.
            GameBoardFragment2 boardFragment = null;

            if(fragment == null){
                if(boardViewFragment != null)
                    boardFragment = boardViewFragment.boardFragment;
            }else
                boardFragment = fragment;

            if(boardFragment == null){
                controller.onVideoCallReceived(videoCallObj);
            } else{
                if(boardFragment instanceof BoardFragment){
                    ((BoardFragment) boardFragment).presenter.onVideoCallReceived(videoCallObj);
                }
            }

        }
    }

    /**
     * User/application initialisation for the incoming Intent.
     */
    public void initialize(Bundle savedInstanceState, Intent intent) {
        // Shared state is cleared before the saved player is loaded.
        ChessAppUtils.clearCommonState();

        player = ChessAppUtils.loadPlayer(activity);
        // With no saved player, nothing else is set up, so app, analytics and the sound fields
        // stay null.
        if(player == null){
            controller.onAcceptChallenge();
        } else {
            ChessAppUtils.sendBleMessage("player not null player id = " + player.getPlayerId());
            FirebaseInstanceId.getInstance();
            ChessAppUtils.sendBleMessage("player token = " + FirebaseInstanceId.getInstance().getToken());
            if(player != null)
                FirebaseDbHelper.registerDeviceToken(player.getPlayerId(), FirebaseInstanceId.getInstance().getToken());

            migrateToken();
            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(activity);
            setupAnalytics(player);

            // app must be set before attachConversationListener below and before any
            // handleBroadcast call.
            app = (MyApplication) activity.getApplication();

            fetchAppUpdateConfig();
            ChessAppUtils.sendBleMessage("oncreate = 6.0.13");
            ChessAppUtils.logError("MAP onCreate");
            controller.onActivityResultReceived(savedInstanceState, intent);
            Log.d(LOG_TAG, "showpromo: oncreate");
            // The launch intent's extras are handled with isMainContent true, after the controller
            // has received the saved state and intent.
            handleNotificationIntent(intent, true);

            initSounds();//load sounds
            // Registers this object as the video-call listener for the player; cleanup stops it
            // through stopListeningVideoCalls.
            app.attachConversationListener(this, player.getPlayerId());

            createReferral();
        }

    }

    @Override
    public void showNotif(Challenge challenge) {
        // Lichess challenge notifications are forwarded to the controller.
        controller.onChallengeReceived(challenge);
    }

    /**
     * Releases the BLE, chess.com, Lichess and video call resources.
     */
    public void cleanup(){
        // BLE is released before BleConnectionManager.reset, because disconnectBleDevice needs the
        // existing instance.
        disconnectBleDevice();
        BleConnectionManager.reset();
        MyApplication.cancelIdleTimer();
        ChessComLiveManager liveManager = ChessComLiveManager.getInstance(activity);
        liveManager.challengeView = null;
        liveManager.cancelAllGames();
        disconnectLichess();
        // app is null when initialize found no saved player.
        if(app != null) app.stopListeningVideoCalls();
        if (soundPool != null) soundPool.release();
        if (versionQuery != null) {
            versionQuery.removeEventListener(versionListener);
            versionQuery = null;
        }
    }

    /**
     * Runs a GET on a background thread and returns the body text, or null on an IOException.
     */
    class UrlFetchTask extends AsyncTask<Void, Void, String> {

        String url;

        public UrlFetchTask(String url){
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                return httpClient.newCall(request).execute().body()
                        .string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * User logout handling.
     */
    public void logout(){
        // Order: chess.com, then Lichess initialized from the saved token, then the player is
        // removed from the online manager, the idle timer is started for the player's id, and
        // loggedOut is set.
        disconnectChessCom();
        initLichess();
        OnlinePlayerManager.getInstance().removePlayer(player);

        MyApplication.startIdleTimer(player.getPlayerId());
        loggedOut = true;
    }

    public void resetOngoingGamesFlag(){
        app.analysisActive = false;
    }

    /**
     * Tags analytics and crash reports with the player's id.
     */
    public void setupAnalytics(Player player) {
        // The same id is used for the analytics user property, the analytics user id and the crash
        // logger's user id and key.
        String id = player.getPlayerId();

        analytics.setUserProperty("playerid", player.getPlayerId());
        analytics.setUserId(id);

        CrashLogger.getInstance().setUserId(id);
        CrashLogger.getInstance().setKey("playerid", id);
    }

    public void handleNotificationIntent(Intent intent, boolean isMainContent){
        String content = intent.getStringExtra("content");
        String notifIdStr = intent.getStringExtra("notif_id_str");
        // An id of 0 means the extra is absent, and no notification is cancelled.
        int notifId = intent.getIntExtra("notif_id", 0);
        String btnAction = intent.getStringExtra("notifbtnaction");
        if(notifId != 0) {
            NotificationManager nManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancel(notifId);
        }

        // The first matching "notifbtnaction" wins. Example: "store" logs a messaging event with
        // message_id "storescreen" and action "click", then calls onCancelChallenge.
        if(btnAction != null && btnAction.equals("selmetec_chat")){ //acting on the notification
            controller.onMessageReceived(content);
        }else if(btnAction != null && btnAction.equals("achievements")){ //acting on the notification
            showAchievements(intent.getStringExtra("message"));
        }else if(btnAction != null && btnAction.equals("store")){ //acting on the notification
            logMessagingEvent(activity, "storescreen", "click");
            controller.onCancelChallenge();
        }else if(btnAction != null && btnAction.equals("chatscreen")){ //acting on the notification
            String fromPlayerId = intent.getStringExtra("fromPlayerId");
            // Uses the player field; openChallengeFromUser ignores a null sender id.
            openChallengeFromUser(fromPlayerId, player);
        }else if(btnAction != null && btnAction.equals("Game Notification")){ //acting on the notification
            controller.onGameStarted();
        }
        else if(btnAction != null && btnAction.equals("leagueOver")){ //acting on the notification
            controller.onWarning(content);
        } else if(btnAction != null && btnAction.equals("ongoingscreen")){ //acting on the notification
            controller.onChallengeSent();
        } else if(btnAction != null && btnAction.equals("weeklychallenge")){
            controller.onRefresh();
        } else if(btnAction != null && btnAction.equals("urlaction")){
            // Passes the content together with the string form of the notification id.
            controller.onSendMessage(content, notifIdStr);
        }
        else if(btnAction != null && btnAction.equals("broadcastgame")){ //acting on the notification
            final String alertMsg = intent.getStringExtra("message");
            controller.onChallengeError(alertMsg);
        }
        else {
            // Reached only when no button action matched, including a missing action; content
            // without an action goes to onStatusChanged.
            if(content != null) {
                //notification handling
                controller.onStatusChanged(content, isMainContent);
            }
        }
    }

    /**
     * Fetches the user config and shows the firmware update screen when asked to.
     */
    void checkForUpdate(String fwVersion, String hwVersion, String localAddress){
        // Of the four listener callbacks, only showFwUpdateDialog acts; the others are empty.
        UserConfigTask userConfigTask = new UserConfigTask(activity, activity, player,
                fwVersion, hwVersion, localAddress, new UserConfigTask.UserConfigListener() {
            @Override
            public void goForRegistration() {

            }

            @Override
            public void onConfigSuccess(FirmwareInfo fwinfo) {

            }

            @Override
            public void showFwUpdateDialog(String show, String filesize) {

                // The DFU screen is shown only when GATT is connected and the last scanned board
                // is not a pro board. It replaces content_main, is added to the back stack and is
                // tagged "updatefargment".
                if(BleConnectionManager.getInstance().isGattConnected()
                        && !BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult)) {
                    DfuUpdateFragment dfuUpdateFragment = DfuUpdateFragment.newInstance(true);
                    activity.getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.content_main,dfuUpdateFragment,"updatefargment")
                            .commit();
                }
            }

            @Override
            public void onMemberActivationDone(JSONObject jsonObject, JSONObject payloadObject, String memberStatusDesc) {

            }
        });
        userConfigTask.execute();
    }

    /**
     * This determines which path to listen to for versionconfig
     */
    void fetchAppUpdateConfig(){
        // Loading the preferences also starts checkForUpdate as a side effect.
        final SharedPreferences mpref = loadVersionPrefs();
        ValueEventListener versionListenr = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null) {
                    // Each child is converted to JSON through Gson and reparsed as a JsonObject.
                    // Only entries with type 5 are stored under "appupdatedata", so with several
                    // such children the last one read overwrites the others.
                    for(DataSnapshot ds: dataSnapshot.getChildren()){
                        String json = new Gson().toJson(ds.getValue());
                        JsonObject jObj = (JsonObject) new JsonParser().parse(json);
                        if(jObj.get("type").getAsInt() == 5){
                            mpref.edit().putString("appupdatedata", jObj.toString()).apply();
                        }
                    }
                }
            }
        };
        com.google.firebase.database.Query versionPath = null;
        // Beta level "1" listens to config-beta/versionandroid and "2" to
        // config-test/versionandroid. Any other level first sends the stored beta user, then uses
        // AppConstants.versionConfigPath.
        if(ChessAppUtils.getBetaLevel(activity).equals("1")) versionPath = FirebaseDatabase.getInstance().getReference().child("config-beta/versionandroid");
        else if(ChessAppUtils.getBetaLevel(activity).equals("2")) versionPath = FirebaseDatabase.getInstance().getReference().child("config-test/versionandroid");
        else {
            BetaUserRegistrar.sendStoredBetaUser(activity);
            versionPath = FirebaseDatabase.getInstance().getReference().child(AppConstants.versionConfigPath);
        }
        versionQuery = versionPath;
        versionListener = versionListenr;
        // addValueEventListener keeps delivering changes until cleanup removes the listener.
        versionPath.addValueEventListener(versionListenr);
    }

    public void logMessagingEvent(Context context, String value, String action){
        // Example: ("storescreen", "click") gives {storescreen: click, message_id: storescreen,
        // action: click} under the event "messaging".
        HashMap<String, Object> params = new HashMap<>();
        params.put(value, action);
        params.put("message_id", value);
        params.put("action", action);

        ChessAppUtils.logEventWithParams(context, "messaging", params);
    }

    public interface ForegroundCheck{
        boolean isInForeground();
    }

    public void handleBroadcast(Context context, Intent intent) {
        // A switch on a String throws on a null action, so broadcasts must carry one; unlisted
        // actions are ignored.
        switch (intent.getAction()) {
            case "refresh-ongoing-games":
                // A missing status reads as 0. Status 0 sets online status 2 and clears
                // analysisActive. Statuses 11, 9 and 4 set online status 1 only once, while
                // analysisActive is false. Other values change nothing.
                int ongoingGameStatus = intent.getIntExtra("status", 0);
                if(ongoingGameStatus == 0){
                    ChallengeUtils.updateOnlineStatus(activity.getBaseContext(), 2);
                    app.analysisActive = false;
                }else if(ongoingGameStatus == 11
                        || ongoingGameStatus == 9
                        || ongoingGameStatus == 4){
                    if(!app.analysisActive) {
                        ChallengeUtils.updateOnlineStatus(activity.getBaseContext(), 1);
                        app.analysisActive = true;
                    }
                }

                break;
            case "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED":
                controller.onBackPressed2();
                break;
            case "achievementdata":
                showAchievements(intent.getStringExtra("achievementdata"));
                break;
            case "com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN":
                if (BleConnectionManager.getInstance() != null && activity != null) {
                    // After the descriptor write, a board message built by MyFCMService with a
                    // null argument is sent over UART.
                    BleConnectionManager.getInstance().getUartService().sendMessage(MyFCMService.buildBoardMessage(activity, null));
                }
                break;
            case "com.nordicsemi.nrfUART.BLE_ON":
                controller.onBackPressed2();
                if (BleConnectionManager.getInstance() != null && activity != null) {
                    BleConnectionManager.getInstance().checkBluetoothState(activity);
                }
                break;
            case "com.nordicsemi.nrfUART.BLE_TERN_OFF":
                if (activity != null) {
                    BleConnectionManager bleConnectionManager = BleConnectionManager.getInstance();
                    // Flush and disconnect happen only when a UART service exists; the player id
                    // is tracked only while NewBoardFragment is visible.
                    if (bleConnectionManager != null && bleConnectionManager.getUartService() != null) {
                        bleConnectionManager.flushScanResults();
                        bleConnectionManager.disconnect();
                    }
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("NewBoardFragment");
                    if (fragment != null && fragment.isVisible()) {
                        ChessAppUtils.trackPlayerId(activity.getApplicationContext(),
                                player.getPlayerId());
                    }
                }
                break;
            case "notificationrcvd":
                intent.putExtra("ismaincontent", true);
                Log.d(LOG_TAG, "showpromo: oncreate broadcast");
                // Handled with isMainContent false, so content without a button action reaches
                // onStatusChanged with false.
                handleNotificationIntent(intent, false);
                break;
            case "leagueOver":
                final String message = intent.getStringExtra("message");
                if(controller != null) {
                    controller.onWarning(message);
                }
                break;
        }
    }

    @Override
    public void onTokenCreated() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", "success");
        // Each Lichess token callback logs a "lichess" event whose "token" value records the
        // outcome.
        ChessAppUtils.logEventWithParams(activity, "lichess", params);
    }

    @Override
    public void onTokenCreationFailed() {
        // A token that failed to be created is removed from preferences.
        LichessUtil.removeLichessToken(activity);

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", "failed");
        ChessAppUtils.logEventWithParams(activity, "lichess", params);
    }

    @Override
    public void onTokenExpired() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", "Expired");
        ChessAppUtils.logEventWithParams(activity, "lichess", params);
        // Requests a new access token with the stored refresh token and the app's client id and
        // secret.
        String refreshToken = LichessUtil.getRefreshTokenFromPreference(activity);
        LichessManager.getInstance().refreshAccessToken(LichessUtil.getClientId(), LichessUtil.getClientSecret(), refreshToken);
    }

    public void handleNotificationIntentText(Intent intent){
        // Only ACTION_SEND intents of the accepted text types reach the PGN handler.
        String broadcastText = getSharedTextFromIntent(intent);
        if(broadcastText != null){
            handleIncomingPgn(broadcastText);
        }
    }

    public void disconnectLichess() {
        LichessManager.getInstance().disconnect();
    }

    public void initLichess(){
        String savedToken = LichessUtil.getAccessTokenFromPreference(activity);
        // Lichess starts only when an access token is stored; the player and this listener are set
        // before initLcc.
        if(savedToken != null){
            LichessManager lichessManager = LichessManager.getInstance();

            lichessManager.setPlayerAndListener(player, this);
            lichessManager.initLcc(savedToken);
        }
    }

    public String getSharedTextFromIntent(Intent intent){

        String action = intent.getAction();
        String type = intent.getType();

        // Accepts plain text, PGN and FEN MIME types; any other action or type returns null.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type) || "application/x-chess-pgn".equals(type)
                    || "application/x-chess-fen".equals(type)) {
                // Handle text being sent
                return getSharedText(intent);
            }
        }
        return null;
    }

}
