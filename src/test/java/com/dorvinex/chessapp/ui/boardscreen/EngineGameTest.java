package com.dorvinex.chessapp.ui.boardscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.chessapp.helper.EngineGameController;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.views.BaseBoardView;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ValueAnimator;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.chess.R;
import com.selmetec.gamesetting.GameSettingFragment;
import com.selmetec.home.HomePresenter;
import com.selmetec.play.EngineAnalysisService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localservers.LocalServers;

/**
 * Engine games as the home screen starts them without a board: the settings screen, the board
 * screen with the engine (the host's stockfish), and game over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EngineGameTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a move animation an earlier test ended in would hold up this test's moves (its frames were dropped)
        ValueAnimator.clearAllAnimations();
        LocalServers.start();
        NativeEngineInstaller.install(app);
        // The host's part: Android binds these services for the app; Robolectric needs their binders.
        for (Class<? extends Service> type : List.of(EngineAnalysisService.class, ThreatAndHintService.class, TutorHelperService.class)) {
            Service service = Robolectric.setupService(type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), service.onBind(new Intent()));
        }
        Player player = new Player();
        player.setPlayerId("p1");
        player.setUserName("Ann");
        player.setDisplayName("Ann");
        player.setEmail("ann@mail.example");
        ChessAppUtils.savePlayer(app, player);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_main);
        activity.setContentView(content);
    }

    /** Opens the settings screen as the home screen does with no board, and starts a game as white. */
    private GameBoardFragment2 startFromSettings() {
        show(GameSettingFragment.newInstance((title, subTitle) -> { }, false, HomePresenter.newDefaultGamePlay(), true));
        activity.findViewById(R.id.select_white).performClick();
        activity.findViewById(R.id.manualradio).performClick();
        activity.findViewById(R.id.playgame).performClick();
        return waitForBoard();
    }

    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, "NewBoardFragment").commit();
        idle();
    }

    /** Waits for the board screen and its engine (ready once it has answered "uci"). */
    private GameBoardFragment2 waitForBoard() {
        waitFor(() -> screen() instanceof GameBoardFragment2 && ((GameBoardFragment2) screen()).controller2.gameSession != null);
        GameBoardFragment2 board = (GameBoardFragment2) screen();
        waitFor(() -> {
            try {
                Field params = EngineGameController.class.getDeclaredField("engineParams");
                params.setAccessible(true);
                return params.get(board.controller2.gameSession) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return board;
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Runs the main looper's due tasks, its clock going no faster than real time. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (the engine answers in real time). */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out on " + screen() + " " + (screen() instanceof GameBoardFragment2 ? fen((GameBoardFragment2) screen()) : ""), System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A user's tap on a square of the board view. */
    private void tap(String square) {
        AppHost.touch(activity.findViewById(R.id.boardView), square);
        idle();
    }

    private static String fen(GameBoardFragment2 board) {
        return board.controller2.gameSession.mGame.getCurrentPosition().toFen();
    }

    @Test
    public void theEngineAnswersTheUsersMove() {
        GameBoardFragment2 board = startFromSettings();
        tap("e2");
        tap("e4");
        assertTrue(fen(board), fen(board).startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
        waitFor(() -> fen(board).contains(" w "));
        String fen = fen(board);
        System.out.println("after the engine's reply " + fen);
        assertTrue(fen.contains("/4P3/8/PPPP1PPP/RNBQKBNR w"));
        assertTrue(fen, fen.endsWith(" 2"));
    }

    @Test
    public void anIllegalMoveOnScreenIsRefused() {
        GameBoardFragment2 board = startFromSettings();
        String start = fen(board);
        tap("e2");
        tap("e5");
        idle();
        assertEquals(start, fen(board));
        assertFalse(((BaseBoardView) activity.findViewById(R.id.boardView)).hasSquareHighlight);
    }

    @Test
    public void mateEndsOnGameOverWithTheWin() {
        // A game set up on the settings screen, resumed at a stored position as the home screen
        // resumes an unfinished game (GameStartFragment with the stored play).
        GameBoardFragment2 board = resume(startFromSettings(), "1. e4 e5 2. Bc4 Nc6 3. Qh5 Nf6 *");
        assertTrue(fen(board).startsWith("r1bqkb1r/pppp1ppp/2n2n2/4p2Q/2B1P3"));
        tap("h5");
        tap("f7");
        GameOverPojo over = gameOver();
        assertEquals(1, over.userResult);
        assertEquals(0, over.result);
        assertTrue(over.pgn, over.pgn.contains("Qxf7#"));
    }

    /** Resumes the game set up on the settings screen at the stored moves, as the home screen resumes one. */
    private GameBoardFragment2 resume(GameBoardFragment2 started, String pgn) {
        Gson gson = new Gson();
        EngineGamePlay play = gson.fromJson(gson.toJson(started.controller2.gamePlay), EngineGamePlay.class);
        play.pgn = pgn;
        show(GameStartFragment.newInstance(play, 0));
        GameBoardFragment2 board = waitForBoard();
        waitFor(() -> board.controller2.gameSession.mGame.getCurrentPosition().toFen().endsWith(" " + (1 + pgn.split(" ").length / 3)));
        return board;
    }

    /** Waits for the game-over screen and returns the result it shows. */
    private GameOverPojo gameOver() {
        waitFor(() -> screen() instanceof GameOverFragment);
        GameOverPojo over = screen().getArguments().getParcelable("gameoverpojo");
        System.out.println("game over " + over);
        return over;
    }
}
