/*
 * Tests the random-seek screen against the local servers. The first test places the other player's
 * seek through AppHost, then has the screen send a seek with the same first argument and waits for
 * the game start screen. The second test picks a tab and a time box by tapping and checks that the
 * searching layout shows right after send. Both tests switch the saved current player with
 * savePlayer to decide who acts, and stop ChallengeManager2 listening first.
 */
package com.dorvinex.chessapp.ui.random;

import static com.selmetec.challenge.FriendChallengeTest.await;
import static com.selmetec.challenge.FriendChallengeTest.player;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.lobby.ChallengeRepository;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A random seek from the seek screen meets another player's seek and the game starts; a seek on the
 * board's servers with an increment starts the search.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomChallengeFragmentTest {

    @Test
    public void seekMatchedByAnotherPlayersSeekStartsTheGame() throws Exception {
        LocalServers.start();
        new AppHost();
        Context context = RuntimeEnvironment.getApplication();
        // a screen opened before in this process may still watch another player's challenges
        ChallengeManager2.getInstance().stopListening();
        // the other player seeks the same time control from his phone
        ChessAppUtils.savePlayer(context, player("5002", "Bob"));
        // Bob is the saved player while his seek is built and placed; the listener passed in
        // ignores what it hears.
        AppHost.seek(13, ChallengeRepository.buildChallenge(context, 0, 13, 0, false, true), heard -> { });

        // The saved player is switched to Alice before the activity is built, so the screen seeks
        // as her.
        ChessAppUtils.savePlayer(context, player("5001", "Alice"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RandomChallengeFragment seek = new RandomChallengeFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, seek).commitNow();
        // Its first argument, 13, matches the time control of Bob's seek.
        seek.sendSeekRequest(13, 0, false, true, 2, null, null);
        // Reaching GameStartFragment in content_main is the sign that the two seeks met.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof GameStartFragment);
    }

    @Test
    public void chessMoveSeekWithIncrementStartsTheSearch() throws Exception {
        LocalServers.start();
        new AppHost();
        ChallengeManager2.getInstance().stopListening();
        ChallengeManager2.getInstance().setActiveChallengeFlag(false);
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), player("5003", "Cara"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RandomChallengeFragment seek = new RandomChallengeFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, seek).commitNow();
        View screen = seek.requireView();
        screen.findViewById(R.id.chessmove).performClick();
        screen.findViewById(R.id.box5).performClick();
        // The label check confirms box5 is the 15 | 10 control, one with an increment, before
        // sending.
        assertEquals("15 | 10", ((TextView) screen.findViewById(R.id.box5)).getText().toString());
        screen.findViewById(R.id.send_challenge).performClick();
        // Checked right after the click, so the searching layout must become visible
        // synchronously.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchinglayout).getVisibility());
    }
}
