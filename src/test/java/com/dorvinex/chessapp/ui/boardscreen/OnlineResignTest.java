package com.dorvinex.chessapp.ui.boardscreen;

import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.nineoldandroids.animation.ValueAnimator;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.play.EngineAnalysisService;

import localservers.LocalServers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An online game with a friend resigned from the board screen's menu: game over, and the game in the player's history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnlineResignTest {

    @After
    public void tearDown() {
        ChallengeManager2.getInstance().stopListening();
    }

    @Test
    public void resignEndsTheGameAndTheGameReachesTheHistory() throws Exception {
        LocalServers.start();
        ValueAnimator.clearAllAnimations();
        ChallengeManager2.getInstance().stopListening();
        AppHost.engineServices(EngineAnalysisService.class, ThreatAndHintService.class, TutorHelperService.class);
        Player ria = player("9741", "Ria");
        Player rex = player("9742", "Rex");
        AppHost.signedIn("ria@mail.example", ria.getPlayerId());
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), ria);
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        host.friend(rex, "challenge").tap("playonline").settle(2000).tap("acceptbtn").settle(4000);
        host.move("e2e4").tap("powerbtn").tap("whiteresign").settle(3000);
        assertNotNull(host.screenText(), ((MainActivity) host.current()).getSupportFragmentManager().findFragmentByTag("gameoverfragment"));

        host.tap("playnewgame").settle(1000).tap("bottomprofile").settle(2000).tap("Games history").settle(3000);
        assertTrue(host.screenText(), host.screenText().contains("You lost"));
    }
}
