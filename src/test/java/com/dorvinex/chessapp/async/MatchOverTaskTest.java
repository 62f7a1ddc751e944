/*
 * Runs MatchOverTask for a challenge between mo-white and mo-black with result 2, then reads back
 * the "usergamestat" preference as JSON. With the local backend up, black's stats must show one
 * game played and won. With the base URL on a closed port, a previously saved value must stay
 * unchanged.
 */
package com.dorvinex.chessapp.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalGameState;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MatchOverTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp; JUnit builds a fresh test instance for each test, so each test gets a fresh
     * challenge.
     */
    private final LocalChallenge challenge = new LocalChallenge();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        // an installed app is signed; the hash of its certificate goes into the request key
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        challenge.challengeId = "mo-game";
        challenge.isWhite = 1;
        challenge.p1 = new LocalPlayer();
        challenge.p1.playerId = "mo-white";
        challenge.p2 = new LocalPlayer();
        challenge.p2.playerId = "mo-black";
        challenge.gameState = new LocalGameState();
        // Result 2 is the outcome the first test expects to be counted as a win for mo-black.
        challenge.gameState.result = 2;
    }

    private JsonObject matchOver() {
        // mo-black is the player whose stats the task records, and doInBackground's result goes
        // straight into onPostExecute.
        MatchOverTask task = new MatchOverTask(challenge, "mo-black", context);
        task.onPostExecute(task.doInBackground());
        String saved = ChessAppUtils.getStringPreference("usergamestat", context);
        // Returns null when the task left no "usergamestat" preference.
        return saved == null ? null : JsonParser.parseString(saved).getAsJsonObject();
    }

    @Test
    public void blackWinIsSavedAsTheBlackPlayersStats() {
        JsonObject stats = matchOver();
        assertEquals(1, stats.get("playedGames").getAsInt());
        assertEquals(1, stats.get("won").getAsInt());
        assertEquals(0, stats.get("lost").getAsInt());
    }

    @Test
    public void serverDownKeepsTheSavedStats() throws IOException {
        // Pre-seeds a stored value that a failed request must not replace.
        ChessAppUtils.saveStringPreference("usergamestat", "{\"won\":7}", context);
        // Port 1 on loopback refuses connections, so every backend call fails.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            assertEquals(7, matchOver().get("won").getAsInt());
        } finally {
            // In finally so the servers are started again whatever the assertion does.
            LocalServers.start();
        }
    }
}
