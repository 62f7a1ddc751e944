/*
 * Tests board onboarding from home through AppHost: a player is saved, MainActivity is opened, and
 * taps move from the product list to a chosen board's setup steps and on to its status screen.
 * shown reads the fragment in content_main after each tap. BleConnectionManager is reset both
 * before the test and in release after it.
 */
package com.selmetec.intro.productintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.intro.productstatus.ProductStatusFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;

/**
 * Board onboarding from home's board button while location is not allowed: the product list, the
 * chosen board's setup steps, then its connection status screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductIntroFragmentTest {

    @After
    public void release() {
        BleConnectionManager.reset();
    }

    private Fragment shown(AppHost host) {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void chosenBoardIsSetUpThenConnected() throws Exception {
        LocalServers.start();
        // Cleared here as well, so a connection left by an earlier test cannot decide which screen
        // the board button opens.
        BleConnectionManager.reset();
        // The player gets only an id and an email.
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), new Player().setPlayerId("intro_player").setEmail("intro@mail.example"));
        AppHost host = new AppHost().open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.tap("connectbutton");
        // With no board connected, the board button opens the product list.
        assertTrue(shown(host) instanceof ProductIntroFragment);

        host.tap("Selmetec pro");
        // Tapping the Selmetec pro entry opens that board's setup steps.
        assertTrue(shown(host) instanceof BoardSetupFragment);
        // a pro board has no screws to remove: the two steps left are numbered 1 and 2
        assertEquals("1", ((TextView) host.find("secondindex")).getText().toString());

        host.tap("letsconnect");
        assertTrue(shown(host) instanceof ProductStatusFragment);
        // The status screen names the board picked in the list.
        assertEquals("Selmetec pro", ((TextView) host.find("boardname")).getText().toString());
    }
}
