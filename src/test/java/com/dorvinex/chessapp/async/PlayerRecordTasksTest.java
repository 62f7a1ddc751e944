/*
 * Seeds the local backend with player rec-a and two match-over reports. In rec-g1, rec-a wins as
 * white; in rec-g2, rec-b plays white and the game is drawn. The tests run PlayerStatsTask,
 * PlayerHistoryTask and PlayerFetchTask on the test thread and check their results against those
 * two games. Stats are read back from storage with ChessAppUtils.loadPlayerStats, while history
 * pages and fetched users reach method-reference listeners that append to the two lists. With the
 * base URL on a closed port, neither list may grow.
 */
package com.dorvinex.chessapp.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.pojo.GameCount;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chessmove.endpoint.ChessMovesApi;
import com.selmetec.chessmove.pojo.CMChallenge;
import com.selmetec.chessmove.pojo.CMGameState;
import com.selmetec.proto.GameUpdateList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Games reported at match over come back as the player's stats, history and fetched profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerRecordTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<GameUpdateList> histories = new ArrayList<>();
    private final List<User> users = new ArrayList<>();

    /**
     * Every seeded player has Elo 1600 and a user name of id plus "-name", such as "rec-a-name",
     * which fetch looks up.
     */
    private static Player player(String id) {
        return new Player().setPlayerId(id).setUserName(id + "-name").setElo(1600);
    }

    /** p1 plays white; result 0 white wins, 1 draw. */
    private static void matchOver(String challengeId, String p1, String p2, int result) throws IOException {
        CMChallenge game = new CMChallenge();
        game.setChallengeId(challengeId);
        game.setP1(player(p1));
        game.setP2(player(p2));
        game.setIsWhite(1);
        CMGameState state = new CMGameState();
        state.setResult(result);
        game.setGameState(state);
        // Reports the finished game to the backend directly, with no task involved.
        ChessMovesApi.matchOver(game);
    }

    @Before
    public void setUp() throws IOException {
        LocalServers.start();
        // Registers rec-a as a user so that fetching by user name finds him.
        GameServerClient.createApiClient().saveNewUser("device", "email", "hash", player("rec-a")).execute();
        matchOver("rec-g1", "rec-a", "rec-b", 0);
        matchOver("rec-g2", "rec-b", "rec-a", 1);
    }

    private void history(long before) {
        // before is a timestamp bound; 0 asks for the first page.
        PlayerHistoryTask task = new PlayerHistoryTask(histories::add, "rec-a", before, context);
        task.onPostExecute(task.doInBackground());
    }

    private void fetch(String userName) {
        PlayerFetchTask task = new PlayerFetchTask(userName, users::add);
        task.onPostExecute(task.doInBackground());
    }

    @Test
    public void statsFileCountsReportedGames() {
        PlayerStatsTask task = new PlayerStatsTask(context, "rec-a");
        task.onPostExecute(task.doInBackground());
        GameCount count = ChessAppUtils.loadPlayerStats(context);
        // Two games: one win (rec-g1), one draw (rec-g2), at the seeded Elo of 1600.
        assertEquals(2, count.playedCnt);
        assertEquals(1, count.wonCnt);
        assertEquals(1, count.drawCnt);
        assertEquals(1600, count.elo);
    }

    @Test
    public void historyPagesNewestFirst() {
        history(0);
        GameUpdateList page = histories.get(0);
        assertEquals(2, page.getPlayerCount());
        // rec-g2, reported last, comes first; each entry's challenge id is read from avatarUrl.
        assertEquals("rec-g2", page.getPlayer(0).getAvatarUrl());
        assertEquals(1, page.getPlayer(0).getWins());
        // Asking for entries before the older game's timestamp leaves nothing, since only two
        // games exist.
        history(page.getPlayer(1).getTimestamp());
        assertEquals(0, histories.get(1).getPlayerCount());
    }

    @Test
    public void fetchedUserCarriesRecord() {
        fetch("rec-a-name");
        assertEquals("rec-a-name", users.get(0).getPlayerinfo().getUserName());
        // The fetched profile's stats count both games and the one draw.
        assertEquals(2, users.get(0).getStats().getCcPlayed());
        assertEquals(1, users.get(0).getStats().getCcDrew());
    }

    @Test
    public void serverDownCallsNoListener() throws IOException {
        NetworkHelper.baseUrlOverride = "http://127.0.0.1:1";
        try {
            history(0);
            fetch("rec-a-name");
        } finally {
            LocalServers.start();
        }
        // A failed request must not call either listener.
        assertTrue(histories.isEmpty() && users.isEmpty());
    }
}
