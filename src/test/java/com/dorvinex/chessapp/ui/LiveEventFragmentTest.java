/*
 * openWithOneRelayedGame starts the local servers, relays one game, limits the remote config's
 * page to one game, signs a player in and commits a live games screen into the main activity's
 * content area. watchOnScreen then waits until that one row is laid out and taps it. It picks the
 * on-screen option in the dialog found under "StreamGameDialog" and waits for a GameStartFragment
 * to replace the content. The tests check the listing, that the opened game's "gp" argument
 * survives a parcel round trip, and that the search box is shown once a game is listed. The
 * position string passed to the screen is either a full start FEN or null.
 */
package com.dorvinex.chessapp.ui;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.async.LiveGamesTaskTest;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.live.LiveGameRelay;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selmetec.chess.R;

import java.util.Map;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live games: a relayed game is listed, and choosing to watch it on the screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventFragmentTest {

    @Test
    public void relayedGameIsListedAndOpensOnScreen() throws Exception {
        // The standard start position is given as the screen's position argument; the other tests
        // pass null.
        watchOnScreen(openWithOneRelayedGame("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"));
    }

    @Test
    public void theOpenedRelayedGameKeepsItsPlayFieldsThroughAParcel() throws Exception {
        GameStartFragment start = watchOnScreen(openWithOneRelayedGame(null));
        Parcel parcel = Parcel.obtain();
        // The "gp" argument is written to a parcel by hand, as the system does when it restores
        // the screen's arguments.
        start.requireArguments().<LiveGameRelay>getParcelable("gp").writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading, or createFromParcel reads from the end
        // of the data.
        parcel.setDataPosition(0);
        LiveGameRelay back = LiveGameRelay.CREATOR.createFromParcel(parcel);
        // The round trip must keep the mode value 7 and the relayed game's id "live-1".
        assertEquals(7, back.mode);
        assertEquals("live-1", back.fcGameId);
    }

    /** Taps the listed game, chooses to watch it on the screen, and returns the game screen it opens. */
    private static GameStartFragment watchOnScreen(LiveEventFragment live) throws Exception {
        MainActivity activity = (MainActivity) live.requireActivity();

        RecyclerView list = live.requireView().findViewById(R.id.live_game);
        // The wait includes a view holder at position 0, because the tap below needs a laid-out
        // row, not only an adapter count.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling runs the work posted by the tap, so the dialog fragment is added before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is held by the live screen's child fragment manager, not the activity's.
        DialogFragment watch = (DialogFragment) live.getChildFragmentManager().findFragmentByTag("StreamGameDialog");
        // The on-screen option is chosen first, then play_now starts the game with that choice.
        watch.requireDialog().findViewById(R.id.mobile).performClick();
        watch.requireDialog().findViewById(R.id.play_now).performClick();
        // The game screen replaces the content after the tap, not during it, so the test polls for
        // it.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof GameStartFragment);
        return (GameStartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void theSearchBoxShowsOnceGamesAreListed() throws Exception {
        LiveEventFragment live = openWithOneRelayedGame(null);

        RecyclerView list = live.requireView().findViewById(R.id.live_game);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // isShown is true only if the search box and all of its ancestors are visible.
        assertTrue(live.requireView().findViewById(R.id.searchText).isShown());
    }

    /** One relayed game on the stand-in, Ann signed in, the live games screen opened on home. */
    private static LiveEventFragment openWithOneRelayedGame(String position) throws Exception {
        LocalServers.start();
        new AppHost();
        // One game in progress (result "*") with both players' Elo ratings, the id "live-1" and a
        // three-move PGN.
        LiveGamesTaskTest.relay("{\"white\":\"Carlsen\",\"black\":\"Caruana\",\"result\":\"*\",\"whiteelo\":2830,\"blackelo\":2800,"
                + "\"fcGameId\":\"live-1\",\"pgn\":{\"value\":\"1. e4 e5 2. Nf3 *\"}}");
        // the remote config's page size: the latest relayed game
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("live_games_query_limit", 1L));
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("9701", "Ann"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveEventFragment live = LiveEventFragment.newInstance(false, position);
        // commitNow attaches the view before the caller's requireView.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, live).commitNow();
        return live;
    }
}
