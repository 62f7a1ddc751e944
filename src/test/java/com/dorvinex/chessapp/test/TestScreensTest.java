package com.dorvinex.chessapp.test;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.UITestActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.google.firebase.auth.FirebaseAuth;
import com.selmetec.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    @Test
    public void testActivityOpensTheStoreForTheSignedInPlayer() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@mail.example", "secret12");
        AppHost host = new AppHost();
        Player player = new Player();
        player.setPlayerId("p-ann");
        ChessAppUtils.savePlayer(host.app(), player);
        TestActivity activity = (TestActivity) host.open(new Intent(host.app(), TestActivity.class)).current();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("store").getView());
    }

    @Test
    public void uiTestActivityShowsItsLayout() {
        UITestActivity activity = (UITestActivity) new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), UITestActivity.class)).current();
        assertNotNull(activity.findViewById(R.id.content_main));
    }
}
