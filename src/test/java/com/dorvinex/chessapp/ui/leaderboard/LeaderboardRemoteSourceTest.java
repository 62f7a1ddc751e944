/*
 * Tests the leaderboard fetch against the local servers. setUp stores three players with Elo 2900,
 * 2950 and 2700 and sets a remote-config default limit of 2. Each test calls fetch, which writes
 * every result or error into answers as a string. The first test expects the asking player's own
 * entry, then the two best by Elo; the second test points the network at a closed port and expects
 * a single error.
 */
package com.dorvinex.chessapp.ui.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.pojo.LeaderBoardPojo;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LeaderboardRemoteSourceTest {

    /**
     * Holds one "rank:displayName" string per returned item, or "error"; JUnit makes a new test
     * instance for each test, so the list starts empty every time.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        for (int elo : new int[]{2900, 2950, 2700}) {
            Player p = new Player().setPlayerId("lead-" + elo).setDisplayName("lead " + elo).setElo(elo);
            // Each save runs with execute() inside setUp, so all three players are stored before
            // any test fetches.
            GameServerClient.createApiClient().saveNewUser("device", "email", "hash", p).execute();
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("leader_limit", 2L));
    }

    private void fetch() throws InterruptedException {
        new LeaderboardRemoteSource().fetch("lead-2700", new LeaderboardView.LoadCallback() {
            @Override
            public void onSuccess(List<LeaderBoardPojo> items) {
                for (LeaderBoardPojo item : items) {
                    answers.add(item.getRank() + ":" + item.getDisplayName());
                }
            }

            @Override
            public void onError() {
                answers.add("error");
            }
        });
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so work
        // queued there runs; the loop ends once anything is added, and onSuccess adds all of its
        // lines in one call.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void highestEloFirstUpToTheLimit() throws InterruptedException {
        fetch();
        // the asking player's own standing comes first (the screen shows it in its header)
        assertEquals(List.of("3:lead 2700", "1:lead 2950", "2:lead 2900"), answers);
    }

    @Test
    public void serverDownIsAnError() throws Exception {
        // Nothing listens on loopback port 1, so the request fails; the override is a static
        // field, and the finally block runs LocalServers.start() whether fetch returns or throws.
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            fetch();
        } finally {
            LocalServers.start();
        }
        assertEquals(List.of("error"), answers);
    }
}
