/*
 * Types a key on MembershipKeyActivationScreen for a saved player, presses activate, and waits
 * until the key field shows an error. It then checks that the error reads "Invalid key" and that
 * PlusFeatureManager reports no active membership.
 */
package com.selmetec.plusfeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A plus key the vendor never issued is refused by the backend and shown as invalid; no membership follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MembershipKeyActivationScreenTest {

    @Test
    public void wrongKeyIsRefused() throws Exception {
        LocalServers.start();
        // Clears the singleton so membership state from earlier tests cannot make the final check
        // pass or fail.
        PlusFeatureManager.Companion.clearInstance();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Player player = new Player();
        player.setPlayerId("key_player");
        player.setEmail("key_player@mail.example");
        ChessAppUtils.savePlayer(activity, player);

        MembershipKeyActivationScreen screen = MembershipKeyActivationScreen.newInstance(null, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        EditText key = screen.requireView().findViewById(R.id.keytext);
        key.setText("ABCD-EFGH-IJKL");
        screen.requireView().findViewById(R.id.activatebtn).performClick();

        // Polls up to 100 times at 50 ms, idling the main looper so the screen's response handling
        // runs, until an error is set.
        for (int i = 0; i < 100 && key.getError() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // getError returns a CharSequence, and String.valueOf makes a missing error compare as
        // "null".
        assertEquals("Invalid key", String.valueOf(key.getError()));
        assertFalse(PlusFeatureManager.getInstance().isMembershipActive());
    }
}
