/*
 * Turns the sound switch off in AppSettingsFragment, then shows GameSettingsDialog as a child of
 * an Opponents fragment and checks that the dialog's sound switch starts unchecked. The settings
 * fragment is replaced before the dialog opens, so the value can reach the dialog only through
 * what the settings screen saved. The plain Application in Config keeps the app's own application
 * class out of this test.
 */
package com.selmetec.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvinex.chessapp.ui.GameSettingsDialog;
import com.dorvinex.chessapp.util.ChallengeCreateListener;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Game sound turned off in the app settings is the sound choice the next game's settings start from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSettingsFragmentTest {

    /**
     * A fragment that implements ChallengeCreateListener and only hosts the dialog. The test never
     * creates a challenge, so the callback body stays empty.
     */
    public static class Opponents extends Fragment implements ChallengeCreateListener {
        @Override
        public void onCreateChallenge(Player invitee, int color, int time, int delay, boolean rated, boolean timed,
                                      boolean undoAllowed, int skill, Integer rollFrom, Integer rollTo) {
        }
    }

    /**
     * A player is saved before AppSettingsFragment is added.
     */
    @Test
    public void soundTurnedOffIsUsedByGameSettings() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ChessAppUtils.savePlayer(activity, new Player().setPlayerId("settings_player").setEmail("settings@mail.example"));
        AppSettingsFragment settings = new AppSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        CompoundButton sound = settings.requireView().findViewById(R.id.soundswitch);
        // The switch starts on, so the single click below turns it off.
        assertTrue(sound.isChecked());
        sound.performClick();

        Opponents parent = new Opponents();
        // Replacing the settings fragment removes its view, so the dialog cannot read the switch
        // itself.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, parent).commitNow();
        GameSettingsDialog.newInstance(new Player().setPlayerId("opponent"), "Game settings", "Play", false)
                .show(parent.getChildFragmentManager(), "dialog");
        // show commits the dialog asynchronously; idling the looper makes it findable by its tag.
        ShadowLooper.idleMainLooper();
        GameSettingsDialog dialog = (GameSettingsDialog) parent.getChildFragmentManager().findFragmentByTag("dialog");
        // The switch lives in the dialog's window, so it is looked up through getDialog.
        assertFalse(((CompoundButton) dialog.getDialog().findViewById(R.id.soundswitch)).isChecked());
    }
}
