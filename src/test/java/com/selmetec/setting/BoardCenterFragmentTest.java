package com.selmetec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localservers.LocalServers;
import standin.StandInBoard;

/**
 * The board center of the connected board, opened from home's board button: a board never
 * registered is registered from its row; a buzzer setting applied goes to the board; DISCONNECT
 * drops the board, which is connected again.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardCenterFragmentTest {

    @After
    public void release() {
        BleConnectionManager.reset(); // no board left to the next test
    }

    private final StandInBoard board = new StandInBoard("Selmetec Neo", "AA:BB:CC:DD:EE:02", "AABBCCDDEE02", "2.4.0");

    /** How long the user waits after connecting for the connection sheet, which closes itself 5 s after the board connects, to give home back. */
    public static final long CONNECTION_SHEET = 6000;

    /** The board connected from home, whose board button then opens the board center (after the taps that close a dialog home showed on connecting). */
    public static AppHost boardCenter(StandInBoard board, String... closeDialog) throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.boardServices();
        ChessAppUtils.savePlayer(app, new Player().setPlayerId("bc_player").setEmail("bc@mail.example"));
        RemoteConfigHelper.initRemoteConfig(app);
        AppHost host = AppHost.connectedFromHome(board).settle(CONNECTION_SHEET);
        for (String button : closeDialog) host.tap(button);
        host.tap("connectbutton");
        assertTrue(((MainActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof BoardCenterFragment);
        return host;
    }

    @Test
    public void boardNeverRegisteredIsRegisteredFromTheBoardCenter() throws Exception {
        LocalServers.start();
        AppHost.boardServices();
        AppHost.signedIn("reg@mail.example", "reg_player");
        ChessAppUtils.savePlayer(RuntimeEnvironment.getApplication(), new Player().setPlayerId("reg_player").setEmail("reg@mail.example"));
        RemoteConfigHelper.initRemoteConfig(RuntimeEnvironment.getApplication());
        AppHost host = AppHost.connectedFromHome(new StandInBoard("Selmetec Neo", "AA:BB:CC:DD:EE:03", "AABBCCDDEE03", "2.4.0")).settle(CONNECTION_SHEET);
        host.tap("connectbutton");
        assertTrue(host.find("warrantyrow").isEnabled());
        assertEquals("Pending", ((TextView) host.find("warrantystatustext")).getText().toString());

        host.tap("warrantyrow").type("firstname", "Reg").type("emailid", "reg@mail.example").type("birthdate", "01/01/1990")
                .type("pincode", "12345").tap("done").type("orderno", "A1").type("deliverydate", "01/01/2024").tap("done")
                .settle(3000).back();
        assertFalse(host.find("warrantyrow").isEnabled());
        assertEquals("Done", ((TextView) host.find("warrantystatustext")).getText().toString());
    }

    @Test
    public void buzzerSettingIsSentToTheBoard() throws Exception {
        AppHost host = boardCenter(board);
        // the dialog reads the board's buzzer config (all on); pickup is turned off and applied
        host.tap("boardsoundrow");
        int before = board.received.size();
        host.tap("checkbox");
        host.tap("applysetting").settle(500);
        assertEquals(board.received.toString(), "101111", String.join(",", board.received.subList(before, board.received.size())));
    }

    @Test
    public void disconnectedAndConnectedAgain() throws Exception {
        AppHost host = boardCenter(board);
        host.tap("disconnect");
        assertFalse(BleConnectionManager.getInstance().isGattConnected());
        // the connection row's switch scans, and the one board found is connected
        host.tap("connectionswitch");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        host.settle(500);
        assertTrue(BleConnectionManager.getInstance().isBoardConnected());
        assertTrue(host.find("disconnect").isShown());
    }
}
