package com.selmetec.positionsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.ui.GameStartFragment;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.gamesetting.GameSettingFragment;
import com.selmetec.plusfeature.MembershipGateTest;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A free player's position set up on the editor goes through the engine game settings into a game started from it. */
@RunWith(RobolectricTestRunner.class)
public class PositionSetupFragmentTest {

    @Test
    public void gameStartsFromTheSetUpPosition() throws Exception {
        LocalServers.start();
        BleConnectionManager.getInstance().lastScanResult = null;
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_main);
        activity.setContentView(content);
        Player player = new Player().setPlayerId("setup_player").setEmail("setup@mail.example");
        ChessAppUtils.savePlayer(activity, player);
        MembershipGateTest.fetched(player); // a free player
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main,
                PositionSetupFragment.newInstance("4k3/8/8/8/8/8/4P3/4K3 w - - 0 1", "Pawn ending", "Endings", null)).commitNow();

        assertTrue(activity.findViewById(R.id.done).isEnabled());
        activity.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(settings instanceof GameSettingFragment);
        settings.requireView().findViewById(R.id.manualradio).performClick();
        settings.requireView().findViewById(R.id.playgame).performClick();
        ShadowLooper.idleMainLooper();

        Fragment started = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(String.valueOf(started), started instanceof GameStartFragment);
        EngineGamePlay game = started.requireArguments().getParcelable("gp");
        assertEquals(9, game.mode);
        assertTrue(game.pgn, game.pgn.contains("4k3/8/8/8/8/8/4P3/4K3 w"));
    }
}
