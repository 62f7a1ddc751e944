package com.selmetec.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessmoves.model.Player;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.ErrorResponse;
import com.selmetec.positionsetup.PositionUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemePurchaseTaskTest {

    private static final String OPENING = "com.selmetec.position.opening";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ErrorResponse> responses = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
    }

    /** The player's coins, given as a reward through the wallet endpoint. */
    private static void giveCoins(String playerId, int coins) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkHelper.resolveUrl("https://api.example/_ah/api/wallet/v1/addReward")).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("{\"player\":{\"playerId\":\"" + playerId + "\"},\"type\":1,\"quantity\":" + coins + "}").getBytes(StandardCharsets.UTF_8));
        }
        conn.getResponseCode();
    }

    private void buyPosition() {
        ThemePurchaseTask task = new ThemePurchaseTask("tp-player", OPENING, new AuthRequest(), responses::add, 2);
        task.onPostExecute(task.doInBackground());
    }

    @Test
    public void boughtPositionComesBackWithTheUserConfig() throws InterruptedException, IOException {
        giveCoins("tp-player", 2000);
        buyPosition();
        assertNull(responses.get(0));
        new UserConfigTask(context, null, new Player().setPlayerId("tp-player"), "1.0", "tp-hw", "AA:BB", null).execute();
        for (int i = 0; i < 250 && PositionUtil.getPositionArray(context).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(OPENING), PositionUtil.getPositionArray(context));
    }

    @Test
    public void serverDownGivesAnEmptyResponse() throws IOException {
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            buyPosition();
        } finally {
            LocalServers.start();
        }
        assertNull(responses.get(0).getMessage());
    }
}
