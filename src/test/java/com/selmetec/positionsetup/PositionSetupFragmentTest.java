/*
 * Opens the position editor for a free player on a king-and-pawn position and follows two paths.
 * In one, done leads to GameSettingFragment, manual and play lead to GameStartFragment, and the
 * game in its "gp" argument must carry mode 9 and the set-up FEN. In the other, clearing the board
 * and flipping it twice must leave every square of the board view empty. openEditor does the
 * shared setup in a fixed order, and tap refuses a click that a real screen would not deliver.
 */
package com.selmetec.positionsetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
import com.selmetec.views.SelmeTecBoardView;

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
        AppCompatActivity activity = openEditor();

        // done must already be enabled for this position before it is clicked.
        assertTrue(activity.findViewById(R.id.done).isEnabled());
        activity.findViewById(R.id.done).performClick();
        // Idling runs the work the click posted, so content_main then holds the settings screen.
        ShadowLooper.idleMainLooper();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(settings instanceof GameSettingFragment);
        // manualradio is chosen before playgame is pressed.
        settings.requireView().findViewById(R.id.manualradio).performClick();
        settings.requireView().findViewById(R.id.playgame).performClick();
        ShadowLooper.idleMainLooper();

        Fragment started = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertTrue(String.valueOf(started), started instanceof GameStartFragment);
        // The started game is read back from the fragment's arguments under the key "gp".
        EngineGamePlay game = started.requireArguments().getParcelable("gp");
        assertEquals(9, game.mode);
        // Only the piece placement and side-to-move fields are matched, so the rest of the FEN in
        // pgn may differ. The message prints pgn on failure.
        assertTrue(game.pgn, game.pgn.contains("4k3/8/8/8/8/8/4P3/4K3 w"));
    }

    @Test
    public void aClearedBoardStaysClearWhenTurnedRoundAndBack() throws Exception {
        AppCompatActivity activity = openEditor();

        // Idling lets posted work run before the views are touched, so the buttons have the size
        // that tap checks for.
        ShadowLooper.idleMainLooper();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.content_main).requireView();
        tap(root.findViewById(R.id.clearboard));
        tap(root.findViewById(R.id.flipbtn));
        tap(root.findViewById(R.id.flipbtn));
        // pieceData is read straight from the view. A cleared board must equal 64 zero entries,
        // one per square, after two flips as before them.
        assertArrayEquals(new byte[64], ((SelmeTecBoardView) root.findViewById(R.id.boardView)).pieceData);
    }

    /** A free player's position editor, opened on a pawn ending. */
    private static AppCompatActivity openEditor() throws Exception {
        LocalServers.start();
        // Clears the scan result that an earlier test may have left in the BleConnectionManager
        // singleton.
        BleConnectionManager.getInstance().lastScanResult = null;
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FrameLayout content = new FrameLayout(activity);
        // The container gets the content_main id, because the done flow later looks for its next
        // screen there.
        content.setId(R.id.content_main);
        activity.setContentView(content);
        Player player = new Player().setPlayerId("setup_player").setEmail("setup@mail.example");
        // The player is saved before the fragment is added.
        ChessAppUtils.savePlayer(activity, player);
        MembershipGateTest.fetched(player); // a free player
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_main,
                PositionSetupFragment.newInstance("4k3/8/8/8/8/8/4P3/4K3 w - - 0 1", "Pawn ending", "Endings", null)).commitNow();
        return activity;
    }

    /** A tap a phone allows: on a shown, enabled view with a size. */
    private static void tap(View view) {
        // The assertion message is the view's toString, so a failed tap names the view. A bare
        // performClick would fire even on a hidden, disabled or zero-size view.
        assertTrue(String.valueOf(view), view.isShown() && view.isEnabled() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }
}
