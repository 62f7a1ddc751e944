package com.selmetec.chesscom.live;

import com.dorvolio.live.client.chat.ChatManager;
import com.dorvolio.live.client.connection.ConnectionManager;
import com.dorvolio.live.client.game.ChallengeManager;
import com.dorvolio.live.client.game.GameManager;
import com.dorvolio.live.client.game.m;
import com.dorvolio.live.client.game.n;
import com.dorvolio.live.client.game.y;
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
 * The static fields are shared by every instance. The instance fields hold one client, one session
 * and its challenge maps.
 */
public class LiveSessionManager {
    public static final Random random = new Random();
    public static final AtomicReference<Object> sharedState = new AtomicReference<Object>();
    public static final String chessMoveSequence = DefaultGameSequence.CHESS_WHITE_CHECKMATED.getMoveSequence();
    public static final String chess960InitialPosition = DefaultGameSequence.CHESS960_WHITE_CHECKMATED.getInitialPosition();
    public static final String chess960MoveSequence = DefaultGameSequence.CHESS960_WHITE_CHECKMATED.getMoveSequence();
    /**
     * This comes from the same sequence as chessMoveSequence, so the two strings are equal.
     */
    public static final String defaultMoveSequence = DefaultGameSequence.CHESS_WHITE_CHECKMATED.getMoveSequence();
    public static final AtomicReference<Long> pendingGameId = new AtomicReference<Long>();
    public static final AtomicReference<Long> pendingOpponentId = new AtomicReference<Long>();
    public static final AtomicReference<Long> lastChallengeId = new AtomicReference<Long>();
    public static final AtomicReference<Long> lastOfferId = new AtomicReference<Long>();
    public final AtomicReference<Long> lastGameId = new AtomicReference<Long>();
    public ConnectionCallback connectionCallback;
    public ChatCallback chatCallback;
    private GameCallback gameListener;
    private com.dorvolio.live.common.chat.a chatChannel;
    private com.dorvolio.live.client.user.d currentUser;
    private com.dorvolio.live.client.user.g userProfile;
    private com.dorvolio.live.client.server.c serverInfo;
    private boolean connected;
    public n gameEventListener;
    private com.dorvolio.live.client.connection.g connectionStatus;
    /**
     * Both flags are read in onChallengeAvailable, on the client's event thread.
     */
    private volatile boolean openChallengesEnabled;           // allows accepting open challenges
    private volatile boolean randomChallengesEnabled;
    private boolean autoAccept = false;
    /**
     * All three maps are keyed by the seek's g() value, and one seek can be in more than one of
     * them. forgetGame removes an id from all three.
     */
    private final ConcurrentMap<Long, com.dorvolio.live.client.game.g> ownedGames = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, com.dorvolio.live.client.game.g> openChallenges = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, com.dorvolio.live.client.game.g> seekChallenges = new ConcurrentHashMap<>();
    private final ConcurrentMap<com.dorvolio.live.common.chat.a, com.dorvolio.live.client.chat.b> chatChannels = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, com.dorvolio.live.client.examine.b> examinedGames = new ConcurrentHashMap<>();

    private final AtomicReference<com.dorvolio.live.client.competition.tournament.a> tournaments = new AtomicReference<>();
    private final AtomicReference<com.dorvolio.live.client.competition.teammatch.a> teamMatches = new AtomicReference<>();
    private final AtomicReference<com.dorvolio.live.client.competition.arena.a> arenas = new AtomicReference<>();

    private List<com.dorvolio.live.client.event.b> pendingEvents = new LinkedList<>();
    private List<com.dorvolio.live.client.competition.tournament.a> pendingTournaments = new LinkedList<>();
    private List<com.dorvolio.live.client.competition.teammatch.a> pendingTeamMatches = new LinkedList<>();
    private List<com.dorvolio.live.client.competition.arena.a> pendingArenas = new LinkedList<>();

    /**
     * This is a daemon timer, so it does not keep the JVM running.
     */
    private final Timer moveTimer = new Timer("Game Move Maker", true);
    private ConnectionSettings options;
    private String username;
    private String authKey;
    private String password;
    /**
     * The handler is created before the constructor body runs, so it is ready when createClient
     * passes it to the client.
     */
    private final com.dorvolio.live.client.connection.d connectionListener = new ConnectionEventHandler(this);
    private com.dorvolio.live.client.h client;

    public LiveSessionManager(ConnectionSettings options, String username, String password, String authKey) {
        this.options = options;
        this.username = username;
        this.authKey = authKey;
        this.password = password;

        // With null options no client is built here. Options must be set before connect(), because
        // createClient and the feature loop both read them.
        if (options != null) {
            client = createClient();
        }
    }

    private com.dorvolio.live.client.cometd.c createClient() {
        return com.dorvolio.live.client.cometd.c.w(options.getUrls(),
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
        // If not currently connected, connect() reuses an existing client built from the earlier
        // options. New URLs only take effect once client is null.
        this.options = options;
        connect();
    }

    public void disconnect() {
        if (client != null) {
            client.getConnectionManager().x(true);
            // Resetting connected and client makes the next connect() build a fresh client.
            connected = false;
            client = null;
        }
    }

    public void sendGameMessage(m game, String message) {
        // Messages for games that fail isOwnGame are silently dropped.
        if (isOwnGame(game))
            client.c(GameManager.class).H(game, message);
    }

    public void offerDraw(m cg) {
        // Like the other action methods, this dereferences client directly, so it throws
        // NullPointerException after disconnect or clearSession. The same e(...) call serves
        // acceptDraw; only the text differs.
        client.c(GameManager.class).e(cg, "Make draw");
    }

    public void declineDraw(m cg) {
        client.c(GameManager.class).t(cg, "Decline draw");
    }

    public void forgetGame(Long gameId) {
        // Ids that are not present are a no-op.
        seekChallenges.remove(gameId);
        openChallenges.remove(gameId);
        ownedGames.remove(gameId);
    }

    public void resign(m cg) {
        client.c(GameManager.class).y(cg, "Resign");
    }

    public void sendChatMessage(com.dorvolio.live.common.chat.a channelId, String message) {
        client.c(ChatManager.class).G(channelId, message);
    }

    public void setChatChannel(com.dorvolio.live.common.chat.a chatId) {
        chatChannel = chatId;
    }

    public void setChatCallback(ChatCallback chatCallback) {
        this.chatCallback = chatCallback;
    }

    public void setGameListener(GameCallback gameListener) {
        this.gameListener = gameListener;
    }

    public void updateSession(com.dorvolio.live.client.user.d currentUser, com.dorvolio.live.client.user.g userProfile, com.dorvolio.live.client.server.c serverInfo, boolean connected, boolean tryReconnect) {
        // A null user is stored as is but leaves authKey and username unchanged. Null profile or
        // server info keeps the previous value.
        this.currentUser = currentUser;
        if (currentUser != null) {
            // This cast assumes every non-null user is a com.dorvolio.live.client.user.c. Any other
            // type throws ClassCastException.
            this.authKey = ((com.dorvolio.live.client.user.c) currentUser).U();
            this.username = currentUser.n();
        }
        if (userProfile != null) {
            this.userProfile = userProfile;
        }
        if (serverInfo != null)
            this.serverInfo = serverInfo;
        this.connected = connected;
        if (client != null && tryReconnect == true) {
            client.getConnectionManager().q(true);
        }
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void subscribeSeeks() {
        // The returned status replaces any earlier one.
        connectionStatus = client.c(y.class).o(y.a.Default, 1);
    }

    public void clearSession() {
        // username, authKey, the connected flag and all challenge maps survive this call. A later
        // connect() builds a new client and logs in with the kept authKey.
        client = null;
        currentUser = null;
        userProfile = null;
        serverInfo = null;
    }

    public void abortGame(m game) {
        client.c(GameManager.class).B(game, "Abort");
    }

    public void acceptChallenge(com.dorvolio.live.client.game.g gameSeek) {
        client.c(ChallengeManager.class).j(gameSeek);
    }

    public void acceptRandomChallenge(Long challengeId) {
        // Open challenges are checked before seeks; ownedGames is not consulted. Unknown ids are
        // logged, not thrown.
        com.dorvolio.live.client.game.g gameSeek = openChallenges.get(challengeId);
        if (gameSeek == null) {
            gameSeek = seekChallenges.get(challengeId);
        }
        if (gameSeek != null) {
            acceptChallenge(gameSeek);
        } else {
            ConsoleLogger.log("Unknown seekRandomChallenge, cannot accept: user=" + getUsername() + ", challengeId=" + challengeId);
        }
    }

    public void acceptDraw(m cg) {
        client.c(GameManager.class).e(cg, "Accept draw");
    }

    public void onChallengeAvailable(com.dorvolio.live.client.game.g gameSeek) {
        // Because of putIfAbsent, a repeated seek id keeps the first object stored.
        if (gameSeek.p()) {
            seekChallenges.putIfAbsent(gameSeek.g(), gameSeek);
        }
        if (gameSeek.m() != null && gameSeek.m().equals(getUsername())) {
            openChallenges.putIfAbsent(gameSeek.g(), gameSeek);
            // currentUser.f() is evaluated only when the flag is true. With the flag set and no
            // current user, it throws NullPointerException.
            if (randomChallengesEnabled && (currentUser.f() == null)) {
                acceptChallenge(gameSeek);
            }
        }
        // The user's own seeks go to ownedGames and are never auto-accepted. c() must be non-null
        // here.
        if (gameSeek.c().n().equals(getUsername())) {
            ownedGames.putIfAbsent(gameSeek.g(), gameSeek);
        } else {
            if (gameSeek.p() && openChallengesEnabled && (currentUser.f() == null)) {
                acceptChallenge(gameSeek);
            }
        }
    }

    public void cancelChallenge(com.dorvolio.live.client.game.g gameSeek) {
        client.c(ChallengeManager.class).z(gameSeek);
    }

    public void cancelRandomChallenge(Long challengeId) {
        // Cancel looks only in ownedGames; reject looks only in openChallenges.
        com.dorvolio.live.client.game.g gameSeek = ownedGames.get(challengeId);
        if (gameSeek != null) {
            cancelChallenge(gameSeek);
        } else {
            ConsoleLogger.log("Unknown seekRandomChallenge, cannot cancel: user=" + getUsername() + ", challengeId=" + challengeId);
        }
    }

    public void rejectChallenge(com.dorvolio.live.client.game.g gameSeek) {
        client.c(ChallengeManager.class).K(gameSeek);
    }

    public void rejectRandomChallenge(Long challengeId) {
        com.dorvolio.live.client.game.g gameSeek = openChallenges.get(challengeId);
        if (gameSeek != null) {
            rejectChallenge(gameSeek);
        } else {
            ConsoleLogger.log("Unknown seekRandomChallenge, cannot reject: user=" + getUsername() + ", challengeId=" + challengeId);
        }
    }

    public com.dorvolio.live.common.chat.a getChatChannel() {
        return chatChannel;
    }

    public com.dorvolio.live.client.h getClient() {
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

    public String getMoveSequence(com.dorvolio.live.common.game.d gameType) {
        // A null game type throws NullPointerException in the switch. Types not listed return
        // null.
        switch (gameType) {
            case Chess960:
                return chess960MoveSequence;
            case Chess:
                return chessMoveSequence;
            case Bughouse:
                // Bughouse gets the same string as Chess.
                return defaultMoveSequence;
            default:
                return null;
        }
    }

    public Map<Long, com.dorvolio.live.client.game.g> getOwnedGames() {
        // This returns the live concurrent map, so callers' changes affect this manager.
        return ownedGames;
    }

    public com.dorvolio.live.client.user.d getCurrentUser() {
        return currentUser;
    }

    public String getDisplayName() {
        // With nothing set, this yields "null(null)".
        return username + "(" + authKey + ")";
    }
    public String getUsername(){
        return username;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isCurrentUser(com.dorvolio.live.client.user.d user) {
        return user.n().equals(username);
    }

    public boolean isOwnGame(m game) {
        // getUsername() and username are the same field. Both checks must pass.
        return game.T(getUsername()) && game.P(username);
    }

    public boolean isAutoAccept(){
        return autoAccept;
    }
    public interface ConnectionCallback {

        void onConnectionError();

        void onDisconnected();

        void onReconnected();

        void onLoggedOut();

        void onChallengeReceived(com.dorvolio.live.client.game.g message);

        void onMessage(String msg);

        void onSessionStart();

        void onSessionEnd();

        void onGameStarted(m message);

        void onConnected();

        void onConnectionLost();

    }

    public void withdrawChallenge(com.dorvolio.live.client.game.g gameSeek) {
        client.c(ChallengeManager.class).c(gameSeek);
    }

    public interface GameCallback {

        void onGameFinished(m clientGame);

        void onMoveReceived(m clientGame);

    }

    public interface ChatCallback {

        void onChatMessage2(com.dorvolio.live.client.chat.b roomName, com.dorvolio.live.client.chat.e msg);

    }

    public void connect() {
        // A connected session is torn down first, so the rest of this method starts from a new
        // client.
        if (connected && client != null) {
            disconnect();
            Utils.sleep(0.5f);
        }
        if (client == null)
            client = createClient();
        ConnectionManager connectionManager = client.getConnectionManager();
        connectionManager.E("BoardApp - Android", DateTimeUtils.fromDateTime(Utils.getClassCompileTimeStamp(LiveSessionManager.class), "yyyyMMddhhmm"), "No-Key");
        for (com.dorvolio.live.common.b serverFeature : options.getEnabledFeatures()) {
            // Only Boolean-typed features are switched on; others in the list are ignored.
            if (serverFeature.a() == Boolean.class) {
                connectionManager.M(serverFeature, true);
            }
        }
        client.f(ChallengeManager.class, new ChallengeEventListener(this), com.dorvolio.live.common.b.OfflineChallenges);
        // The game handler is reused across connects, and one assigned to gameEventListener
        // beforehand is kept. The challenge and chat handlers are new on each call.
        client.f(GameManager.class, gameEventListener != null ? gameEventListener : (gameEventListener = new GameEventHandler(this)), com.dorvolio.live.common.b.PlayChess, com.dorvolio.live.common.b.GenericGameSupport);
        client.f(ChatManager.class, new ChatEventHandler(this));
        // authKey takes precedence over username and password. updateSession refreshes it from the
        // logged-in user. With neither, no login is attempted.
        if (this.authKey != null) {
            connectionManager.d(this.authKey);
        } else if (this.username != null && this.password != null) {
            connectionManager.r(this.username, this.password, options.getName());
        } else {
            ConsoleLogger.log("Unable to login - neither authKey, nor username/password is provided");
        }
    }

}
