/*
 * Checks the free coach allowance end to end. consumeFeature is called with a count of 0 to read
 * the remaining textual_analysis uses and with a count of 1 to spend one, as two closed sessions
 * would. Once a freshly fetched manager reports none left, it opens ChatGptAnalysisFragment for a
 * game with a preset question and reads that game's chat path for the player once. It expects
 * nothing stored there and the explore button on screen.
 */
package com.selmetec.chatgpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.MembershipGateTest;
import com.selmetec.plusfeature.PlusFeatureManager;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A free player's coach uses: two, each counted when a coach session closes and reported to the
 * backend; after the second, the coach opened from game over shows none left, asks nothing and
 * offers Plus on its card.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachUsesTest {

    @Test
    public void coachStopsWhenTheFreeUsesAreCounted() throws Exception {
        LocalServers.start();
        AppHost.signedIn("coach@mail.example", "coach_player");
        Player player = new Player().setPlayerId("coach_player").setEmail("coach@mail.example");
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        RemoteConfigHelper.initRemoteConfig(activity);
        PlusFeatureManager plus = MembershipGateTest.fetched(player);
        // A count of 0 spends nothing and returns what is left, which is 2 for this player.
        assertEquals(Integer.valueOf(2), plus.consumeFeature("textual_analysis", 0, activity));
        // what ChatGptAnalysisFragment.onDestroy counts for each of two sessions
        plus.consumeFeature("textual_analysis", 1, activity);
        plus.consumeFeature("textual_analysis", 1, activity);
        // A new manager is fetched each round, for up to 100 rounds of 50 ms (about 5 s), until it
        // reports 0 uses left; if it never does, the loop just ends and the assertions below
        // decide.
        for (int i = 0; i < 100 && MembershipGateTest.fetched(player).consumeFeature("textual_analysis", 0, activity) > 0; i++) {
            Thread.sleep(50);
        }

        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_main);
        activity.setContentView(content);
        GameOverPojo game = new GameOverPojo();
        game.challengeId = "coach_game";
        game.pgn = "1. e4 e5 2. Nf3 *";
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main,
                ChatGptAnalysisFragment.newInstance(game, "Please give me overview of my game")).commitNow();
        ShadowLooper.idleMainLooper();
        // Holds a sentinel so that a listener that never fires can be told apart from one that
        // read null: assertNull fails on "unread".
        Object[] asked = {"unread"};
        // The path is textualanalysis/<challengeId>/<playerId>, the same layout GptPresenterTest
        // reads a stored answer from.
        FirebaseDatabase.getInstance().getReference("textualanalysis/coach_game/coach_player").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                asked[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling again delivers the single-value callback before the assertion reads the result.
        ShadowLooper.idleMainLooper();
        assertNull(asked[0]);
        // instead, the Plus card says so and offers Plus
        assertTrue(activity.findViewById(R.id.explore).isShown());
    }
}
