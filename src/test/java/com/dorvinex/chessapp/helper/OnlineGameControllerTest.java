package com.dorvinex.chessapp.helper;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.BoardViewFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.boardscreen.BoardController;
import com.dorvinex.chessapp.ui.boardscreen.ClockManager;
import com.dorvinex.chessapp.ui.boardscreen.GameBoardFragment2;
import com.dorvinex.chessapp.util.ChallengeUtils;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.nineoldandroids.animation.ValueAnimator;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.challenge.FriendChallengeTest;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;
import com.selmetec.play.EngineAnalysisService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import localservers.LocalServers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An online game with a friend (mode 2): two phones in one process, each with its board screen; a move made on one reaches the other. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnlineGameControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A player's phone: the app's main screen with the player signed in. */
    private AppCompatActivity phone(Player player) {
        ChessAppUtils.savePlayer(app, player);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The player's home screen opens the accepted challenge's board screen (as HomeFragment.showIncomingChallenge does). */
    private GameBoardFragment2 openGame(Player me, Challenge challenge, AppCompatActivity phone) throws InterruptedException {
        ChessAppUtils.savePlayer(app, me);
        ChallengeUtils.startOnlineGame(challenge, me, phone);
        await(() -> board(phone) != null && session(board(phone)) instanceof OnlineGameController
                && ((OnlineGameController) session(board(phone))).player != null);
        return board(phone);
    }

    /** The board of the game screen (a pager of the board, the moves and the chat) on the phone. */
    private static GameBoardFragment2 board(AppCompatActivity phone) {
        Fragment screen = phone.getSupportFragmentManager().findFragmentById(R.id.content_main);
        return screen instanceof BoardViewFragment ? ((BoardViewFragment) screen).boardFragment : null;
    }

    /** The board screen's game controller (the screen keeps it to itself). */
    private static BaseBoardController session(GameBoardFragment2 board) {
        try {
            Field session = BoardController.class.getDeclaredField("gameSession");
            session.setAccessible(true);
            return (BaseBoardController) session.get(board.controller2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String fen(GameBoardFragment2 board) {
        return session(board).mGame.getCurrentPosition().toFen();
    }

    @After
    public void tearDown() {
        ChallengeManager2.getInstance().stopListening();
    }

    private AppCompatActivity alicesPhone, bobsPhone;
    private Player alice, bob;
    private Challenge sent, received;

    /** Alice challenges Bob (she plays white, 10 minutes with a clock or without); Bob's challenge list gets it and he accepts. */
    private void challengeAccepted(boolean clock) throws Exception {
        LocalServers.start();
        ValueAnimator.clearAllAnimations(); // no board animation left by an earlier test
        new AppHost();
        AppHost.engineServices(EngineAnalysisService.class, ThreatAndHintService.class, TutorHelperService.class);
        alice = player("8001", "Alice");
        bob = player("8002", "Bob");
        alicesPhone = phone(alice);
        bobsPhone = phone(bob);
        List<Challenge> pending = FriendChallengeTest.pendingChallenges(bob.getPlayerId(), bobsPhone);
        ChessAppUtils.savePlayer(app, alice);
        sent = ControllerFactory.createController(2, alicesPhone)
                .createChallenge(alice, bob, alicesPhone, 0, 10, 0, false, clock, false, 1, null, null);
        await(() -> !pending.isEmpty());
        received = pending.get(0);
        ChessAppUtils.savePlayer(app, bob);
        ChallengeManager2.getInstance().startChallenge(received, bobsPhone, bobsPhone);
    }

    @Test
    public void moveOnOnePhoneReachesTheOther() throws Exception {
        challengeAccepted(false);
        GameBoardFragment2 bobsBoard = openGame(bob, received, bobsPhone);
        GameBoardFragment2 alicesBoard = openGame(alice, sent, alicesPhone);
        for (String square : new String[]{"e2", "e4"}) {
            AppHost.touch(alicesPhone.findViewById(R.id.boardView), square);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> fen(bobsBoard).startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
        assertTrue(fen(alicesBoard), fen(alicesBoard).startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
    }

    /** A timed game's clocks show its time before the first move; later only the clock of the side to move runs. */
    @Test
    public void clocksShowTheGamesTime() throws Exception {
        challengeAccepted(true);
        openGame(alice, sent, alicesPhone);
        TextView[] clocks = {alicesPhone.findViewById(R.id.whiteTime), alicesPhone.findViewById(R.id.blackTime)};
        assertEquals("10:00 10:00", clocks[0].getText() + " " + clocks[1].getText());

        // a game state after two moves, white to move with nine minutes left (as OnlineGameController takes it)
        ClockManager.getInstance().takeAction(0, 2, Arrays.asList(540000L, 600000L), true, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ClockManager.getInstance().reset();
        String shown = clocks[0].getText() + " " + clocks[1].getText();
        assertTrue(shown, shown.matches("10:00 08:5\\d|08:5\\d 10:00"));
    }
}
