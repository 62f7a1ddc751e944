/*
 * Wraps one LichessClient and the game, challenge and token managers built on it as a lazily
 * created singleton, and relays their callbacks to optional UI listeners. initLcc builds the
 * client and managers, starts a background connection thread and fetches the user profile.
 * Incoming callbacks update shared fields (challenge, mGameState, moveArr, isUserP1,
 * isDisconnected) and forward converted app objects to the listeners. A game listener registered
 * late gets the cached moves and state replayed. getUserId, makeAction, sendMessage,
 * onChallengeAccepted and refreshAccessToken use lcc or a manager without a null check, so initLcc
 * must run before them.
 */
package com.selmetec.lichess;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.dorvinex.chessapp.helper.ChallengeHelper;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.lichess.board.GameManager;
import com.selmetec.lichess.board.GameManagerImpl;
import com.selmetec.lichess.board.IGameActionListener;
import com.selmetec.lichess.board.models.FullGame;
import com.selmetec.lichess.challenge.ChallengeManager;
import com.selmetec.lichess.challenge.ChallengeManagerImpl;
import com.selmetec.lichess.challenge.IChallengeListener;
import com.selmetec.lichess.challenge.models.ChallengeRequest;
import com.selmetec.lichess.chat.IChatListener;
import com.selmetec.lichess.chat.models.Chat;
import com.selmetec.lichess.lichessui.BotItem;
import com.selmetec.lichess.login.ITokenListener;
import com.selmetec.lichess.login.Token;
import com.selmetec.lichess.login.TokenManager;
import com.selmetec.lichess.login.TokenManagerImpl;
import com.selmetec.lichess.login.TokenRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for every manager it creates: initLcc passes this instance to
 * GameManagerImpl, ChallengeManagerImpl and TokenManagerImpl, so their events all arrive at the
 * overrides below.
 */
public class LichessManager extends ChallengeHelper implements IConnectionListener, IGameActionListener, IChatListener, IChallengeListener, ITokenListener {
    private static final String TAG = "LichessManager";
    private List<Challenge> challengeList = new ArrayList<>();
    private GameManager mGameManager;
    /**
     * Replaced on every initLcc call; methods that null-check it quietly do nothing until then.
     */
    private LichessClient lcc;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LichessManager mInstance;
    /**
     * Cached after the first successful fetch; nothing in this class resets it, including initLcc.
     */
    private List<BotItem> mBotList;
    private Player mPlayer;
    public String userName;
    private ILichessListener listener;
    private ILichessgameListener gamelistener;
    /**
     * Current challenge or running game. It is set on challenge receipt and game start, and
     * cleared on reject, delete, rejection and game over. onDisconnected uses its id to reopen the
     * game stream.
     */
    private Challenge challenge;
    private ChallengeManager mChallengeManager;
    private ILichessBotListener lichessbotListener;
    private TokenManager mTokenManager;
    /**
     * Moves of the last started game, kept so setGameListener can replay them to a listener
     * attached afterwards.
     */
    private String[] moveArr;
    /**
     * Latest converted state, replayed by setGameListener; cleared on game over.
     */
    private GameState mGameState;
    /**
     * Lets connection-lost and connected each reach the game listener only once per transition.
     */
    private boolean isDisconnected;
    private LichessLoginView.ILichessLoginListener loginListener;
    private ILichessChat mLichessChat;
    private ILichessImpAction notifListener;
    /**
     * Toggles between 0 and 1 so only every other draw-offer event is forwarded.
     */
    private int isDrawReceivedCnt;
    /**
     * Computed in startGame and passed to every getGameState conversion, so it must be set before
     * the first state arrives.
     */
    private int isUserP1;
    /**
     * Reset to false in startGame; onChallengeReceived shows a notification only while it is
     * false.
     */
    private boolean isNotifSent;

    /**
     * Starts a game only when its state shows a positive black time. If the current challenge has
     * a clock base time, that time must not be exceeded: with basetime 300, btime 180 starts the
     * game and btime 600 is ignored. Games with no state or a btime of 0 are ignored.
     */
    private void assignGame(FullGame fullGame) {
        if (fullGame.getState() != null && fullGame.getState().getBtime() > 0) {
            long botBtime = fullGame.getState().getBtime();
            if (challenge != null && challenge.getClock() != null && challenge.getClock().getBasetime() != null) {
                if (botBtime <= challenge.getClock().getBasetime()) startGame(fullGame);
            } else startGame(fullGame);
        }
    }

    private void checkResumeGame(String moves) {
        // Splits the move string and caches the result, so the moves reach the current game
        // listener now and any later one through setGameListener.
        moveArr = LichessObjectHelper.getMoveArr(moves);
        if (gamelistener != null) {
            gamelistener.resumeGame(moveArr);
        }
    }

    /**
     * Returns bots in stream order, with the maia bots grouped together. Any exception inside the
     * loop, such as an entry lacking id or username, makes the whole method return null.
     */
    private List<BotItem> getBotList(String json) {
        try {
            // JsonStreamParser reads several concatenated top-level JSON values, one bot per
            // object.
            JsonStreamParser jp = new JsonStreamParser(json);
            List<BotItem> list = new ArrayList<>();
            List<BotItem> maiaList = new ArrayList<>();
            while (jp.hasNext()) {
                JsonElement e = jp.next();
                // Skips any top-level value that is not an object.
                if (!e.isJsonObject()) continue;
                JsonObject root = e.getAsJsonObject();
                JsonElement idTag = root.get("id");
                JsonElement usernameTag = root.get("username");
                JsonElement profileTag = root.has("profile") ? root.get("profile").getAsJsonObject() : null;
                JsonElement bioTag = profileTag != null ? profileTag.getAsJsonObject().get("bio") : null;
                String bio = bioTag == null ? "No description" : bioTag.getAsString().trim();
                // Stays 0 when the bot has no classical rating.
                int rating = 0;
                if (root.has("perfs")) {
                    JsonObject perfsTag = root.get("perfs").getAsJsonObject();
                    if (perfsTag != null && perfsTag.has("classical")) {
                        JsonElement classicalTag = perfsTag.get("classical");
                        rating = classicalTag.getAsJsonObject().get("rating").getAsInt();
                    }
                }
                if (idTag.getAsString().contains("maia")) {
                    BotItem bi;
                    // Cuts the bio after its second period. For "A. B. C." the indexes are 1 and
                    // 4, giving "A. B.". With fewer than two periods the second indexOf returns
                    // -1, which is not greater than the first, so the bio stays whole.
                    int firstPtIndx = bio.indexOf(".");
                    int secondPtIndx = bio.indexOf(".", firstPtIndx + 1);
                    if (secondPtIndx > firstPtIndx) {
                        bio = bio.substring(0, secondPtIndx + 1);
                        bi = new BotItem(idTag.getAsString(), usernameTag.getAsString(), bio, rating);
                    } else {
                        bi = new BotItem(idTag.getAsString(), usernameTag.getAsString(), bio, rating);
                    }
                    maiaList.add(bi);
                } else {
                    list.add(new BotItem(idTag.getAsString(), usernameTag.getAsString(), bio, rating));
                }
            }
            // Inserts maia bots at position 5. With fewer than five other bots, they are appended
            // at the end.
            list.addAll(Math.min(5, list.size()), maiaList);
            return list;
        } catch (Exception e) {
            writeLog("bot list loading failed = " + e.getMessage());
        }
        return null;
    }


    public static LichessManager getInstance() {
        if (mInstance == null) mInstance = new LichessManager();
        return mInstance;
    }

    /**
     * Order matters here: isUserP1 must be computed before onGameState converts the initial state.
     * Any exception is printed and swallowed, and in that case the listener is not told about the
     * game.
     */
    private void startGame(FullGame fullGame) {
        mGameManager.initGame(fullGame);
        isNotifSent = false;
        try {
            // Builds the app challenge from the game using the user's own profile id, so the
            // profile must already have loaded.
            challenge = LichessObjectHelper.getChallengeFromFullgame(fullGame, lcc.getUserProfile().get(LiProfile.Profile.id.name()).asText(), mPlayer);
            isUserP1 = LichessObjectHelper.isUserP1(challenge, getUserId());
            if (fullGame.getState() != null) {
                onGameState(fullGame.getState());
                checkResumeGame(fullGame.getState().getMoves());
            }
            if (listener != null) listener.onLichessChallengeReceived(challenge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Challenge createChallenge(Player fromPlayer, Player toPlayer, AppCompatActivity context, int playerColor, int basetime, int increment, boolean isOnline, boolean isTimeControlled, boolean isRated, int exchangeTimePerMove, Integer ratingMin, Integer ratingMax) {
        writeLog("create challenge = to  = " + toPlayer.getUserName() + " basetime = " + basetime + " increment = " + increment + " color = " + playerColor);
        sendChallenge(toPlayer.getUserName(), basetime, increment, playerColor, isRated, isTimeControlled);
        return null;
    }

    /**
     * Builds a rating range only when ratingMax is set, e.g. 1200 and 1600 give "1200-1600";
     * otherwise the seek carries null. Does nothing before initLcc.
     */
    public void createRandomChallenge(boolean isRated, int basetime, int increment, Integer ratingMin, Integer ratingMax) {
        writeLog("randome chal israted" + isRated + "base time = " + basetime + " inc = " + increment);
        String rating = null;
        if (ratingMax != null) rating = ratingMin + "-" + ratingMax;
        if (mChallengeManager != null)
            mChallengeManager.seekGame(isRated, basetime, increment, rating);
    }

    public void disconnect() {
        if (lcc != null) lcc.disconnect();
    }

    public Challenge getChallenge() {
        return challenge;
    }

    /**
     * Serves the cached list on later calls, notifying the bot listener each time. The first
     * successful call fetches synchronously through lcc.getOnlineBot. A failed fetch or parse
     * returns null and caches nothing, so the next call retries.
     */
    public List<BotItem> getOnlineBots() {
        if (lcc != null) {
            if (mBotList != null) {
                if (lichessbotListener != null) lichessbotListener.onLichessBotReceived(mBotList);
                return mBotList;
            } else {
                try {
                    mBotList = getBotList(lcc.getOnlineBot());
                    if (mBotList != null) {
                        if (lichessbotListener != null)
                            lichessbotListener.onLichessBotReceived(mBotList);

                        return mBotList;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void getOwnProfileDetails(LichessUserProfileAsync.ILichessUserProfile listener) {
        new LichessUserProfileAsync(listener).execute();
    }

    /**
     * Returns null when there is no client or the call throws.
     */
    public JsonNode getOwnUserProfile() {
        JsonNode node = null;
        try {
            if (lcc != null) {
                node = lcc.getUserProfile();
                writeLog("own lichessProfile = " + node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return node;
    }

    /**
     * Picks the rating category from timePerMove: below 5 gives bullet, exactly 5 gives blitz, 6
     * to 20 gives rapid, and 21 or more gives classical. For example, 10 reads perfs.rapid.rating.
     * Every branch uses the rating key name from LiProfile.Bullet. Returns 0 when there is no
     * client or profile.
     */
    public int getRating(int timePerMove) {
        JsonNode node;
        if (lcc == null || lcc.getUserProfile() == null)
            return 0;
        else {
            node = lcc.getUserProfile().get(LiProfile.Profile.perfs.name());
            if (timePerMove < 5) {
                node = node.get(LiProfile.Perfs.bullet.name()).
                        get(LiProfile.Bullet.rating.name());
            } else if (timePerMove < 6) {
                node = node.get(LiProfile.Perfs.blitz.name()).
                        get(LiProfile.Bullet.rating.name());
            } else if (timePerMove < 21) {
                node = node.get(LiProfile.Perfs.rapid.name()).
                        get(LiProfile.Bullet.rating.name());
            } else {
                node = node.get(LiProfile.Perfs.classical.name()).
                        get(LiProfile.Bullet.rating.name());
            }
        }

        return node.asInt();
    }

    public String getUserId() {
        return lcc.getUserId();
    }

    /*
     * @param id lichesss username
     * */
    public User getUserProfile(String id) {
        writeLog(" getUserProfile  username = " + id);
        try {
            if (lcc != null) {
                JsonNode profile = lcc.getUserProfile(id);
                if (profile != null) {
                    User user = LichessObjectHelper.getUserFromRoot(profile);
                    return user;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void handleChallengeInvitation(Challenge challenge, int action, AppCompatActivity context) {
        writeLog("chal action = " + action + " id = " + challenge.getChallengeId());
        if (action == 1)
            mChallengeManager.acceptChallenge(challenge.getChallengeId());
        else if (action == 9) {
            mChallengeManager.rejectChallenge(challenge.getChallengeId());
            this.challenge = null;
        } else if (action == 12) {
            mChallengeManager.deleteChallenge(challenge.getChallengeId());
            this.challenge = null;
        }
    }

    /**
     * Disconnects any previous client first, then builds the managers on the new client so they
     * all share it. The profile arrives asynchronously after the connection thread starts. Until
     * then, userName stays null and onChatReceived marks no message as the user's own.
     */
    public void initLcc(String token) {
        disconnect();
        lcc = new LichessClient(token);
        // This instance is passed as three of the game manager's listeners.
        mGameManager = new GameManagerImpl(lcc, this,
                this, this);
        mChallengeManager = new ChallengeManagerImpl(lcc, this);
        mTokenManager = new TokenManagerImpl(lcc, this);
        startConnection();
        getOwnProfileDetails(new LichessUserProfileAsync.ILichessUserProfile() {
            @Override
            public void onUserProfile(JsonNode profile) {
                if (profile != null) {
                    userName = profile.get(LiProfile.Profile.username.name()).asText();
                    if (lichessbotListener != null)
                        lichessbotListener.onProfileReceived();
                }
            }
        });
    }

    public void listenToIncomingEvent() {
        if (lcc != null) lcc.listenIncomingEventsStream();
    }

    /**
     * The move string is only used for makeMove. Enum constants without a case are ignored.
     */
    public void makeAction(String move, LichessClient.ACTIONS action) {
        switch (action) {
            case makeMove:
                mGameManager.makeMove(move, false);
                break;
            case offerDraw:
                mGameManager.offerDraw();
                break;
            case resignGame:
                mGameManager.resignGame();
                break;
            case abortGame:
                mGameManager.abortGame();
                break;
            case acceptDraw:
                mGameManager.acceptDraw();
                break;
        }
    }

    @Override
    public void onChallengeAccepted(String response) {
        mGameManager.listenGame(response);
    }

    @Override
    public void onChallengeActionFailed(LichessClient.ACTIONS action) {
        writeLog("challenge action failed = " + action.name());
        listener.onLichessChallengeCancel(action, null);
    }

    @Override
    public void onChallengeCreated(String id) {
        writeLog("challenge created = " + id);
    }

    @Override
    public void onChallengeReceived(com.selmetec.lichess.challenge.models.Challenge challenge) {
        writeLog("challenge revd = " + challenge);
        if (lcc != null) {
            try {
                this.challenge = LichessObjectHelper.getChallengeFromLichess(challenge, lcc.getUserProfile().get(LiProfile.Profile.id.name()).asText(), mPlayer.getPlayerId());
                if (listener != null)
                    listener.onLichessChallengeReceived(this.challenge);
                if (!isNotifSent && challenge.getDestUser().getId().equals(lcc.getUserProfile().get(LiProfile.Profile.id.name()).asText())) {
                    if (notifListener != null) notifListener.showNotif(this.challenge);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChallengeRejected(String msg) {
        writeLog("challenge rejected");
        challenge = null;
        listener.onLichessChallengeCancel(LichessClient.ACTIONS.challengeCanceled, msg);
    }


    @Override
    public void onChatReceived(Chat chat) {
        // Compares the sender with userName from the profile fetch in initLcc.
        boolean isUser = chat.getUsername().equals(userName);
        if (mLichessChat != null)
            mLichessChat.onChatMessage(chat, isUser);
    }

    @Override
    public void onConnected() {
        if (gamelistener != null && isDisconnected) {
            isDisconnected = false;
            gamelistener.onConnected();
        }
        writeLog("connected");
    }

    @Override
    public void onDisconnected() {
        if (gamelistener != null && !isDisconnected) {
            isDisconnected = true;
            gamelistener.onConnectionLost();
        }
        writeLog("disconnected");
        if (mGameManager != null && challenge != null)
            mGameManager.listenGame(challenge.getChallengeId());
    }

    @Override
    public void onDrawOfferReceived() {
        writeLog("onDrawofferReceived");
        // Trace: the first event notifies and sets 1, the second resets to 0 silently, and the
        // third notifies again.
        if (isDrawReceivedCnt == 0) {
            if (gamelistener != null) gamelistener.onDrawOfferReceived();
            isDrawReceivedCnt++;
        } else if (isDrawReceivedCnt == 1) {
            isDrawReceivedCnt = 0;
        }
    }

    @Override
    public void onDrawRejected() {
        writeLog("onDrawRejected");
        if (gamelistener != null)
            gamelistener.onDrawRejected();
    }

    @Override
    public void onGameOver(com.selmetec.lichess.board.models.GameState state) {
        writeLog("gameover = " + state);
        GameState mState = LichessObjectHelper.getGameState(state, isUserP1, 4);
        if (GameManagerImpl.isGameDrawn(state)) mState.setResult(1);
        else if (GameManagerImpl.isWhiteWon(state)) mState.setResult(0);
        else if (GameManagerImpl.isBlackWon(state)) mState.setResult(2);
        else if (GameManagerImpl.isGameAborted(state)) mState.setResult(-1);
        challenge = null;
        mGameState = null;
        if (listener != null) listener.onLichessGameState(mState);

    }

    @Override
    public void onGameStarted(FullGame fullGame) {
        System.out.println("Game started: " + fullGame);
        // Passes the game through the clock check in assignGame before starting it.
        assignGame(fullGame);

    }

    @Override
    public void onGameState(com.selmetec.lichess.board.models.GameState state) {
        GameState mState = LichessObjectHelper.getGameState(state, isUserP1, 2);
        mGameManager.handleGameState(state);
        mGameState = mState;
        if (listener != null) listener.onLichessGameState(mState);
    }

    public void onLoginFailed() {
        writeLog("login failed");
        if (loginListener != null)
            loginListener.onLichessLoginFailed();
    }

    public void onLoginSuccess(String tokens) {
        writeLog("login success= " + tokens);
        if (loginListener != null)
            loginListener.onLichessLoginSuccess(tokens);
    }

    @Override
    public void onMoveSendFailed(String msg) {
        writeLog("move send fail = " + msg);
    }

    @Override
    public void onMoveSendSuccess() {
        writeLog("move made success");
    }

    @Override
    public void onTokenCreated(Token token) {
        writeLog("token created");
        initLcc(token.getAccessToken());
        if (notifListener != null)
            notifListener.onTokenCreated();

    }

    @Override
    public void onTokenCreationFailed() {
    }

    @Override
    public void onTokenExpired() {
        writeLog("onTokenExpired");
        if (notifListener != null)
            notifListener.onTokenExpired();
    }

    /**
     * mTokenManager exists only after initLcc.
     */
    public void refreshAccessToken(String clientId, String secret, String refreshToken) {
        writeLog("refreshAccessToken");
        mTokenManager.refreshAccessToken(clientId, secret, refreshToken);
    }

    /*
     * @AcceptedValues
     * userId(to send challenge),
     * basetime,increment, color (0,1 and 2)
     */
    public void sendChallenge(String userId,
                              int basetime, int increment,
                              int color, boolean level, boolean isTimeControlled) {
        // Colour 0 maps to white, 1 to black, and any other value to random. With time control,
        // basetime is taken as minutes and sent in seconds: 5 becomes 300. Without time control,
        // no clock values are sent.
        if (mChallengeManager != null) {
            String color1 = "";

            if (color == 0)
                color1 = ChallengeRequest.Color.white.name();
            else if (color == 1)
                color1 = ChallengeRequest.Color.black.name();
            else color1 = ChallengeRequest.Color.random.name();
            ChallengeRequest request;
            if (isTimeControlled)
                request = new ChallengeRequest(level, color1, basetime * 60, increment);
            else request = new ChallengeRequest(level, color1);
            mChallengeManager.createChallenge(userId, request);
        }
    }

    public void sendMessage(String msg) {
        mGameManager.sendMessage(msg);
    }

    public void setChatListener(ILichessChat listener) {
        mLichessChat = listener;
    }

    /**
     * Replays cached moves to the new listener. The cached state goes to the ILichessListener from
     * setListener, not to this one, and without a null check.
     */
    public void setGameListener(ILichessgameListener listener) {
        gamelistener = listener;
        if (moveArr != null)
            listener.resumeGame(moveArr);
        if (mGameState != null) {
            this.listener.onLichessGameState(mGameState);
        }
    }

    public void setLichessBotListener(ILichessBotListener listener) {
        lichessbotListener = listener;
    }

    public void setListener(ILichessListener listener) {
        this.listener = listener;
    }

    public void setLoginListener(LichessLoginView.ILichessLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * mPlayer is needed by onChallengeReceived and startGame.
     */
    public void setPlayerAndListener(Player player, ILichessImpAction listener) {
        this.mPlayer = player;
        notifListener = listener;
    }

    /**
     * Only removes the stored token; the current client stays connected.
     */
    public void signout(Context context) {
        LichessUtil.removeLichessToken(context);
    }

    public void startConnection() {
        writeLog("start connection");
        // connectAndListen runs on a new thread, reading lcc when the thread runs. Each call
        // starts another thread.
        new Thread() {
            @Override
            public void run() {
                lcc.connectAndListen();
            }
        }.start();
    }

    public void writeLog(String msg) {
        ChessAppUtils.logError(msg);
    }

    public void onTokenCreationFailed(TokenRequest refreshTokenRequest) {
        writeLog("onTokenCreationFailed = " + refreshTokenRequest);
        if (notifListener != null) notifListener.onTokenCreationFailed();
    }

    @Override
    public void createRandomChallenge(int basetime, int increment, Integer ratingMin, Integer ratingMax, boolean levelRate, Context appContext) {
        super.createRandomChallenge(basetime, increment, ratingMin, ratingMax, levelRate, appContext);
        createRandomChallenge(levelRate, basetime, increment, ratingMin != null && ratingMin.intValue() == -3000 ? Integer.valueOf(0) : ratingMin, ratingMax);
    }


    public interface ILichessChat {
        /**
         * isUser is true when the sender matches the user's Lichess username.
         */
        void onChatMessage(Chat chat, boolean
                isUser);
    }

    public interface ILichessListener {
        void onLichessGameState(GameState gameState);

        void onLichessChallengeReceived(Challenge challenge);

        void onLichessChallengeCancel(LichessClient.ACTIONS action, String msg);

    }

    public interface ILichessBotListener {
        void onLichessBotReceived(List<BotItem> list);

        void onProfileReceived();
    }

    public interface ILichessImpAction {
        void onTokenCreated();

        void onTokenCreationFailed();

        void onTokenExpired();

        /**
         * Called only for incoming challenges, while no game has reset isNotifSent.
         */
        void showNotif(Challenge challenge);
    }

    public interface ILichessgameListener {
        void onDrawOfferReceived();

        void onDrawRejected();

        void onConnected();

        void onConnectionLost();

        /**
         * Receives the split move list of a started game, either directly or replayed by
         * setGameListener.
         */
        void resumeGame(String[] moveArr);
    }

}
