/*
 * Plays one live game end to end between the app and a second live client logged in from the test.
 * The app's live manager logs in, the random-challenge screen sends a seek, and the other client
 * accepts it from its challenge callback. After that, the board screen opens in a pager. The test
 * taps a move, reads the board clock, sends a chat line, then destroys the activity and has the
 * other client resign. Throughout, the other client's callbacks feed blocking queues that the test
 * polls with timeouts, and await retries a lambda until it returns non-null.
 */
package com.dorvinex.chessapp.ui.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selmetec.lichess.lichessui.LichessScreensTest.await;
import static com.selmetec.lichess.lichessui.LichessScreensTest.find;
import static com.selmetec.lichess.lichessui.LichessScreensTest.freshProcess;
import static com.selmetec.lichess.lichessui.LichessScreensTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.database.DatabaseProvider;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvolio.live.client.chat.ChatMessage;
import com.dorvolio.live.client.game.GameSeek;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.chesscom.ChessComClient;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.chesscom.live.ConnectionSettings;
import com.selmetec.chesscom.live.LiveSessionManager;
import com.selmetec.chesscom.live.util.LoginHelper;
import com.selmetec.lichess.lichessui.LichessScreensTest;
import com.dorvinex.chessapp.ui.boardscreen.ChessComBoardFragment;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvolio.live.client.game.ClientGame;
import com.dorvolio.live.client.game.MoveNotation;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A chess.com live game sought on the random challenge screen, played and chatted on the board screen against a stand-in player. */
@RunWith(RobolectricTestRunner.class)
public class ChessComLiveScreensTest {

    @Test
    public void seekOnScreenIsAcceptedAndPlayedOnTheBoardScreen() throws Exception {
        LocalServers.start();
        // a fresh app process: no live manager or challenge state that an earlier test left, no board scanned
        freshProcess(ChessComLiveManager.class, ChallengeManager2.class, BleConnectionManager.class);
        new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.services(ThreatAndHintService.class);
        ChessAppUtils.savePlayer(app, new Player().setPlayerId("p-live-ann").setUserName("live_ann").setDisplayName("Ann"));
        ActivityController<LichessScreensTest.Host> phone = Robolectric.buildActivity(LichessScreensTest.Host.class).setup();
        LichessScreensTest.Host activity = phone.get();

        ChessComLiveManager manager = ChessComLiveManager.getInstance(activity);
        manager.login("live_ann", "pw");
        // await waits for a non-null value, so the condition returns true or null rather than
        // false.
        await(() -> manager.isConnected() ? true : null);

        // the other player, a live client of the stand-in
        String sessionId = ChessComClient.getInstance().login("live_bob", "pw", "device", "").getData().getSessionId();
        ConnectionSettings settings = LoginHelper.createConfig();
        // The second client's live session is built from the session id of its own login, with a
        // 10 s login timeout.
        LiveSessionManager bob = LoginHelper.loginAndGet(settings, LoginHelper.newLoginUser(settings, "live_bob", "pw", sessionId), 10000L);
        BlockingQueue<Object> seeks = new LinkedBlockingQueue<>();
        // A dynamic proxy implements only what the test needs: an onChallengeReceived argument
        // goes into seeks, and every other callback returns null.
        bob.setConnectionCallback((LiveSessionManager.ConnectionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LiveSessionManager.ConnectionCallback.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onChallengeReceived")) seeks.add(args[0]);
                    return null;
                }));

        RandomChallengeFragment screen = new RandomChallengeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main, screen).commit();
        shadowOf(Looper.getMainLooper()).idle();
        screen.getView().findViewById(R.id.chesscom).performClick();
        screen.getView().findViewById(R.id.send_challenge).performClick();
        // Waits up to 10 s for the other client to hear the seek; a null here means it never
        // arrived.
        GameSeek seek = (GameSeek) seeks.poll(10, TimeUnit.SECONDS);
        assertNotNull(seek);
        bob.acceptRandomChallenge(seek.getGameId());
        BlockingQueue<Object> moves = new LinkedBlockingQueue<>();
        // The game listener is set just after the accept, before any move is tapped, so the first
        // move is caught.
        bob.setGameListener((LiveSessionManager.GameCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LiveSessionManager.GameCallback.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onMoveReceived")) moves.add(args[0]);
                    return null;
                }));
        // The pager is found by its tag, and then the board fragment inside it that already has a
        // view; each step is awaited because the screen opens asynchronously.
        Fragment pager = await(() -> activity.getSupportFragmentManager().findFragmentByTag("boardpagerfragment"));
        Fragment board = await(() -> pager.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChessComBoardFragment && f.getView() != null).findFirst().orElse(null));
        BaseBoardView boardView = await(() -> find(board.getView(), BaseBoardView.class));
        shadowOf(Looper.getMainLooper()).idle();

        // the seeker plays white: e2-e4 tapped on the board reaches the other player
        tap(boardView, "e2");
        tap(boardView, "e4");
        // poll returns null until a move arrives, which fits await's wait for non-null.
        ClientGame seen = (ClientGame) await(moves::poll);
        assertEquals("live_ann", seen.getWhitePlayer().getUsername());
        assertEquals("e2e4", MoveNotation.joinDecodedMoves(seen.getEncodedMoves(), " "));
        // the move's clocks, as the board shows them: the seek's minutes left, not its tenths of a second read as milliseconds
        await(() -> ClockManager.getInstance().getClockList().get(1) < 600_000 ? true : null);
        // 600,000 ms is 10 minutes; together with the wait above, the bound checks that at most 10
        // s have left clock 1 after one move.
        assertTrue(ClockManager.getInstance().getClockList().get(1) > 590_000);

        // the chat page of the board screen: a line sent there reaches the other player
        BlockingQueue<ChatMessage> lines = new LinkedBlockingQueue<>();
        bob.setChatCallback((room, line) -> lines.add(line));
        // The chat page is opened from the pager's view, and the looper is idled so its text field
        // and send button exist before use.
        pager.getView().findViewById(R.id.chaticon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) pager.getView().findViewById(R.id.messageEditText)).setText("good luck");
        pager.getView().findViewById(R.id.sendButton).performClick();
        ChatMessage line = lines.poll(10, TimeUnit.SECONDS);
        assertNotNull(line);
        assertEquals("live_ann", line.getAuthor().getUsername());
        assertEquals("good luck", line.getMessage());

        // the user leaves the app and the phone closes its screen; the other player resigns after that
        phone.pause().stop().destroy();
        // The resign happens after the activity is destroyed, so saving the game must not depend
        // on the board screen.
        bob.resign(seen);

        // the game, ended while the board screen was gone, is in the player's own games all the same
        String pgn = await(() -> {
            // Each try closes the cursor before the next poll; a missing or empty cursor yields
            // null, and await keeps retrying.
            try (Cursor saved = app.getContentResolver().query(DatabaseProvider.MY_GAMES_URI, new String[]{"pgn"}, null, null, null)) {
                return saved != null && saved.moveToFirst() ? saved.getString(0) : null;
            }
        });
        assertTrue(pgn, pgn.contains("1. e4"));
    }
}
