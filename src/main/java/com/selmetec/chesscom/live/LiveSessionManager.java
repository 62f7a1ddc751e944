/*
 * Holds one live chess session: the client connection, the logged-in user and profile, the
 * application's callbacks, and maps of the challenges seen so far. connect builds the client or
 * rebuilds it, sets the client info and Boolean feature flags, registers the challenge, game and
 * chat handlers, and logs in by token or by username and password. The registered handlers call
 * back into updateSession, setChatChannel and the callback getters, so server events update this
 * object's state. Action methods such as offerDraw, resign or acceptChallenge send through the
 * client's feature managers and need a live client. disconnect and clearSession drop the client,
 * and the next connect creates a new one.
 */
package com.selmetec.chesscom.live;

import com.dorvolio.live.client.chat.ChatManager;
import com.dorvolio.live.client.connection.ConnectionManager;
import com.dorvolio.live.client.game.ChallengeManager;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameListener2;
import com.dorvolio.live.client.game.GameRequestService;
import com.dorvolio.live.util.DateTimeUtils;
import com.dorvolio.live.util.Utils;
import com.dorvolio.live.util.config.DefaultGameSequence;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Many fields are public static, so values such as pendingGameId, sharedState and the move
 * sequences are shared by every instance. lastGameId is per instance.
 */
public class LiveSessionManager {
    public static final Random random = new Random();
    public static final AtomicReference<Object> sharedState = new AtomicReference<Object>();
    /**
     * The sequence constants are read once, when the class loads. chessMoveSequence and
     * defaultMoveSequence come from the same entry, so getMoveSequence returns equal strings for
     * Chess and Bughouse.
     */
    public static final String chessMoveSequence = DefaultGameSequence.CHESS_WHITE_CHECKMATED.getMoveSequence();
    public static final String chess960InitialPosition = DefaultGameSequence.CHESS960_WHITE_CHECKMATED.getInitialPosition();
    public static final String chess960MoveSequence = DefaultGameSequence.CHESS960_WHITE_CHECKMATED.getMoveSequence();
    public static final String defaultMoveSequence = DefaultGameSequence.CHESS_WHITE_CHECKMATED.getMoveSequence();
    public static final AtomicReference<Long> pendingGameId = new AtomicReference<Long>();
    public static final AtomicReference<Long> pendingOpponentId = new AtomicReference<Long>();
    public static final AtomicReference<Long> lastChallengeId = new AtomicReference<Long>();
    public static final AtomicReference<Long> lastOfferId = new AtomicReference<Long>();
    public final AtomicReference<Long> lastGameId = new AtomicReference<Long>();
    public ConnectionCallback connectionCallback;
    public ChatCallback chatCallback;
    private GameCallback gameListener;
    private com.dorvolio.live.common.chat.ChatId chatChannel;
    private com.dorvolio.live.client.user.User2 currentUser;
    private com.dorvolio.live.client.user.UserProfile userProfile;
    private com.dorvolio.live.client.server.ServerStats serverInfo;
    private boolean connected;
    public GameListener2 gameEventListener;
    private com.dorvolio.live.client.connection.ConnectionMessage connectionStatus;
    private volatile boolean openChallengesEnabled;           // allows accepting open challenges
    /**
     * Read by onChallengeAvailable to decide whether a challenge addressed to this user is
     * accepted at once. It is volatile, so a write from another thread is visible there.
     */
    private volatile boolean randomChallengesEnabled;
    /**
     * ConnectionEventHandler reads this after a connect or a restore to decide whether
     * subscribeSeeks runs.
     */
    private boolean autoAccept = false;
    /**
     * All three maps are keyed by the seek's getGameId() value, and one seek can be in more than one of
     * them. forgetGame removes an id from all three.
     */
    private final ConcurrentMap<Long, com.dorvolio.live.client.game.GameSeek> ownedGames = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, com.dorvolio.live.client.game.GameSeek> openChallenges = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, com.dorvolio.live.client.game.GameSeek> seekChallenges = new ConcurrentHashMap<>();
    private final ConcurrentMap<com.dorvolio.live.common.chat.ChatId, com.dorvolio.live.client.chat.ChatRoom> chatChannels = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, com.dorvolio.live.client.examine.Examine> examinedGames = new ConcurrentHashMap<>();

    private final AtomicReference<com.dorvolio.live.client.competition.tournament.Tournament> tournaments = new AtomicReference<>();
    private final AtomicReference<com.dorvolio.live.client.competition.teammatch.TeamMatch> teamMatches = new AtomicReference<>();
    private final AtomicReference<com.dorvolio.live.client.competition.arena.Arena> arenas = new AtomicReference<>();

    private List<com.dorvolio.live.client.event.EventInfo> pendingEvents = new LinkedList<>();
    private List<com.dorvolio.live.client.competition.tournament.Tournament> pendingTournaments = new LinkedList<>();
    private List<com.dorvolio.live.client.competition.teammatch.TeamMatch> pendingTeamMatches = new LinkedList<>();
    private List<com.dorvolio.live.client.competition.arena.Arena> pendingArenas = new LinkedList<>();

    /**
     * This is a daemon timer, so it does not keep the JVM running. It is shared by every instance.
     */
    private static final Timer moveTimer = new Timer("Game Move Maker", true);
    private ConnectionSettings options;
    private String username;
    private String authKey;
    private String password;
    /**
     * Created together with this manager, before any client exists. createClient passes this same
     * listener to every client it builds, so connection events keep reaching this manager across
     * reconnects.
     */
    private final com.dorvolio.live.client.connection.ConnectionListener connectionListener = new ConnectionEventHandler(this);
    /**
     * Null until a client is created, and null again after disconnect or clearSession. Most action
     * methods dereference it without a null check.
     */
    private com.dorvolio.live.client.Client client;

    public LiveSessionManager(ConnectionSettings options, String username, String password, String authKey) {
        this.options = options;
        this.username = username;
        this.authKey = authKey;
        this.password = password;

        // With null options no client is built here. connect would then create one, but connect
        // also reads options.getEnabledFeatures, so the options must be set first, for example
        // through updateOptions.
        if (options != null) {
            client = createClient();
        }
    }

    private com.dorvolio.live.client.cometd.CometDClientFacade createClient() {
        // Only the server URLs come from the options. The other arguments are fixed values, passed
        // in this order, and connectionListener receives the client's connection events.
        return com.dorvolio.live.client.cometd.CometDClientFacade.createClient(options.getUrls(),
                false,
                3000L,
                2000L,
                2000L,
                1000L,
                250L,
                1,
                10000L,
                1024 * 1024,
                false,
                false,
                connectionListener,
                null);
    }

    public void updateOptions(ConnectionSettings options) {
        this.options = options;
        // Reconnects at once with the new options. If a client exists and is marked connected,
        // connect drops it first.
        connect();
    }

    public void disconnect() {
        if (client != null) {
            client.getConnectionManager().setSendingEnabled(true);
            // Clearing the flag and the reference means a later connect skips its own disconnect
            // step and builds a fresh client.
            connected = false;
            client = null;
        }
    }

    public void sendGameMessage(ClientGame game, String message) {
        // Sends only when the user plays in this game and is the one to move. Otherwise the
        // message is dropped without notice.
        if (isOwnGame(game))
            client.getFeature(GameManager.class).updateGame(game, message);
    }

    public void offerDraw(ClientGame cg) {
        // Like the other action methods, this dereferences client directly, so it throws
        // NullPointerException after disconnect or clearSession. The same onGameMove(...) call serves
        // acceptDraw; only the text differs.
        client.getFeature(GameManager.class).onGameMove(cg, "Make draw");
    }

    public void declineDraw(ClientGame cg) {
        // declineDraw, resign and abortGame each go through a different GameManager method, with a
        // fixed text.
        client.getFeature(GameManager.class).onGameTimeout(cg, "Decline draw");
    }

    public void forgetGame(Long gameId) {
        // Removing an id that is not present leaves a map unchanged, so repeating the call has no
        // further effect.
        seekChallenges.remove(gameId);
        openChallenges.remove(gameId);
        ownedGames.remove(gameId);
    }

    public void resign(ClientGame cg) {
        client.getFeature(GameManager.class).onGameAbort(cg, "Resign");
    }

    public void sendChatMessage(com.dorvolio.live.common.chat.ChatId channelId, String message) {
        client.getFeature(ChatManager.class).sendMessage(channelId, message);
    }

    public void setChatChannel(com.dorvolio.live.common.chat.ChatId chatId) {
        chatChannel = chatId;
    }

    public void setChatCallback(ChatCallback chatCallback) {
        this.chatCallback = chatCallback;
    }

    public void setGameListener(GameCallback gameListener) {
        this.gameListener = gameListener;
    }

    /**
     * The user and the connected flag are always overwritten, but a null profile or null stats
     * keep the stored values. A null user therefore clears currentUser while keeping the last
     * username and authKey.
     */
    public void updateSession(com.dorvolio.live.client.user.User2 currentUser, com.dorvolio.live.client.user.UserProfile userProfile, com.dorvolio.live.client.server.ServerStats serverInfo, boolean connected, boolean tryReconnect) {
        this.currentUser = currentUser;
        if (currentUser != null) {
            // This cast assumes every non-null user is a com.dorvolio.live.client.user.AuthenticatedUser. Any other
            // type throws ClassCastException.
            this.authKey = ((com.dorvolio.live.client.user.AuthenticatedUser) currentUser).getAuthKey();
            this.username = currentUser.getUsername();
        }
        if (userProfile != null) {
            this.userProfile = userProfile;
        }
        if (serverInfo != null)
            this.serverInfo = serverInfo;
        this.connected = connected;
        if (client != null && tryReconnect == true) {
            client.getConnectionManager().setAutoReconnect(true);
        }
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void subscribeSeeks() {
        // Replaces any earlier connectionStatus with the result of a new default game request.
        // Throws NullPointerException when client is null.
        connectionStatus = client.getFeature(GameRequestService.class).createGameRequest(GameRequestService.GameRequestOption.Default, 1);
    }

    public void clearSession() {
        // Leaves username, authKey, the callbacks and the challenge maps untouched, so a later
        // connect can log in again with the last authKey.
        client = null;
        currentUser = null;
        userProfile = null;
        serverInfo = null;
    }

    public void abortGame(ClientGame game) {
        client.getFeature(GameManager.class).onGameChat(game, "Abort");
    }

    public void acceptChallenge(com.dorvolio.live.client.game.GameSeek gameSeek) {
        client.getFeature(ChallengeManager.class).onChallengeAccepted(gameSeek);
    }

    public void acceptRandomChallenge(Long challengeId) {
        // openChallenges is checked before seekChallenges, so when an id is in both maps, the
        // entry from openChallenges is the one accepted.
        com.dorvolio.live.client.game.GameSeek gameSeek = openChallenges.get(challengeId);
        if (gameSeek == null) {
            gameSeek = seekChallenges.get(challengeId);
        }
        if (gameSeek != null) {
            acceptChallenge(gameSeek);
        } else {
            ConsoleLogger.log("Unknown seekRandomChallenge, cannot accept: user=" + getUsername() + ", challengeId=" + challengeId);
        }
    }

    public void acceptDraw(ClientGame cg) {
        client.getFeature(GameManager.class).onGameMove(cg, "Accept draw");
    }

    public void onChallengeAvailable(com.dorvolio.live.client.game.GameSeek gameSeek) {
        // One event can fill several maps. For example, a seek from another player that is
        // addressed to this user enters both seekChallenges and openChallenges. putIfAbsent keeps
        // the first object stored for a game id, so a repeated event does not replace it, but the
        // accept checks below still run.
        if (gameSeek.isSeek()) {
            seekChallenges.putIfAbsent(gameSeek.getGameId(), gameSeek);
        }
        // getTo() is compared with the stored username. While no username is known, no challenge
        // counts as addressed to this user.
        if (gameSeek.getTo() != null && gameSeek.getTo().equals(getUsername())) {
            openChallenges.putIfAbsent(gameSeek.getGameId(), gameSeek);
            // currentUser.getGameId() is evaluated only when the flag is true. With the flag set and no
            // current user, it throws NullPointerException.
            if (randomChallengesEnabled && (currentUser.getGameId() == null)) {
                acceptChallenge(gameSeek);
            }
        }
        // The user's own seeks go to ownedGames and are never auto-accepted. getInitiator() must be non-null
        // here.
        if (gameSeek.getInitiator().getUsername().equals(getUsername())) {
            ownedGames.putIfAbsent(gameSeek.getGameId(), gameSeek);
        } else {
            // Only seeks from other players are auto-accepted on this path, and only when
            // openChallengesEnabled is set and the user has no current game id.
            if (gameSeek.isSeek() && openChallengesEnabled && (currentUser.getGameId() == null)) {
                acceptChallenge(gameSeek);
            }
        }
    }

    public void cancelChallenge(com.dorvolio.live.client.game.GameSeek gameSeek) {
        client.getFeature(ChallengeManager.class).onChallengeDeclined(gameSeek);
    }

    public void cancelRandomChallenge(Long challengeId) {
        // Only ownedGames is searched, so only this user's own seeks can be cancelled by id.
        com.dorvolio.live.client.game.GameSeek gameSeek = ownedGames.get(challengeId);
        if (gameSeek != null) {
            cancelChallenge(gameSeek);
        } else {
            ConsoleLogger.log("Unknown seekRandomChallenge, cannot cancel: user=" + getUsername() + ", challengeId=" + challengeId);
        }
    }

    public void rejectChallenge(com.dorvolio.live.client.game.GameSeek gameSeek) {
        client.getFeature(ChallengeManager.class).onChallengeReceived(gameSeek);
    }

    public void rejectRandomChallenge(Long challengeId) {
        // Only openChallenges is searched, unlike acceptRandomChallenge, so a seek that was never
        // addressed to this user cannot be rejected by id.
        com.dorvolio.live.client.game.GameSeek gameSeek = openChallenges.get(challengeId);
        if (gameSeek != null) {
            rejectChallenge(gameSeek);
        } else {
            ConsoleLogger.log("Unknown seekRandomChallenge, cannot reject: user=" + getUsername() + ", challengeId=" + challengeId);
        }
    }

    public com.dorvolio.live.common.chat.ChatId getChatChannel() {
        return chatChannel;
    }

    public com.dorvolio.live.client.Client getClient() {
        return client;
    }

    public GameCallback getGameListener() {
        return gameListener;
    }

    public ConnectionSettings getOptions() {
        return options;
    }

    public ConnectionCallback getConnectionCallback() {
        return connectionCallback;
    }

    public String getMoveSequence(com.dorvolio.live.common.game.Variant2 gameType) {
        // A null gameType makes the switch throw NullPointerException. Any variant other than the
        // three listed returns null.
        switch (gameType) {
            case Chess960:
                return chess960MoveSequence;
            case Chess:
                return chessMoveSequence;
            case Bughouse:
                return defaultMoveSequence;
            default:
                return null;
        }
    }

    public Map<Long, com.dorvolio.live.client.game.GameSeek> getOwnedGames() {
        // Returns the field itself, so callers see later changes and can modify the map.
        return ownedGames;
    }

    public com.dorvolio.live.client.user.User2 getCurrentUser() {
        return currentUser;
    }

    public String getDisplayName() {
        // Used as a label by the handlers. When both parts are null, the result is "null(null)".
        return username + "(" + authKey + ")";
    }
    public String getUsername(){
        return username;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isCurrentUser(com.dorvolio.live.client.user.User2 user) {
        // user and its username must be non-null. The result is false while the stored username is
        // null.
        return user.getUsername().equals(username);
    }

    public boolean isOwnGame(ClientGame game) {
        // True only when the user both plays in the game and is the one to move. sendGameMessage
        // depends on this.
        return game.isPlayer(getUsername()) && game.isUserToMove(username);
    }

    public boolean isAutoAccept(){
        return autoAccept;
    }
    /**
     * Set through setConnectionCallback. The handlers read it again for each event and skip the
     * call when it is null.
     */
    public interface ConnectionCallback {

        void onConnectionError();

        void onDisconnected();

        void onReconnected();

        void onLoggedOut();

        void onChallengeReceived(com.dorvolio.live.client.game.GameSeek message);

        void onMessage(String msg);

        void onSessionStart();

        void onSessionEnd();

        void onGameStarted(ClientGame message);

        void onConnected();

        void onConnectionLost();

    }

    public void withdrawChallenge(com.dorvolio.live.client.game.GameSeek gameSeek) {
        client.getFeature(ChallengeManager.class).onChallengeRemoved(gameSeek);
    }

    /**
     * GameEventHandler calls onMoveReceived for each move made, and onGameFinished when it
     * receives a game start.
     */
    public interface GameCallback {

        void onGameFinished(ClientGame clientGame);

        void onMoveReceived(ClientGame clientGame);

    }

    /**
     * ChatEventHandler passes each incoming chat message here, together with its room.
     */
    public interface ChatCallback {

        void onChatMessage2(com.dorvolio.live.client.chat.ChatRoom roomName, com.dorvolio.live.client.chat.ChatMessage msg);

    }

    public void connect() {
        // An existing client is dropped only while it is marked connected. The half-second pause
        // runs only on this path, between dropping the old client and creating the new one.
        if (connected && client != null) {
            disconnect();
            Utils.sleep(0.5f);
        }
        if (client == null)
            client = createClient();
        ConnectionManager connectionManager = client.getConnectionManager();
        // The version argument is the compile time of this class, formatted with the pattern
        // yyyyMMddhhmm.
        connectionManager.setClientInfo("BoardApp - Android", DateTimeUtils.fromDateTime(Utils.getClassCompileTimeStamp(LiveSessionManager.class), "yyyyMMddhhmm"), "No-Key");
        for (com.dorvolio.live.common.ServerFeature serverFeature : options.getEnabledFeatures()) {
            // Only features whose value type is Boolean are switched on. Other features in the
            // list are skipped.
            if (serverFeature.getValueType() == Boolean.class) {
                connectionManager.setFlag(serverFeature, true);
            }
        }
        // Handlers are registered on every connect. The challenge and chat handlers are new
        // objects each time, while the game handler is reused through gameEventListener.
        client.registerFeature(ChallengeManager.class, new ChallengeEventListener(this), com.dorvolio.live.common.ServerFeature.OfflineChallenges);
        client.registerFeature(GameManager.class, gameEventListener != null ? gameEventListener : (gameEventListener = new GameEventHandler(this)), com.dorvolio.live.common.ServerFeature.PlayChess, com.dorvolio.live.common.ServerFeature.GenericGameSupport);
        client.registerFeature(ChatManager.class, new ChatEventHandler(this));
        // A stored authKey takes precedence over credentials. updateSession replaces it with the
        // key of each authenticated user it receives, so a reconnect uses the newest token.
        if (this.authKey != null) {
            connectionManager.connectWithToken(this.authKey);
        } else if (this.username != null && this.password != null) {
            connectionManager.connectWithCredentials(this.username, this.password, options.getName());
        } else {
            ConsoleLogger.log("Unable to login - neither authKey, nor username/password is provided");
        }
    }

}
