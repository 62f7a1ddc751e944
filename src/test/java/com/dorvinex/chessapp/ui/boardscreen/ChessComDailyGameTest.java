/*
 * A daily game is played on the board screen by the account whose credentials were saved, while a
 * second controller logged in as another user seeks a daily game first, so the screen's seek is
 * paired with it. The board fragment is created from an OnlineGamePlay of the
 * user-versus-online-user mode with the user on white. The test waits for the board view and for
 * the screen's controller to hold a game id, read through reflection. It then taps e2 and e4 on
 * the board view. A separate controller logged in as the same user on another device polls that
 * game until the service reports a last move, and checks that it went from e2 to e4.
 */
package com.dorvinex.chessapp.ui.boardscreen;

import static com.selmetec.lichess.lichessui.LichessScreensTest.await;
import static com.selmetec.lichess.lichessui.LichessScreensTest.find;
import static com.selmetec.lichess.lichessui.LichessScreensTest.freshProcess;
import static com.selmetec.lichess.lichessui.LichessScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.ChessComGameController;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.GamePlay;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.OnlineGamePlay;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.views.BaseBoardView;
import com.selmetec.GamesApiCallback;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.chess.R;
import com.selmetec.chesscom.ChessComController;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.chesscom.pojo.AllGamesResponse;
import com.selmetec.chesscom.pojo.ChallengeResponse;
import com.selmetec.chesscom.pojo.GameData;
import com.selmetec.lichess.lichessui.LichessScreensTest;

import java.lang.reflect.Field;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chess.com daily game (mode 4) on the board screen: the account the login screen saved plays, the move tapped reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChessComDailyGameTest {

    @Test
    public void dailyGameOnTheBoardScreenSendsTheTappedMove() throws Exception {
        LocalServers.start();
        freshProcess(BleConnectionManager.class);
        Application app = RuntimeEnvironment.getApplication();
        AppHost.services(ThreatAndHintService.class);
        ChessAppUtils.savePlayer(app, new Player().setPlayerId("p-daily-ann").setUserName("daily_ann"));
        LichessScreensTest.Host activity = Robolectric.buildActivity(LichessScreensTest.Host.class).setup().get();
        // The board screen's controller logs in with these saved credentials, not with the ones
        // passed to the controllers below.
        ChessComLiveManager.getInstance(activity).saveCredentials(activity, "daily_ann", "secret");
        // another player seeks a daily game first; the board screen's open seek is paired with his
        ChessComController[] opponent = new ChessComController[1];
        ChallengeResponse[] seeked = new ChallengeResponse[1];
        opponent[0] = new ChessComController(new GamesApiCallback() {
            @Override
            public void onGamesLoaded(AllGamesResponse response) {
            }

            @Override
            public void onChallengeResponse(ChallengeResponse response, int lastActivity) {
                seeked[0] = response;
            }

            @Override
            public void onErrorCode(int code) {
                // The seek is started only from the error callback; the challenge response that
                // follows is what the wait below is for.
                opponent[0].startChallenge();
            }
        });
        // Each login gives its own device id, device3 here and device2 for the reading controller,
        // so the three sessions stay separate.
        opponent[0].login("daily_bob", "secret", "device3");
        await(() -> seeked[0]);

        OnlineGamePlay game = new OnlineGamePlay();
        // The mode selects the online game controller; the players and challenge are left empty,
        // to be filled from the game the controller follows.
        game.mode = GamePlay.MODE_USER_VS_CHESSCOM_USER;
        game.isUserWhite = true;
        game.white = new LocalPlayer();
        game.black = new LocalPlayer();
        game.challenge = new LocalChallenge();
        GameBoardFragment2 screen = GameBoardFragment2.createBoardFragment(game);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main, screen).commit();
        // The board view exists only once the fragment's view is created, so the supplier returns
        // null until then.
        BaseBoardView boardView = await(() -> screen.getView() == null ? null : find(screen.getView(), BaseBoardView.class));
        // the controller logs in, seeks a daily game and follows the first current one
        Field gameId = ChessComGameController.class.getDeclaredField("gameId");
        gameId.setAccessible(true);
        String id = (String) await(() -> {
            try {
                return gameId.get(screen.controller2.gameSession);
            } catch (IllegalAccessException e) {
                // The checked exception is rethrown unchecked because the supplier cannot throw
                // it.
                throw new IllegalStateException(e);
            }
        });
        // Running the main looper's pending work lets the board show the followed game before the
        // taps.
        shadowOf(Looper.getMainLooper()).idle();

        // Two taps make one move: the first selects the piece on e2, the second moves it to e4.
        tap(boardView, "e2");
        tap(boardView, "e4");
        // A second controller with callbacks that do nothing, used only to read the game from the
        // service independently of the board screen.
        ChessComController other = new ChessComController(new GamesApiCallback() {
            @Override
            public void onGamesLoaded(AllGamesResponse response) {
            }

            @Override
            public void onChallengeResponse(ChallengeResponse response, int lastActivity) {
            }

            @Override
            public void onErrorCode(int code) {
            }
        });
        other.login("daily_ann", "secret", "device2");
        GameData played = await(() -> {
            try {
                GameData data = other.fetchGame(id).getData();
                // Until a move is recorded the supplier returns null, so polling goes on; any
                // exception while fetching is also mapped to null and retried.
                return data.getLastMoveToSquare() == null ? null : data;
            } catch (Exception e) {
                return null;
            }
        });
        // The service's record of the last move must match the squares tapped on the board view.
        assertEquals("e2", played.getLastMoveFromSquare());
        assertEquals("e4", played.getLastMoveToSquare());
    }
}
