/*
 * Tests LiveSessionManager with two users logged into the live service. Each login first obtains a
 * session id from ChessComClient's HTTP login, then hands it to LoginHelper.loginAndGet with
 * 10000L as its last argument. Callbacks are captured by dynamic proxies that push the first
 * argument of one chosen method into a queue. The test can then read challenge, game-start, move
 * and chat events in sequence, waiting up to 10 seconds for each.
 */
package com.selmetec.chesscom.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvolio.live.client.chat.ChatMessage;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.GameSeek;
import com.dorvolio.live.client.game.MoveNotation;
import com.dorvolio.live.client.game.PlayerColor;
import com.selmetec.chesscom.ChessComClient;
import com.selmetec.chesscom.live.util.GameCreator;
import com.selmetec.chesscom.live.util.LoginHelper;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveSessionManagerTest {

    @Before
    public void startServers() throws Exception {
        LocalServers.start();
    }

    private static LiveSessionManager login(String name) throws Exception {
        // Every user here logs in with the password "pw", the device "device" and an empty last
        // argument.
        String sessionId = ChessComClient.getInstance().login(name, "pw", "device", "").getData().getSessionId();
        ConnectionSettings settings = LoginHelper.createConfig();
        return LoginHelper.loginAndGet(settings, LoginHelper.newLoginUser(settings, name, "pw", sessionId), 10000L);
    }

    /** Records the callbacks named by the given method of a LiveSessionManager callback interface. */
    private static <T> T record(Class<T> type, String method, BlockingQueue<Object> events) {
        // The proxy implements only the given interface and returns null from every method, which
        // works for void or object returns but would throw for a method returning a primitive.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getName().equals(method)) {
                // Only the first argument is kept, so the recorded callback must carry its event
                // in that parameter.
                events.add(args[0]);
            }
            return null;
        }));
    }

    private static <T> T next(BlockingQueue<Object> events, Class<T> type) throws InterruptedException {
        // poll yields null after 10 s and cast(null) is null, so a missing event surfaces later as
        // a NullPointerException or a failed assertion rather than here.
        return type.cast(events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void challengeAcceptedStartsGameWithMoveAndChat() throws Exception {
        LiveSessionManager alice = login("live_white");
        LiveSessionManager bob = login("live_black");
        BlockingQueue<Object> challenges = new LinkedBlockingQueue<>();
        BlockingQueue<Object> started = new LinkedBlockingQueue<>();
        BlockingQueue<Object> moves = new LinkedBlockingQueue<>();
        // The callbacks are set before anything is sent, so no event can fire before its recorder
        // is in place.
        bob.setConnectionCallback(record(LiveSessionManager.ConnectionCallback.class, "onChallengeReceived", challenges));
        alice.setConnectionCallback(record(LiveSessionManager.ConnectionCallback.class, "onGameStarted", started));
        bob.setGameListener(record(LiveSessionManager.GameCallback.class, "onMoveReceived", moves));

        // The game built here sets live_white against live_black with the initiator playing white;
        // bob's recorder receives it as a GameSeek.
        alice.withdrawChallenge(GameCreator.createGame(false, "live_white", "live_black", PlayerColor.WHITE, 5, 0, null, null, false));
        GameSeek challenge = next(challenges, GameSeek.class);
        assertEquals("live_white", challenge.getInitiator().getUsername());
        // Accepting by the seek's game id starts the game, which reaches alice through
        // onGameStarted.
        bob.acceptRandomChallenge(challenge.getGameId());
        ClientGame game = next(started, ClientGame.class);
        assertEquals("live_black", game.getBlackPlayer().getUsername());

        alice.sendGameMessage(game, "e2e4");
        ClientGame seen = next(moves, ClientGame.class);
        // The received moves are decoded and joined with spaces; a single move has no separator,
        // so the text is exactly e2e4.
        assertEquals("e2e4", MoveNotation.joinDecodedMoves(seen.getEncodedMoves(), " "));

        BlockingQueue<Object> lines = new LinkedBlockingQueue<>();
        // The chat callback is set before alice sends her line, so that line is recorded.
        bob.setChatCallback((room, line) -> lines.add(line));
        alice.sendChatMessage(alice.getChatChannel(), "good luck");
        ChatMessage line = next(lines, ChatMessage.class);
        assertEquals("good luck", line.getMessage());
        assertEquals("live_white", line.getAuthor().getUsername());
    }

    @Test
    public void liveLoginCompletesWithUserReply() throws Exception {
        LiveSessionManager session = login("live_alice");
        // A single login must leave the session connected and report the user it logged in as.
        assertTrue(session.isConnected());
        assertEquals("live_alice", session.getCurrentUser().getUsername());
    }
}
