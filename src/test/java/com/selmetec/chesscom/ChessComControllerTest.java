/*
 * Tests ChessComController and ChessComClient against HTTP servers. The test class is itself the
 * GamesApiCallback, so every reply lands in one blocking queue, whether it is a response object or
 * an integer code from onErrorCode. next() reads that queue with a 10-second timeout, in the order
 * the callbacks fired. The first test pairs two seeks into a daily game and plays a move, the
 * second checks login results, and the third sends a move to a one-off recording server and checks
 * the request's signed query parameter.
 */
package com.selmetec.chesscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.selmetec.GamesApiCallback;
import com.selmetec.chesscom.pojo.AllGamesResponse;
import com.selmetec.chesscom.pojo.ChallengeResponse;
import com.selmetec.chesscom.pojo.GameData;
import com.selmetec.pojo.GameInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class ChessComControllerTest implements GamesApiCallback {

    /**
     * All three callbacks share this queue and nothing tags which call a reply belongs to, so each
     * test must drain replies in the order they are produced.
     */
    private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();

    @Before
    public void startServers() throws Exception {
        LocalServers.start();
    }

    @Override
    public void onGamesLoaded(AllGamesResponse response) {
        replies.add(response);
    }

    @Override
    public void onChallengeResponse(ChallengeResponse response, int lastActivity) {
        replies.add(response);
    }

    @Override
    public void onErrorCode(int code) {
        replies.add(code);
    }

    private Object next() throws InterruptedException {
        // poll returns null after 10 s with no reply, and assertNotNull turns that into a failure
        // instead of a hang.
        Object reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        return reply;
    }

    @Test
    public void dailyGameListedAndMovePlayed() throws Exception {
        // another player's open seek, which the seek below is paired with
        ChessComController other = new ChessComController(this);
        other.login("daily_black", "secret", "device2");
        // A successful login is reported as code 1 through onErrorCode; wrongPasswordFailsLogin
        // shows a failed one reported as -1.
        assertEquals(1, next());
        other.startChallenge();
        // The other player's challenge reply is only drained, so the next reply read belongs to
        // the second controller.
        next();
        ChessComController controller = new ChessComController(this);
        controller.login("daily_white", "secret", "device1");
        assertEquals(1, next());
        controller.startChallenge();
        assertNotNull(((ChallengeResponse) next()).getData().getGameSeek().getId());
        controller.fetchCurrentGames();
        // Takes the first listed game as the newly paired one; daily_white plays white, so it is
        // that player's turn.
        GameData game = ((AllGamesResponse) next()).getData().getGames().get(0);
        assertEquals("daily_white", game.getWhiteUsername());
        assertEquals("daily_black", game.getBlackUsername());
        assertTrue(game.getIsMyTurn());

        controller.sendMove(new GameInfo.ChessComGameInfo(String.valueOf(game.getId()), String.valueOf(game.getTimestamp())), "e2e4");
        GameData played = game;
        // The move is confirmed by fetching the game again every 50 ms, up to 100 times (about 5
        // s), until its last-move square is set.
        for (int i = 0; i < 100 && played.getLastMoveToSquare() == null; i++) {
            Thread.sleep(50);
            played = controller.fetchGame(String.valueOf(game.getId())).getData();
        }
        assertEquals("e4", played.getLastMoveToSquare());
        // The FEN after 1. e4: black to move, with e3 as the en passant square.
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1", played.getFen());
        assertEquals(false, played.getIsMyTurn());
    }

    @Test
    public void wrongPasswordFailsLogin() throws Exception {
        new ChessComController(this).login("daily_pw", "secret", "device1");
        assertEquals(1, next());
        // The same user and device with a different password is rejected and reported as -1.
        new ChessComController(this).login("daily_pw", "other", "device1");
        assertEquals(-1, next());
    }

    @Test
    public void moveIsSignedWithTheMethodItIsSentWith() throws Exception {
        // a server that records the method, query and body of the request, as a signature check reads them
        String[] seen = new String[3];
        // Port 0 lets the system choose a free port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestMethod();
            seen[1] = exchange.getRequestURI().getRawQuery();
            seen[2] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // baseUrlOverride is a static field, so it redirects the client's requests until it is set
        // again.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ChessComClient.getInstance().submitMove(new GameInfo.ChessComGameInfo("7", "100"), "token", "newMove", "e2e4");
        } finally {
            server.stop(0);
            // LocalServers.start() is called again, as the @Before method does, after the
            // recording server stops.
            LocalServers.start();
        }
        // Recomputes the signature from the body and method the server actually received and the
        // path v1/games/7/actions, then compares it with the signed query parameter. A request
        // signed with a method other than the one it was sent with would not match.
        assertEquals(ChessComClient.signRequest(seen[2], "v1/games/7/actions", seen[0]),
                HttpUrl.get("http://query/?" + seen[1]).queryParameter("signed"));
    }
}
