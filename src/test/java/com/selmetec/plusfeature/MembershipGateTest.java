package com.selmetec.plusfeature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.dorvinex.chessapp.MyApplication;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.setting.BoardTheme;
import com.selmetec.setting.ThemePrefs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Paid board themes are a membership feature: locked for a free player (the backend's record without
 * membership), open once this test's own call has set a membership and the app has fetched it.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipGateTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /** A new start of the app for the player: the backend's record fetched as MyApplication fetches it. */
    public static PlusFeatureManager fetched(Player player) throws InterruptedException {
        PlusFeatureManager.Companion.clearInstance();
        ((MyApplication) RuntimeEnvironment.getApplication()).fetchMembership(player);
        for (int i = 0; i < 100 && PlusFeatureManager.getInstance().getMembershipTier() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return PlusFeatureManager.getInstance();
    }

    private boolean darkKnightOwned() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("userthemes").commit();
        PlusFeatureManager.Companion.clearInstance(); // as a new start of the app
        app.fetchMembership(new Player().setPlayerId("gated_player").setEmail("gated@mail.example"));
        for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(app).contains("userthemes"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return new ThemePrefs().buildThemeItems(app).get(BoardTheme.DARK_KNIGHT.ordinal()).isOwned();
    }

    @Test
    public void themesLockedWithoutMembershipAndOpenWithIt() throws Exception {
        LocalServers.start();
        assertFalse(darkKnightOwned());

        HttpURLConnection post = (HttpURLConnection) new URL(NetworkHelper.getServerBaseUrl()
                + "/api/getuserconfig?player_id=gated_player").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"membershipCheckObject\":{\"is_paid_user\":true,\"plan_name\":\"plus\","
                    + "\"lichess_bots\":{},\"textual_analysis\":{}}}").getBytes(StandardCharsets.UTF_8));
        }
        post.getResponseCode();

        assertTrue(darkKnightOwned());
    }
}
