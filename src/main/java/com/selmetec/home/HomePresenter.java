/*
 * Drives the home screen by turning stored preferences, listener callbacks and user actions into
 * calls on the HomeView it was given. loadPlayer must run before anything that reads the player,
 * including registerListeners, handleDeepLink, sendUserAnalytics, sendBoardInfo and the puzzle
 * broadcast pair. Three fields carry state between calls: startEngineGame fills engineGamePlay for
 * dialog code 102, onChallengesReceived fills currentChallenge for code 12, and startCountdown
 * creates the timer that cancelTimer stops. Puzzle sharing starts in publishBroadcastList, which
 * writes a Firebase list and only then sends a Volley GET through sendPuzzleRequest. Analytics and
 * logging go to CrashLogger, FirebaseAnalytics, ErrorLog2 and ChessAppUtils.
 */
package com.selmetec.home;

import com.dorvinex.chessapp.helper.NetworkHelper;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.dorvinex.chessapp.async.SyncTask;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.FirebaseDbHelper;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.MessageConversation;
import com.dorvinex.chessapp.ui.conversation.ConversationManager;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.util.CrashLogger;
import com.dorvinex.common.util.PgnUtils;
import com.dorvinex.common.util.StringCipher;
import com.selmetec.chess.R;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.friend.Friend;
import com.selmetec.friend.FriendCallback;
import com.selmetec.friend.FriendRepository;
import com.selmetec.friend.FriendStatus;
import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.LichessManager;
import com.selmetec.positionsetup.ChoosePosObject;
import com.quatelio.selmetec.model.ErrorResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class HomePresenter implements ConversationManager.ConversationListener, FirebaseDbHelper.ChallengeListener, FriendCallback, LichessManager.ILichessListener {

    HomeView view;
    EngineGamePlay engineGamePlay;
    /**
     * Holds at most one countdown; startCountdown refuses to replace it, and cancelTimer stops it
     * without setting the field back to null.
     */
    TimeLeftTimer timer;

    private Player player;
    private Challenge currentChallenge;
    private final Context context;
    /**
     * Created on the first puzzle request and reused by later ones.
     */
    private RequestQueue requestQueue;

    public HomePresenter(Context context, HomeView view) {
        this.view = view;
        this.context = context;
    }

    /**
     * Splits a deep link into a shared game or a player invite, and logs the whole path as an
     * accept_invite event first. A path with neither "sharegame" nor "=" is logged and otherwise
     * ignored.
     */
    private void handleLink(String path) {
        logAcceptInvite(context, "link", path);
        if(path.contains("sharegame")) {
            view.onShareGame(path);
            return;
        } else if(path.contains("=") && !path.contains("sharegame")) {
            // For "x?id=P7&G42" this gives start 5 and end 7, so the invited id is "P7" and the
            // game id is "G42". Everything after the first "&" becomes the game id, including any
            // "key=" text.
            int start = path.indexOf("=") + 1;
            int end = path.length();
            if(path.contains("&"))
                end = path.indexOf("&");
            String otherPlayerId = path.substring(start, end);
            start = end + 1;
            // a link without "&" carries no game id
            String gameId = start <= path.length() ? path.substring(start) : "";
            // A link carrying the user's own player id opens no invite.
            if(!otherPlayerId.equals(player.getPlayerId()))
                view.onPlayerInvited(otherPlayerId, gameId);
            return;
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so neither reaches handleLink.
     */
    public void handleDeepLink(String path) {
        if(!TextUtils.isEmpty(path))
            handleLink(path);
    }

    /**
     * Fresh game with mode 1 and gametype 0, used by startEngineGame when nothing is stored.
     */
    public static EngineGamePlay newDefaultGamePlay() {
        EngineGamePlay gamePlay = new EngineGamePlay();
        gamePlay.mode = 1;
        gamePlay.gametype = 0;
        return gamePlay;
    }

    public void loadPlayer(Context context) {
        player = ChessAppUtils.loadPlayer(context);
    }

    /**
     * Reapplies the saved "generic" board string, but only when no "display_point" value is
     * stored.
     */
    public void restoreBoardSettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String displayState = preferences.getString("display_point", null);
        boolean withSqf = preferences.getBoolean("with_sqf", false);
        String chars = preferences.getString("generic", null);
        // With with_sqf off the BLE link is not required; with it on, the board must have a GATT
        // connection.
        boolean connected = (withSqf && isBoardConnected());
        if(!withSqf)
            connected = true;
        if(displayState == null && chars != null && connected) {
            view.applyBoardSetting(chars);
        }
    }

    /**
     * Reports false when no BleConnectionManager instance exists yet.
     */
    private boolean isBoardConnected() {
        return BleConnectionManager.getInstance() != null && BleConnectionManager.getInstance().isGattConnected();
    }

    /**
     * Copies board type, firmware, hardware version and player id into crash reports, and board
     * type, firmware and MAC id into Firebase user properties. Null preference values are passed
     * through unchanged.
     */
    public void sendUserAnalytics(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String boardType = preferences.getString("boardtype", null);
        String gitstr = preferences.getString("version", null);
        String ccuser = preferences.getString("chesscomusername", null);
        String hwver = preferences.getString("hwversion", null);
        String macId = preferences.getString("macid", null);
        // Built from the AppConstants key characters; it is only used to decrypt the stored
        // chess.com username.
        StringCipher stringCipher = new StringCipher(new String(AppConstants.unusedCharsF));

        CrashLogger crashLogger = CrashLogger.getInstance();
        crashLogger.setKey("boardVersion", boardType);
        crashLogger.setKey("fwver", gitstr);

        // The username is stored encrypted, so it is decrypted only when present.
        if(ccuser != null)
            crashLogger.setKey("ccuser", stringCipher.decrypt(ccuser));
        crashLogger.setKey("hwver", hwver);
        crashLogger.setUserId(player.getPlayerId());
        crashLogger.setKey("playerid", player.getPlayerId());

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty("user_board_type", boardType);
        firebaseAnalytics.setUserProperty("fw_version", gitstr);
        firebaseAnalytics.setUserProperty("macid", macId);
    }

    /**
     * Returns basic, advanced and master puzzle cards in that order. The last flag is always false
     * for basic and is true for the other two when the user is not premium.
     */
    List<HomeItem> getPuzzleItems(boolean isPremiumMember) {
        HomeItem basicPuzzle = new HomeItem(R.drawable.basic_egg_icon, context.getString( R.string.basic_puzzles),
                context.getString(R.string.start_playing), R.drawable.light_green_bubble, 1,
                R.color.text_green, false);
        HomeItem advancePuzzle = new HomeItem(R.drawable.advance_up_arrow_icon, context.getString(R.string.advance_puzzles),
                context.getString(R.string.start_playing), R.drawable.light_blue_bubble, 1,
                R.color.text_blue, !isPremiumMember);
        HomeItem masterPuzzle = new HomeItem(R.drawable.advance_puzzle_icon, context.getString(R.string.master_puzzles),
                context.getString(R.string.start_playing), R.drawable.red_chat_bubble, 1,
                R.color.text_red_color, !isPremiumMember);

        List<HomeItem> homeItems = new ArrayList<>();
        homeItems.add(basicPuzzle);
        homeItems.add(advancePuzzle);
        homeItems.add(masterPuzzle);
        return homeItems;
    }

    /**
     * Sends an accept_invite event with a single parameter whose key is method and whose value is
     * type.
     */
    public static void logAcceptInvite(Context context, String method, String type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(method, type);
        ChessAppUtils.logEventWithParams(context, "accept_invite", map);
    }

    /**
     * Builds three fixed FEN positions, one each for the opening, middlegame and ending subtitles,
     * in that order, each with id 1.
     */
    public List<ChoosePosObject> getPresetPositions() {
        List<ChoosePosObject> presetPositions= new ArrayList<>();
        ChoosePosObject po = new ChoosePosObject();
        po.setId(1);
        po.setFen("rnbqkb1r/pppppppp/5n2/8/4P3/8/PPPP1PPP/RNBQKBNR w KQkq - 1 2");
        po.setTitle("Alekhine Defense");
        po.setSubtitle("Opening");
        presetPositions.add(po);

        ChoosePosObject po2 = new ChoosePosObject();
        po2.setId(1);
        po2.setFen("1r3k2/p1rqn1p1/Ppn1p2p/1B1pPp2/1P1P1P2/2R1QN2/2R3PP/6K1 w - - 0 1");
        po2.setTitle("Battery - Alekhine's Gun");
        po2.setSubtitle("Middle");
        presetPositions.add(po2);

        ChoosePosObject po3 = new ChoosePosObject();
        po3.setId(1);
        po3.setFen("2K5/6Q1/3k4/8/8/8/8/7r w - - 0 1");
        po3.setTitle("Queen vs Rook End Game");
        po3.setSubtitle("Ending");
        presetPositions.add(po3);

        return presetPositions;
    }

    /**
     * Running on THREAD_POOL_EXECUTOR lets the sync run alongside other AsyncTasks instead of
     * queuing behind them on the default serial executor.
     */
    private void runSyncTask(Context context) {
        SyncTask syncTask = new SyncTask(context);
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With no saved JSON the view starts a default game right away. Otherwise the game is parsed
     * into engineGamePlay and the view is told it is loaded, so that dialog code 102 can resume it
     * later. The "engine" screen event is logged in both cases.
     */
    public void startEngineGame(Context context, Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storedGame = preferences.getString("storedenginegamejson", null);

        if(storedGame == null)
            view.startNewEngineGame(newDefaultGamePlay());
        else {
            engineGamePlay = new Gson().fromJson(storedGame, EngineGamePlay.class);
            view.onStoredGameLoaded();
        }
        openScreen("engine");
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each padded by PgnUtils. For example,
     * 3,725,000 ms gives 3725 s, then 62 min and 1 hour, which leaves 2 min and 5 sec.
     */
    public String formatDuration(long ms) {
        // ms / 1000 is long division, so fractions are dropped before floor runs.
        double seconds = Math.floor(ms / 1000);
        double minutes = Math.floor(seconds / 60);
        int hours = (int)Math.floor(minutes / 60);
        minutes = minutes % 60;
        seconds = seconds % 60;
        return PgnUtils.padTimerValue(hours) + " hrs " + PgnUtils.padTimerValue((int)minutes) + " min " + PgnUtils.padTimerValue((int)seconds) + " sec";
    }

    public void readOnboardingFlags(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = preferences.edit();
        boolean isJourneyShown = preferences.getBoolean("isjourneyshown", false);
        boolean isAchievementShown = preferences.getBoolean("isachievementshown", false);
    }

    /**
     * Counts down from now to expiryTime in one-second ticks; a call made while a timer object
     * already exists does nothing.
     */
    void startCountdown(long expiryTime) {
        long diff = expiryTime - System.currentTimeMillis();
        if(timer != null)
            return;
        timer = new TimeLeftTimer(diff, 1000);
        timer.start();
    }

    @Override
    public void onFriendsLoaded(List<Friend> friendList) {
        // Counts friends whose status equals PENDING's ordinal; statuses PENDING, other and
        // PENDING give 2.
        int count = 0;
        for(Friend f: friendList) {
            if(f.getFriendStatus() == FriendStatus.PENDING.ordinal())
                count++;
        }
        view.setPendingFriendCount(count);
    }

    @Override
    public void onError(ErrorResponse response) {

    }

    @Override
    public void onRequestAccepted() {

    }

    @Override
    public void onChallengesReceived(List<Challenge> challengeList) {
        // Only the first challenge in the list is kept and handled; it also becomes the target of
        // dialog code 12.
        currentChallenge = challengeList.get(0);

        HashMap<String, Object> params = new HashMap<>();
        params.put("match", 1);
        // Seconds since the challenge was created; 90,500 ms of age is logged as 90.
        long duration = System.currentTimeMillis() - currentChallenge.getChallengeCreateDate();
        duration = duration/ 1000;
        params.put("duration", duration);
        ChessAppUtils.logEventWithParams(context, "openchalscreen", params);
        // The dialog opens only for subtype 1 challenges in which the local player is P1.
        if(currentChallenge.getChallengeSubType() == 1 && currentChallenge.getP1().getPlayerId().equals(player.getPlayerId())) {
            view.showChallengeDialog(currentChallenge);
        }
    }

    /**
     * Logs a "Board" event named after the scanned device's advertised name. Nothing is logged
     * when no BLE manager exists or context is null.
     */
    public void sendBoardInfo(Context context, ScanResult scanResult) {
        if(BleConnectionManager.getInstance() != null && context != null) {
            String devName = scanResult.getScanRecord().getDeviceName();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String ver = preferences.getString("boardtype", null);
            String gitstr = preferences.getString("version", null);
            String hwver = preferences.getString("hwversion", null);
            HashMap<String, Object> params = new HashMap<>();
            params.put("id", devName);
            params.put("playerid", player.getPlayerId());
            // hw_ver is always put, even when null, while boardtype and version are added only
            // when stored.
            params.put("hw_ver", hwver);
            if(ver != null)
                params.put("boardtype", ver);
            if(gitstr != null)
                params.put("version", gitstr);
            ChessAppUtils.logEventWithParams(context, "Board", params);
        }
    }

    /**
     * Records a screen visit twice: as a GSF-prefixed "A"/"UI" log entry and as a UI action under
     * "home".
     */
    public void openScreen(String eventName) {
        logEvent("A", "UI", eventName);
        ChessAppUtils.logUiAction(context, "home", eventName);
    }

    /**
     * Codes: 101 opens the store page, 102 resumes a stored engine game if one was loaded, 11
     * opens the forced board update, 1 turns on Bluetooth, 12 shows the current challenge and 20
     * opens board setup. Other codes are ignored.
     */
    public void handleDialogAction(int action, Context context) {
        if(action == 101)
            AppHelpers.openOwnStorePage(context);
        else if(action == 102 && engineGamePlay != null)
            view.resumeEngineGame(engineGamePlay);
        else if(action == 11) {
            view.openDfuUpdate(true);
        } else if(action == 1) {
            // getDefaultAdapter gives null on devices without Bluetooth, so the enable request is
            // skipped there.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter != null)
                bluetoothAdapter.enable();
        } else if(action == 12) {
            // currentChallenge is whatever onChallengesReceived stored last, and null before the
            // first delivery.
            view.showIncomingChallenge(currentChallenge);
        } else if(20 == action) {
            view.openBoardSetup();
        }
    }

    public void cancelTimer() {
        if(timer != null)
            timer.cancel();
    }

    @Override
    public void onLichessChallengeReceived(Challenge challenge) {
        // Lichess challenges go straight to the view, without the subtype and P1 check used for
        // Firebase challenges.
        view.showIncomingChallenge(challenge);
    }

    @Override
    public void onLichessChallengeCancel(LichessClient.ACTIONS action, String id) {

    }

    @Override
    public void onLichessGameState(GameState gameState) {

    }

    /**
     * Makes this presenter the listener for conversations, friends and Firebase challenges, all
     * keyed by the loaded player's id.
     */
    public void registerListeners() {
        ConversationManager conversationManager = ConversationManager.getInstance();
        conversationManager.start(player);
        conversationManager.setListener(this);
        FriendRepository.getInstance().listenFriends(player.getPlayerId(), this);
        FirebaseDbHelper.getInstance().listenForChallenges(player.getPlayerId(), this);
    }

    /**
     * Flushes any cached BLE scan results, starts a background sync and stops the conversation
     * manager started in registerListeners.
     */
    public void disconnectAndReset(Context context) {
        if(BleConnectionManager.getInstance() != null)
            BleConnectionManager.getInstance().flushScanResults();
        runSyncTask(context);
        ConversationManager.getInstance().stop();
    }

    /**
     * Subscribes the receiver through LocalBroadcastManager, so it hears only in-process
     * broadcasts of these BLE, board-version and membership actions.
     */
    void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.DESCRIPTOR_WRITEN");
        intentFilter.addAction("com.nordicsemi.nrfUART.BLE_TERN_OFF");
        intentFilter.addAction("com.nordicsemi.nrfUART.BLE_ON");
        intentFilter.addAction("boardtyperesponse");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.selmetec.boardversion");
        intentFilter.addAction("plus_membership");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onConversations(Map<String, MessageConversation> messageConversations) {
        // Sums unread messages across all conversations; unread counts of 2, 0 and 3 set the view
        // to 5.
        ArrayList<MessageConversation> conversations = new ArrayList<>(messageConversations.values());
        // An empty map leaves the previously shown unread count unchanged.
        if(conversations.size() > 0) {
            int totalUnreadCount = 0;
            for (MessageConversation c : conversations)
                totalUnreadCount += c.getUnreadMsgCnt();

            view.setUnreadCount(totalUnreadCount);
        }
    }

    /**
     * Prefixes the message with "GSF " and sends the same text to both ErrorLog2 and
     * ChessAppUtils.logError.
     */
    public void logEvent(String level, String tag, String msg) {
        msg = "GSF " + msg;
        ErrorLog2 errorLog2 = ErrorLog2.getInstance();
        errorLog2.logEntry(level, tag, msg);
        ChessAppUtils.logError(msg);
    }

    /**
     * Callbacks the presenter uses to update the home screen; onTick and onFinish of TimeLeftTimer
     * feed showTimeLeft and onTimerFinished.
     */
    public interface HomeView {
        void showIncomingChallenge(Challenge currentChallenge);

        void openDfuUpdate(boolean forced);

        void applyBoardSetting(String chars);

        void setPendingFriendCount(int size);

        void showChallengeDialog(Challenge currentChallenge);

        void setUnreadCount(int unreadCount);

        void onPlayerInvited(String s, String gameId);

        void onShareGame(String gameId);

        void startNewEngineGame(EngineGamePlay gamePlay);

        void onStoredGameLoaded();

        void resumeEngineGame(EngineGamePlay engineGamePlay);

        void showTimeLeft(String time);

        void onTimerFinished();

        void showError();

        void onPuzzleSent();

        void openBoardSetup();
    }

    /**
     * Inner class, so each tick can reach the presenter's view and formatDuration.
     */
    class TimeLeftTimer extends CountDownTimer {

        public TimeLeftTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            view.onTimerFinished();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With the one-second interval from startCountdown, the text refreshes about once a
            // second.
            String timeLeft = formatDuration(millisUntilFinished);
            view.showTimeLeft(timeLeft);
        }
    }

    // Encodes a query parameter value, keeping spaces as %20
    private static String encodeParam(String value) {
        // String.valueOf turns a null value into the text "null" rather than throwing.
        String text = String.valueOf(value);
        try {
            // URLEncoder writes spaces as "+" and a real plus as %2B, so every "+" left in its
            // output stands for a space and can become %20. UTF-8 is always supported, so the
            // fallback returns the raw text only in theory.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Builds the puzzle notification GET with every value encoded and the player ids joined by
     * commas, then reports the result through onPuzzleSent or showError.
     */
    void sendPuzzleRequest(final List<String> playerList, final String username, final String playerGameId) {
        System.out.println("player game id = " + playerGameId);

        StringBuilder url = new StringBuilder();
        url.append("https://p1.chessboard.example/api/puzzle?broadcastNotif=");
        url.append(1);
        url.append("&broadcasterName=");
        url.append(encodeParam(player.getDisplayName()));
        url.append("&gameId=");
        url.append(encodeParam(playerGameId));
        url.append("&opponentName=");
        url.append(encodeParam(username));
        url.append("&playerIds=");
        // Each id is followed by a comma; ids "a" and "b" produce "a,b," here.
        for(String id: playerList) {
            url.append(encodeParam(id));
            url.append(",");
        }
        // From publishBroadcastList the list holds at least one id, so this removes the trailing
        // comma and leaves "a,b".
        url.deleteCharAt(url.length() - 1);

        String urlStr = NetworkHelper.resolveUrl(url.toString().replace(" ", "%20").trim());
        System.out.println("url = " + urlStr);
        // Volley needs a context to build the queue, so the queue is made here on first use.
        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(this.context);
        requestQueue.add(new StringRequest(Request.Method.GET, urlStr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("responce = " + response);
                        view.onPuzzleSent();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Error = " + error.getMessage());
                view.showError();
            }
        }));
    }


    /**
     * Adds the user's own id to the caller's list and stores the whole list as the game's private
     * broadcast list in Firebase. Once the write completes, the own id is removed again and the
     * puzzle request goes to the other players. Nothing happens when the list is empty.
     */
    void publishBroadcastList(final List<String> playerList, final String username, final String playerGameId) {
        System.out.println("player game id = " + playerGameId);
        if(playerList.size() > 0) {
            playerList.add(player.getPlayerId());

            if(playerGameId != null) {
                // onComplete runs after success and after failure alike, so the request is sent
                // even if the write fails.
                FirebaseDatabase.getInstance().getReference().child("broadcastlist").child(playerGameId).child("privatelist").setValue(playerList).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if(playerList.size() > 0) {
                            // The own id was added last, so removing the last element leaves only
                            // the invited players; "x" and "y" are written as x, y, self and then
                            // sent as x, y.
                            playerList.remove(playerList.size() - 1);
                            sendPuzzleRequest(playerList, username, playerGameId);
                        }
                    }
                });
            }
        }

    }
}
