/*
 * Opens the broadcasts tab in MainActivity with an empty broadcastlist node and waits for its
 * no-games view. It then writes one challenge under that node and waits for the list view to show,
 * so the tab must follow the live change without being reopened.
 */
package com.selmetec.liveevent;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;

import android.view.View;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selmetec.chess.R;

import java.util.Map;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The broadcasts tab lists the games broadcast to the player. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastFragmentTest {

    @Test
    public void aGameBroadcastAfterAnEmptyListIsShown() throws Exception {
        LocalServers.start();
        new AppHost();
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("9701", "Ann"));
        DatabaseReference broadcasts = FirebaseDatabase.getInstance().getReference("broadcastlist");
        // Clearing the node makes the tab start from an empty list whatever earlier tests left
        // there.
        broadcasts.setValue(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BroadcastFragment tab = new BroadcastFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, tab).commitNow();
        View list = tab.requireView().findViewById(R.id.broadcastevent);
        View noGames = tab.requireView().findViewById(R.id.nogames);
        await(noGames::isShown);

        // One broadcast entry, b1, whose Challenge holds an id and both players' display names.
        broadcasts.child("b1").child("Challenge").setValue(Map.of("challengeId", "c1",
                "white", Map.of("displayName", "Carlsen"), "black", Map.of("displayName", "Caruana")));
        await(list::isShown);
    }
}
