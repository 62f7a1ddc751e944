package com.selmetec.profile;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;

import android.widget.TextView;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.GameServerClient;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another player's profile shows the record the game server keeps of him. */
@RunWith(RobolectricTestRunner.class)
public class OpponentProfileFragmentTest {

    @Test
    public void showsTheOpponentsName() throws Exception {
        LocalServers.start();
        new AppHost();
        Player bob = player("7002", "Bob");
        GameServerClient.createApiClient().saveNewUser("device", "email", "hash", bob).execute();
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("7001", "Alice"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpponentProfileFragment profile = OpponentProfileFragment.newInstance("7002", null, 1);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, profile).commitNow();

        TextView name = profile.requireView().findViewById(R.id.displayname);
        await(() -> "Bob".contentEquals(name.getText()));
    }
}
