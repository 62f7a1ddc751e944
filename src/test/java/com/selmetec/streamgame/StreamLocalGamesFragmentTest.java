/*
 * Checks that a game stored on the phone is listed by StreamLocalGamesFragment and that its empty
 * placeholder stays hidden after MainActivity is paused, stopped, restarted, started and resumed.
 * It starts the local servers and an AppHost, saves a player, inserts one PGN row through the
 * content resolver, attaches the fragment, and waits for the list to show that single row before
 * cycling the activity's lifecycle.
 */
package com.selmetec.streamgame;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.database.DatabaseProvider;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The imported games screen lists the games stored on the phone. */
@RunWith(RobolectricTestRunner.class)
public class StreamLocalGamesFragmentTest {

    @Test
    public void storedGamesStayListedWhenTheUserComesBack() throws Exception {
        LocalServers.start();
        new AppHost();
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("9701", "Ann"));
        ContentValues game = new ContentValues();
        game.put("pgn", "[White \"Ann\"]\n[Black \"Bob\"]\n\n1. e4 e5 *");
        // This is the only row inserted, so the list is expected to hold exactly one item.
        RuntimeEnvironment.getApplication().getContentResolver().insert(DatabaseProvider.MY_GAMES_URI, game);
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        StreamLocalGamesFragment games = StreamLocalGamesFragment.StreamGameFactory.newInstance(false);
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view to search.
        phone.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, games).commitNow();
        RecyclerView list = games.requireView().findViewById(R.id.recyclerview);
        // Polls until the adapter is set and counts the one inserted game; the lifecycle cycle
        // starts only after that.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // the user leaves for another app and comes back
        phone.pause().stop().restart().start().resume();
        // Runs the main looper's pending tasks posted during the lifecycle calls, so the
        // placeholder's visibility is checked after they have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(games.requireView().findViewById(R.id.emptyholder).isShown());
    }
}
