package com.dorvinex.chessapp.ui.boardscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.nineoldandroids.animation.ValueAnimator;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.chess.R;
import com.selmetec.play.EngineAnalysisService;
import com.selmetec.squareoffpro.FenCommandEncoder;
import com.selmetec.util.MoveTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import localservers.LocalServers;
import standin.StandInBoard;

/** Games started from the home screen with the board connected, played on the board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BoardGameTest {

    private StandInBoard board;
    private AppHost host;

    @Before
    public void connectFromHome() throws Exception {
        // A fresh process: no board animation, board move or tracked squares left by an earlier test.
        ValueAnimator.clearAllAnimations();
        // nor the board-message receivers of earlier tests' game screens in the app's local broadcasts
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mInstance");
        receivers.setAccessible(true);
        receivers.set(null, null);
        FenCommandEncoder.getInstance().reset();
        MoveTracker.getInstance().reset();
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the UART and the game's services bound, permissions granted, stockfish installed.
        AppHost.boardServices();
        AppHost.engineServices(EngineAnalysisService.class, ThreatAndHintService.class, TutorHelperService.class);
        ChessAppUtils.savePlayer(app, new Player().setPlayerId("p1").setUserName("Ann").setDisplayName("Ann").setEmail("ann@mail.example"));
        RemoteConfigHelper.initRemoteConfig(app);
        board = new StandInBoard("Selmetec Neo", "AA:BB:CC:DD:EE:01", "AABBCCDDEE01", "2.4.0");
        // The connection sheet, which shows the board connected, takes every touch on home: the user closes it.
        host = AppHost.connectedFromHome(board).tap("cancelicon");
    }

    @After
    public void release() {
        BleConnectionManager.reset();
    }

    /** Play with AI as white, the player moving the engine's pieces: the board shows the start position. */
    private GameBoardFragment2 startOnBoard() {
        host.tap("playwithai").tap("sqfaibot").tap("select_white").tap("manualradio").tap("playgame")
                .tap("No automation").tap("playgame");
        board.reportSquares();
        host.settle(3000);
        return (GameBoardFragment2) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void anIllegalMoveOnTheBoardIsRefused() {
        GameBoardFragment2 screen = startOnBoard();
        String start = screen.controller2.gameSession.mGame.getCurrentPosition().toFen();
        board.playerMoves("e2e5");
        board.reportSquares();
        host.settle(2000);
        assertEquals(start, screen.controller2.gameSession.mGame.getCurrentPosition().toFen());
        // The app tells the board the squares whose pieces are out of place.
        assertTrue(board.received.toString(), board.received.contains("E:e2e5"));
    }

    @Test
    public void aFaceToFaceGameIsPlayedOnTheBoard() {
        host.tap("facetofacelayout").settle(2000).tap("continuebtn").settle(2000).type("opponame", "Bob").tap("playgame").settle(1000);
        // the board's own report of the start position, 2 s on at the rate set on connect, opens the game
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.settle(2000);
        GameBoardFragment2 screen = (GameBoardFragment2) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main);
        board.playerMoves("e2e4");
        host.settle(3000);
        board.playerMoves("e7e5");
        host.settle(3000);
        assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2", screen.controller2.gameSession.mGame.getCurrentPosition().toFen());
    }

    @Test
    public void aResumeTheBoardCouldNotTakeIsReported() {
        startOnBoard();
        // ResumeJobIntent's answer when the game's position can't be sent to the board.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("resumegamefailed"));
        host.settle(500);
        assertEquals("Invalid fen", ShadowToast.getTextOfLatestToast());
    }
}
