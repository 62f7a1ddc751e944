/*
 * Checks that a ChallengeChoiceDialog over the ongoing matches screen does not come back after the
 * activity is recreated. The test saves Alice as the local player and puts an
 * OngoingMatchesFragment into the main activity. It shows the dialog for a pending challenge from
 * Alice to Bob in that fragment's child manager under the tag "enddialog". It then recreates the
 * activity and finds nothing under that tag. tearDown stops the ChallengeManager2 singleton's
 * listening, so it does not carry into another test.
 */
package com.selmetec;

import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.ongoing.OngoingMatchesFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The choice about a pending challenge, opened over the ongoing matches as that screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeChoiceDialogTest {

    @After
    public void tearDown() {
        ChallengeManager2.getInstance().stopListening();
    }

    @Test
    public void aChoiceRecreatedAfterRotationClosesInsteadOfCrashing() throws Exception {
        LocalServers.start();
        new AppHost();
        Player alice = player("9701", "Alice");
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), alice);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        OngoingMatchesFragment ongoing = OngoingMatchesFragment.newInstance(null);
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ongoing).commitNow();
        Challenge pending = new Challenge().setChallengeId("c9701").setP1(alice).setP2(player("9702", "Bob"));
        // The dialog lives in the fragment's child manager, so after recreation it is looked up in
        // the new fragment's child manager under the same tag.
        ChallengeChoiceDialog.newInstance(pending, player("9702", "Bob"), ongoing, true).show(ongoing.getChildFragmentManager(), "enddialog");
        ShadowLooper.idleMainLooper();

        controller.recreate(); // the phone turned round
        ShadowLooper.idleMainLooper();

        // Recreation makes a new fragment instance, so the old reference ongoing is not used; the
        // new one is read from content_main.
        Fragment recreated = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertNull(recreated.getChildFragmentManager().findFragmentByTag("enddialog"));
    }
}
