/*
 * Tests that a friend's challenge sent through a controller shows in the ongoing matches list and
 * can be rejected there. The challenge is created with the saved player as the second player
 * argument. The test then waits for its single row, taps reject, and waits for the challenge's
 * status node in the database to read 9. ChallengeManager2 is a process-wide singleton, so its
 * listening is stopped both before the test and in tearDown.
 */
package com.dorvinex.chessapp.ui.ongoing;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.awaitStatus;
import static com.selmetec.challenge.FriendChallengeTest.player;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.helper.ControllerFactory;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.AppConstants;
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

/** The ongoing matches list shows a friend's challenge; declining it there ends the challenge for both. */
@RunWith(RobolectricTestRunner.class)
public class OngoingMatchesFragmentTest {

    @After
    public void tearDown() {
        // Stops listening after each test so the next test in the process does not receive this
        // test's challenges.
        ChallengeManager2.getInstance().stopListening();
    }

    @Test
    public void challengeShowsInTheListAndIsDeclinedThere() throws Exception {
        LocalServers.start();
        new AppHost();
        ChallengeManager2.getInstance().stopListening();
        Player alice = player("9601", "Alice");
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), alice);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Alice is saved before the activity and passed as the second player, so the challenge is
        // aimed at the phone under test.
        Challenge sent = ControllerFactory.createController(2, activity)
                .createChallenge(player("9602", "Bob"), alice, activity, 1, 10, 0, false, true, false, 1, null, null);
        OngoingMatchesFragment ongoing = OngoingMatchesFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, ongoing).commitNow();

        RecyclerView list = ongoing.requireView().findViewById(R.id.recycler_view_ongoing);
        // The row must be bound as well as counted, because the reject button is looked up inside
        // the row's view.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rejectbtn).performClick();

        // Polls the database node under this challenge's own id, so only this challenge's status
        // counts.
        awaitStatus(AppConstants.challengesPath + "/" + sent.getChallengeId() + "/gameState/status", 9);
    }
}
