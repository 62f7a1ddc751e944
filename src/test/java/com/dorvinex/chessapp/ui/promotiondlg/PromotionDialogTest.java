/*
 * Tests server-pushed silent promotions through the AppHost driver, which signs in, opens
 * MainActivity, pushes messages, taps text or view names and settles. A pushed promotion is kept
 * in default shared preferences under the keys "generic", "promojson" and "display_point" until a
 * screen shows it. Home promotions appear when the user comes back to the home screen. A promotion
 * whose display_point is "leaderboard" waits for that screen, and while it waits it holds the home
 * one back. Each button's on_pos_click decides where the user goes next.
 */
package com.dorvinex.chessapp.ui.promotiondlg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.GameHistoryFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.leaderboard.LeaderboardFragment;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localservers.LocalServers;

/** A silent promotion pushed by the server, shown where it is meant to be and cleared by its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PromotionDialogTest {
    /**
     * A type 3 promotion whose positive button opens a second dialog (pos_dlg); that dialog's
     * button, "To the board", leads to the leaderboard.
     */
    private static final String HOME_PROMO = "message={\"type\":3,\"issilent\":true,\"force\":0,\"message_id\":\"m1\","
            + "\"title\":\"Spring offer\",\"message\":\"Half price\",\"pos_title\":\"Show me\",\"neg_title\":\"Later\","
            + "\"pos_dlg\":{\"message_id\":\"m1\",\"title\":\"Climb\",\"message\":\"Win three games\",\"pos_title\":\"To the board\","
            + "\"on_pos_click\":\"leaderboard\"}}";
    /**
     * A type 6 promotion tied to the leaderboard through display_point; its "My games" button
     * leads to the game history.
     */
    private static final String LEADERBOARD_PROMO = "message={\"type\":6,\"issilent\":true,\"force\":0,\"message_id\":\"m2\","
            + "\"display_point\":\"leaderboard\",\"with_sqf\":false,\"title\":\"Top ten\",\"message\":\"Reach the top ten\","
            + "\"pos_title\":\"My games\",\"on_pos_click\":\"history\"}";
    private AppHost host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        AppHost.signedIn("pia@mail.example", "p-pia");
        host = new AppHost();
        // Opening MainActivity and settling 1 s leaves the home screen shown before any push.
        host.open(new Intent(host.app(), MainActivity.class)).settle(1000);
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app());
    }

    private Object shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Back on the home screen (from the profile), as the user comes back to it. */
    private void backHome() {
        // The user has to come back to home before it shows a pending promotion, so this goes to
        // the profile and presses back.
        host.tap("bottomprofile").settle(1000).back().settle(1000);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void homePromotionLeadsThroughItsSecondDialogToTheLeaderboard() {
        host.push(HOME_PROMO);
        // The silent push is only stored at first; the dialog appears later, in backHome.
        assertNotNull(prefs.getString("generic", null));
        backHome();
        host.tap("Show me").tap("To the board").settle(2000);
        assertTrue(shown() instanceof LeaderboardFragment);
        // Going through both dialogs removes the stored home promotion.
        assertNull(prefs.getString("generic", null));
    }

    @Test
    public void leaderboardPromotionClearsOnlyItsOwnKeysAndTheHomeOneFollows() {
        host.push(LEADERBOARD_PROMO).push(HOME_PROMO);
        // a promotion waiting for the leaderboard keeps the home one back
        backHome();
        // Checks the visible text rather than the fragment, because the home screen itself is
        // shown either way.
        assertFalse(host.screenText().contains("Spring offer"));
        host.tap("bottomprofile").settle(1000).tap("Leaderboard").settle(2000).tap("My games").settle(2000);
        assertTrue(shown() instanceof GameHistoryFragment);
        // Of the three keys, only the leaderboard promotion's two are cleared; "generic" stays set
        // for the home promotion.
        assertNull(prefs.getString("promojson", null));
        assertNull(prefs.getString("display_point", null));
        assertNotNull(prefs.getString("generic", null));
        // the app's next start shows the home one
        host.open(new Intent(host.app(), MainActivity.class)).settle(1000);
        assertTrue(host.screenText().contains("Spring offer"));
    }
}
