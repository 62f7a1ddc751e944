package com.selmetec.friend;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The blocked list shows a blocked player; unblocking him there takes him off it. */
@RunWith(RobolectricTestRunner.class)
public class BlockedListFragmentTest {

    @Test
    public void blockedPlayerIsListedAndUnblockedThere() throws Exception {
        LocalServers.start();
        new AppHost();
        Player alice = player("9801", "Alice");
        Player bob = player("9802", "Bob");
        for (Player p : new Player[]{alice, bob}) {
            GameServerClient.createApiClient().saveNewUser("device", "email", "hash", p).execute();
        }
        List<Object> done = new ArrayList<>();
        // Alice blocks Bob from their chat: the chat's block takes the friendship off (code 6, the server's blockUser)
        FriendRepository.getInstance().removeFriend("9801", "9802", "Bob", FriendRequestTest.recording(done), RuntimeEnvironment.getApplication());
        await(() -> !done.isEmpty());

        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), alice);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlockedListFragment blocked = new BlockedListFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, blocked).commitNow();
        RecyclerView list = blocked.requireView().findViewById(R.id.pendingview);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unblock).performClick();
        await(() -> blocked.requireView().findViewById(R.id.placeholder).getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
    }
}
