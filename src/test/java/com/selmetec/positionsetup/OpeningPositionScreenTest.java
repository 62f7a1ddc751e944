/*
 * Runs the opening-position screen in a Robolectric activity against the local servers for a newly
 * created free player, buys its locked positions with rewarded coins, and checks that the grid
 * grows and the price leaves the wallet. The static wallet helper sends a GET or a JSON POST to
 * the wallet endpoint and returns the reply's "coins" field; ThemeChooserSheetTest reuses it. The
 * test keeps a set order: start the servers, create the auth user, fetch membership and wait for
 * the starting_positions flag, reset WalletManager, credit coins, and only then save the player
 * and add the screen. Its polling loops sleep and drain the main looper between checks.
 */
package com.selmetec.positionsetup;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.plusfeature.PlusFeatureManager;
import com.selmetec.wallet.WalletManager;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.auth.FirebaseAuth;
import com.selmetec.chess.R;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A free player (the user config the backend gives a new player) sees the free opening positions;
 * the locked ones, bought with the wallet's coins, are all shown and the price is spent.
 */
@RunWith(RobolectricTestRunner.class)
public class OpeningPositionScreenTest {

    /** A call on the wallet endpoint (what a reward or a store purchase does); answers the coins then held. */
    public static long wallet(String path, String body) throws Exception {
        // The path is appended after the wallet/v1/ prefix, as in "addReward" or
        // "wallet/<id>/<email>", and the whole URL goes through NetworkHelper.resolveUrl before
        // the connection opens.
        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkHelper.resolveUrl("https://api.example/_ah/api/wallet/v1/" + path)).openConnection();
        // A null body leaves the connection as a plain GET. Setting doOutput below makes
        // HttpURLConnection send a POST instead.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // try-with-resources closes the output stream, so the whole body is written before the
            // response is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading getInputStream sends the request and throws IOException on an error status. The
        // reply must be a JSON object with a numeric "coins" member; a missing member fails on the
        // null that get returns.
        return JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("coins").getAsLong();
    }

    @Test
    public void boughtPositionsAreUnlocked() throws Exception {
        // The local servers must be up before any auth, membership or wallet call below.
        LocalServers.start();
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The FrameLayout gets the content_main id, so it can serve as the container the screen
        // fragment is added to.
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_main);
        activity.setContentView(content);
        // getResult is read straight off the task without waiting, so the test relies on the user
        // creation having already completed. The new uid becomes the player id for both membership
        // and wallet.
        String playerId = FirebaseAuth.getInstance().createUserWithEmailAndPassword("buyer@mail.example", "secret12")
                .getResult().getUser().getUid();
        Player player = new Player().setPlayerId(playerId).setEmail("buyer@mail.example");
        // Clears the membership singleton, so the flag polled below comes from this fetch and not
        // from an earlier test.
        PlusFeatureManager.Companion.clearInstance();
        ((MyApplication) RuntimeEnvironment.getApplication()).fetchMembership(player);
        // Polls at most 100 times at 50 ms, about 5 s in total. Boolean.TRUE.equals treats a null
        // flag as not yet set. On timeout the loop simply ends, and the count assertions below
        // report the failure.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(PlusFeatureManager.getInstance().getFeatureFlag("starting_positions")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The wallet manager is reset before the coins are credited on the server.
        WalletManager.getInstance().reset();
        // Credits 2500 coins as a type 1 reward. The balance of 500 expected at the end means the
        // unlock costs 2500 − 500 = 2000.
        wallet("addReward", "{\"player\":{\"playerId\":\"" + playerId + "\"},\"type\":1,\"quantity\":2500}");

        // The player is saved before the fragment exists, so the screen can read the signed-in
        // player while it builds.
        ChessAppUtils.savePlayer(activity, player);
        // commitNow runs the transaction at once, so the grid and lock views can be looked up on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main,
                OpeningPositionScreen.newInstance("opening", "Openings")).commitNow();
        RecyclerView grid = activity.findViewById(R.id.gridview);
        View lock = activity.findViewById(R.id.lockview);
        // Before purchase, the free player sees 2 positions and the lock overlay.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, lock.getVisibility());

        // The unlock click starts the purchase. The loop then waits, with the same 5 s bound,
        // until the lock view is no longer visible.
        activity.findViewById(R.id.unlockbtn).performClick();
        for (int i = 0; i < 100 && lock.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Two locked positions join the two free ones: 2 + 2 = 4.
        assertEquals(4, grid.getAdapter().getItemCount());
        // A GET with no body reads the balance back: 2500 credited − 2000 spent = 500.
        assertEquals(500L, wallet("wallet/" + playerId + "/buyer@mail.example", null));
    }
}
