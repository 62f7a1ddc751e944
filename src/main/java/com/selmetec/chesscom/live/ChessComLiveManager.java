/*
 * Connects the app's challenge screens to a live chess session and converts the live client's
 * GameSeek and ClientGame objects into the app's Challenge model. login runs a REST login on a
 * background thread. On success it fetches the player's stats and calls connectToLiveChess, which
 * creates the LiveSessionManager, stores it in connection and registers this object as its
 * ConnectionCallback. Outgoing actions (new seeks, accept, decline, cancel) each run on a fresh
 * thread and go through connection. Incoming callbacks build Challenge objects and pass them to
 * challengeView, connectionListener and authListener. The fields connection, pendingChallenge,
 * matchedGame and isRated are shared between those threads and callbacks.
 */
package com.selmetec.chesscom.live;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.game.PlayerColor;
import com.dorvolio.live.client.user.User2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvinex.chessapp.async.PlayerFetchTask;
import com.dorvinex.chessapp.fcm.MyFCMService;
import com.dorvinex.chessapp.fcm.NotificationHelper;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RandomStringGenerator;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.ClockConfig;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.GameTimeConfig;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.util.StringCipher;
import com.selmetec.chess.R;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.chesscom.ChessComClient;
import com.selmetec.chesscom.ChessComSettings;
import com.selmetec.chesscom.live.util.GameCreator;
import com.selmetec.chesscom.live.util.LoginHelper;
import com.selmetec.chesscom.pojo.LoginResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * There is one instance, reached through getInstance. It acts as the ChallengeHelper for live
 * games, the session's ConnectionCallback and the receiver of PlayerFetchTask results.
 */
public class ChessComLiveManager extends ChallengeHelper implements LiveSessionManager.ConnectionCallback, PlayerFetchTask.PlayerListener {
    /**
     * Null until connectToLiveChess assigns it. The action methods check it for null before use,
     * but several callbacks rely on it being set.
     */
    public LiveSessionManager connection;
    /**
     * Set only by loginWithSavedCredentials from its argument. The credentials used for the login
     * itself come from preferences.
     */
    private String username;
    /**
     * startChallengeSeek and several callbacks call this without a null check, so it must be set
     * before seeks or session messages arrive.
     */
    public  ChallengeView challengeView;
    /**
     * The context from the first getInstance call. It is used for preferences, strings,
     * notifications and analytics.
     */
    private final Context appContext;
    /**
     * onDisconnected, onReconnected, onLoggedOut and onConnectionLost call this without a null
     * check, so it must be set whenever the session can report connection changes.
     */
    public   ConnectionListener connectionListener;
    /**
     * Every use checks for null, so clearing it with clearAuthListener only stops the
     * notifications.
     */
    public   ChallengeAuthListener authListener;
    /**
     * Private, so instances come only from getInstance.
     */
    private  ChessComLiveManager(Context context) {
        appContext=context;
    }
    /**
     * Created on the first getInstance call. Later calls return it and ignore their context.
     */
    private static ChessComLiveManager instance;
    /**
     * Set by onGameStarted whether or not a view is attached, and cleared by resetGameState.
     */
    public ClientGame matchedGame;

    /**
     * The last Challenge built by onChallengeReceived. notifyChallengeState replays it to the
     * view.
     */
    private Challenge pendingChallenge;
    /**
     * True for an open seek. startChallengeSeek sets it when no target player is given, and
     * onChallengeReceived copies isSeek(). onGameStarted reads it to choose the subtype and the id
     * format.
     */
    private boolean isRated;
    /**
     * Clears the match and the pending challenge, but leaves connection and isRated as they are.
     */
    public void resetGameState() {
        matchedGame=null;
        pendingChallenge =null;
    }
    /**
     * Cancels every owned seek, empties the owned map and disconnects. Without a connection it
     * does nothing.
     */
    public void cancelAllGames() {
        if(connection!=null) {
            final Map<Long, GameSeek> games = connection.getOwnedGames();
            if(games!=null){
                for (Iterator<Map.Entry<Long, GameSeek>> iter = games.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<Long, GameSeek> entry = iter.next();
                    connection.cancelChallenge(entry.getValue());
                }
                // Cleared after the loop rather than inside it, so the iteration over entrySet is
                // not disturbed.
                games.clear();
            }
            connection.disconnect();
        }
    }
    /**
     * Converts a live seek into the app's Challenge. With isOwn, P1 is the local player and P2 is
     * the player named by getTo(), which is null for open seeks. Without isOwn, P1 is the seek's
     * creator and P2 is the local player.
     */
    public static Challenge buildChallenge(GameSeek gameSeek,Context context,boolean isOwn){
        String challengeId=gameSeek.getGameId().toString();
        // Integer division truncates. A base time of 1800 gives 3 and 1799 gives 2. An increment
        // of 20 gives 2, and so does 25.
        Integer baseTime=gameSeek.getTimeConfig().getBaseTime()/600;
        Integer incre=gameSeek.getTimeConfig().getTimeIncrement()/10;
        GameTimeConfig timeConfig=new GameTimeConfig();
        timeConfig.setBaseTime(baseTime);
        timeConfig.setIncrement(incre);

        ClockConfig clc=new ClockConfig();
        // These use separate multipliers from the ones above. A base time of 1800 gives 180000 and
        // an increment of 20 gives 2000.
        long bt=gameSeek.getTimeConfig().getBaseTime()*100;
        long inc=gameSeek.getTimeConfig().getTimeIncrement()*100;
        clc.setBasetime(bt);
        clc.setIncrement(inc);

        Challenge chl=new Challenge();
        chl.setChallengeId(challengeId);
        chl.setGameTimeConfig(timeConfig);
        chl.setClock(clc);

        User2 p1=gameSeek.getInitiator();
        GameState gameState=new GameState();

        // Type 5 marks these live challenges. onGameStarted uses the same value.
        chl.setChallengeType(5);


        // Subtype 2 when isSeek() is true, otherwise 0. onGameStarted uses the same pair.
        if(gameSeek.isSeek())
            chl.setChallengeSubType(2);
        else
            chl.setChallengeSubType(0);

        if(!isOwn) {
            Player p1u = new Player();
            p1u.setPlayerId(p1.getUsername());
            p1u.setDisplayName(p1.getUsername());
            p1u.setUserName(p1.getUsername());
            p1u.setUserType(2);
            // getAvatarUrl() must be non-null. A value without an http prefix gets https: in
            // front, which completes a scheme-relative address.
            String url=p1.getAvatarUrl();
            if(!url.startsWith("http"))
                url="https:"+url;
            p1u.setPhotoUrl(url);
            if(p1.getUsername()!=null)
                p1u.setPlayerId(p1.getUsername());
            chl.setP1(p1u);
            chl.setP2(ChessAppUtils.loadPlayer(context));
        }else{
            chl.setP1(ChessAppUtils.loadPlayer(context));
            String to=gameSeek.getTo();
            Player p2u = new Player();
            p2u.setPlayerId(to);
            p2u.setDisplayName(to);
            p2u.setUserName(to);
            p2u.setUserType(2);
            chl.setP2(p2u);
        }




        // WHITE maps to 0, BLACK to 1, and anything else, including null or UNDEFINED, to -1.
        if(gameSeek.getColor()== PlayerColor.WHITE)
            chl.setColor(0);
        else if(gameSeek.getColor()==PlayerColor.BLACK)
            chl.setColor(1);
        else
            chl.setColor(-1); //any color
        // This is 1 only when the seek's colour is WHITE. The same value marks P1 as white and as
        // the side to move, so a black or any-colour seek gives 0 for both.
        int isMyPlayer=0;
        if(gameSeek.getColor()!=null&&gameSeek.getColor()==PlayerColor.WHITE) {
            isMyPlayer = 1;
        }

        chl.setIsWhite(isMyPlayer);
        gameState.setIsMoveOfP1(isMyPlayer);
        gameState.setStatus(0);
        chl.setGameState(gameState);
        // The date is when the Challenge is built, not when the seek was made.
        chl.setChallengeCreateDate(System.currentTimeMillis());
        chl.setChallengeType(5);
        return  chl;
    }
    private boolean isOwnChallenge(GameSeek gameSeek){
        boolean ret=false;
        // Compares the logged-in username with the seek creator's getUsername(). Needs a non-null
        // connection.
        if(connection.getUsername().equals(gameSeek.getInitiator().getUsername()))
            ret=true;
        return ret;
    }
    private boolean isOpenChallenge(GameSeek gameSeek){
        // True when getTo() is null or empty, that is, when no opponent is named.
        return TextUtils.isEmpty(gameSeek.getTo());
    }
    private void fetchUserStats(String uname){
        // Runs on the shared thread pool. The loaded player comes back through onPlayerLoaded.
        new PlayerFetchTask(uname,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Sets the player id to the username and fills a missing display name from it, the way
     * buildChallenge names live players.
     */
    private void fillPlayerIds(Player player){
        player.setPlayerId(player.getUserName());
        if(player.getDisplayName()==null)
            player.setDisplayName(player.getUserName());
    }
    public static String generateSessionKey(){

        // A random string of 32 characters. It also serves as the device id below.
        return new RandomStringGenerator(32).generate();
    }
    private void writeLog(String log){
        // Each entry goes both to the ErrorLog2 entry log and to ChessAppUtils.logError.
        ErrorLog2.getInstance().logEntry("A","CC",log);
        ChessAppUtils.logError(log);
    }
    /**
     * Returns the id stored under cdcdi. The first call creates and saves a new random one, so
     * later logins send the same id.
     */
    public static String getOrCreateDeviceId(Context context) {
        // Try getting existing id
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("cdcdi", null);

        if (id == null) {
            // Not existing, create and persist
            id = generateSessionKey();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cdcdi", id);
            PrefsCompat.apply(editor);
        }

        return id;
    }
    public static ChessComLiveManager getInstance(Context context) {
        if(instance==null)
            instance=new ChessComLiveManager(context);
        return instance;

    }
    @Override
    public void handleChallengeInvitation(final Challenge challenge, final int action, AppCompatActivity activity) {
        Thread t = new Thread() {
            @Override
            public void run() {
                long challengeId=Long.parseLong(challenge.getChallengeId());
                if (action == 1)
                    acceptChallenge(challengeId);
                else if (action == 9)
                    declineChallenge(challengeId);
                else if (action==12)
                    removeSeek(challengeId);
            }
        } ;
        t.start();

    }
    @Override
    public Challenge createChallenge(Player p1, Player p2, AppCompatActivity activity, int color, int time, int incr, boolean isFide,
                                     boolean isRated, boolean usePieces, int variantCode, Integer onlinerating1,Integer onlinerating2) {
        ChessAppUtils.logError("create chal "+time+":"+incr);
        fillPlayerIds(p2);
        Challenge chl=super.createChallenge(prepareP1Info(activity.getApplicationContext()),p2,activity,
                color,time,incr,false,isRated,usePieces,0,onlinerating1,onlinerating2);
        PlayerColor pc;
        if(color==0)
            pc=PlayerColor.WHITE;
        else
            pc=PlayerColor.BLACK;
        startChallengeSeek(p2.getUserName(),pc,time,incr,onlinerating1,onlinerating2,usePieces);
        return chl;
    }

    @Override
    public void createRandomChallenge(int time, int incr, Integer onlinerating1,Integer onlinerating2, boolean usePieces,Context context) {
        startChallengeSeek(null, PlayerColor.UNDEFINED,time, incr, onlinerating1,onlinerating2, usePieces);
    }



    /**
     * Receives the UI events. showStatus gets codes 3, 5, 6, 7 and 8 from this class.
     */
    public interface ChallengeView {
        void showActiveChallenge(Challenge challenge,boolean isRated);
        void showIncomingChallenge(Challenge challenge,boolean isOpenChallenge);
        void showMatchedGame(Challenge challenge);
        void showStatus(int code,String player);
    }
    public interface ChallengeAuthListener {
        void onLoggedIn();
        void onError2(String error);
        void onRatingUpdated(String newRating);
    }
    public interface ConnectionListener{
        void onLoginElsewhere();
        void onConnectionLost();
        void onReconnected();
        void onConnectionRestored();
    }
    /**
     * Maps a status code to a toast and a progress bar state: 1, 2 and 5 show the bar, while 3, 6
     * and 7 hide it. Only code 5 uses playerId. Any other code, such as the 8 sent by
     * onSessionEnd, does nothing.
     */
    public void showChallengeStatus(int status,String playerId,Context context,ProgressBar progressBar, FragmentManager fm){
        switch (status){
            case 1:
                ChessAppUtils.showCenteredToast(context.getString(R.string.msg_signing_in), context);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                ChessAppUtils.showCenteredToast(context.getString(R.string.msg_looking_for_opp), context);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 5:
                ChessAppUtils.showCenteredToast(context.getString(R.string.msg_chesscom_challenging,playerId), context);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 6:
                progressBar.setVisibility(View.GONE);
                ChessAppUtils.showCenteredToast(context.getString(R.string.msg_chesscom_chal_declined), context);
                break;
            case 7:
                progressBar.setVisibility(View.GONE);
                ChessAppUtils.showCenteredToast(context.getString(R.string.msg_chesscom_chal_failed), context);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                ChessAppUtils.showCenteredToast(context.getString(R.string.create_challenge_error), context);
                break;

        }
    }
    public boolean isConnected(){
        // False when no session exists yet.
        return connection!=null&&connection.isConnected();
    }
    /**
     * Runs on a new thread. After a response with data it notifies authListener, starts the stats
     * fetch and connects to live chess on this same thread. A null response or missing data ends
     * with no callback. Each caught exception passes its message to onError2.
     */
    public void login(final String username,final String password) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {

                    ChessAppUtils.logError("CCLGM login");

                    LoginResponse response = ChessComClient.getInstance().login(username, password,
                            getOrCreateDeviceId(appContext),
                            ChessComSettings.getKey());
                    if (response != null && response.getData() != null) {
                        String sessionId = response.getData().getSessionId();
                        if(authListener!=null)
                            authListener.onLoggedIn();
                        fetchUserStats(username);
                        connectToLiveChess(username, password, sessionId);
                    }

                } catch (URISyntaxException e) {
                    if(authListener!=null)
                        authListener.onError2(e.getMessage());
                } catch (IOException e) {
                    if(authListener!=null)
                        authListener.onError2(e.getMessage());
                } catch (ChessComClient.LoginException e) {
                    if(authListener!=null)
                        authListener.onError2(e.getMessage());
                }
            }
        };
        t.start();
    }
    /**
     * Cancels the seek and clears the view's active challenge by passing null. It does nothing
     * without a connection.
     */
    public void removeSeek(Long challengeId) {
        if (connection != null) {
            connection.cancelRandomChallenge(challengeId);
            if (challengeView != null)
                challengeView.showActiveChallenge(null,false);
        }
    }

    /**
     * Does nothing without a connection, and neither does acceptChallenge below.
     */
    public void declineChallenge(Long challengeId) {

        if (connection != null) {
            connection.rejectRandomChallenge(challengeId);
        }
    }

    public void acceptChallenge(Long challengeId) {

        if (connection != null) {
            connection.acceptRandomChallenge(challengeId);
        }
    }
    /**
     * Clears connectionListener only. challengeView is left as it is.
     */
    public void clearChallengeListener() {
        connectionListener =null;
    }
    public void clearAuthListener() {
        authListener=null;
    }
    /**
     * Both values are encrypted with the same StringCipher key that loginWithSavedCredentials uses
     * to decrypt them, and stored under separate keys.
     */
    public void saveCredentials(Context context,String username,String pass){
        StringCipher stringDecryptor=new StringCipher(new String(AppConstants.unusedCharsF));
        username=stringDecryptor.encrypt(username);
        pass=stringDecryptor.encrypt(pass);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("chesscompass",pass );
        editor.putString("chesscomusername", username);
        editor.apply();

    }
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }
    public void setAuthListener(ChallengeAuthListener authListener) {
        this.authListener = authListener;
    }
    public void startChallengeSeek(final String playerid, final PlayerColor pColor, final int baseTime, final int timeInc,
                                   final Integer ratingMin, final Integer ratingMax, final boolean isFideRated){
        Thread t=new Thread(){
            @Override
            public void run() {
                // Without a session or a logged-in username, the view gets status 3 and no seek is
                // sent.
                if(connection==null ||connection.getUsername()==null ){
                    challengeView.showStatus(3,playerid);
                    writeLog("challenge error to player = "+playerid);
                } else{
                    writeLog("challenge user, my username "+ connection.getUsername()+ "and to user is = "+playerid);
                    writeLog("rating Max = "+ ratingMax+" Min ="+ratingMin);
                    // A null or empty target means an open seek, which this class treats as rated.
                    // onGameStarted uses this flag later.
                    isRated=TextUtils.isEmpty(playerid);
                    GameSeek gameSeek = GameCreator.createGame(isRated,connection.getUsername(), playerid, pColor, baseTime, timeInc,
                            ratingMin, ratingMax, isFideRated);
                    // The built seek is handed to the session here. Only a targeted seek then
                    // shows status 5 with the player's name.
                    connection.withdrawChallenge(gameSeek);
                    if(!isRated)
                        challengeView.showStatus(5,playerid);

                }
            }
        };
        t.start();
    }
    /**
     * Any exception, from config creation through login, is logged and passed to
     * authListener.onError2.
     */
    public void connectToLiveChess(String username, String pass,String sessionKey) {
        try {
            ConnectionSettings connectionSettings = LoginHelper.createConfig();
            LiveSessionManager session = LoginHelper.newLoginUser(connectionSettings, username, pass,sessionKey);
            // Assigned and given its callback before loginAndGet, so callbacks fired during login
            // already see this session. If login throws, the exception is logged and passed to
            // authListener, and connection still points to this session.
            connection=session;
            session.setConnectionCallback(this);
            ChessAppUtils.logError("CCLGM connectToLiveChess");
            LoginHelper.loginAndGet(connectionSettings, session,5000L);
            ChessAppUtils.logError("CCLGM livechess success");

        }catch (Exception e){
            ChessAppUtils.logError("CCLGM cTLC: " + e.getMessage());
            if(authListener!=null)
                authListener.onError2(e.getMessage());
        }
    }
    /**
     * Logs in with the stored credentials, not the argument, which only sets the username field.
     * Login starts only when both stored values exist and there is no live connection. The
     * analytics property is set even when already connected.
     */
    public void loginWithSavedCredentials(String uname) {
        this.username =uname;
        StringCipher stringDecryptor=new StringCipher(new String(AppConstants.unusedCharsF));
        String username= ChessAppUtils.getStringPreference("chesscomusername",appContext);
        String pass=ChessAppUtils.getStringPreference("chesscompass",appContext);
        if(username!=null&&pass!=null) {
            username = stringDecryptor.decrypt(username);
            pass = stringDecryptor.decrypt(pass);
            FirebaseAnalytics mFirebaseAnalytics=FirebaseAnalytics.getInstance(appContext);
            mFirebaseAnalytics.setUserProperty("cc_username",username);
            if(connection==null||!connection.isConnected())
                login(username,pass);
        }

    }
    /**
     * The credentials are removed at once on the calling thread. The disconnect runs on a new
     * thread.
     */
    public void logout() {
        clearSavedCredentials(appContext);
        Thread t = new Thread() {
            @Override
            public void run() {
                if (connection != null)
                    connection.disconnect();
            }
        };
        t.start();
    }
    public void clearSavedCredentials(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("chesscomusername");
        editor.remove("chesscompass");
        PrefsCompat.apply(editor);
    }
    /**
     * Replays the stored challenge with the current isRated, and does nothing if no challenge was
     * received. challengeView must be set.
     */
    public void notifyChallengeState() {
        if(pendingChallenge !=null){
            challengeView.showActiveChallenge(pendingChallenge,isRated);
        }
    }

    /**
     * Returns 0 when there is no connection, client or user. Otherwise it returns the Standard
     * entry of the user's ratings.
     */
    public Integer getRating() {
        Integer ret=0;
        if(connection!=null&&connection.getClient()!=null){
            User2 user=connection.getClient().getUser();
            if(user!=null){
                ret=(Integer) user.getRatings().get(com.dorvolio.live.common.game.GameType.Standard);
            }
        }
        return ret;
    }

    @Override
    public void onConnectionError() {
        // Counts failures since the last onConnected, which resets the count to 0.
        connectFailCount++;
        writeLog("connection failed count "+connectFailCount);
    }

    @Override
    public void onDisconnected() {
        // This disconnect callback is reported to the listener as onConnectionRestored.
        writeLog("connection restored");



        connectionListener.onConnectionRestored();

    }

    @Override
    public void onReconnected() {
        // connection is non-null here, because connectToLiveChess assigns it before registering
        // this object as the callback.
        writeLog("connection onConnectionReestablished  connection data = "+connection.getOptions());
        connectionListener.onReconnected();

    }

    @Override
    public void cancelRandomSeek(String seekId) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                long gameSeekId=Long.parseLong(seekId);
                removeSeek(gameSeekId);
            }
        };
        thread.start();
    }

    @Override
    public void onLoggedOut() {
        // Posts a system notification, then tells the listener that the account logged in
        // elsewhere.
        NotificationHelper.showSimpleNotification("General Notification",appContext.getString(R.string.another_login_title),
                appContext.getString(R.string.another_login_message),null,appContext);
        connectionListener.onLoginElsewhere();
    }
    private int connectFailCount;
    @Override
    public void onConnected() {
        connectFailCount=0;
        writeLog("connected = " + connection.getUsername());

    }
    @Override
    public void onConnectionLost() {
        writeLog("connection lost");
        connectionListener.onConnectionLost();
    }

    @Override
    public void onChallengeReceived(GameSeek gameSeek) {
        // There are three cases. The user's own open seek only updates the active challenge. A
        // seek from another player also updates it and posts an invite notification naming the
        // creator. The user's own seek to a named player goes to showIncomingChallenge.
        boolean isOwnGame=isOwnChallenge(gameSeek);
        Challenge chl=buildChallenge(gameSeek,appContext,isOwnGame);
        pendingChallenge =chl;
        // Overwrites any value set by startChallengeSeek with this seek's isSeek().
        isRated=gameSeek.isSeek();
        if (isOwnGame&&gameSeek.getTo()==null){
            challengeView.showActiveChallenge(chl,gameSeek.isSeek());
        }else {

            User2 us = gameSeek.getInitiator();
            if (!isOwnGame) {
                if (challengeView != null)
                    challengeView.showActiveChallenge(chl, gameSeek.isSeek());
                Intent resultIntent = new Intent(appContext, MainActivity.class);

                String msg = appContext.getString(R.string.msg_new_invite, us.getUsername());
                // Using the current time as the request code gives successive notifications
                // different PendingIntents.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(appContext, (int) System.currentTimeMillis(), resultIntent, MyFCMService.getPendingIntentFlags());
                NotificationHelper.showNotificationWithOptions("Game Notification", appContext.getString(R.string.new_invitation), msg, resultPendingIntent, null, appContext);
            } else {
                challengeView.showIncomingChallenge(chl,isOpenChallenge(gameSeek));
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // Status 7 is the failed-challenge status.
        challengeView.showStatus(7,message);
    }

    @Override
    public void onSessionStart() {
        // Status 6 is the declined status.
        challengeView.showStatus(6,null);
    }

    @Override
    public void onSessionEnd() {
        writeLog("challenge removed");
        // Status 8, which showChallengeStatus has no case for.
        challengeView.showStatus(8,null);
    }

    @Override
    public void onGameStarted(ClientGame clientGame) {
        writeLog("challenge mached = "+clientGame);
        matchedGame =clientGame;

        Challenge chl=null;
        if (challengeView != null) {
            Player p1=new Player();
            p1.setUserName(clientGame.getWhitePlayer().getUsername());
            String url=clientGame.getWhitePlayer().getAvatarUrl();
            if(!url.startsWith("http"))
                url="https:"+url;
            p1.setPhotoUrl(url);
            Player p2=new Player();
            p2.setUserName(clientGame.getBlackPlayer().getUsername());
            String url1=clientGame.getBlackPlayer().getAvatarUrl();
            if(!url1.startsWith("http"))
                url1="https:"+url1;
            p2.setPhotoUrl(url1);
            // True when the white player's username is the local user. In that case the local player is the
            // initiator and the black player is the opponent.
            boolean blackPlayerInitatedGame=p1.getUserName().equals(connection.getUsername());
            // Live players are marked 2. The local player, loaded separately below, gets 1 only
            // when a BLE GATT connection is up.
            p1.setIsWithSqf(2);
            p2.setIsWithSqf(2);
            Player initiator;
            Player opponent;
            // Index 0 goes to white and index 1 to the local black player. The branch where the
            // local user is white sets no ratings.
            List<Integer> ratinglist=clientGame.getRatings();
            if(blackPlayerInitatedGame) {
                p2.setPlayerId(clientGame.getBlackPlayer().getUsername());
                p2.setUserType(2);

                initiator=ChessAppUtils.loadPlayer(appContext);

                if(BleConnectionManager.getInstance()!=null&&BleConnectionManager.getInstance().isGattConnected())
                    initiator.setIsWithSqf(1);
                opponent=p2;

            }
            else {
                // The white player becomes the initiator with rating index 0. The local player becomes
                // the opponent with index 1. The local Elo is set before the swap on purpose.
                p1.setPlayerId(clientGame.getWhitePlayer().getUsername());
                p1.setUserType(2);
                initiator=ChessAppUtils.loadPlayer(appContext);

                if(BleConnectionManager.getInstance()!=null&&BleConnectionManager.getInstance().isGattConnected())
                    initiator.setIsWithSqf(1);
                initiator.setElo(ratinglist.get(1));
                opponent=initiator;
                initiator=p1;

                initiator.setElo(ratinglist.get(0));

            }

            chl=new Challenge();
            chl.setChallengeType(5);

            GameTimeConfig timeConfig=new GameTimeConfig();
            // Truncating division, as in buildChallenge. Only the base time goes into
            // GameTimeConfig here, while the increment goes only into the clock.
            int baseTime=clientGame.getGameTimeConfig().getBaseTime()/600;

            timeConfig.setBaseTime(baseTime);
            chl.setGameTimeConfig(timeConfig);

            ClockConfig clc=new ClockConfig();
            long bt=clientGame.getGameTimeConfig().getBaseTime()*100;
            long inc=clientGame.getGameTimeConfig().getTimeIncrement()*100;
            clc.setBasetime(bt);
            clc.setIncrement(inc);
            clc.setClockType(0);
            clc.setClockReady(1);
            chl.setClock(clc);

            chl.setP1(initiator);
            chl.setP2(opponent);
            chl.setIsWhite(1);
            chl.setWhite(initiator);
            chl.setBlack(opponent);
            chl.setChallengeCreateDate(System.currentTimeMillis());
            GameState gameState=new GameState();
            gameState.setIsMoveOfP1(1);
            gameState.setStatus(0);
            chl.setGameState(gameState);

            // For example, with isRated true and game id 42, the id is CRM42 and the subtype is 2.
            // Otherwise the id is 42 and the subtype is 0.
            if(isRated) {
                chl.setChallengeSubType(2);
                chl.setChallengeId("CRM"+clientGame.getId());
            }else {
                chl.setChallengeSubType(0);
                chl.setChallengeId(String.valueOf(clientGame.getId()));
            }

            challengeView.showMatchedGame(chl);

        }
    }

    @Override
    public void onPlayerLoaded(User user) {
        // The Elo is saved as a string preference and then sent to authListener.
        ChessAppUtils.saveStringPreference("cc_userrating",String.valueOf(user.getStats().getCcElo()),appContext);
        if(authListener!=null)
            authListener.onRatingUpdated(String.valueOf(user.getStats().getCcElo()));
    }
}
