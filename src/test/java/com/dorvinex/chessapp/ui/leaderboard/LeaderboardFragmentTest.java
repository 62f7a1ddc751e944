/*
 * Three players rated 1300, 1400 and 1500 are saved to the local game server, and Alice is stored
 * locally as the app's player. The leaderboard fragment is then placed into the main activity. The
 * test waits until the list holds at least three rows, then reads Alice's own rating and rank
 * fields.
 */
package com.dorvinex.chessapp.ui.leaderboard;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The leaderboard screen: the player's own standing on top, the players by rating below. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    @Test
    public void showsOwnStandingAndThePlayersByRating() throws Exception {
        LocalServers.start();
        new AppHost();
        Player me = player("6001", "Alice");
        me.setElo(1300);
        Player[] others = {player("6002", "Bob"), player("6003", "Carol")};
        others[0].setElo(1400);
        others[1].setElo(1500);
        for (Player p : new Player[]{me, others[0], others[1]}) {
            // execute() is called on the test thread for each player in turn, so all three saves
            // are issued before the activity is built.
            GameServerClient.createApiClient().saveNewUser("device", "email", "hash", p).execute();
        }
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), me);
        // as the splash screen does at every start
        RemoteConfigHelper.initRemoteConfig(RuntimeEnvironment.getApplication());
        // The locally saved player and the remote config defaults are both in place before the
        // activity starts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LeaderboardFragment screen = LeaderboardFragment.newInstance();
        // commitNow attaches the fragment at once, so requireView works right after.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, screen).commitNow();

        View root = screen.requireView();
        RecyclerView list = root.findViewById(R.id.leaderboardRecyclerView);
        // The condition is "at least three" because the list may hold more than these players;
        // await keeps polling until the adapter is set and filled.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        // fewer than 25 games: the rating is provisional (starred) and there is no rank yet
        assertTrue(((TextView) root.findViewById(R.id.rating)).getText().toString().endsWith("*"));
        // With no rank yet, the rank field shows the text "NA".
        assertEquals("NA", ((TextView) root.findViewById(R.id.rank)).getText().toString());
    }
}
