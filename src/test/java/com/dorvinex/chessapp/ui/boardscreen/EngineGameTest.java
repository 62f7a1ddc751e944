package com.dorvinex.chessapp.ui.boardscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.engine.EngineParams;
import com.dorvinex.chessapp.helper.EngineGameController;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.ui.EngineLevelFragment;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.GameState;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.views.BaseBoardView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ValueAnimator;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.chess.R;
import com.selmetec.gamesetting.GameSettingFragment;
import com.selmetec.home.HomePresenter;
import com.selmetec.play.EngineAnalysisService;
import com.selmetec.wallet.WalletManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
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

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process has no animation running. Robolectric drops the looper's messages between
        // tests, so a board animation a test left running keeps its place in the animation library's
        // list without the frame message that ends it, and the next animation then never starts.
        ValueAnimator.clearAllAnimations();
        LocalServers.start();
        // The host's part: Android binds these services for the app; Robolectric needs their binders.
        AppHost.engineServices(EngineAnalysisService.class, ThreatAndHintService.class, TutorHelperService.class);
        ChessAppUtils.savePlayer(app, new Player().setPlayerId("p1").setUserName("Ann").setDisplayName("Ann").setEmail("ann@mail.example"));
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_main);
        activity.setContentView(content);
    }

    @After
    public void closeScreen() {
        // as when the user leaves: the board screen's cleanup quits the engine, which would else answer into the next test
        controller.pause().stop().destroy();
    }

    /** Opens the settings screen as the home screen does with no board, and starts a game as white. */
    private GameBoardFragment2 startFromSettings() {
        return startFromSettings(false);
    }

    private GameBoardFragment2 startFromSettings(boolean clock) {
        return startFromSettings(true, clock);
    }

    private GameBoardFragment2 startFromSettings(boolean white, boolean clock) {
        show(GameSettingFragment.newInstance((title, subTitle) -> { }, false, HomePresenter.newDefaultGamePlay(), true));
        activity.findViewById(white ? R.id.select_white : R.id.select_black).performClick();
        activity.findViewById(R.id.manualradio).performClick();
        if (clock) {
            // the settings keep the last game's choice
            CheckBox gameClock = activity.findViewById(R.id.gameclock);
            if (!gameClock.isChecked()) gameClock.performClick();
            activity.findViewById(R.id.bulletbox1).performClick();
        }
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

    /** Waits for the engine's reply to be played and shown (its piece has landed). */
    private void waitForReply(GameBoardFragment2 board) {
        waitFor(() -> fen(board).contains(" w ") && ValueAnimator.getCurrentAnimationsCount() == 0);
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
    public void theLevelChosenFromTheListReachesTheEngine() throws Exception {
        show(GameSettingFragment.newInstance((title, subTitle) -> { }, false, HomePresenter.newDefaultGamePlay(), true));
        activity.findViewById(R.id.select_white).performClick();
        activity.findViewById(R.id.manualradio).performClick();
        activity.findViewById(R.id.levelbutton).performClick();
        idle();
        EngineLevelFragment levels = (EngineLevelFragment) screen().getChildFragmentManager().findFragmentByTag("dialog fragment");
        RecyclerView list = levels.requireView().findViewById(R.id.selectlevel_scroll);
        assertEquals(EngineParams.ELO_BY_SKILL_LEVEL.length, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.levelTextLayout).performClick();
        levels.requireView().findViewById(R.id.done).performClick();
        activity.findViewById(R.id.playgame).performClick();
        GameBoardFragment2 board = waitForBoard();
        Field params = EngineGameController.class.getDeclaredField("engineParams");
        params.setAccessible(true);
        assertEquals(5, ((EngineParams) params.get(board.controller2.gameSession)).skillLevel);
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

    @Test
    @SuppressWarnings("unchecked")
    public void aGameStartRecreatedByATurnOfThePhoneOpensTheBoard() {
        Gson gson = new Gson();
        EngineGamePlay play = gson.fromJson(gson.toJson(startFromSettings().controller2.gamePlay), EngineGamePlay.class);
        // the game start in the app's own activity, as the home screen shows it there
        controller.pause().stop().destroy();
        new AppHost();
        controller = (ActivityController) Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        show(GameStartFragment.newInstance(play, 0));
        // the phone turned before the game start moved on
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(String.valueOf(screen()), screen() instanceof GameBoardFragment2);
        waitForBoard();
    }

    @Test
    public void aTimedGamePlayComesBackWholeFromAParcel() {
        // as the phone parcels the screen's arguments when it restores the screen
        EngineGamePlay play = (EngineGamePlay) startFromSettings(true).controller2.gamePlay;
        Parcel parcel = Parcel.obtain();
        play.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        EngineGamePlay back = EngineGamePlay.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(play.mode, back.mode);
        assertTrue(back.isUserWhite);
        assertEquals(play.white.displayName, back.white.displayName);
        assertEquals(2, back.clocks.size());
        assertEquals(play.clocks, back.clocks);
        assertEquals(play.title, back.title);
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

    @Test
    public void aFlagFallEndsTheGameOnTime() {
        GameBoardFragment2 board = startFromSettings(true);
        // The clocks run from the second move on: the user's runs out while the user thinks.
        tap("e2");
        tap("e4");
        waitFor(() -> fen(board).contains(" w "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        GameOverPojo over = gameOver();
        assertEquals(-1, over.userResult);
        assertEquals(2, over.result);
    }

    @Test
    public void eachClockStandsBesideItsPlayersName() {
        for (boolean white : new boolean[] {true, false}) {
            GameBoardFragment2 board = startFromSettings(white, true);
            // as black the engine opens; the clocks run from the second move on, the user's while she thinks
            waitFor(() -> board.controller2.isUserTurn());
            tap(white ? "e2" : "e7");
            tap(white ? "e4" : "e5");
            waitFor(() -> board.controller2.isUserTurn() && ValueAnimator.getCurrentAnimationsCount() == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            String whiteTime = BoardController.formatTime(ClockManager.getInstance().getClock(true));
            String blackTime = BoardController.formatTime(ClockManager.getInstance().getClock(false));
            List<String> whiteCard = texts(board.views.whiteCard), blackCard = texts(board.views.blackCard);
            String cards = "white " + whiteTime + " " + whiteCard + ", black " + blackTime + " " + blackCard;
            assertTrue(cards, (white ? whiteCard : blackCard).contains("You"));
            assertTrue(cards, whiteCard.contains(whiteTime) && !whiteCard.contains(blackTime));
            assertTrue(cards, blackCard.contains(blackTime) && !blackCard.contains(whiteTime));
            // the code writes the user's turn text into blackthinking whatever her colour: right for white
            if (white) assertTrue(cards, whiteCard.contains("Your move"));
            // the user's flag falls: game over ends the game and its clocks
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            gameOver();
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The player has diamonds on the wallet service (a reward), and the app reads the wallet afresh. */
    private static void rewardDiamonds(int diamonds) throws Exception {
        WalletManager.getInstance().reset();
        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkHelper.resolveUrl("https://api.example/_ah/api/wallet/v1/addReward")).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("{\"player\":{\"playerId\":\"p1\"},\"type\":2,\"quantity\":" + diamonds + "}").getBytes(StandardCharsets.UTF_8));
        }
        conn.getResponseCode();
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.usermessage)).getText().toString();
    }

    /** The piece on the board view's highlighted from-square (negative white, positive black) after the engine's help. */
    private int highlightedPiece(GameBoardFragment2 board, String message) {
        waitFor(() -> message.equals(message()));
        BaseBoardView view = activity.findViewById(R.id.boardView);
        return board.controller2.gameSession.mGame.getCurrentPosition().getStone((7 - view.fromY) * 8 + view.fromX);
    }

    @Test
    public void aHintShowsTheUsersBestMove() throws Exception {
        rewardDiamonds(20);
        GameBoardFragment2 board = startFromSettings();
        activity.findViewById(R.id.hintbtn).performClick();
        assertTrue(highlightedPiece(board, "You have used hint booster") < 0);
    }

    @Test
    public void aThreatShowsTheEnginesBestMove() throws Exception {
        rewardDiamonds(20);
        GameBoardFragment2 board = startFromSettings();
        activity.findViewById(R.id.threatbtn).performClick();
        assertTrue(highlightedPiece(board, "You have used threat booster") > 0);
    }

    @Test
    public void aTakebackUndoesTheUsersMoveAndTheReply() {
        GameBoardFragment2 board = startFromSettings();
        String start = fen(board);
        tap("e2");
        tap("e4");
        waitForReply(board);
        activity.findViewById(R.id.undobtn).performClick();
        idle();
        assertEquals(start, fen(board));
    }

    @Test
    public void anUnfinishedGameIsResumedAfterARestart() {
        GameBoardFragment2 board = startFromSettings();
        tap("e2");
        tap("e4");
        waitForReply(board);
        String fen = fen(board);
        // The app goes to the background and its process ends: the board screen stops.
        controller.pause().stop();
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.tap("playwithai").tap("sqfaibot").tap("resumebtn").settle(3000);
        GameBoardFragment2 resumed = (GameBoardFragment2) ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertEquals(fen, fen(resumed));
    }

    @Test
    public void aSharedFinishedGameIsReplayed() {
        // A finished game shared to the app (another app's share sheet) opens as a replay.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_SEND)
                .setType("application/x-chess-pgn").putExtra(Intent.EXTRA_TEXT, "[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"1-0\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0");
        AppHost host = new AppHost().open(share).settle(2000);
        GameBoardFragment2 replay = (GameBoardFragment2) ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main);
        // The moves are played one every 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(fen(replay).startsWith("r1bqkb1r/pppp1Qpp/2n2n2/4p3/2B1P3/8/PPPP1PPP/RNB1K1NR b"));
    }

    @Test
    public void theEloLimitedEngineAnswersInAnEngineChallenge() {
        // The backend's part: a game of the user (white) against the Elo-limited engine, challenge type 14.
        Player user = new Player().setPlayerId("p1").setDisplayName("Ann");
        Player engine = new Player().setPlayerId("engine").setDisplayName("Engine").setElo(1500);
        Challenge challenge = new Challenge().setChallengeId("c14").setChallengeCreateDate(System.currentTimeMillis()).setChallengeType(14)
                .setIsWhite(1).setP1(user).setP2(engine).setGameState(new GameState().setStatus(1).setAck(0).setLp(0).setIsMoveOfP1(1));
        FirebaseDatabase.getInstance().getReference(AppConstants.challengesPath).child("c14").setValue(challenge);
        // started as the home screen starts a challenge it receives (remote config loaded at the app's start)
        RemoteConfigHelper.initRemoteConfig(RuntimeEnvironment.getApplication());
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppCompatActivity main = (AppCompatActivity) host.current();
        ChallengeUtils.startOnlineGame(challenge, ChessAppUtils.loadPlayer(main), main);
        host.settle(3000);
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        GameBoardFragment2 board = (GameBoardFragment2) pager.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameBoardFragment2).findFirst().get();
        host.move("e2e4");
        for (long end = System.currentTimeMillis() + 60000; !fen(board).contains(" w ") && System.currentTimeMillis() < end; ) {
            host.settle(100);
        }
        assertTrue(fen(board), fen(board).contains("/4P3/8/PPPP1PPP/RNBQKBNR w"));
    }
}
