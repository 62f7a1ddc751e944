package com.dorvinex.chessapp.ui.boardscreen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.nineoldandroids.animation.ValueAnimator;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.lichess.lichessui.LichessScreensTest;
import com.selmetec.play.EngineAnalysisService;

import localservers.LocalServers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An online game with a friend, his challenge accepted: resigned from the board screen's menu (game over, and the
 * game in the player's history), or played to mate with his moves, which his app's game controller writes; and the
 * lobby's engine game, resigned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnlineResignTest {

    /** The stand-in servers up (the friend signs up there first) and the remote config's defaults set, as the app's splash sets them. */
    @Before
    public void setUp() throws Exception {
        // a new process: no chess.com seek of an earlier test comes up over the game-over screen
        LichessScreensTest.freshProcess(ChessComLiveManager.class);
        LocalServers.start();
        RemoteConfigHelper.initRemoteConfig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ChallengeManager2.getInstance().stopListening();
    }

    /** The home screen of the player named, signed up and signed in. */
    private static AppHost signedIn(String name) throws Exception {
        ValueAnimator.clearAllAnimations();
        ChallengeManager2.getInstance().stopListening();
        AppHost.engineServices(EngineAnalysisService.class, ThreatAndHintService.class, TutorHelperService.class);
        Player player = AppHost.friendSignedUp(name);
        AppHost.signedIn(name.toLowerCase() + "@mail.example", player.getPlayerId());
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player);
        return new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void resignEndsTheGameAndTheGameReachesTheHistory() throws Exception {
        Player rex = AppHost.friendSignedUp("Rex");
        AppHost host = signedIn("Ria");

        host.friend(rex, "challenge").tap("playonline").settle(2000).tap("okbtn").tap("acceptbtn").settle(4000);
        host.move("e2e4").tap("powerbtn").tap("whiteresign").settle(3000);
        assertNotNull(host.screenText(), ((MainActivity) host.current()).getSupportFragmentManager().findFragmentByTag("gameoverfragment"));
        // the ratings before the game, white's then black's, and no change: Ria (her app's save of her player
        // carries no rating) has none yet, and the loss to her moves Rex's 1200 by less than a point
        assertTrue(host.screenText(), host.screenText().contains("CONTINUE\n0\n1200\n0\n0\n"));

        host.tap("playnewgame").settle(1000).tap("bottomprofile").settle(2000).tap("Games history").settle(3000);
        assertTrue(host.screenText(), host.screenText().contains("You lost"));
    }

    @Test
    public void friendsMovesReachTheBoardAndTheMateEndsTheGame() throws Exception {
        Player rex = AppHost.friendSignedUp("Rex");
        AppHost host = signedIn("Ria");

        host.friend(rex, "challenge").tap("playonline").settle(2000).tap("okbtn").tap("acceptbtn").settle(4000);
        // each move of hers waits for his: the board takes hers only on her turn
        for (String[] moves : new String[][] {{"e2e4", "e7e5"}, {"f1c4", "b8c6"}, {"d1h5", "g8f6"}}) {
            host.move(moves[0]).settle(1000).friend(rex, "move=" + moves[1]).settle(1000);
        }
        host.move("h5f7").settle(3000);
        assertNotNull(host.screenText(), ((MainActivity) host.current()).getSupportFragmentManager().findFragmentByTag("gameoverfragment"));
        assertTrue(host.screenText(), host.screenText().contains("Well done!"));
    }

    @Test
    public void untakenOpenChallengesEngineGameEndsByResign() throws Exception {
        AppHost host = signedIn("Uma");
        host.tap("playonline").settle(2000).tap("okbtn").tap("Open challenge").settle(2000).tap("subcreateChallengeBtn").settle(2000).tap("send_challenge");
        host.settle(15000); // no one takes it: the game server's engine plays, Elo-limited (mode 14)
        host.move("e2e4").tap("powerbtn").settle(1000).tap("resign_game").settle(3000);
        assertNotNull(host.screenText(), ((MainActivity) host.current()).getSupportFragmentManager().findFragmentByTag("gameoverfragment"));
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
    }
}
