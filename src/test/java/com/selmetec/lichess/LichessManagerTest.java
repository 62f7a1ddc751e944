/*
 * Drives the lichess flows of LichessManager, LichessClient and the OAuth presenter against
 * servers started by LocalServers.start() before each test. A test logs an account in by posting a
 * username to the authorize endpoint, trading the redirect's code for a token, and handing that
 * token to initLcc. The listener set in setUp pushes each challenge and game state into a blocking
 * queue, and await drains those queues until the wanted event arrives. Tests then send challenges,
 * seeks, moves, chat and resignation and check what comes back. tearDown disconnects the shared
 * singleton manager.
 */
package com.selmetec.lichess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.lichess.challenge.models.SeekRequest;
import com.selmetec.lichess.lichessui.BotItem;
import com.selmetec.lichess.util.LichessConstants;

import galtetix.move.Move;
import galtetix.position.Position;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import localservers.LocalServers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lichess jobs through LichessManager and LichessClient against the lichess stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LichessManagerTest {

    private static final String REDIRECT_URI = "squareoffapp://lichesscallback";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The manager is a process-wide singleton, so its listener and connection carry over between
     * tests unless setUp and tearDown replace and close them.
     */
    private final LichessManager manager = LichessManager.getInstance();
    /**
     * Listener callbacks fill these queues, and the test thread waits on them with a timeout.
     */
    private final BlockingQueue<Challenge> challenges = new LinkedBlockingQueue<>();
    private final BlockingQueue<GameState> states = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        // The servers must be up before any login or manager call in a test reaches them.
        LocalServers.start();
        manager.setListener(new LichessManager.ILichessListener() {
            @Override
            public void onLichessGameState(GameState gameState) {
                states.add(gameState);
            }

            @Override
            public void onLichessChallengeReceived(Challenge challenge) {
                challenges.add(challenge);
            }

            @Override
            public void onLichessChallengeCancel(LichessClient.ACTIONS action, String msg) {
            }
        });
        manager.setPlayerAndListener(new Player(), null);
    }

    @After
    public void tearDown() {
        // The singleton outlives this test instance, so its connection is closed here rather than
        // left running into the next test.
        manager.disconnect();
    }

    /** What the login web view does: the user names himself on the authorize page; the code of the redirect. */
    private static String authorize(String username) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(
                LichessConstants.resolveUrl("https://oauth.lichess.org/oauth/authorize")).openConnection();
        // The redirect is read, not followed, because its Location holds the code, and following
        // it would request the app's custom-scheme callback.
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // Form body with the username, the client id and the same redirect URI that
            // createAccessToken is later given.
            out.write(("username=" + username + "&client_id=" + LichessUtil.getClientId() + "&redirect_uri="
                    + REDIRECT_URI).getBytes(StandardCharsets.UTF_8));
        }
        return Uri.parse(conn.getHeaderField("Location")).getQueryParameter("code");
    }

    /** Logs in through the OAuth presenter and returns the access token it hands to the view. */
    private String login(String username) throws Exception {
        BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
        new LichessOauthPresenterImpl(new LichessOauthContract.View() {
            @Override
            public void setProgressIndicator(boolean active) {
            }

            @Override
            public void onGotAccessToken(String token) {
                tokens.add(token);
            }

            @Override
            public void onLichessLoginFailed() {
            }

            @Override
            public void onLichessAuthCodeReceived(String authCode) {
            }
        }, context).createAccessToken(LichessUtil.getClientId(), LichessUtil.getClientSecret(), authorize(username),
                REDIRECT_URI);
        // The presenter reports the token through the view callback. If it never calls
        // onGotAccessToken, poll returns null after 10 s and the test goes on with a null token.
        return tokens.poll(10, TimeUnit.SECONDS);
    }

    /** The first item that the manager hands its listener within 10 s and that is wanted. */
    private static <T> T await(BlockingQueue<T> queue, Predicate<T> wanted) throws InterruptedException {
        T item;
        // Unwanted items are dropped, and the loop ends on a match or on a null timeout. Each poll
        // restarts the 10 s window, so a steady stream of unwanted items can stretch the total
        // wait.
        do {
            item = queue.poll(10, TimeUnit.SECONDS);
        } while (item != null && !wanted.test(item));
        assertNotNull(item);
        return item;
    }

    @Test
    public void loginGivesTokenForTheAccount() throws Exception {
        String token = login("Alice");
        // Logging in also stores the token in preferences, where the test reads it back.
        assertEquals(token, LichessUtil.getAccessTokenFromPreference(context));
        manager.initLcc(token);
        assertEquals("Alice", manager.getOwnUserProfile().get("username").asText());
    }

    @Test
    public void botListPutsMaiaBotsAtFifthPlace() throws Exception {
        manager.initLcc(login("Bob"));
        List<BotItem> bots = manager.getOnlineBots();
        assertEquals(7, bots.size());
        // Index 5 is the sixth of the seven listed bots.
        assertEquals("maiabot", bots.get(5).getBotid());
        assertEquals("Plays the first legal move it finds. Accepts every challenge.", bots.get(5).getBotdescription());
    }

    @Test
    public void botGameMoveAnswerChatAndResign() throws Exception {
        manager.initLcc(login("Carol"));
        manager.sendChallenge("kingbot", 5, 0, 0, false, true);
        // Skips earlier challenge events until one whose game state status is 2 arrives.
        Challenge game = await(challenges, challenge -> challenge.getGameState().getStatus() == 2);
        assertEquals("kingbot", game.getP2().getUserName());
        // The challenge's 5 comes back as 5 × 60 × 1000 = 300000 in the clock's base time.
        assertEquals(Long.valueOf(300000), game.getClock().getBasetime());

        manager.makeAction("e2e4", LichessClient.ACTIONS.makeMove);
        // The expected reply is computed by replaying e2e4 from the start position and taking the
        // first legal move, as the bot description says it plays.
        Position position = Position.startPosition();
        position.doMove(position.getMove(galtetix.Chess.strToSqi("e2"), galtetix.Chess.strToSqi("e4"), 0));
        String answer = Move.toUci(position.getLegalMoves()[0]);
        // Waits for a state whose getLp() is 1 and compares its getLm() with the computed move.
        assertEquals(answer, await(states, state -> state.getLp() == 1).getLm());

        BlockingQueue<String> chat = new LinkedBlockingQueue<>();
        // Each chat line is turned into "username: text", so the sender's own message comes back
        // under the logged-in name.
        manager.setChatListener((line, isUser) -> chat.add(line.getUsername() + ": " + line.getText()));
        manager.sendMessage("good game");
        assertEquals("Carol: good game", chat.poll(10, TimeUnit.SECONDS));

        manager.makeAction(null, LichessClient.ACTIONS.resignGame);
        // Resignation is matched by the first state with status 4, whose result must be 2.
        assertEquals(Integer.valueOf(2), await(states, state -> state.getStatus() == 4).getResult());
        // the opponent's public profile counts the won game
        assertEquals(1, manager.getUserProfile("kingbot").getStats().getCcWon());
    }

    @Test
    public void seeksOfTwoPlayersStartAGame() throws Exception {
        manager.initLcc(login("Dave"));
        manager.createRandomChallenge(false, 10, 0, null, null);
        SeekRequest seek = new SeekRequest();
        seek.setTime(10);
        // A second account logs in and posts its own seek through a separate client, with the same
        // time of 10 as the manager's seek.
        new LichessClient(login("Eve")).createSeek(seek);
        Challenge game = await(challenges, challenge -> challenge.getGameState().getStatus() == 2);
        // Takes P1's username unless it is null, in which case it takes P2's. The assertion
        // expects the result to be the other account.
        String opponent = game.getP1().getUserName() == null ? game.getP2().getUserName() : game.getP1().getUserName();
        assertEquals("Eve", opponent);
    }

    @Test
    public void seekNoOtherMatchesIsTakenByTheHousePlayer() throws Exception {
        manager.initLcc(login("Fay"));
        manager.createRandomChallenge(false, 10, 0, null, null);
        Challenge game = await(challenges, challenge -> challenge.getGameState().getStatus() == 2);
        // With no other seek waiting, the game starts against house_player as P2.
        assertEquals("house_player", game.getP2().getUserName());

        manager.makeAction("e2e4", LichessClient.ACTIONS.makeMove);
        // The house player answers e2e4 with a7a6.
        assertEquals("a7a6", await(states, state -> state.getLp() == 1).getLm());
    }
}
