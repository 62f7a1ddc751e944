/*
 * Opens the analysis pager from the game-over screen and from the game history, and checks its
 * review tab. setUp starts the local servers, installs the network engine and registers
 * TutorHelperService and AnalysisService. It then signs Ann in as "an-1" and gives a plain
 * activity a content_main frame; tearDown stops every engine. show replaces the screen and screen
 * reads it back. waitFor polls with real sleeps for up to 30 s. With MATE, the review has to mark
 * White's only move as the best one. The qualifier fixes a 360 by 640 dp screen.
 */
package com.selmetec.analysispro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.ui.GameHistoryFragment;
import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.analysispro.AnalysisService;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.engine.EngineController;
import com.selmetec.chess.R;
import com.selmetec.chessmove.endpoint.ChessMovesApi;
import com.selmetec.chessmove.pojo.CMChallenge;
import com.selmetec.chessmove.pojo.CMGameState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import localservers.LocalServers;

/**
 * Analysing a finished game from the game-over screen and from the game history: the analysis
 * screen opens on the game and its review tab shows the engine's verdict on each move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AnalysisPagerFragmentTest {

    /**
     * The same boxed-in king position as in the other analysis tests, with 1. Ra8# played, so the
     * engine's best move equals the move played.
     */
    private static final String MATE = "[White \"Ann\"]\n[Black \"Engine\"]\n[Result \"1-0\"]\n"
            + "[FEN \"6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1\"]\n[SetUp \"1\"]\n\n1. Ra8# 1-0\n";

    /**
     * The activity is created afresh in setUp for each test and holds the content_main frame that
     * every screen replaces.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServers.start();
        NativeEngineInstaller.installNet(app);
        // The host's part: Android binds these services for the app; Robolectric needs their binders.
        AppHost.engineServices(TutorHelperService.class, AnalysisService.class);
        AppHost.signedIn("ann@mail.example", "an-1");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_main);
        activity.setContentView(content);
    }

    @After
    public void tearDown() {
        stopEngines();
    }

    /** Ends the engines the analysis screen started (the advanced tab's), which would else answer into the next test. */
    public static void stopEngines() {
        if (BoardController.engineControllers != null) {
            for (EngineController engine : BoardController.engineControllers) {
                if (engine != null) engine.terminate();
            }
        }
    }

    @Test
    public void analysesTheGameFromGameOver() {
        GameOverPojo over = new GameOverPojo();
        over.challengeId = "an-g0";
        over.mode = 1;
        over.pgn = MATE;
        over.isUserWhite = true;
        over.result = 0;
        over.userResult = 1;
        over.isCompleted = true;
        over.whitePlayer = player("an-1", "Ann");
        over.blackPlayer = player("engine", "Engine");
        // The game-over screen gets an empty list and nulls besides the game itself.
        show(GameOverFragment.newInstance(new ArrayList<>(), over, null, null));
        activity.findViewById(R.id.analyzebtn).performClick();
        assertTheEngineRatesTheMate();
    }

    @Test
    public void analysesAGameFromTheHistory() throws Exception {
        // The game is reported to ChessMovesApi first, so the history of "an-1" lists it as its
        // first row.
        matchOver("an-g1", MATE);
        openHistory().findViewById(R.id.analyze).performClick();
        assertTheEngineRatesTheMate();
    }

    @Test
    public void aGameWithoutMovesIsNotAnalysed() throws Exception {
        // A PGN with no moves: analysis is refused, the history stays on screen and the error_pgn
        // toast appears.
        matchOver("an-g2", "[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n\n*\n");
        openHistory().findViewById(R.id.analyze).performClick();
        idle();
        assertTrue(screen() instanceof GameHistoryFragment);
        assertEquals(activity.getString(R.string.error_pgn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausingThePlaybackStopsItAtTheShownMove() {
        GameOverPojo over = new GameOverPojo();
        over.challengeId = "an-g3";
        over.mode = 1;
        over.pgn = "[White \"Ann\"]\n[Black \"Engine\"]\n[Result \"*\"]\n\n1. e4 e5 2. Nf3 Nc6 *\n";
        over.isUserWhite = true;
        over.isCompleted = true;
        over.whitePlayer = player("an-1", "Ann");
        over.blackPlayer = player("engine", "Engine");
        show(GameOverFragment.newInstance(new ArrayList<>(), over, null, null));
        activity.findViewById(R.id.analyzebtn).performClick();
        waitFor(() -> screen() instanceof AnalysisPagerFragment);
        // The review tab is found among the pager's child fragments by the class
        // com.selmetec.analysis.AnalysisFragment, not the AnalysisFragment of this package.
        View review = screen().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.selmetec.analysis.AnalysisFragment).findFirst().get().getView();
        RecyclerView moves = review.findViewById(R.id.recyclerview);
        // Waits until both rows exist and the second row's black move has text, so the whole list
        // is filled before playback starts.
        waitFor(() -> moves.getChildCount() == 2
                && ((TextView) moves.getChildAt(1).findViewById(R.id.black)).getText().length() > 0);
        review.findViewById(R.id.playbtn).performClick();
        // The first step comes after 1.3 s and the second 2.3 s later: 1... e5 is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        // 3700 ms covers 1300 + 2300 = 3600 with 100 to spare, so the pause comes after the second
        // step and before any later one.
        review.findViewById(R.id.playbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // After 5000 more ms, row 0's black cell, 1... e5, still has a background, so the playback
        // stayed on the move shown at the pause.
        assertNotNull(moves.getChildAt(0).findViewById(R.id.blackcell).getBackground());
    }

    /**
     * Sets the same name as both user name and display name.
     */
    private static LocalPlayer player(String id, String name) {
        LocalPlayer player = new LocalPlayer();
        player.playerId = id;
        player.userName = name;
        player.displayName = name;
        return player;
    }

    /** A game the signed-in player finished online, as the game reports it at match over. */
    private static void matchOver(String challengeId, String pgn) throws Exception {
        // Ann is p1 with the id of the signed-in player, so the game belongs to her history; Bob
        // is the opponent.
        CMChallenge game = new CMChallenge();
        game.setChallengeId(challengeId);
        game.setP1(new Player().setPlayerId("an-1").setUserName("Ann"));
        game.setP2(new Player().setPlayerId("bob-1").setUserName("Bob"));
        game.setIsWhite(1);
        game.setChallengeType(2);
        game.setPgn(pgn);
        CMGameState state = new CMGameState();
        state.setResult(0);
        game.setGameState(state);
        ChessMovesApi.matchOver(game);
    }

    /** The player's history screen, as the home screen opens it, with its first game shown. */
    private View openHistory() {
        // Shows the history for player "an-1"; the first child of the list is the most recent game
        // row.
        show(GameHistoryFragment.newInstance(1, "an-1", "You", false, false));
        RecyclerView list = activity.findViewById(R.id.gamehistory);
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** The analysis screen's review tab: the mate is the engine's best move. */
    private void assertTheEngineRatesTheMate() {
        waitFor(() -> screen() instanceof AnalysisPagerFragment);
        Fragment review = screen().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.selmetec.analysis.AnalysisFragment).findFirst().get();
        RecyclerView moves = review.getView().findViewById(R.id.recyclerview);
        waitFor(() -> moves.getChildCount() > 0);
        View row = moves.getChildAt(0);
        // Row 0 shows the move played, the engine's best move and the verdict; all three agree
        // because Ra8 is mate.
        assertEquals("a8", ((TextView) row.findViewById(R.id.white)).getText().toString());
        assertEquals("a8", ((TextView) row.findViewById(R.id.whitebestmove)).getText().toString());
        assertEquals("BEST", ((TextView) row.findViewById(R.id.wstatustext)).getText().toString());
    }

    private void show(Fragment fragment) {
        // commit is asynchronous, so the idle that follows is needed before the new screen can be
        // found.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
        idle();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private void idle() {
        // 20 ms of looper time per call, small enough to poll often.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (the engine answers in real time). */
    private void waitFor(BooleanSupplier condition) {
        // The 30 s deadline is wall-clock time, because the engines answer in real time and looper
        // time alone would not move them. The failure message names the screen that was current.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out on " + screen(), System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on until the condition holds or
                // the deadline fails the test.
                Thread.currentThread().interrupt();
            }
        }
    }
}
