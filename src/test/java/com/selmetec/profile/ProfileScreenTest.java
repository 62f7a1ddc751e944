/*
 * Saves a player with a name and email, opens ProfileScreen in MainActivity, and checks the
 * displayed name and the "Email Id: " login line. It then clicks the first row of the profile's
 * list and waits until content_main holds a LeaderboardFragment. await, taken from
 * FriendChallengeTest, handles both waits for asynchronous work.
 */
package com.selmetec.profile;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.leaderboard.LeaderboardFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The own profile shows the signed-in player and leads to the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {

    @Test
    public void showsThePlayerAndOpensTheLeaderboard() throws Exception {
        LocalServers.start();
        new AppHost();
        Player ann = player("9901", "Ann");
        ann.setEmail("ann@mail.example");
        // The player must be saved before MainActivity is built and the profile is shown.
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), ann);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileScreen profile = new ProfileScreen();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, profile).commitNow();

        // Name and login are asserted right after commitNow with no waiting, so they must be
        // filled in while the view is created.
        assertEquals("Ann", ((TextView) profile.requireView().findViewById(R.id.displayname)).getText().toString());
        // The login line carries the "Email Id: " prefix before the saved email.
        assertEquals("Email Id: ann@mail.example", ((TextView) profile.requireView().findViewById(R.id.loginid)).getText().toString());
        RecyclerView items = profile.requireView().findViewById(R.id.recyclerview);
        // Row 0 must be bound before it is clicked; otherwise findViewHolderForAdapterPosition
        // returns null and the click below throws.
        await(() -> items.findViewHolderForAdapterPosition(0) != null);
        // the first row is the leaderboard
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The switch to the leaderboard may be posted, so the test waits for it rather than
        // checking at once.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof LeaderboardFragment);
    }
}
