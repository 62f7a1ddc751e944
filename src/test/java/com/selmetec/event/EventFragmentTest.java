/*
 * Saves a player, adds EventFragment to the activity's content and fetches the URL its WebView
 * last loaded; the returned page must show the /app/league heading and the saved player's id and
 * email.
 */
package com.selmetec.event;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The events screen opens the league page for the signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class EventFragmentTest {

    @Test
    public void leaguePageOpensForThePlayer() throws Exception {
        LocalServers.start();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The player is saved before the commit, because commitNow creates the fragment's view and
        // the URL is read right after.
        ChessAppUtils.savePlayer(activity, new Player().setPlayerId("event_player").setEmail("event@mail.example"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EventFragment()).commitNow();

        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        // Robolectric's WebView only records the URL it is given, so the page is fetched over HTTP
        // here to check its content.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h1>/app/league</h1>") && page.contains("event_player") && page.contains("event@mail.example"));
        }
    }
}
