/*
 * A finished challenge is built by hand, reported through MatchOverTask as seen by player 9501,
 * and the test waits until the task has written the "usergamestat" preference. A main activity is
 * then started and, for each player in turn, row saves that player, shows a history screen for
 * their id and waits for exactly one row. The row's four text views are joined into one line:
 * white's name, white's score, an en dash, black's score and black's name. The signed-in player's
 * own name is replaced by the localized "you" label.
 */
package com.dorvinex.chessapp.ui;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.async.MatchOverTask;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.LocalChallenge;
import com.dorvinex.chessapp.pojo.LocalGameState;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game history screen lists the games the game server stored when they ended, each against the other player. */
@RunWith(RobolectricTestRunner.class)
public class GameHistoryFragmentTest {

    @Test
    public void aFinishedGameShowsInBothPlayersHistoriesAgainstTheOther() throws Exception {
        LocalServers.start();
        new AppHost();
        Context context = RuntimeEnvironment.getApplication();
        // Bob's challenge, which Ann accepted and played white (p1 is white when isWhite is 1); she resigned
        LocalChallenge game = new LocalChallenge();
        game.challengeId = "gh-game";
        game.isWhite = 0;
        game.p1 = new LocalPlayer();
        game.p1.playerId = "9502";
        game.p1.displayName = "Bob";
        game.p2 = new LocalPlayer();
        game.p2.playerId = "9501";
        game.p2.displayName = "Ann";
        game.gameState = new LocalGameState();
        // Result 2 together with the "0-1" in the PGN is a win for black, so white's column shows
        // 0 and black's shows 1.
        game.gameState.result = 2;
        game.pgn = "1. e4 0-1";
        // the game-over screen reports the finished game
        new MatchOverTask(game, "9501", context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The task runs on the thread pool, so the test polls for the preference it writes as the
        // sign that the report is done.
        await(() -> ChessAppUtils.getStringPreference("usergamestat", context) != null);

        // The player is saved before the activity is built, so the main activity starts signed in.
        ChessAppUtils.savePlayer(context, player("9501", "Ann"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // From the white player's own history, white is "You" and black is the opponent's display
        // name.
        assertEquals("You 0 – 1 Bob", row(activity, player("9501", "Ann")));
        // From black's own history, the names swap sides: white keeps its display name and black
        // becomes "You".
        assertEquals("Ann 0 – 1 You", row(activity, player("9502", "Bob")));
    }

    /** The first row of the player's own history: white's name and score, black's score and name. */
    private static String row(MainActivity activity, Player player) throws Exception {
        ChessAppUtils.savePlayer(activity, player);
        // The player's id selects whose history is listed, and the localized "you" string is the
        // label shown in place of that player's name.
        GameHistoryFragment history = GameHistoryFragment.newInstance(1, player.getPlayerId(), activity.getString(R.string.you), false, false);
        // commitNow makes the view exist at once, so requireView below does not throw.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, history).commitNow();
        RecyclerView list = history.requireView().findViewById(R.id.gamehistory);
        // A second row, such as a duplicated game, keeps this wait from ever being met.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        return text(row, R.id.whitename) + " " + text(row, R.id.whiteresult) + " – " + text(row, R.id.blackresult) + " " + text(row, R.id.blackusername);
    }

    /**
     * The id must name a TextView in the row; any other view type throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
