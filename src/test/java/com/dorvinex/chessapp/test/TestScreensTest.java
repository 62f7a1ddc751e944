package com.dorvinex.chessapp.test;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvinex.chessapp.ui.UITestActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    @Test
    public void testActivityOpensTheStoreForTheSignedInPlayer() {
        Context context = RuntimeEnvironment.getApplication();
        Player player = new Player();
        player.setPlayerId("p1");
        player.setEmail("ann@mail.example");
        ChessAppUtils.savePlayer(context, player);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("store").getView());
    }

    @Test
    public void uiTestActivityShowsItsLayout() {
        UITestActivity activity = Robolectric.buildActivity(UITestActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.content_main));
    }
}
