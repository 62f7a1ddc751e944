/*
 * Tests BlockedListFragment against the local servers. A helper has one player block another
 * through FriendRepository, and another opens the fragment in a fresh MainActivity for a saved
 * player. Each test runs blocks first, then reads the RecyclerView pendingview, whose rows carry
 * an unblock button and a green_dot, and the placeholder view that takes its place once the list
 * is empty. The second test also runs AsyncTask work on the calling thread, so the unblock answer
 * is queued on the main looper before the user leaves the screen.
 */
package com.selmetec.friend;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.online.OnlinePlayerManager;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The blocked list shows a blocked player; unblocking him there takes him off it. */
@RunWith(RobolectricTestRunner.class)
public class BlockedListFragmentTest {

    @Test
    public void blockedPlayerIsListedAndUnblockedThere() throws Exception {
        Player alice = player("9801", "Alice");
        blocks(alice, player("9802", "Bob"));
        BlockedListFragment blocked = blockedListOf(alice);
        RecyclerView list = blocked.requireView().findViewById(R.id.pendingview);
        // The row at position 0 has a view holder only after the RecyclerView has laid it out, so
        // the condition also requires that before the click below uses it.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unblock).performClick();
        // Once the only blocked player is unblocked, the empty state shows: the placeholder is
        // visible and the list itself is GONE.
        await(() -> blocked.requireView().findViewById(R.id.placeholder).getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
    }

    @Test
    public void unblockAnsweredAfterTheUserWentBackKeepsTheAppRunning() throws Exception {
        Player cara = player("9805", "Cara");
        blocks(cara, player("9806", "Dan"));
        // Saved before the activity is built, so the activity and the fragment in it belong to
        // Cara.
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), cara);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlockedListFragment blocked = new BlockedListFragment();
        // opened over the screen before it, so back leaves it
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, blocked).addToBackStack(null).commit();
        // Runs the commit at once so that requireView below finds the fragment's views.
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = blocked.requireView().findViewById(R.id.pendingview);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // the server's answer is back at once, and waits for the main thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unblock).performClick();
        } finally {
            // Reset in finally so the override never leaks into later tests, even if the click
            // throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // the user goes back before the main thread takes the answer
        activity.onBackPressed();
        // Delivers the queued unblock answer only now, after the back press has popped the
        // fragment off the back stack.
        shadowOf(Looper.getMainLooper()).idle();
        // Dan is off the list when Cara opens it again
        BlockedListFragment again = blockedListOf(cara);
        await(() -> again.requireView().findViewById(R.id.placeholder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void blockedPlayerOnlineShowsHisStatusDot() throws Exception {
        Player ann = player("9803", "Ann");
        Player ben = player("9804", "Ben");
        blocks(ann, ben);
        // Ben's app is online (status 1)
        OnlinePlayerManager.getInstance().addPlayer(ben);
        RecyclerView list = blockedListOf(ann).requireView().findViewById(R.id.pendingview);
        await(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.green_dot).getVisibility() == View.VISIBLE);
    }

    /**
     * Starts the servers, creates an AppHost, registers both players and has user block other. The
     * wait ends on the first answer, whether "ok" or an error message, and neither is checked
     * here.
     */
    private static void blocks(Player user, Player other) throws Exception {
        LocalServers.start();
        new AppHost();
        for (Player p : new Player[]{user, other}) {
            GameServerClient.createApiClient().saveNewUser("device", "email", "hash", p).execute();
        }
        List<Object> done = new ArrayList<>();
        // The user blocks the other from their chat: the chat's block takes the friendship off (code 6, the server's blockUser)
        FriendRepository.getInstance().removeFriend(user.getPlayerId(), other.getPlayerId(), other.getDisplayName(),
                FriendRequestTest.recording(done), RuntimeEnvironment.getApplication());
        await(() -> !done.isEmpty());
    }

    private static BlockedListFragment blockedListOf(Player user) {
        // The saved player decides whose blocked list the new activity shows.
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), user);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlockedListFragment blocked = new BlockedListFragment();
        // commitNow attaches the fragment synchronously, so requireView works on the returned
        // fragment at once.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, blocked).commitNow();
        return blocked;
    }
}
