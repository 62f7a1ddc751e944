/*
 * Tests the league result dialog. A player is saved, MainActivity is opened, and a message built
 * from JSON is handed to MyFCMService.onMessageReceived. The message's data holds status 51 and a
 * leagueOver object with the player's reward, the winners and the next season. The test then waits
 * for the fragment tagged leaguedialog and checks its rank, points and league name.
 */
package com.selmetec.leagues;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvinex.chessapp.fcm.MyFCMService;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The league-over message of the game server shows the player's league result over the open app. */
@RunWith(RobolectricTestRunner.class)
public class LeagueDialogFragmentTest {

    @Test
    public void leagueOverMessageShowsTheResult() throws Exception {
        LocalServers.start();
        new AppHost();
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("9301", "Ann"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ann is second of three winners, with 24 points.
        String winners = "[{\"displayName\":\"Bob\",\"playerId\":\"9302\",\"points\":30},{\"displayName\":\"Ann\",\"playerId\":\"9301\",\"points\":24},{\"displayName\":\"Cy\",\"playerId\":\"9303\",\"points\":20}]";
        String leagueOver = "{\"leagueKey\":7,\"player\":{\"playerId\":\"9301\",\"displayName\":\"Ann\",\"leagueId\":\"l2\",\"points\":24,"
                + "\"reward\":{\"diamonds\":15,\"leagueRank\":2,\"promotionStatus\":\"promote\",\"nextLeague\":\"l3\"}},"
                + "\"winners\":" + winners + ",\"nextSeason\":{\"key\":8,\"endMillis\":" + (System.currentTimeMillis() + 86400000L) + "}}";
        // The service is created through Robolectric and handed the message directly, as delivered
        // push data would be.
        Robolectric.buildService(MyFCMService.class).create().get().onMessageReceived(new RemoteMessage.Builder("9301@fcm.example")
                .addData("message", "{\"status\":51,\"leagueOver\":" + leagueOver + "}").build());

        await(() -> activity.getSupportFragmentManager().findFragmentByTag("leaguedialog") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("leaguedialog")).getDialog().getWindow().getDecorView();
        // The rank comes from the reward's leagueRank, 2.
        assertEquals("2", ((TextView) dialog.findViewById(R.id.rank)).getText().toString());
        // The points come from the player's 24 points.
        assertEquals("24", ((TextView) dialog.findViewById(R.id.pointsearned)).getText().toString());
        // The league name is that of l2, the player's leagueId, not that of nextLeague l3.
        assertEquals(LeagueConstants.LEAGUES.l2.getLeagueDisplayName(), ((TextView) dialog.findViewById(R.id.tournamentname)).getText().toString());
    }
}
