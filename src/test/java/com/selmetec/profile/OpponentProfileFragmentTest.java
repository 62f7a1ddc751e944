/*
 * Registers an opponent on the local game server, saves another player as the signed-in one,
 * builds MainActivity, and swaps OpponentProfileFragment for the opponent's id into content_main.
 * One test waits for the opponent's display name to load. The other first sets that opponent's
 * status to 3 in OnlinePlayerManager and expects the offline text with the challenge button gone.
 * await and player come from FriendChallengeTest, and each test uses its own pair of ids.
 */
package com.selmetec.profile;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.online.OnlinePlayerManager;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another player's profile shows the record the game server keeps of him. */
@RunWith(RobolectricTestRunner.class)
public class OpponentProfileFragmentTest {

    @Test
    public void showsTheOpponentsName() throws Exception {
        LocalServers.start();
        new AppHost();
        Player bob = player("7002", "Bob");
        // The opponent's record is written to the server before the profile opens, so the
        // fragment's lookup can find it.
        GameServerClient.createApiClient().saveNewUser("device", "email", "hash", bob).execute();
        // The signed-in player is saved before MainActivity is built.
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("7001", "Alice"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpponentProfileFragment profile = OpponentProfileFragment.newInstance("7002", null, 1);
        // The profile replaces whatever MainActivity put in content_main, and commitNow creates
        // its view at once.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, profile).commitNow();

        TextView name = profile.requireView().findViewById(R.id.displayname);
        // The name arrives after a server reply, so await keeps checking until the text view shows
        // it.
        await(() -> "Bob".contentEquals(name.getText()));
    }

    @Test
    public void anOfflinePlayerCannotBeChallenged() throws Exception {
        LocalServers.start();
        new AppHost();
        Player cy = player("7004", "Cy");
        GameServerClient.createApiClient().saveNewUser("device", "email", "hash", cy).execute();
        // his app went offline (status 3)
        OnlinePlayerManager.getInstance().setPlayerStatus("7004", 3);
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("7003", "Alice"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpponentProfileFragment profile = OpponentProfileFragment.newInstance("7004", null, 1);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, profile).commitNow();

        TextView status = profile.requireView().findViewById(R.id.statustext);
        // The expected text is the app's own offline string resource, not a literal.
        await(() -> activity.getString(R.string.offline).contentEquals(status.getText()));
        // The challenge button must be hidden as GONE, not merely disabled.
        assertEquals(View.GONE, profile.requireView().findViewById(R.id.challengebtn).getVisibility());
    }
}
