/*
 * Posts live-game JSON to the local live-games endpoint, then runs LiveGamesTask on the test
 * thread and records what reaches its listener. The query limit is fed to the task through
 * Firebase Remote Config defaults. onLiveGamesLoaded records white player names in order, and
 * onError records messages. The tests check the ordering of loaded games and that an unreadable
 * reply ends in onError.
 */
package com.dorvinex.chessapp.async;

import static org.junit.Assert.assertEquals;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.pojo.live.Item;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveGamesTaskTest {

    private final List<String> loaded = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
    }

    /**
     * The public URL is passed through NetworkHelper.resolveUrl so the POST reaches the local
     * server. getResponseCode is what actually sends the body and waits for the reply.
     */
    public static void relay(String game) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkHelper.resolveUrl(
                "https://livegames.example/_ah/api/gameendpoint/v1/collectionresponse_livegame")).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(game.getBytes(StandardCharsets.UTF_8));
        }
        conn.getResponseCode();
    }

    /**
     * Sets the limit default before the task runs, then calls doInBackground and onPostExecute
     * back to back on this thread.
     */
    private void load(long limit) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("live_games_query_limit", limit));
        LiveGamesTask task = new LiveGamesTask(new LiveGamesTask.LiveGamesListener() {
            @Override
            public void onLiveGamesLoaded(List<Item> items) {
                for (Item item : items) {
                    loaded.add(item.getWhite());
                }
            }

            @Override
            public void onError(String message) {
                // String.valueOf turns a null message into the text "null".
                errors.add(String.valueOf(message));
            }
        });
        task.onPostExecute(task.doInBackground());
    }

    @Test
    public void relayedGamesLoadLiveFirstByElo() throws IOException {
        relay("{\"white\":\"over\",\"result\":\"1-0\",\"whiteelo\":2800,\"blackelo\":2800,\"pgn\":{\"value\":\"1. e4 1-0\"}}");
        relay("{\"white\":\"low\",\"result\":\"*\",\"whiteelo\":1500,\"blackelo\":1500}");
        relay("{\"white\":\"high\",\"result\":\"*\",\"whiteelo\":2500,\"blackelo\":2400}");
        load(3);
        // The two unfinished ("*") games come first, higher-rated first: high at 2500/2400 before
        // low at 1500. The decided game comes last despite its 2800 ratings.
        assertEquals(List.of("high", "low", "over"), loaded);
    }

    @Test
    public void badReplyIsAnError() throws IOException {
        // whiteelo is a word rather than a number, so the reply cannot be read as a game list.
        relay("{\"white\":\"bad\",\"result\":\"*\",\"whiteelo\":\"strong\"}");
        load(1);
        // onError is reached with a null message here, recorded as "null".
        assertEquals(List.of("null"), errors);
    }
}
