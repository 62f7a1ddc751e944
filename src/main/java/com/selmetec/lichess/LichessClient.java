package com.selmetec.lichess;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selmetec.lichess.board.BoardResponseHandler;
import com.selmetec.lichess.board.IGameActionListener;
import com.selmetec.lichess.challenge.ChallengeResponseHandler;
import com.selmetec.lichess.challenge.IChallengeListener;
import com.selmetec.lichess.challenge.models.ChallengeRequest;
import com.selmetec.lichess.challenge.models.SeekRequest;
import com.selmetec.lichess.chat.ChatResponseHandler;
import com.selmetec.lichess.chat.IChatListener;
import com.selmetec.lichess.chat.models.ChatRequest;
import com.selmetec.lichess.http.HttpClient;
import com.selmetec.lichess.http.IStreamListener;
import com.selmetec.lichess.login.ITokenListener;
import com.selmetec.lichess.login.TokenRequest;
import com.selmetec.lichess.login.TokenResponseHandler;
import com.selmetec.lichess.util.LichessConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A lichess client that uses APIs provided by lichess.org and handles every action.
 */
public class LichessClient implements IStreamListener {

    /**
     * Handlers are called in insertion order. Each connectAndListen call adds more instances,
     * createLoginToken adds its handler only once, and all of them see every response.
     */
    private List<IResponseHandler> mListeners = Collections.synchronizedList(new ArrayList<IResponseHandler>());
    private String apiToken;
    private HttpClient httpClient;
    /**
     * Cached account JSON. It is filled by the first successful fetch and never cleared, not even
     * by disconnect.
     */
    private JsonNode mUser;
    private IGameActionListener mGameActionListener;
    private IConnectionListener mConnectionListener;
    private ITokenListener mTokenListener;
    private IChallengeListener mChallengeListener;
    /**
     * Only the most recently started stream threads are held; disconnect interrupts just these.
     */
    private Thread mEventStreamThread;
    private Thread mBoardStateThread;
    private IChatListener mChatListener;

    private static final Logger logger = Logger.getLogger(LichessClient.class.getSimpleName());

    /**
     * Constructs a lichess client using a apiToken
     *
     */

    public LichessClient(String apiToken) {
        this.apiToken = apiToken;
        httpClient = HttpClient.getInstance();
    }


    /**
     * Turns a request bean into form fields, one string-valued entry per serialized property.
     */
    private HashMap<String, String> objectToFormParams(Object params) {
        ObjectMapper obj = new ObjectMapper();
        return (HashMap<String, String>) obj.convertValue(params, new TypeReference<Map<String, String>>() {
        });
    }

    /**
     * Returns null, after printing the trace, when the text is not valid JSON; callers get no
     * exception.
     */
    public static JsonNode stringToObject(String response) {
        ObjectMapper obj = new ObjectMapper();
        JsonNode jsonObject = null;
        try {
            jsonObject = obj.readValue(response, JsonNode.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Abort an ongoing game.
     *
     * @param gameId Id of the game.
     */
    public void abortGame(String gameId) throws IOException {
        System.out.println("Abort game " + gameId);
        // post substitutes gameId into the endpoint's URL template.
        post(gameId, LichessConstants.APIS.ABORT_GAME, ACTIONS.abortGame);
    }

    /**
     * accept a challenge
     *
     * @param challengeId id of the challenge
     */
    public void acceptChallenge(String challengeId) throws IOException {
        String url = String.format(LichessConstants.APIS.ACCEPT_GAME.getUrl(), challengeId);
        System.out.println("accept challenge: " + challengeId);
        httpClient.post(url, apiToken, this, ACTIONS.acceptChallenge);
    }

    /**
     * accept a draw offer.
     *
     * @param gameId id of the game
     */
    public void acceptDraw(String gameId) throws IOException {
        // acceptDraw and offerDraw send the same "yes" request; only the action tag passed to the
        // response handlers tells them apart.
        postDrawAction(gameId, "yes", ACTIONS.acceptDraw);
    }

    public void addResponseHandler(IResponseHandler handler) {
        mListeners.add(handler);
    }

    private boolean hasHandler(Class<? extends IResponseHandler> type) {
        synchronized (mListeners) {
            for (IResponseHandler handler : mListeners) {
                if (type.isInstance(handler)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * cancel a challenge
     *
     * @param challengeId id of the challenge
     */
    public void cancelChallenge(String challengeId) throws IOException {

        String url = String.format(LichessConstants.APIS.CANCEL_CHALLENGE.getUrl(), challengeId);
        System.out.println("accept challenge: " + challengeId);
        httpClient.post(url, apiToken, this, ACTIONS.challengeCanceled);
    }

    /**
     * challenge a user
     *
     * @param username lichess username of the user
     */
    public void challengeUser(String username, ChallengeRequest challengeRequest) throws IOException {

        String url = String.format(LichessConstants.APIS.CHALLENGE_USER.getUrl(), username);
        System.out.println(" request = " + challengeRequest);
        HashMap<String, String> params = objectToFormParams(challengeRequest);
        System.out.println("challenge params: " + params);
        httpClient.post(url, apiToken, this, ACTIONS.challengeUser,  params);
    }

    /**
     * chat with a player in the given game id
     * @param gameId id of the game
     * @param chatMessage message to send
     */
    public void chat(String gameId, ChatRequest chatMessage) throws IOException {

        HashMap<String, String> params = objectToFormParams(chatMessage);
        String url = String.format(LichessConstants.APIS.CHAT.getUrl(), gameId);
        httpClient.post(url, apiToken, this, ACTIONS.chat, params);
    }

    /**
     * call this method to connect to the lichess.
     * Listens to incoming moves and handles every action subscribed to the lichess
     */
    public void connectAndListen() {
        // Handlers are registered before the stream starts, so its first events find a handler.
        addResponseHandler(new ChallengeResponseHandler(this));
        addResponseHandler(new BoardResponseHandler(this));
        addResponseHandler(new ChatResponseHandler(this));
        try {
            // The account is fetched before the event stream opens. This call swallows its own
            // errors and yields null on failure.
            getUserProfile();
            listenIncomingEventsStream();
        } catch (Exception e) {
            logger.warning("IOException in connect and listen: " + e.getMessage());
            if (mTokenListener != null) {
                mTokenListener.onTokenExpired();
            }
        }
    }

    /**
     * create a lichess login token
     *
     * @param tokenRequest oauth request for lichess authentication
     */
    public void createLoginToken(TokenRequest tokenRequest) throws IOException {
        // The first call, possibly from refreshAccessToken, registers the TokenResponseHandler.
        if (!hasHandler(TokenResponseHandler.class)) {
            addResponseHandler(new TokenResponseHandler(this));
        }
        HashMap<String, String> params = objectToFormParams(tokenRequest);
        System.out.println("params: " + params + " tokenapi https://oauth.lichess.org/oauth");
        // Sent without an API token.
        httpClient.post(LichessConstants.resolveUrl("https://oauth.lichess.org/oauth"), null, this, ACTIONS.createLoginToken, params);
    }

    public void createSeek(SeekRequest seekRequest) throws IOException {
        String url = LichessConstants.APIS.CREATE_SEEK.getUrl();
        HashMap<String, String> params = objectToFormParams(seekRequest);
        System.out.println("Seek params: " + params);
        httpClient.post(url, apiToken, this, ACTIONS.createSeek, params);
    }

    /**
     * Listeners are cleared before the interrupts, so a stream thread that ends afterwards reports
     * to no listener. Response handlers and the cached profile stay in place.
     */
    void disconnect() {
        removeGameActionListener();
        removeConnectionListener();
        removeChallengeListener();
        removeChatListener();
        removeTokenListener();
        if (mEventStreamThread != null) {
            mEventStreamThread.interrupt();
        }
        if (mBoardStateThread != null) {
            mBoardStateThread.interrupt();
        }
        System.out.println("Disconnected from lichess");
    }

    public IChallengeListener getChallengeListener() {
        return mChallengeListener;
    }

    public IChatListener getChatListener() {
        return mChatListener;
    }

    public IConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    public IGameActionListener getGameActionListener() {
        return mGameActionListener;
    }

    public String getOnlineBot() throws IOException {
        String response = httpClient.get(LichessConstants.APIS.GET_BOTS.getUrl(), apiToken);
        System.out.print("online bots = " + response);
        return response;
    }

    public ITokenListener getTokenListener() {
        return mTokenListener;
    }

    /**
     * Returns null when the profile is missing or has no id field; the resulting
     * NullPointerException is caught here.
     */
    public String getUserId() {
        try {
            JsonNode user = getUserProfile();
            return user.get(LiProfile.Profile.id.name()).asText();
        } catch (Exception e) {
            logger.warning("IOException getting user profile: " + e.getMessage());
        }
        return null;
    }

    /**
     * Repeats the request on each call until it yields a parsed account; a null response or any
     * exception leaves the result null.
     */
    public JsonNode getUserProfile() {

        try {
            if (mUser == null) {
                String response = httpClient.get(LichessConstants.APIS.ACCOUNT.getUrl(), apiToken);
                System.out.println("userprofile: " + response);
                if (response != null) {
                    ObjectMapper obj = new ObjectMapper();
                    mUser = obj.readTree(response);
                }
            }
        } catch (Exception exception) {
            sout("getUserProfile exception = " + exception);

        }
        return mUser;
    }

    /**
     * call this method to get game updates.
     *
     * @param gameId Id of the game to get updates for.
     */
    public void listenGame(final String gameId) {
        System.out.println("get board state for " + gameId);
        // Each call starts a new thread and overwrites the reference, so disconnect interrupts
        // only the latest one.
        mBoardStateThread = new Thread() {
            @Override
            public void run() {
                try {
                    String url = String.format(LichessConstants.APIS.BOARD_STATE.getUrl(), gameId);
                    httpClient.stream(url, apiToken, LichessClient.this, ACTIONS.listenGame);
                    System.out.println("Done calling board state api"  );
                    // Reached only when stream returns without throwing; it runs on this thread,
                    // not the caller's.
                    if (mConnectionListener != null) {
                        mConnectionListener.onConnected();
                    }
                } catch (IOException e) {
                    System.out.println("listen game IOException: " + e.getMessage());
                    if (mConnectionListener != null) {
                        mConnectionListener.onDisconnected();
                    }
                }
            }
        };
        mBoardStateThread.start();
    }

    /**
     * call this method to get incoming events from the lichess.
     */
    void listenIncomingEventsStream() {
        // One stream at a time: a second one would hand each event (a game's start) on twice.
        if (mEventStreamThread != null && mEventStreamThread.isAlive()) {
            return;
        }
        // Unlike listenGame, a normal return here notifies no listener.
        mEventStreamThread = new Thread() {
            @Override
            public void run() {
                try {
                    System.out.println("listen to incoming events");
                    String url = LichessConstants.APIS.STREAM_EVENT.getUrl();
                    httpClient.stream(url, apiToken, LichessClient.this, ACTIONS.listenEvents);
                } catch (IOException e) {
                    System.out.println("Lichess client IOException: " + e.getMessage());
                    if (mConnectionListener != null) {
                        mConnectionListener.onDisconnected();
                    }
                }
            }
        };
        mEventStreamThread.start();
    }

    /**
     * make a move to currently connected game
     *
     * @param gameId     Id of the game
     * @param offerDraw  Boolean to offer a draw , pass false if there no draw offer pending
     * @param moveInUci  move to make , eg b1c2, move1 to move2 , tiles in lowercase and line numbers in integers
     */
    public void makeMove(String gameId, String moveInUci, boolean offerDraw) throws IOException {
        // The draw offer travels in the same request as the move.
        postAction(gameId, moveInUci, offerDraw, ACTIONS.makeMove);
    }

    /**
     * offer a draw in current game.
     *
     * @param gameId Id of the game.
     */
    public void offerDraw(String gameId) throws IOException {
        postDrawAction(gameId, "yes", ACTIONS.offerDraw);
    }

    /**
     * stream errors are received in this method
     *
     * @param response error text of the stream
     * @param action   which action has the listener been made for.
     */
    @Override
    public void onStreamError(String response, ACTIONS action) {
        System.out.println("Stream error: " + response + " for action " + action);
    }

    /**
     * all the streamy events are received in this method in the form of a jsonstring
     *
     * @param response json string containing response
     * @param action   which action has the listener been made for.
     */
    @Override
    public void onStreamResponse(String response, ACTIONS action) {
        System.out.println("onStreamResponse: action " + action + " response:" + response);
        // Null or empty lines are dropped without reaching any handler.
        if (response != null && response.length() != 0) {
            // Null when the line fails to parse; handlers still receive it.
            JsonNode jsonCommandNode = stringToObject(response);
            System.out.println("listeners " + mListeners);
            // Runs on the stream thread that delivered the line. Every matching handler is called,
            // not just the first.
            for (IResponseHandler responseListener : new ArrayList<IResponseHandler>(mListeners)) {
                boolean canHandle = responseListener.canHandle(jsonCommandNode);
                System.out.println("can handle " + canHandle + " for listener " + responseListener + " action " + action);
                if (canHandle) {
                    responseListener.handleResponse(jsonCommandNode, action);
                }
            }
        } else {
            System.out.println("response is null, return");
        }
    }

    /**
     * create a post api to lichess.
     */
    public void post(String id, LichessConstants.APIS api, ACTIONS action) throws IOException {
        String url = String.format(api.getUrl(), id);
        httpClient.post(url, apiToken, this, action);
    }

    /**
     * create a post api to lichess.
     */
    void postAction(String gameId, String moveInUci, boolean offerDraw, ACTIONS action)
    throws IOException {
        // Template arguments go in this order: gameId, move, offerDraw.
        String url = String.format(LichessConstants.APIS.MAKE_MOVE.getUrl(), gameId, moveInUci, offerDraw);
        System.out.println("post move " + moveInUci  + " for gameid " + gameId + " offerdraw " + offerDraw + " action " + action);
        System.out.print("url " + url);
        httpClient.post(url, apiToken, this, action);
    }

    /**
     * create a post api to lichess.
     */
    void postDrawAction(String gameId, String offerDraw, ACTIONS action) throws IOException {
        // offerDraw here is the text "yes" or "no", not a boolean.
        String url = String.format(LichessConstants.APIS.DRAW_ACTIONS.getUrl(), gameId, offerDraw);
        System.out.println("post draw action for gameid " + gameId + " offerdraw " + offerDraw );
        System.out.print("url " + url);
        httpClient.post(url, apiToken, this, action);
    }

    public void refreshAccessToken(TokenRequest tokenRequest) throws IOException {
        // Issues a fresh token request, reusing the registered TokenResponseHandler.
        createLoginToken(tokenRequest);
    }

    /**
     * reject a challenge
     *
     * @param challengeId id of the challenge
     */
    public void rejectChallenge(String challengeId) throws IOException {
        // Tagged challengeDeclined; this method does not use the rejectChallenge action constant.
        String url = String.format(LichessConstants.APIS.DECLINE_GAME.getUrl(), challengeId);
        System.out.println("accept challenge: " + challengeId);
        httpClient.post(url, apiToken, this, ACTIONS.challengeDeclined);
    }

    /**
     * reject a draw offer received from the opponent
     *
     * @param gameId id of the game
     */
    public void rejectDraw(String gameId) throws IOException {
        postDrawAction(gameId, "no", ACTIONS.rejectDraw);
    }

    public void removeChallengeListener() {
        mChallengeListener = null;
    }

    public void removeChatListener() {
        mChatListener = null;
    }

    public void removeConnectionListener() {
        mConnectionListener = null;
    }

    public void removeGameActionListener() {
        mGameActionListener = null;
    }

    public void removeListener(IResponseHandler listener) {
        mListeners.remove(listener);
    }

    public void removeTokenListener() {
        mTokenListener = null;
    }

    /**
     * resign the game
     *
     * @param gameId id of the game
     */
    public void resignGame(String gameId) throws IOException {
        System.out.println("Resign game " + gameId);
        post(gameId, LichessConstants.APIS.RESIGN_GAME, ACTIONS.resignGame);
    }

    public String searchuser(String username) throws IOException {

        String url = String.format(LichessConstants.APIS.SEARCH_USER.getUrl(), username);
        // Sent without the API token.
        String responce = httpClient.get(url);

        System.out.println("response:" + responce);
        return responce;

    }

    public void setChallengeListener(IChallengeListener challengeListener) {
        mChallengeListener = challengeListener;
    }

    public void setChatListener(IChatListener chatListener) {
        mChatListener = chatListener;
    }

    public void setConnectionListener(IConnectionListener connectionListener) {
        mConnectionListener = connectionListener;
    }

    public void setGameActionListener(IGameActionListener gameActionListener) {
        mGameActionListener = gameActionListener;
    }

    public void setTokenListener(ITokenListener tokenListener) {
        mTokenListener = tokenListener;
    }

    public void sout(String text) {
        System.out.println(text);
    }

    public JsonNode getUserProfile(String username) throws IOException {

        String url = String.format(LichessConstants.APIS.GET_USERPROFILE.getUrl(), username);
        // Unlike getUserProfile(), this neither caches nor catches; invalid JSON throws
        // IOException to the caller.
        String responce = httpClient.get(url);
        JsonNode profileResponse = null;
        System.out.println("profile responce = " + responce);
        if(responce != null){
            ObjectMapper obj = new ObjectMapper();
            profileResponse = obj.readTree(responce);
        }
        return profileResponse;
    }

    public enum ACTIONS {
        /**
         * Passed back with each response so handlers know which request produced it.
         */
        makeMove, offerDraw, rejectDraw, acceptDraw, abortGame, resignGame, listenGame, listenEvents, createSeek, createLoginToken, chat, acceptChallenge, challengeDeclined, challengeCanceled, challengeUser, rejectChallenge, deleteChallenge
    }
}
