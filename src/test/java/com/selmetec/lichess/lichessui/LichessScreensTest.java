package com.selmetec.lichess.lichessui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.lichess.LichessLoginView;
import com.selmetec.lichess.LichessManager;
import com.selmetec.lichess.LichessUtil;
import com.selmetec.plusfeature.PlusFeatureManager;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import localservers.LocalServers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lichess jobs on the app's own screens (login view, bot list, board screen) against the lichess stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LichessScreensTest {

    /** Hosts the screens as the app's main activity does: a content_main frame, and the login result passed to LichessManager. */
    public static class Host extends AppCompatActivity implements LichessLoginView.ILichessLoginListener {
        @Override
        protected void onCreate(Bundle state) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(state);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.content_main);
            setContentView(content);
        }

        String token;

        @Override
        public void onLichessLoginSuccess(String token) {
            LichessManager.getInstance().setPlayerAndListener(ChessAppUtils.loadPlayer(this), null);
            LichessManager.getInstance().initLcc(token);
            LichessManager.getInstance().onLoginSuccess(token);
            this.token = token;
        }

        @Override
        public void onLichessLoginFailed() {
            LichessManager.getInstance().onLoginFailed();
        }
    }

    private Host activity;

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        Player player = new Player();
        player.setPlayerId("p-ann");
        player.setUserName("Ann");
        player.setDisplayName("Ann");
        ChessAppUtils.savePlayer(org.robolectric.RuntimeEnvironment.getApplication(), player);
        activity = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        LichessManager.getInstance().disconnect();
    }

    /** Runs the main looper (and real time for the clients' threads) until the condition holds, at most 10 s. */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 200 && (value = found.get()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull(value);
        return value;
    }

    /** Signs in on the login screen: the user names himself on the page the web view shows, which redirects. */
    private String loginOnScreen(String username) throws Exception {
        LichessLoginView view = new LichessLoginView();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main, view).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = view.getView().findViewById(R.id.webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("username=" + username + "&" + new URL(page).getQuery()).getBytes(StandardCharsets.UTF_8));
        }
        String redirect = conn.getHeaderField("Location");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        return await(() -> activity.token);
    }

    @Test
    public void loginScreenSignsInToTheSite() throws Exception {
        String token = loginOnScreen("Ann");
        assertEquals(LichessUtil.getAccessTokenFromPreference(activity), token);
        assertEquals("Ann", LichessManager.getInstance().getOwnUserProfile().get("username").asText());
    }

    @Test
    public void botChallengedFromTheListIsPlayedOnTheBoardScreen() throws Exception {
        loginOnScreen("Ann");
        // the user config of a free account: seven bots listed, the first five playable
        PlusFeatureManager.getInstance().setUpMembership(new JSONObject("{\"lichess_bots\":{\"max_count\":7}}"), "p-ann", activity);
        LichessBotListScreen list = new LichessBotListScreen();
        list.show(activity.getSupportFragmentManager(), "dialog");
        RecyclerView bots = await(() -> {
            RecyclerView r = list.getView() == null ? null : list.getView().findViewById(R.id.recyclerview);
            return r != null && r.getAdapter() != null && r.getChildCount() > 0 ? r : null;
        });
        bots.getChildAt(0).findViewById(R.id.item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = list.getChildFragmentManager().findFragmentByTag("dialog");
        sheet.getView().findViewById(R.id.playgame).performClick();
        Fragment board = await(() -> activity.getSupportFragmentManager().findFragmentByTag("NewBoardFragment"));
        System.out.println("BOARD " + board);
    }
}
