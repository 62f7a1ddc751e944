/*
 * Registers four players (searcher, Magnus, magda, peter) on the local chess backend before each
 * test. Each test then runs PlayerSearchTask on the test thread with a term and the searching
 * player's id. Results arrive through PlayersCallback: onPlayersLoaded collects players, and
 * onPlayerSaved receives the failure text, recorded in errors.
 */
package com.dorvinex.chessapp.async;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.PlayersCallback;
import com.dorvinex.chessmoves.ChessMovesClient;
import com.dorvinex.chessmoves.model.Player;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerSearchTaskTest {

    private final List<Player> found = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final PlayersCallback callback = new PlayersCallback() {
        @Override
        public void onPlayersLoaded(List<Player> players) {
            found.addAll(players);
        }

        @Override
        public void onPlayerSaved(String id, Context context) {
            errors.add(id);
        }
    };

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        // The client's root URL is resolved to the local server, so saveNewUser stores players
        // where the task will search.
        ChessMovesClient client = new ChessMovesClient.Builder(AndroidHttp.newCompatibleTransport(), new JacksonFactory(), null)
                .setRootUrl(NetworkHelper.resolveUrl("https://chess-backend.example/_ah/api/")).build();
        // Magnus and magda share the prefix "mag" in different letter cases.
        for (String name : new String[]{"searcher", "Magnus", "magda", "peter"}) {
            Player p = new Player();
            p.setPlayerId("id-" + name);
            p.setUserName(name);
            p.setElo(1500);
            client.saveNewUser("device", "email", "hash", p).execute();
        }
    }

    private void search(String term, String playerId) {
        PlayerSearchTask task = new PlayerSearchTask(callback, term, -1, "", playerId, RuntimeEnvironment.getApplication());
        task.onPostExecute(task.doInBackground());
    }

    @Test
    public void findsStoredPlayersLeavingOutTheSearcher() {
        // Magnus is the only result: magda is the one searching, and neither searcher nor peter
        // contains the term.
        search("Mag", "id-magda");
        assertEquals(1, found.size());
        assertEquals("Magnus", found.get(0).getUserName());
        assertEquals(1500, (int) found.get(0).getElo());
    }

    @Test
    public void serverDownReportsNoData() throws IOException {
        // Port 1 on loopback refuses connections, so the search request fails.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            search("mag", "id-searcher");
        } finally {
            LocalServers.start();
        }
        // On failure the task passes "null data" to onPlayerSaved instead of calling
        // onPlayersLoaded.
        assertEquals(List.of("null data"), errors);
    }
}
