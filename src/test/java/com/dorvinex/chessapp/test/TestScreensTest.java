/*
 * Two Robolectric tests open screens through AppHost. TestActivity, opened with a player signed
 * in, must show its store fragment with a view, and UITestActivity must hold the content_main
 * view.
 */
package com.dorvinex.chessapp.test;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.UITestActivity;
import com.selmetec.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localservers.LocalServers;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    @Test
    public void testActivityOpensTheStoreForTheSignedInPlayer() throws Exception {
        LocalServers.start();
        AppHost.signedIn("ann@mail.example", "p-ann");
        AppHost host = new AppHost();
        // The cast needs the activity opened from this intent to be the host's current one.
        TestActivity activity = (TestActivity) host.open(new Intent(host.app(), TestActivity.class)).current();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("store").getView());
    }

    @Test
    public void uiTestActivityShowsItsLayout() throws Exception {
        // No servers or sign-in are set up; this screen must lay out without them.
        UITestActivity activity = (UITestActivity) new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), UITestActivity.class)).current();
        assertNotNull(activity.findViewById(R.id.content_main));
    }
}
